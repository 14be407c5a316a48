// Stand-in for the host's browser engine, which Robolectric lacks: a shadow of WebView that
// reports each loaded page finished and drawn to the WebViewClient and PictureListener the code
// set, and gives a print adapter that writes the page's text as a plain PDF. Not a renderer.
package renderer;

import android.graphics.Picture;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric shadow of WebView that renders nothing: each loadData or loadDataWithBaseURL keeps
 * the markup, then posts onPageFinished and onNewPicture with an empty Picture to the main looper,
 * and the print adapter writes the page's tag-stripped text as a Helvetica PDF.
 */
@Implements(WebView.class)
public class ShadowRenderingWebView extends ShadowWebView {
    private static final int LINE_HEIGHT = 14;
    @RealObject private WebView realWebView;
    private WebView.PictureListener pictureListener;
    private String html = "";

    @Implementation
    protected void setPictureListener(WebView.PictureListener listener) {
        pictureListener = listener;
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loaded(data);
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        loaded(data);
    }

    @Implementation
    protected int getProgress() {
        // This is always 100 here, unlike WebView, which reports load progress from 0 to 100.
        return 100;
    }

    /** The height the text takes at one line a row, at most one page's worth. */
    @Implementation
    protected int getContentHeight() {
        // This comes from the text's line count, not laid-out markup as in WebView: no text gives
        // 14, 3 lines give 42, and 86 or more lines all give 1200.
        return Math.min(1200, Math.max(1, text().size()) * LINE_HEIGHT);
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(final String name) {
        return new PrintDocumentAdapter() {
            PrintAttributes attributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
                attributes = newAttributes;
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancel, WriteResultCallback callback) {
                PrintAttributes.MediaSize size = attributes.getMediaSize();
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    // Points are mils times 72 / 1000, so an 8500-mil width gives 612; the
                    // requested page ranges are ignored.
                    out.write(pdf(text(), size.getWidthMils() * 72 / 1000, size.getHeightMils() * 72 / 1000));
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        };
    }

    private void loaded(String data) {
        html = data == null ? "" : data;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null) {
                getWebViewClient().onPageFinished(realWebView, getLastLoadedUrl());
            }
            if (pictureListener != null) {
                pictureListener.onNewPicture(realWebView, new Picture());
            }
        });
    }

    /** The page's text, a line for each row, paragraph or break, its cells side by side. */
    List<String> text() {
        String s = html.replaceAll("(?is)<(style|script|head)[^>]*>.*?</\\1>", " ")
                .replaceAll("(?i)<br\\s*/?>|</(tr|p|div|h\\d|li|table|caption)>", "\n")
                .replaceAll("(?i)</t[dh]>", "  ")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&nbsp", " ").replace("&amp;", "&").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"");
        List<String> lines = new ArrayList<>();
        for (String line : s.split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    /** A PDF of the lines in Helvetica, as many pages of the given size as they need. */
    static byte[] pdf(List<String> lines, int width, int height) throws IOException {
        int perPage = Math.max(1, (height - 72) / LINE_HEIGHT);
        int pageCount = Math.max(1, (lines.size() + perPage - 1) / perPage);
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pageCount; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pageCount; p++) {
            StringBuilder stream = new StringBuilder("BT /F1 10 Tf " + LINE_HEIGHT + " TL 36 " + (height - 36) + " Td\n");
            for (String line : lines.subList(p * perPage, Math.min(lines.size(), (p + 1) * perPage))) {
                stream.append('(').append(escape(line)).append(") '\n");
            }
            stream.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + stream.toString().getBytes(StandardCharsets.ISO_8859_1).length
                    + " >>\nstream\n" + stream + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    private static String escape(String line) {
        StringBuilder sb = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') sb.append('\\');
            sb.append(c < 256 ? c : '?');
        }
        return sb.toString();
    }
}
