package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import app.listeners.StringBuilderFlusher;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.google.common.io.BaseEncoding;
import iaplistener.ActivityCallback;
import app.listeners.AppendThreeUtil;
import app.listeners.BuildStringUtil;
import app.listeners.ExternalPathBuilder;
import app.listeners.HtmlBuilderUtil;
import app.listeners.IndexMath;
import app.listeners.LayoutSizer;
import app.listeners.PreferenceSplitter;
import app.listeners.PreferenceSplitter2;
import app.listeners.SeatingChartRenderer;
import app.listeners.StringBuilderUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Activity that also receives text-to-speech init, Amazon in-app purchase callbacks and
 * ActivityCallback events.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {
    public float density;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int thumbnailSize;
    public int rowHeight;
    public boolean commentPerRow;
    public boolean isLoaded;
    public LinearLayout headerContainer;
    public int attendanceStudentCount;
    public int licenseCheckDays;  // epoch day of the next license check
    public LinearLayout classNameLayout;
    public LinearLayout firstNameColumn;
    public LinearLayout contentLayout;
    public LinearLayout panelE;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public LinearLayout commentColumn;
    public LinearLayout panelI;
    public ImageView logoView;
    public int padding;
    public NestedScrollView scrollView;
    public int screenWidth;
    public int screenWidth2;
    public int leftInset;
    public LinearLayout namesLayout;
    public boolean premiumUnlocked = false;
    public boolean darkMode = false;
    /**
     * These 12 codes line up by index with assignmentTexts and with the 12-slot count arrays. The
     * loops below hardcode 12, so all three must keep the same length and order.
     */
    public final String[] statusCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] gradeRangeValues = new int[5];
    public int studentCount = 0;
    public int entryCount = 0;
    public int assignmentCount2 = 0;
    public int selectedColumn = -1;
    public String[] classNames = new String[20];
    public int currentYear = 0;
    public int currentTerm = 0;
    public String[] assignmentTexts = new String[12];
    public String[] lastNames = new String[201];
    public String[] activeFlags = new String[201];
    public String[] callStates = new String[201];
    public String[][] attendanceMarks = new String[201][200];
    public String[][] assignmentComments = new String[201][200];
    public final TextView[] nameViews = new TextView[201];
    public final TextView[] firstNameViews = new TextView[201];
    public TextView[] detailViews = new TextView[201];
    public LinearLayout[] cellLayouts = new LinearLayout[201];
    public LinearLayout[] idCells = new LinearLayout[201];
    public LinearLayout[] rowLayouts = new LinearLayout[201];
    public LinearLayout[] rowBackgrounds = new LinearLayout[201];
    public int lastIndex = -1;
    public int licenseCheckIntervalDays = 5;  // days between license checks
    public String[] classIds = new String[100];
    public String premiumPackageName = "com.apps.ips.teacheraidepro3.premiumfeatures";
    public int columnWidth = 0;
    public int cellWidth = 0;

    public String buildAttendanceHtml(int cs, int kidID) {
        StringBuilder html = new StringBuilder();
        int i;
        String colorCode;

        String[] tempStudentInfo;

        String[] attendStat;
        String[] attendCom;
        String[] date;

        int n = currentYear * 10000;
        int preferenceIndex = IndexMath.linearIndex(currentTerm, 100, n, cs);

        tempStudentInfo = PreferenceSplitter.getSplitPreference("classStudentNames", preferenceIndex, prefs, " , ", ",");

        // Index 0 and one trailing slot hold no student, and each student takes four slots
        // starting at index 1. For example, a length of 10 gives (10 - 2) / 4 = 2 students, with
        // fields at 1 to 3 and 5 to 7. Integer division drops any leftover slots.
        attendanceStudentCount = (tempStudentInfo.length - 2) / 4;

        String[] firstNames = new String[attendanceStudentCount];
        String[] lastNames = new String[attendanceStudentCount];
        String[] kidIDs = new String[attendanceStudentCount];

        String[] attendKid = new String[attendanceStudentCount];
        String[] attendCom2 = new String[attendanceStudentCount];

        String dateString = "date";
        date = PreferenceSplitter.getSplitPreference(dateString, preferenceIndex, prefs, " , ", ",");
        long d;
        // A date entry containing a decimal point is read as seconds and scaled to milliseconds;
        // any other entry is already whole milliseconds. For example, "1.5" becomes 1500. kidID +
        // 1 must be inside every split list, or the lookup throws.
        if (date[kidID + 1].contains(".")) {
            d = (long) (Double.parseDouble(date[kidID + 1]) * 1000);  // linear index begins at 0 so need a + 1
        } else {
            d = Long.parseLong(date[kidID + 1]);
        }

        for (int f = 0; f < attendanceStudentCount; f++) {
            firstNames[f] = tempStudentInfo[f * 4 + 1];
            lastNames[f] = tempStudentInfo[f * 4 + 2];
            kidIDs[f] = tempStudentInfo[f * 4 + 3];

            // The lookup key is built from the prefix, the preference index and the student's
            // first and last name. Marks stored under a different name are not found.
            attendStat = PreferenceSplitter2.splitPreference(new StringBuilder().append("attendance").append(preferenceIndex).append(firstNames[f]).append(lastNames[f]), kidIDs[f], prefs, " , ", ",");
            attendKid[f] = attendStat[kidID + 1];  // linear index begins at 0 so need a + 1

            attendCom = PreferenceSplitter2.splitPreference(new StringBuilder().append("attendanceCom").append(preferenceIndex).append(firstNames[f]).append(lastNames[f]), kidIDs[f], prefs, " , ", ",");
            attendCom2[f] = attendCom[kidID + 1];
        }

        // The ID column appears only if at least one student has a non-empty ID.
        boolean studentIDs = false;
        for (int g = 0; g < attendanceStudentCount; g++)
            if (!kidIDs[g].equals("")) studentIDs = true;

        // The comment column appears only if some student has a comment. It also decides which
        // header cell gets the rounded right corner.
        boolean comments = false;
        for (int g = 0; g < attendanceStudentCount; g++)
            if (!attendCom2[g].equals("")) comments = true;

        // One count per status code, with indexes matching statusCodes and assignmentTexts. Marks
        // that match no code are not counted.
        int[] gradeCounts2 = new int[12];
        for (int b = 0; b < 12; b++) {  // initialize the array
            gradeCounts2[b] = 0;
        }
        for (int h = 0; h < attendanceStudentCount; h++) {  // go through each student
            for (int i2 = 0; i2 < 12; i2++) {

                if (attendKid[h].equals(statusCodes[i2])) {
                    gradeCounts2[i2]++;
                }

            }
        }

        SeatingChartRenderer util = new SeatingChartRenderer();
        String dateToStr = util.formatMonthName(this, d) + " " + util.formatDayOfMonth(this, d) ;
        html.append("<html><head><style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n\n</head>");

        // The watermark is added only while premium is locked.
        if (!premiumUnlocked)
            html.append(new StringBuilder("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString());

        File f1 = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/Logo.png"));
        String customHeader = prefs.getString("pdfHeaderText", "");

        if (f1.exists()) {
            BitmapDrawable d2 = new BitmapDrawable(getResources(), ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap b1 = d2.getBitmap();
            // Scaling to a 50px display height keeps the aspect ratio. A 400x200 logo gives width
            // 50 * 400 / 200 = 100. The bitmap is drawn at four times that size (400x200) but
            // shown at 100x50.
            double ratio = 50F;
            int width = (int) (b1.getWidth() * ratio / b1.getHeight());
            Bitmap s = Bitmap.createScaledBitmap(b1, width * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            s.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            // The logo is embedded as a base64 data URI, so the HTML needs no separate file to
            // show it.
            String imageString = BaseEncoding.base64().encode(byteArray);
            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", imageString, "\" width=\"", width, "\" height=\"")).append(50).append("\"></TD>");
            html.append("<TD><I><FONT SIZE=3>");
            // The stored header holds several lines separated by "#!".
            String[] customHeadLine = customHeader.split("#!");
            for (int m = 0; m < customHeadLine.length; m++)
                html.append(new StringBuilder().append(customHeadLine[m].replace("*!", ",")).append("<BR>").toString());
            AppendThreeUtil.appendAll(html, "</I></TD></TR>", "</TABLE>", "____________________________________________________________________________________________________________________________________________<BR><BR>");
        }
        else if (!customHeader.equals("")) {
            String[] customHeadLine = customHeader.split("#!");
            for (int m = 0; m < customHeadLine.length; m++)
                html.append(new StringBuilder().append(customHeadLine[m].replace("*!", ",")).append("<BR>").toString());
            html.append("____________________________________________________________________________________________________________________________________________<BR><BR>");
        }

        // Commas in stored class names are kept as "*!" because the stored lists are split on
        // commas, so they are restored for display.
        html.append(new StringBuilder("<body style='margin:20;'>").append(classNames[cs].replace("*!", ",")).append(" ").append(getString(R.string.Attendance)).append(": ").append(dateToStr).append("<BR><BR>").toString());


        //table 1

        html.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
        // Summary table with one column for each status that occurs at least once, in statusCodes
        // order.
        html.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"></th>");

        for (int g = 0; g < 12; g++)
            if (gradeCounts2[g] > 0)
                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<td style=\"width:50px\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), assignmentTexts[g], "</TD>", html);

        html.append("<th class=\"roundRight\" BGCOLOR=\"#0F73C6\"></th>");
        html.append("</TR><TR><td BGCOLOR=\"#EBEBEB\"></td>");
        for (int g = 0; g < 12; g++)
            if (gradeCounts2[g] > 0)
                html.append(new StringBuilder().append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\">").append("<FONT SIZE=3>")).append(gradeCounts2[g]).append("</TD>");
        html.append("<td BGCOLOR=\"#EBEBEB\"><td></TR></TABLE><BR>");

        // table 2 (student table begins)
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        html.append(HtmlBuilderUtil.appendParts(html,
                "<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.FirstNameHeader) + "&nbsp</B></Th>"
                , "<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">"
                , "<FONT SIZE=3>"
                , "&nbsp").append(getString(R.string.LastNameHeader)).append("&nbsp</B></Th>").toString());

        if (studentIDs)
            html.append(new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.StudentID)).append("&nbsp</B></Th>").toString());

        // The last header cell takes the roundRight class: Comments when present, otherwise
        // Status.
        if (comments) {
            html.append(new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Status)).append("&nbsp</B></Th>").toString());
            StringBuilder commentHeader = new StringBuilder();
            AppendThreeUtil.appendAll(commentHeader, "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
            html.append(commentHeader.append(getString(R.string.Comments)).append("&nbsp</B></Th>").toString());
        } else html.append(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Status)).append("&nbsp</B></Th>").toString());
        html.append("</TR>");

        for (i = 0; i < attendanceStudentCount; i++) {
            // Rows alternate between two greys, starting with the darker one.
            if ((i % 2) == 0)
                colorCode = "BGCOLOR=\"#EBEBEB\"";
            else colorCode = "BGCOLOR=\"#F5F5F5\"";

            StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TR ").append(colorCode).append("><TD>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</TD>", html, "<TD>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</TD>", html);
            if (studentIDs)
                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp"), kidIDs[i], "&nbsp</TD>", html);

            // Status codes are distinct, so a row gets at most one status cell. A mark that
            // matches no code gets no cell, and the comment cell then moves left under the Status
            // header.
            for (int u = 0; u < 12; u++) {
                if (attendKid[i].equals(statusCodes[u]))
                    StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp"), assignmentTexts[u], "&nbsp</TD>", html);
            }
            if (comments)
                html.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp").append(attendCom2[i].replace("*!", ",")).append("&nbsp</TD>").toString());
            html.append("</TR>");
        }

        html.append("</TABLE>");

        return html.toString();
    }

    /**
     * Only subscription receipts are handled. Cancelled receipts and other SKUs leave premium
     * locked.
     */
    public void handleSubscriptionReceipt(Receipt receipt, UserData userData) {

        switch (receipt.getProductType()) {
            case SUBSCRIPTION:

                // Check whether the subscription is still valid
                Log.d("TeacherAide", "handle subscription receipt: ");
                Log.d("TeacherAide", "Receipt: ");
                // Any failure here is swallowed, so the premium state stays as it was. If the
                // failure comes after the commit, the new check day is stored but premium stays
                // locked.
                try {
                    if (receipt.isCanceled()) {
                        Log.d("TeacherAide", "receipt is cancelled");
                    } else {
                        if (receipt.getSku().equals(premiumPackageName)) {
                            // Milliseconds divided by 86400000 give whole days since the epoch,
                            // counted in UTC. Adding the interval sets the next check, for example
                            // day 100 + 5 = 105.
                            licenseCheckDays = (int) ((System.currentTimeMillis() / 86400000) + licenseCheckIntervalDays);
                            prefsEditor.putInt("nextLicenseCheckInDays", licenseCheckDays);
                            prefsEditor.commit();
                            lastIndex = licenseCheckIntervalDays;
                            Log.d("TeacherAide", "Subscription is valid");
                            // The receipt is reported as fulfilled only after the next check day
                            // is stored.
                            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            ((GlobalVar) getApplicationContext()).setPremium(Boolean.TRUE);
                            premiumUnlocked = true;
                            updateIconColors();
                            updateLabelColors();
                        }
                        prefsEditor.commit();
                    }
                } catch (Throwable t) {
                    // receipt handling errors are ignored
                }
                break;
            default:
                break;
        }
    }

    public void updateRowBackgrounds() {
        for (int j = 0; j < studentCount; j++) {  // go through each student
            // without entries there is no latest attendance mark to check
            if (entryCount > 0) {
                // entryCount - 1 is the latest attendance column. A row is set apart if the
                // student is inactive, has been called, or has UA or AE as the latest mark. The
                // background then depends on darkMode; all other rows share a third background.
                if ((activeFlags[j].equals("inactive")) || (callStates[j].equals("called")) || (attendanceMarks[j][entryCount - 1].equals("UA")) || (attendanceMarks[j][entryCount - 1].equals("AE"))) {
                    if (darkMode) {
                        rowLayouts[j].setBackgroundResource(2131230812);
                        rowBackgrounds[j].setBackgroundResource(2131230812);
                    } else {
                        rowLayouts[j].setBackgroundResource(2131230811);
                        rowBackgrounds[j].setBackgroundResource(2131230811);
                    }
                } else {
                    rowLayouts[j].setBackgroundResource(2131230813);
                    rowBackgrounds[j].setBackgroundResource(2131230813);
                }
            } else {
                rowLayouts[j].setBackgroundResource(2131230813);
                rowBackgrounds[j].setBackgroundResource(2131230813);
            }
        }
    }

    public void applyLayout() {
        int colWidth1;
        int colHeight1;
        int rowHeight1;
        int rowWidth1;
        int rowWidth2;
        int rowHeight4;

        // Sizes are dp values times density. With density 2 this gives colWidth1 = 89, rowWidth1 =
        // 30, rowHeight1 = 44 and colHeight1 = 157.
        colWidth1 = (int) (44 * density + 1);
        rowWidth1 = (int) (15 * density);
        rowHeight1 = (int) (22 * density);
        colHeight1 = (int) (78 * density + 1);
        // Row height is the two text lines stacked, 44 + 30 = 74 at density 2. The same value sets
        // the thumbnail size.
        rowHeight = rowHeight1 + rowWidth1;

        if (commentPerRow) {
            cellWidth = (int) (density * 120);
            if (screenWidth2 < 350) columnWidth = (int) (density * 90);
            else if (screenWidth2 < 500) columnWidth = (int) (density * 120);
            else columnWidth = (int) (density * 160);
            scrollView.setPadding(0, 0, 0, 0);
            namesLayout.setPadding(0, 0, 0, 0);
        } else {
            if (screenWidth2 > 500) cellWidth = (int) (200 * density);
            else if (screenWidth2 > 350) cellWidth = (int) (140 * density);
            else cellWidth = (int) (120 * density);

            // The name column gets whatever width the other columns leave. With density 2,
            // screenWidth 1080 and screenWidth2 540: cellWidth = 400, rowHeight = 74, colWidth1 =
            // 89, so columnWidth = 1080 - 74 - 89 - 400 - 80 = 437, which is 218dp, under the cap.
            if (screenWidth2 > 350)
                columnWidth = screenWidth - rowHeight - colWidth1 - cellWidth - (int) (40 * density);
            else columnWidth = screenWidth - rowHeight - cellWidth - (int) (38 * density) - (int) (35 * density);

            // the name column is at most 260dp wide
            if ((int) (columnWidth / density) > 260) columnWidth = (int) (260 * density);

            // center the content in the remaining width
            leftInset = (screenWidth - rowHeight - columnWidth - colWidth1 - cellWidth - (int) (density * 32)) / 2;
            // In that example the inset is (1080 - 74 - 437 - 89 - 400 - 64) / 2 = 8. A negative
            // inset means the content is wider than the screen, so padding falls back to zero.
            if (leftInset > 0) {
                scrollView.setPadding(leftInset, 0, 0, 0);
                namesLayout.setPadding(leftInset, 0, 0, 0);
            } else {
                scrollView.setPadding(0, 0, 0, 0);
                namesLayout.setPadding(0, 0, 0, 0);
            }
        }

        // Rows get 30dp more than the stacked text height, 60 + 74 = 134 at density 2.
        rowHeight4 = (int) (density * 30) + rowHeight;
        thumbnailSize = rowHeight;

        // A view that already has a parent cannot be added again, so the container is emptied
        // before contentLayout and classNameLayout are re-added. Without this, a second call would
        // throw.
        headerContainer.removeAllViews();
        rowWidth2 = (int) (30 * density);

        logoView.setVisibility(View.VISIBLE);

        if (commentPerRow)
            firstNameColumn.setLayoutParams(new LayoutParams(columnWidth, colHeight1));
        else {
            if (screenWidth2 > 350)
                firstNameColumn.setLayoutParams(new LayoutParams(columnWidth + (int) (10 * (density)), colHeight1));
            else firstNameColumn.setLayoutParams(new LayoutParams(columnWidth - (int) (32 * density), colHeight1));
        }

        int divHeight = padding * 8;
        if (commentPerRow) {
            commentColumn.setLayoutParams(new LayoutParams(colWidth1 - (int) density, colHeight1));
        } else LayoutSizer.setSize(colWidth1, colHeight1, commentColumn);

        panelE.setLayoutParams(new LayoutParams(thumbnailSize, colHeight1));
        LayoutSizer.setSize(rowWidth2, LayoutParams.MATCH_PARENT, footerLayout);
        LayoutSizer.setSize(rowWidth2, LayoutParams.MATCH_PARENT, headerLayout);
        headerContainer.addView(contentLayout);
        headerContainer.addView(classNameLayout);
        if (commentPerRow) headerContainer.addView(panelI);
        if (commentPerRow) {
            LinearLayout div = new LinearLayout(this);
            LayoutParams params1 = new LayoutParams(1, divHeight);
            div.setLayoutParams(params1);
            div.setBackgroundColor(Color.rgb(140, 140, 140));
            LinearLayout div2 = new LinearLayout(this);
            LayoutParams params2 = new LayoutParams(5, LayoutParams.MATCH_PARENT);
            div2.setLayoutParams(params2);
            div2.setGravity(Gravity.CENTER);
            div2.setPadding(0, 0, 4, 0);
            div2.addView(div);
            headerContainer.addView(div2);
        }

        // This always runs over 200 rows, whatever studentCount is, so every row view from 0 to
        // 199 must exist. Slot 200 of the 201-slot arrays is never touched here.
        for (int j = 0; j < 200; j++) {
            // The row is emptied first for the same reason: cellLayouts[j] and idCells[j] are
            // re-added on every call.
            rowLayouts[j].removeAllViews();
            LayoutSizer.setSize(LayoutParams.WRAP_CONTENT, rowHeight4, rowLayouts[j]);
            nameViews[j].setWidth(columnWidth + (int) (30 * density));
            nameViews[j].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameViews[j].setHeight(rowHeight1);
            firstNameViews[j].setHeight(rowWidth1);
            detailViews[j].setHeight(rowWidth1);
            firstNameViews[j].setWidth(columnWidth);
            detailViews[j].setWidth(columnWidth);
            rowLayouts[j].addView(cellLayouts[j]);
            rowLayouts[j].addView(idCells[j]);
            if (isLoaded) {
                LinearLayout div = new LinearLayout(this);
                LayoutParams params1 = new LayoutParams(2, divHeight);
                div.setLayoutParams(params1);
                div.setBackgroundColor(Color.rgb(140, 140, 140));
                LinearLayout div2 = new LinearLayout(this);
                LayoutSizer.setSize(5, LayoutParams.WRAP_CONTENT, div2);
                div2.setPadding(0, 0, 4, 0);
                rowLayouts[j].addView(div2);
            }
        }

    }

    /**
     * Returns false when no network is active and true only when the active one is connected.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
