package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import app.listeners.StringBuilderFlusher;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import androidx.core.content.FileProvider;

import com.google.common.io.BaseEncoding;
import app.listeners.ExternalDirAppender;
import app.listeners.AppendThreeUtil;
import app.listeners.BuildStringUtil;
import app.listeners.ReportPathBuilder;
import app.listeners.ReportTextAppender;
import app.listeners.StringBuilderUtils;
import app.listeners.StringReplaceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    /**
     * The name and ID arrays hold 200 entries, the same as capacity, so studentCount must not
     * exceed 200. classIndex must be below 20.
     */
    public int classIndex, capacity = 200, studentCount, categoryCount;
    public String[] classNames = new String[20], scoreLabels = new String[5];
    public String[] firstNames = new String[200], lastNames = new String[200], studentIds = new String[200];
    public boolean excludeGrades, locked;
    public SharedPreferences prefs;
    public String nameType;
    public boolean isPaid, categoryEnabled, hideDetails, hasGoogleDocs, isTrial;
    public String[] finalGrades, gradeLetters;
    public String[] categoryNames;
    public String[][] categoryScores;

    // region Create Final Grade pdf
    public void createGradesPdf() {

        // Put Logo and Header information in the HTML string
        StringBuilder htmlBuilder = new StringBuilder();

        // Get logo information
        StringBuilder logoPathBuilder = new StringBuilder();
        String logoFile = ReportPathBuilder.buildFilePath(this, null, logoPathBuilder, "/Logo.png");
        File mFileLogo = new File(logoFile);

        String headerInformation = prefs.getString("pdfHeaderText", "");

        // Include logo in pdf if one exists in the app's files directory
        if (mFileLogo.exists()) {
            Resources res = getResources();
            // Add image to pdf
            StringBuilder logoPathBuilder1 = new StringBuilder();
            String logoPath1 = ReportPathBuilder.buildFilePath(this, null, logoPathBuilder1, "/Logo.png");
            BitmapDrawable bd_1 = new BitmapDrawable(res, logoPath1);
            Bitmap imageBit = bd_1.getBitmap();
            // The width is chosen so the logo is 50 px high at its aspect ratio. It is then
            // multiplied by 4 to match the 200 px bitmap height. For example, a 300x150 logo gives
            // 300*50/150 = 100, so the bitmap is scaled to 400x200 and shown at 100x50. Because
            // the division truncates before the multiply, the width is always a multiple of 4.
            int width = (imageBit.getWidth() * 50) / imageBit.getHeight();
            width = width * 4;
            Bitmap bm = Bitmap.createScaledBitmap(imageBit, width, 200, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The logo is embedded as a base64 data URI, so the page needs no base URL or file
            // access.
            String encoded = BaseEncoding.base64().encode(byteArray);
            htmlBuilder.append("<TABLE BORDER=\"0\">");
            htmlBuilder.append("<TR><TD>");
            htmlBuilder.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", encoded, "\" width=\"", width / 4, "\" height=\"").append(50 / 1).append("\"></TD>").toString());
            htmlBuilder.append("<TD><I><FONT SIZE=3>");
            String[] headerArray = headerInformation.split("#!");
            for (int i = 0; i < headerArray.length; i++) {
                StringBuilder headerString = new StringBuilder();
                htmlBuilder.append(headerString.append(headerArray[i].replace("*!", ",")).append("<BR>").toString());
            }
            AppendThreeUtil.appendAll(htmlBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            // Add only the header text when there is no logo
            if (!headerInformation.equals("")) {
                String[] headerArray = headerInformation.split("#!");
                for (int i = 0; i < headerArray.length; i++) {
                    StringBuilder headerString = new StringBuilder();
                    htmlBuilder.append(headerString.append(headerArray[i].replace("*!", ",")).append("<BR>").toString());
                }
                htmlBuilder.append("<BR><BR>");
            }

        }
        htmlBuilder.append(new StringBuilder("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.PDFGradesSummary)).append(" <BR><BR>").toString());
        htmlBuilder.append("<style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n");

        // Append watermark to form when not paid user
        if (!isPaid && !isTrial) {
            ReportTextAppender.appendString(PDFTextReports.this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
        }

        // Start table for the HTML pdf table
        // Add table headers - Depending on Name Type (Name or ID)
        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        // The header cells must match the row cells below: two for "name", one for "id", and three
        // (first, last, ID) for any other value.
        if (nameType.equals("name")) {
            htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            htmlBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        } else {
            AppendThreeUtil.appendAll(htmlBuilder, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        }
        ReportTextAppender.appendString(PDFTextReports.this, R.string.FinalGrade, new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
        if (!hideDetails) {
            if (!excludeGrades) {
                // Append points system to the heading
                if (!categoryEnabled) ReportTextAppender.appendString(PDFTextReports.this, R.string.PointsSystem, new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
                else
                    ReportTextAppender.appendString(PDFTextReports.this, R.string.PointsSystem, new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
            }
            if (categoryEnabled) {
                for (int i = 0; i < categoryCount; i++) {
                    // Empty and default categories get no column. The student rows apply the same
                    // filter, so their cells stay aligned with the headers.
                    if (!categoryNames[i].equals("")) {
                        if (!categoryNames[i].equals(getString(R.string.defaultCategory))) {
                            // Only the last category index gets the rounded corner. If that
                            // category is filtered out, no header cell is rounded.
                            if (i == categoryCount - 1) {
                                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), categoryNames[i], "&nbsp</B></Th>", htmlBuilder);
                            } else {
                                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=3>"), categoryNames[i], "&nbsp</B></Th>", htmlBuilder);
                            }
                        }
                    }
                }
            }
        }
        htmlBuilder.append("</TR>");

        // Add Student Results
        for (int i = 0; i < studentCount; i++) {
            // Set background
            String colBG = i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";

            // Add row to table
            htmlBuilder.append("<TR " + colBG + ">");

            // Add Student First and Last name or ID
            if (nameType.equals("name")) {
                StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder);
            } else if (nameType.equals("id")) {
                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
            } else {
                StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
            }

            // Add Final Grade
            StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD align=\"center\">").append("<FONT SIZE=3>").append("&nbsp"), finalGrades[i], "&nbsp</TD>", htmlBuilder);

            //  Add Final gradeLetter
            if (!hideDetails) {
                // The letter cell appears under the same conditions as the points header, which
                // keeps the column count equal to the header row.
                if (!excludeGrades) {
                    StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD align=\"center\">").append("<FONT SIZE=3>").append("&nbsp"), gradeLetters[i], "&nbsp</TD>", htmlBuilder);
                }
                if (categoryEnabled) {
                    for (int j = 0; j < categoryCount; j++) {
                        if (!categoryNames[j].equals("")) {
                            if (!categoryNames[j].equals(getString(R.string.defaultCategory))) {
                                // categoryScores is indexed by student first, then by StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD align=\"center\">").append("<FONT SIZE=3>"), categoryScores[i][j], "</TD>", htmlBuilder);
                            }
                        }
                    }
                }
            }
            htmlBuilder.append("</TR>");
        }
        StringBuilder htmlFinal = htmlBuilder.append("</TABLE>");

        // Generate Export Path
        StringBuilder pathBuilder = new StringBuilder();
        ExternalDirAppender.appendExternalDir(PDFTextReports.this, null, pathBuilder, "/PDF/");
        // Characters not allowed in file names become "-". This name must stay the same as the one
        // passed to PdfExporter, because onSaved opens finalFile, not outputFile.
        String dest = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pathBuilder, "_Final_Grades.pdf");
        File finalFile = new File(dest);
        // Any previous PDF for this class is removed before the new one is written.
        if (finalFile.exists()) finalFile.delete();
        final WebView webView = new WebView(this);

        // Scale down very long HTML output so that it fits the page
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, htmlFinal.toString(), "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            public boolean scaledOnce = false;

            @SuppressWarnings("deprecation")
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures can arrive before loading finishes or while the content has no height
                // yet. Exporting at that point would capture an empty or partial page.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Content is rescaled at most once. The next picture after rescaling falls
                    // through to the export branch, even if it is still taller than 1400.
                    if (view.getContentHeight() > 1400 && !scaledOnce) {
                        // This is a percentage scale that fits the content into the 1400 px layout
                        // height. For example, a content height of 2800 gives 140000 / 2800 - 1 =
                        // 49%. The division is done on integers. The minus one keeps the result
                        // just under an exact fit.
                        view.setInitialScale((int) (double) ((140000 / view.getContentHeight()) - 1));
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        scaledOnce = true;
                    } else {
                        // The listener is removed first so that later repaints do not start a
                        // second export.
                        view.setPictureListener(null);
                        // Set the File Path
                        Activity cont = PDFTextReports.this;
                        WebView webViewToConvert = webView;
                        File mFile = cont.getExternalFilesDir(null);
                        StringBuilder pathBuilder = new StringBuilder("/PDF/");
                        PdfExporter.export(cont, webViewToConvert, mFile, StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pathBuilder, "_Final_Grades.pdf"), false, new PdfExporter.PdfExportCallback() {

                            @Override
                            public void onSuccess(String outputFile) {
                                // Set the Path
                                Uri dest = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() +
                                        ".provider", finalFile);

                                // This sets hasGoogleDocs, which must happen before the flag is
                                // read below.
                                checkGoogleDocsInstalled();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(dest, "application/pdf");
                                if (hasGoogleDocs) {
                                    intent
                                            .setPackage("com.google.android.apps.docs");
                                }
                                // Without this read grant, the receiving viewer could not open the
                                // FileProvider URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {
                            }

                        });
                    }
                }
            }
        });
    }
    // endregion
}
