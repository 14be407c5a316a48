package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.io.BaseEncoding;

import app.listeners.GradeCalculator;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    /** Receives the date chosen in the date picker dialog. */
    public interface DateSetListener {
        /**
         * month is passed straight to Calendar.set, so it must use Calendar's zero-based months.
         */
        void accept(int year, int month, int day);
    }

    public int paddingUnit;
    public TextView nameTypeView;
    public TextView reportButton;
    public TextView classButton;
    public TextView termButton;
    public TextView startDateView;
    public TextView endDateView;
    public TextView viewPdfButton;
    public Calendar calendar;
    public String dateSelection;
    public TextView dateRangeView;
    public TextView classNameText;
    public LinearLayout reportLayout;
    public float density;
    public int screenWidth, screenWidthDp;
    public String deviceType;
    public boolean darkMode = false;

    public String nameType;
    public int reportIndex;
    public long rangeStart, rangeEnd;
    public boolean isPaid, isTrial;
    public boolean gradeScaleEnabled;
    public boolean hideDetails;
    public boolean hasGoogleDocs, hasContactDetails, hasAddressDetails;
    public int dateCount, currentTerm, currentYear;
    /**
     * The array fields below are sized from these values when the object is built. Changing them
     * later does not resize those arrays.
     */
    public int maxStudents = 200;
    public int capacity = 200;
    public int maxAssignments = 200;
    public int maxCategories = 100;
    public int periodCount = 20;
    public int studentCount;
    public int selectedPeriod;
    public long earliestNoteTime;
    public int remainderRows;
    public int pageCount;
    public int gradingPeriod;
    public String decimalSeparator;
    public String[] columnTitles = new String[5];
    public String[] scoreLabels = new String[5];
    public String[] classNames = new String[periodCount];
    public String[] classFileNames = new String[periodCount];
    public String[] firstNames = new String[maxAssignments], lastNames = new String[maxAssignments];
    public String[] studentIds = new String[maxAssignments], studentEmails = new String[maxAssignments],
            studentPhones = new String[maxAssignments],
            studentAltNames = new String[maxAssignments], birthdays = new String[maxAssignments],
            contact1 = new String[maxAssignments], contact4 = new String[maxAssignments],
            contact2 = new String[maxAssignments], contact3 = new String[maxAssignments],address1 = new String[maxAssignments],
            address4 = new String[maxAssignments], address2 = new String[maxAssignments],
            address3 = new String[maxAssignments];
    public long[] attendanceDates = new long[200];
    public String[][] attendanceCodes = new String[200][200];
    public String[][] attendanceNotes = new String[maxStudents][capacity];
    public int[][] attendanceCounts = new int[maxStudents][12];
    public int[][] statusPercents = new int[maxStudents][12];
    public String[] assignmentNames = new String[maxAssignments];
    public long[] assignmentDates = new long[maxAssignments];
    public String[] assignmentCategories = new String[maxAssignments];
    public String[] assignmentDateLabels = new String[maxAssignments];
    public int[] assignmentPoints = new int[maxAssignments];
    public String[][] assignmentScores = new String[maxStudents][maxAssignments];
    public String[] finalGrades = new String[maxStudents];
    public double[] grades = new double[maxStudents];
    public String[] gradeLetters = new String[maxStudents];
    public int assignmentCount;
    public String reportType = "";
    public String[] attendanceDescriptions = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * Twelve codes, matching the 12 slots in attendanceDescriptions, attendanceColors and the
     * per-student attendanceCounts.
     */
    public String[] attendanceCodeKeys = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] colorPalette = new int[]{Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99),
            Color.rgb(255, 87, 34), Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57),
            Color.rgb(139, 195, 74), Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212),
            Color.rgb(0, 169, 244), Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176),
            Color.rgb(103, 58, 183), Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    public String[] colorHexes = new String[]{"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92",
            "#B4B4B4", "#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    public long startDate = 0, endDate = 0;
    public String[] termNames = new String[6];
    public String[] periodDisplayNames = new String[periodCount];
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String filterType = "all";
    public int categoryCount = 0;
    public String[] categoryNames = new String[50], weightValues = new String[50];
    public String[][] earnedPoints = new String[maxStudents][50], categoryScores = new String[maxStudents][50],
            possiblePoints = new String[maxStudents][50];
    public long[][] itemDates = new long[maxStudents][maxCategories];
    public String[][] noteDateLabels = new String[maxStudents][maxCategories], noteTexts = new String[maxStudents][maxCategories];
    public String[][] itemStatuses = new String[maxStudents][maxCategories];
    public int[] noteCounts = new int[maxStudents];
    public boolean showFooter;
    public int classIndex;
    public boolean excludeGrades;
    public boolean categoryEnabled;
    public boolean hasNotes[] = new boolean[maxStudents];
    public String[] pageHtml = new String[20];
    public int currentIndex;

    public void showDatePicker() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GenericDatePickerFragment.newInstance(this, new DateSetListener() {
            public boolean scaledOnce = false;

            @Override
            public void accept(int year, int month, int day) {
                // Only the first callback of this listener is applied. Later calls on the same
                // dialog change nothing. Each showDatePicker call creates a new listener with the
                // flag cleared.
                if (!scaledOnce) {
                    Calendar fromCal = Calendar.getInstance();
                    Date dispDate;
                    String dateString;
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy",
                            Locale.getDefault());

                    // dateSelection must be non-null. Any value other than "startDate" sets the
                    // end date.
                    if (dateSelection.equals("startDate")) {
                        // A start of 00:00:01 and an end of 23:59:59 make the range cover both
                        // chosen days in full.
                        fromCal.set(year, month, day, 0, 0, 1);
                        rangeStart = fromCal.getTimeInMillis();

                        dispDate = new Date(rangeStart); //date
                        dateString = sdf.format(dispDate);
                        startDateView.setText(dateString);
                    } else {
                        fromCal.set(year, month, day, 23, 59, 59);
                        rangeEnd = fromCal.getTimeInMillis();

                        dispDate = new Date(rangeEnd); //date
                        dateString = sdf.format(dispDate);
                        endDateView.setText(dateString);
                    }
                    scaledOnce = true;
                }
            }
        }, calendar).show(ft, "DateDialogFragmentForPDF");
    }

    /**
     * Builds the HTML for one page of the class report. Assignment columns run from start up to,
     * but not including, until. Student rows run from 0 to studentCount. All of these must stay
     * within the 200-entry arrays.
     */
    public String buildDetailedReportHtml(int start, int until) {
        StringBuilder pageHtmlBuilder = new StringBuilder();
        String classReportHtml, logoPath,
                footerText, strReportLabel, strDateRange;
        int imageHeight = 50, width, height;
        Bitmap bitmap, resizedBitmap;
        byte[] imageBytes;

        height = 200;
        logoPath = getExternalFilesDir(null) + "/Logo.png";
        File file = new File(logoPath);
        String strPdfHeader = prefs.getString("pdfHeaderText", "");
        if (file.exists()) {
            //Process the image
            bitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // Keeps the logo's aspect ratio at a display height of imageHeight. For example, a
            // 300x100 logo gives width 50*300/100 = 150. The multiply comes before the divide so
            // integer division does not lose the ratio.
            width = bitmap.getWidth() * imageHeight / bitmap.getHeight();
            // The bitmap is rendered at four times the display size (600x200 in the example
            // above), while the img tag asks for width x 50. The extra pixels sharpen the logo in
            // the PDF. height must stay 4 * imageHeight or the logo is distorted.
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, width * 4, height, true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            imageBytes = outputStream.toByteArray();
            // Embedding the logo as a data URI makes the HTML carry the image itself instead of a
            // file path.
            String base64Image = BaseEncoding.base64().encode(imageBytes);

            //Report header
            pageHtmlBuilder.append("<TABLE BORDER=\"0\">");
            pageHtmlBuilder.append("<TR><TD>");
            pageHtmlBuilder.append("<img src=\"data:image/png;base64," + base64Image + "\" width=\"" +
                    width + "\" height=\"" + imageHeight + "\">" + "</TD>");
            pageHtmlBuilder.append("<TD><I><FONT SIZE=2>");
            //Process footer or header text
            String[] footerTextTmp = strPdfHeader.split("#!");
            for (int i = 0; i < footerTextTmp.length; i++) {
                StringBuilder sb = new StringBuilder();
                footerText = sb.append(footerTextTmp[i].replaceAll("\\*!", ","))
                        .append("<BR>").toString();
                pageHtmlBuilder.append(footerText);
            }
            pageHtmlBuilder.append("</I></TD></TR>");
            pageHtmlBuilder.append("</TABLE>");
            pageHtmlBuilder.append("<BR><BR>");
        } else {
            //Report header
            if (!strPdfHeader.equals("")) {
                String[] footerTextTmp = strPdfHeader.split("#!");
                for (int i = 0; i < footerTextTmp.length; i++) {
                    StringBuilder sb = new StringBuilder();
                    footerText = sb.append(footerTextTmp[i].replaceAll("\\*!", ","))
                            .append("<BR>").toString();
                    pageHtmlBuilder.append(footerText);
                }
                pageHtmlBuilder.append("<BR><BR>");
            }
        }

        final SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        // format(Object) receives the long boxed as a Long, and DateFormat treats a Number as
        // epoch milliseconds.
        String strStartDate = dateFormatter.format(startDate);
        String strEndDate = dateFormatter.format(endDate);
        strDateRange = strStartDate+ " - " +strEndDate;
        // "all" hides the range, but both dates are still formatted above.
        if (filterType.equals("all"))
            strDateRange = "";
        strReportLabel = classNames[classIndex]+"&nbsp"+getString(R.string.Assignments)+
                "&nbsp&nbsp&nbsp&nbsp"+strDateRange+" <BR><BR>";
        pageHtmlBuilder.append("<body style='margin:20;'>"+strReportLabel);

        //Header row borders
        pageHtmlBuilder.append(
                "<style>\n"+
                        "th.straight {color: #FFFFFF;}\n"+
                        "th.roundRight {border-radius: 0 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "th.roundLeft {border-radius: 10px 0 0 0;\n"+
                        "color: #FFFFFF}\n"+
                        "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n"+
                        "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"+
                        ".watermark {\n" +
                        "    position: absolute;\n" +
                        "    color: #929292;\n" +
                        "    opacity: 0.25;\n" +
                        "    font-size: 130;\n" +
                        "    width: 100%;\n" +
                        "    top: 10%;    \n"+
                        "    text-align: center;\n" +
                        "    z-index: 0;\n" +
                        "}" +
                        "</style>\n"+
                        "\n");
        // The watermark appears only when the app is neither paid nor in trial. It is absolutely
        // positioned, so it overlays the table without taking space.
        if (!isPaid && !isTrial)
            pageHtmlBuilder.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        // This lists the first categoryCount categories with their weights. categoryCount must not
        // exceed the 50 slots.
        if (excludeGrades) {
            pageHtmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            for (int i=0; i< categoryCount; i++) {
                pageHtmlBuilder.append(
                        "<TR>" +
                                "<TD><FONT SIZE=1>" + categoryNames[i] + "</TD>" +
                                "<TD><FONT SIZE=1>" + weightValues[i] + "%" + "</TD>" +
                                "</TR>");
            }
            pageHtmlBuilder.append("</TABLE><BR>");
        }
        //Header row - top with names
        pageHtmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        // tableWidth is the percent width of each assignment column: 9 for the layouts with a
        // name, 11 for the id-only layout. headerCellPortion holds one blank cell for each column
        // left of the assignments, final grade included: 3 for name, 2 for id, 4 for name plus id.
        // It must match that count, or the category, date and points rows shift out from under
        // their names.
        int tableWidth;
        String headerCellPortion;
        if (nameType.equals("name")) {
            tableWidth = 9;
            pageHtmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            pageHtmlBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            headerCellPortion = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        } else if (nameType.equals("id")) {
            tableWidth = 11;
            pageHtmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            headerCellPortion = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        } else {
            tableWidth = 9;
            pageHtmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>");
            pageHtmlBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>");
            pageHtmlBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"6%\">&nbsp</Th>");
            headerCellPortion = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>" +
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        }
        // The final grade column sits after the name columns and before the assignments in every
        // layout. Each student row must append its cells in the same order.
        pageHtmlBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp" +
                "<FONT SIZE=2>" + getString(R.string.FinalGrade) + "&nbsp</B></Th>");


        //Put assignment names in the header row
        StringBuilder sb;

        //Assignment cells for header row
        for (int j = start; j < until; j++) {
            //add colored header block
            if (j<until-1) {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<Th BGCOLOR=\"#0F73C6\" width=\"" + tableWidth +
                                        "%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                                append("<FONT SIZE=2>").
                                append(assignmentNames[j].replaceAll("\\*!", ",")).append("&nbsp</B></Th>"));
            } else {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\" width=\"" + tableWidth +
                                        "%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                                append("<FONT SIZE=2>").
                                append(assignmentNames[j].replaceAll("\\*!", ",")).append("&nbsp</B></Th>"));
            }

        } //end for-j loop
        pageHtmlBuilder.append("</TR>"); //end header row
        // The header rows are, in order: assignment names, categories (only when enabled), dates,
        // then points.
        if (categoryEnabled) {
            //Assignment cells for header row
            pageHtmlBuilder.append("<TR>");
            pageHtmlBuilder.append(headerCellPortion); //add cells to match top names row above
            for (int j = start; j < until; j++) {
                //add colored header block
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                                append("<FONT SIZE=2>").append(assignmentCategories[j]).append("&nbsp</B></TD>"));
            } //end for-j loop
            pageHtmlBuilder.append("</TR>"); //end header row
        }
        pageHtmlBuilder.append("<TR>");
        pageHtmlBuilder.append(headerCellPortion); //add cells to match top names row above
        for (int j = start; j < until; j++) {
            //add colored header block
            sb = new StringBuilder();
            pageHtmlBuilder.append(
                    sb.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                            append("<FONT SIZE=2>").append(assignmentDateLabels[j]).append("&nbsp</B></TD>"));
        } //end for-j loop
        pageHtmlBuilder.append("</TR>"+
                "<TR>");
        pageHtmlBuilder.append(headerCellPortion); //add cells to match top names row above
        for (int j = start; j < until; j++) {
            //add colored header block
            sb = new StringBuilder();
            pageHtmlBuilder.append(
                    sb.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                            append("<FONT SIZE=2>").append(assignmentPoints[j]).
                            append(" pts&nbsp</B></TD>"));
        } //end for-j loop
        pageHtmlBuilder.append("</TR>"); //end header row

        GradeCalculator calculator = new GradeCalculator();
        //Assignment cells for each student row
        for (int i = 0; i < studentCount; i++) {
            //define the row
            pageHtmlBuilder.append("<TR "+(i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" :
                    "BGCOLOR=\"#EBEBEB\"")+">");
            //Add the name cells
            if (nameType.equals("name")) {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(firstNames[i]).append("&nbsp</B></TD>"));
                sb.delete(0, sb.length());
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(lastNames[i]).append("&nbsp</B></TD>"));
            } else if (nameType.equals("id")) {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(studentIds[i]).append("&nbsp</B></TD>"));
            } else {
                sb = new StringBuilder();
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(firstNames[i]).append("&nbsp</B></TD>"));
                sb.delete(0, sb.length());
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(lastNames[i]).append("&nbsp</B></TD>"));
                sb.delete(0, sb.length());
                pageHtmlBuilder.append(
                        sb.append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp").
                                append(studentIds[i]).append("&nbsp</B></TD>"));
            }
            //Add final grade
            sb = new StringBuilder();
            pageHtmlBuilder.append(
                    sb.append("<TD align=\"center\">").append("<FONT SIZE=2>").
                            append(finalGrades[i]).append("</TD>"));
            for (int j = start; j < until; j++) {
                String strCellText = calculator.getDisplayScore(PDFTextReports.this,
                        assignmentScores[i][j], gradingPeriod);
                // Masking with 0xFFFFFF drops the alpha byte, so "%06X" always gets exactly six
                // hex digits. For example, 0xFF3D8E25 becomes "#3D8E25".
                String strRGBColor = String.format("#%06X", (0xFFFFFF & calculator.getScoreColor(
                        PDFTextReports.this, assignmentScores[i][j], assignmentPoints[j], gradingPeriod))); //RGB hex value color

                //Add the assignment score cell
                if (strCellText.equals("")) {
                    pageHtmlBuilder.append("<TD align=\"center\">" + "<FONT SIZE=2>"+"&nbsp</TD>");
                } else {
                    pageHtmlBuilder.append("<TD align=\"center\">" + "<FONT SIZE=2 FONT COLOR = \"" +
                            strRGBColor + "\">" + strCellText + "</TD>");
                }
            }
            pageHtmlBuilder.append("</TR>");
        } //end for loop
        pageHtmlBuilder.append("</TABLE>"); //close the table
        classReportHtml = pageHtmlBuilder.toString();
        return classReportHtml;
    } //end build html function


}
