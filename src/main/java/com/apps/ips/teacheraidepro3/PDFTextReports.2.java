package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import app.listeners.StringBuilderFlusher;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import androidx.core.content.FileProvider;

import com.google.common.io.BaseEncoding;
import app.listeners.AppendThreeUtil;
import app.listeners.BuildStringUtil;
import app.listeners.ExternalDirAppender;
import app.listeners.ReportPathBuilder;
import app.listeners.ReportTextAppender;
import app.listeners.SeatingChartRenderer;
import app.listeners.StringBuilderUtils;
import app.listeners.StringReplaceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
    public int studentCount;
    public String[] classNames = new String[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public boolean isPaid;
    public boolean isTrial;
    public String[] studentIds = new String[200];
    public int dateCount;
    public long[] attendanceDates = new long[200];
    public String[][] attendanceCodes = new String[200][200];


    public int maxCategories=100;
    public String[][]attendanceNotes;
    public int[][]attendanceCounts;
    public int[][]statusPercents;

    public String[] attendanceDescriptions;
    public String[]attendanceCodeKeys;
    public String[]colorHexes;

    public long startDate;
    public long endDate;
    public String filterType;

    public SharedPreferences prefs;
    public int classIndex;
    public String nameType;
    public String decimalSeparator;
    public boolean hideDetails;
    public boolean categoryEnabled;
    public boolean gradeScaleEnabled;
    public boolean hasGoogleDocs;



    public boolean includeSummary;


    public int capacity=200;


    // Builds the detailed attendance table as HTML for the date columns from startIndex to endIndex
    public String buildDetailedReportHtml(int startIndex, int endIndex) {

        // endIndex is exclusive. Every attendanceCodes entry for the listed students in that range
        // must be non-null.
        StringBuilder html = new StringBuilder("");
        String headerText=prefs.getString("pdfHeaderText","");
        File externalImageFile = new File(ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));

        if (externalImageFile.exists()) {
            BitmapDrawable myLogo = new BitmapDrawable(getResources(), ReportPathBuilder.buildFilePath(this,
                    null, new StringBuilder(), "/Logo.png"));
            Bitmap bitmap = myLogo.getBitmap();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int commonHeight = 50;
            // The display width keeps the logo's aspect ratio at a height of 50. A 300 by 150 logo
            // gives a width of 100. It is then encoded at four times that size (400 by 200) and
            // shown at 100 by 50.
            int commonWidth = w * commonHeight / h;
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, commonWidth * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            // The logo is embedded as a data URI, so the HTML needs no base URL to show it.
            String base64source = BaseEncoding.base64().encode(byteArray);
            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", base64source, "\" width=\"", commonWidth, "\" height=\"").append(commonHeight).append("\">" + "</TD>").toString());
            html.append("<TD><I><FONT SIZE=3>");
            // In the stored header text, "#!" separates lines and "*!" stands for a comma.
            String[] headerSplit=headerText.split("#!");
            for (int i=0; i<headerSplit.length; i++){
                html.append(headerSplit[i].replace("*!", ",") + "<BR>");
            }
            AppendThreeUtil.appendAll(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else if (!headerText.equals("")){
            String[] headerSplit=headerText.split("#!");
            for (int i=0; i<headerSplit.length; i++){
                html.append(headerSplit[i].replace("*!", ",") + "<BR>");
            }
            html.append( "<BR><BR>");
        }

        Locale locale = Locale.getDefault();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", locale);

        String dateRangeString = dateFormat.format(startDate) + " - " + dateFormat.format(endDate);
        // With the "all" filter the title carries no date range.
        if (filterType.equals("all")) {
            dateRangeString = "";
        }

        html.append(new StringBuilder("<body cellpadding=\"2\" style='margin:20;'>").append(classNames[classIndex])
                .append(" ").append(getString(R.string.AttendanceDetailedReportPDF))
                .append("&nbsp&nbsp&nbsp&nbsp").append(dateRangeString).append(" <BR><BR>").toString());
        html.append("<html><head>" + "<style>\nth.straight {color: #FFFFFF;}\n" + "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n");
        html.append("th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n");
        html.append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n");
        html.append("td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n");
        html.append("td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        html.append(".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}");


        html.append("</style>\n" + "\n" + "</head>");
        // The watermark is added only when the copy is neither paid nor in trial.
        if (!isPaid&&!isTrial) {
            ReportTextAppender.appendString(this, R.string.WaterMarkText,
                    new StringBuilder("<div class = \"watermark\">"), "</div>", html);
        }

        html.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");


        SeatingChartRenderer seatingChartRenderer=new SeatingChartRenderer();

        // Group the date columns by month: first column index and number of columns of each month
        int monthIndex = seatingChartRenderer.getMonthIndex(this, attendanceDates[startIndex]);
        // monthStartingIndex holds the first column of each month, and monthEndingIndex holds that
        // month's column count, not an end index. For columns Jan 30, Jan 31, Feb 1 the starts are
        // startIndex and startIndex+2, the counts are 2 and 1, and monthCount is 2. The range must
        // span no more than 12 month groups.
        int[] monthStartingIndex = new int[12];
        int[] monthEndingIndex = new int[12];
        monthStartingIndex[0] = startIndex;
        int count = 0;
        int monthCount = 0;
        for (int i = startIndex; i < endIndex; i++) {
            int cellMonthIndex = seatingChartRenderer.getMonthIndex(this, attendanceDates[i]);
            if (cellMonthIndex != monthIndex) {
                monthEndingIndex[monthCount] = count;
                monthCount = monthCount + 1;
                monthStartingIndex[monthCount] = i;
                count = 1;
                monthIndex = cellMonthIndex;
            } else {
                count = count + 1;
            }
        }
        // Closes the last open group. When startIndex equals endIndex, one month header with a
        // count of 0 is still emitted.
        monthEndingIndex[monthCount] = count;
        monthCount = monthCount + 1;

        // The number of blank leading header cells must match the name columns in each row: two
        // for "name" (first and last), one for "id", and three otherwise (first, last and id).
        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }else {
            AppendThreeUtil.appendAll(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>"
                    , "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>", "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }

        for (int i=0; i<monthCount; i++) {
            // The colspan equals the month's column count, so each month title sits over its own
            // day columns.
            html.append(new StringBuilder("<th BGCOLOR=\"#0F73C6\" colspan=\"")
                    .append(monthEndingIndex[i]).append("\"><FONT COLOR = \"FFFFFF\">")
                    .append("<FONT SIZE=3>").append(seatingChartRenderer.
                            formatMonthName(this, attendanceDates[monthStartingIndex[i]]))
                    .append("</th>").toString());
        }
        html.append("</TR>");

        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }else {
            AppendThreeUtil.appendAll(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>"
                    , "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>", "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }
        for (int i=startIndex;i<endIndex;i++) {
            html.append(new StringBuilder().append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=3>").append("&nbsp")
                    .append(seatingChartRenderer.formatDayOfMonth(this, attendanceDates[i])).append("&nbsp</B></TD>").toString());
        }
        html.append("</TR>");


        for (int s = 0; s < studentCount; s++) {

            String rowColor="";
            // Even rows get the lighter shade and odd rows the darker one.
            if (s%2==0){
                rowColor="BGCOLOR=\"#F5F5F5\"";
            } else {
                rowColor="BGCOLOR=\"#EBEBEB\"";
            }

            html.append("<TR "+rowColor+">");


            if (nameType.equals("name")) {
                html.append(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", html,"<TD><B>")
                        .append("<FONT SIZE=3>").append("&nbsp"));
                html.append(lastNames[s] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                html.append(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp").
                        append(studentIds[s]).append("&nbsp</B></TD>").toString());
            } else {
                StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s]
                        ,"&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>")
                        .append("&nbsp"), lastNames[s], "&nbsp</B></TD>", html, "<TD><B>")
                        .append("<FONT SIZE=3>").append("&nbsp"), studentIds[s], "&nbsp</B></TD>", html);
            }


            for (int i=startIndex;i<endIndex;i++){
                String cellValue=attendanceCodes[s][i];
                // An empty code becomes a blank cell.
                if (cellValue.equals("")){
                    html.append("<TD>&nbsp</TD>");
                } else {

                    // Only the first 12 code keys are checked. A matching code is written in that
                    // code's color, and the cell shows the note text for the day.
                    for (int c=0; c<12;c++){
                        if (cellValue.equals(attendanceCodeKeys[c])){
                            StringBuilderFlusher.appendAndReset(new StringBuilder("<TD align=\"center\"><FONT SIZE=3 FONT COLOR =\"").append(colorHexes[c])
                                    .append("\">"), attendanceNotes[s][i], "</TD>", html);

                        }
                    }

                }

            }
            html.append("</TR>");
        }
        html.append("</TABLE>");

        return html.toString();
    }



    /**
     * Counts each student's codes over the dates inside the filter (both ends inclusive, or all
     * dates for "all") and turns the counts into whole percents of those days.
     */
    public void computeAttendanceStats (){

        int totalDays=0;
        for (int i=0; i<dateCount;i++){
            if (filterType.equals("all")||(attendanceDates[i]>=startDate
                    &&attendanceDates[i]<=endDate)) {
                totalDays=totalDays+1;
            }
        }

        for (int s=0;s<studentCount;s++){


            // The arrays are reused between calls, so every count and percent is reset before
            // counting.
            for (int c=0;c<12; c++){
                attendanceCounts[s][c]=0;
                statusPercents[s][c]=0;
            }


            for (int i=0; i<dateCount;i++){
                if (filterType.equals("all")||(attendanceDates[i]>=startDate
                        &&attendanceDates[i]<=endDate)){

                    for (int c=0; c<12;c++){
                        if (attendanceCodes[s][i].equals(attendanceCodeKeys[c])){
                            attendanceCounts[s][c]=attendanceCounts[s][c]+1;
                        }
                    }
                }

            }

            if (totalDays>0){
                for (int c=0;c<12;c++){
                    // Integer division truncates: 3 of 7 days gives 42, not 43. When no date falls
                    // in the range, every percent stays 0.
                    statusPercents[s][c]=attendanceCounts[s][c]*100/totalDays;
                }

            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, so hasGoogleDocs
     * stays false in that case.
     */
    public void checkGoogleDocsInstalled () {
        hasGoogleDocs = false;
        String googleDocsPackage = "com.google.android.apps.docs";

        PackageManager packageManager = getPackageManager();
        try {

            packageManager.getApplicationInfo(googleDocsPackage, 0);
            hasGoogleDocs = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Always gives exactly one fraction digit, rounded half up. A separator of "." formats 1234.56
     * as "1,234.6". Any other value uses a comma for decimals and a dot for grouping, giving
     * "1.234,6".
     */
    public String formatNumber(Double averageSum) {
        boolean decimalPointSeparator = false;
        if (decimalSeparator.equals(".")) {
            decimalPointSeparator = true;
        }

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        if (decimalPointSeparator) {
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormatSymbols.setGroupingSeparator(',');
        } else {
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
        }
        DecimalFormat decimalFormat = new DecimalFormat("###,###.###", decimalFormatSymbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);

        return decimalFormat.format(averageSum);
    }



    /**
     * Reads attendanceCounts and statusPercents as they stand, so computeAttendanceStats must have
     * run for the current filter first.
     */
    public void generateSummaryPdf() {

        StringBuilder builder = new StringBuilder();

        ExternalDirAppender.appendExternalDir(this, null, builder, "/PDF/");

        // Characters that are not allowed in file names become '-'. For example, class "Math 7/8"
        // gives "Math 7-8_Attendance_Summary.pdf".
        String fileName=StringReplaceUtil.replaceAndAppend(classNames[classIndex],"[\\\\/?:\"*><|]", "-",
                builder, "_Attendance_Summary.pdf");

        File summaryFile=new File(fileName);
        // Removes an earlier summary with the same name before the new one is written.
        if (summaryFile.exists()) {
            summaryFile.delete();
        }

        StringBuilder html = new StringBuilder("");
        File externalImageFile = new File(ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));
        String headerText=prefs.getString("pdfHeaderText","");
        if (externalImageFile.exists()) {
            Resources res = getResources();
            BitmapDrawable myLogo = new BitmapDrawable(res, ReportPathBuilder.buildFilePath(
                    this, null, new StringBuilder(), "/Logo.png"));
            Bitmap bitmap = myLogo.getBitmap();

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int commonHeight = 50;
            int commonWidth = w * commonHeight / h;
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, commonWidth * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String base64source = BaseEncoding.base64().encode(byteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", base64source, "\" width=\"", commonWidth, "\" height=\"").append(commonHeight).append("\">" + "</TD>").toString());
            html.append("<TD><I><FONT SIZE=3>");
            String[] headerSplit=headerText.split("#!");
            for (int i=0; i<headerSplit.length; i++){
                html.append(headerSplit[i].replace("*!", ",") + "<BR>");
            }
            AppendThreeUtil.appendAll(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else if (!headerText.equals("")){
            String[] headerSplit=headerText.split("#!");
            for (int i=0; i<headerSplit.length; i++){
                html.append(headerSplit[i].replace("*!", ",") + "<BR>");
            }
            html.append( "<BR><BR>");
        }
        Locale locale = Locale.getDefault();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", locale);

        String dateRangeString = dateFormat.format(startDate) + " - " + dateFormat.format(endDate);
        if (filterType.equals("all")) {
            dateRangeString = "";
        }

        html.append(new StringBuilder("<body style='margin:20;'>")
                .append(classNames[classIndex]).append("&nbsp").append(getString(R.string.PDFAttendanceSummary))
                .append("&nbsp&nbsp&nbsp&nbsp").append(dateRangeString).append(" <BR><BR>").toString());
        html.append("<style>\nth.straight {color: #FFFFFF;}\n" + "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n");
        html.append("th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n");
        html.append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n");
        html.append("td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n");
        html.append("td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        html.append(".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}");


        html.append("</style>\n" + "\n" );

        if (!isPaid&&!isTrial) {
            ReportTextAppender.appendString(this, R.string.WaterMarkText,
                    new StringBuilder("<div class = \"watermark\">"), "</div>", html);
        }
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        if (nameType.equals("name")) {
            html.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            html.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        }else {
            AppendThreeUtil.appendAll(html, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>"
                    , "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        // The last code with a non-empty description gets the rounded right corner. If every
        // description is empty, no code header is written at all.
        int lastActiveIndex=0;
        for (int g=0; g<12;g++){
            if (!attendanceDescriptions[g].equals("")){
                lastActiveIndex=g;
            }
        }

        // Only codes with a description get a column. The body loop below uses the same test so
        // that the cells line up with these headers.
        for (int g=0; g<12;g++) {
            if (!attendanceDescriptions[g].equals("")) {
                if (g==lastActiveIndex){
                    StringBuilderFlusher.appendAndReset(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=3>").append("&nbsp"), attendanceDescriptions[g], "&nbsp</B></Th>", html);
                } else {
                    StringBuilderFlusher.appendAndReset(new StringBuilder().append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=3>").append("&nbsp"), attendanceDescriptions[g], "&nbsp</B></Th>", html);
                }
            }
        }
        html.append("</TR>");


        for (int s = 0; s < studentCount; s++) {
            String rowColor="";
            if (s%2==0){
                rowColor="BGCOLOR=\"#F5F5F5\"";
            } else {
                rowColor="BGCOLOR=\"#EBEBEB\"";
            }
            html.append("<TR "+rowColor+">");


            if (nameType.equals("name")) {
                html.append(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", html
                        ,"<TD><B>").append("<FONT SIZE=3>")
                        .append("&nbsp"));
                html.append(lastNames[s] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                html.append(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp")
                        .append(studentIds[s]).append("&nbsp</B></TD>").toString());
            } else {
                StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", html, "<TD><B>")
                        .append("<FONT SIZE=3>").append("&nbsp")
                        , lastNames[s],"&nbsp</B></TD>", html, "<TD><B>")
                        .append("<FONT SIZE=3>").append("&nbsp"), studentIds[s], "&nbsp</B></TD>", html);

            }

            for (int i=0;i<12;i++){

                if (!attendanceDescriptions[i].equals("")){
                    // A zero count leaves the cell blank. Otherwise the cell shows the count and
                    // percent, for example "3 (42%)".
                    if (attendanceCounts[s][i]==0){
                        html.append("<TD align=\"center\"><FONT SIZE=3>&nbsp</TD>");
                    } else {
                        html.append(new StringBuilder().append("<TD align=\"center\">").append("<FONT SIZE=3>").append("&nbsp")
                                .append(attendanceCounts[s][i])
                                .append("&nbsp(").append(statusPercents[s][i]).append("%)&nbsp</TD>").toString());

                    }
                }

            }

            html.append("</TR>");
        }
        html.append("</TABLE>");
        WebView webView = new WebView(this);
        // The view is never attached to a window, so it is given a fixed 1000 by 1400 size. The
        // 1400 here must match the height used in the zoom calculation below.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings()
                .setLoadWithOverviewMode(true);
        webView.getSettings()
                .setUseWideViewPort(true);


        // The HTML is loaded with no base URL, and everything it shows is inline.
        webView.loadDataWithBaseURL(null,html.toString(),
                "text/html", "utf-8", null);


        webView.setPictureListener(new WebView.PictureListener() {
            // The flag belongs to this listener, so each export run starts unscaled.
            public boolean scaledOnce  =false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures can arrive before loading finishes or before layout has a height, so
                // export waits for progress 100 and a non-zero content height.
                if (view.getProgress() == 100) {
                    if ((view.getContentHeight()>0)){
                        // The page is rescaled at most once. After that, the next finished picture
                        // goes to export even if the content height is still above 1400.
                        if ((view.getContentHeight()>1400)&&!scaledOnce){
                            // Shrinks the page so the content fits the 1400-pixel page height. For
                            // example, a content height of 2800 gives 1400*100/2800 - 1 = 49, so
                            // the view is set to 49 percent. The minus one leaves a small margin.
                            double zoomFactor=(double)(1400*100)/view.getContentHeight()-1;
                            view.setInitialScale((int)zoomFactor);

                            // Overview mode and wide viewport are switched off before the redraw,
                            // so the next picture is drawn at the initial scale just set.
                            view.getSettings()
                                    .setLoadWithOverviewMode(false);
                            view.getSettings()
                                    .setUseWideViewPort(false);
                            view.invalidate();
                            scaledOnce=true;
                        } else {
                            // Stop listening, otherwise this listener keeps being called
                            webView.setPictureListener(null);
                            PdfExporter.export(PDFTextReports.this, webView,
                                    getExternalFilesDir(null),
                                    StringReplaceUtil.replaceAndAppend(classNames[classIndex],
                                            "[\\\\/?:\"*><|]", "-",
                                            new StringBuilder("/PDF/"),
                                            "_Attendance_Summary.pdf"), false,
                                    new PdfExporter.PdfExportCallback() {
                                        @Override
                                        public void onSuccess(String path) {
                                            // summaryFile must name the same file the exporter
                                            // writes. Both names come from the class name with \ /
                                            // ? : " * > < | replaced by '-', plus the suffix
                                            // _Attendance_Summary.pdf.
                                            Uri pdfUri = FileProvider.getUriForFile(PDFTextReports.this, PDFTextReports.this.getApplicationContext().getPackageName() + ".provider", summaryFile);
                                            checkGoogleDocsInstalled();
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(pdfUri, "application/pdf");
                                            // The intent is limited to the PDF viewer package only
                                            // when the Docs app was found. Otherwise any app that
                                            // handles application/pdf may open it.
                                            if (hasGoogleDocs){
                                                intent.setPackage("com.google.android.apps.pdfviewer");
                                            }
                                            // The viewer opens the content URI from the
                                            // FileProvider, so it needs read permission on that
                                            // URI.
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            PDFTextReports.this.startActivity(intent);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    }
                            );




                        }
                    }
                }
            }
        });

    }
}
