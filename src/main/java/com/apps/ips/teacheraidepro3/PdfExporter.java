/*
 * Turns a WebView's loaded page into a PDF file with no print dialog, by driving the WebView's
 * PrintDocumentAdapter through its steps by hand: onStart, onLayout, then onWrite into a file
 * descriptor, with onFinish on every way out. The caller learns the outcome only through
 * PdfExportCallback, from inside the adapter's layout and write callbacks, so export returns
 * before the file is written. ProgressReport calls it once its off-screen page has finished
 * loading.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/**
 * Writes the page a WebView shows to a PDF file through the WebView's print adapter.
 */
public class PdfExporter {

    /** Told the path of the written file, or that no file was written. */
    public interface PdfExportCallback {
        /**
         * Receives the same relative path that was passed to export, not the full file path.
         */
        void onSuccess(String path);

        /**
         * Called when layout fails, the file cannot be opened, or writing fails.
         */
        void onFailure();
    }

    /**
     * Writes dir + path as a PDF, letter size, landscape when asked, then calls back on the
     * activity's thread.
     */
    public static void export(Activity activity, WebView webView, File dir, final String path,
                              boolean landscape, final PdfExportCallback callback) {
        // dir and path are joined as strings, so path must begin with a separator: dir ".../files"
        // and path "/PDF/ProgressReports/a.pdf" give ".../files/PDF/ProgressReports/a.pdf". mkdirs
        // creates any missing folders on the way.
        final File file = new File(dir + path);
        file.getParentFile().mkdirs();
        // US letter at 600 dpi with no margins; asLandscape swaps the width and height of the
        // page.
        PrintAttributes.MediaSize size = PrintAttributes.MediaSize.NA_LETTER;
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(landscape ? size.asLandscape() : size.asPortrait())
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // The adapter takes the file name as the document name it reports.
        final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
        adapter.onStart();
        // Passing null as the old attributes makes this the first layout; the trailing null is the
        // empty extras bundle.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor descriptor;
                try {
                    // MODE_TRUNCATE empties a file already at this path, so no bytes of an older,
                    // longer PDF stay at its end.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    // The adapter is finished before the failure is reported, so it is closed
                    // whatever the caller does next.
                    adapter.onFinish();
                    callback.onFailure();
                    return;
                }
                // Every page of the laid-out document is written into the open descriptor.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // The descriptor is closed before onSuccess so the file is
                                // complete when the caller opens or attaches it.
                                close(descriptor);
                                adapter.onFinish();
                                callback.onSuccess(path);
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(descriptor);
                                adapter.onFinish();
                                callback.onFailure();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                adapter.onFinish();
                callback.onFailure();
            }
        }, null);
    }

    /**
     * Closes the descriptor and ignores a failure to close, since the outcome has already been
     * decided by the write result.
     */
    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
