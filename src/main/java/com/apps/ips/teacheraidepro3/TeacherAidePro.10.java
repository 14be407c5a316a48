package com.apps.ips.teacheraidepro3;

import android.content.ClipData;
import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amazon.device.iap.PurchasingListener;
import com.google.common.io.BaseEncoding;
import app.listeners.GradeCalculator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Activity that holds one class's roster and gradebook in parallel arrays. Row index is the
 * student (up to 201 rows) and column index is the assignment (up to 200 columns), so callers must
 * keep studentCount <= 201 and assignment indexes below 200.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener,PurchasingListener, iaplistener.ActivityCallback {

    public long expiryTime = 1656572400000L;

    public boolean premiumUnlocked = false;
    public String installerPackage = "";
    public boolean emailStudents = false;
    public String[] attendanceLabels = new String[5];
    public int studentCount = 0;
    public String[] classNames = new String[20];
    public int currentPeriod = 0;
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] assignmentTitles2 = new String[200];
    public String[][] scoreGrid = new String[201][200];
    public String[][] assignmentComments = new String[201][200];
    public String[] categoryNames = new String[200];
    public int[] maxPoints = new int[200];
    public TextView[][] scoreViews = new TextView[201][200];
    public String[] classIds = new String[100];
    public int pendingCount;
    public int classId;
    public boolean isGrouped;
    public boolean useGoogleDocs;
    public SharedPreferences prefs;
    public LinearLayout headerLayout;
    public ImageView logoImage;
    public boolean commentPerRow;

    // Builds a report for one assignment (score distribution chart, optional logo/header,
    // statistics and a table of student rows), exports it as a PDF and opens it.
    public void exportAssignmentPdf(int which_assignment){

        // True if at least one of the first studentCount students has a non-empty ID. This decides
        // whether the ID column appears at all. Only rows below studentCount are read.
        boolean hasIds = false;
        for (int i = 0; i < studentCount; i++) {
            if (!studentIds[i].equals("")) {
                hasIds = true;
            }
        }

        // Same rule for comments on this assignment: a single non-empty comment adds the Comments
        // column for every row.
        boolean hasComments = false;
        for (int i = 0; i < studentCount; i++) {
            if (!(assignmentComments[i][which_assignment].equals(""))) {
                hasComments = true;
            }
        }

        // String.valueOf turns a null class name into the text "null" rather than throwing.
        String pdfFileName = String.valueOf(classNames[currentPeriod]);
        // Strips characters that are not allowed in file names. It runs again after the title is
        // appended, because the title can bring in its own. Stored text uses "*!" in place of a
        // comma.
        pdfFileName = pdfFileName.replaceAll("[\\\\/?:\"*><|]", "");
        pdfFileName = pdfFileName + "_";
        pdfFileName = pdfFileName + (assignmentTitles2[which_assignment].replace("*!", ","));
        pdfFileName = pdfFileName.replaceAll("[\\\\/?:\"*><|]", "");
        pdfFileName = pdfFileName + ".pdf";

        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + pdfFileName);
        String pdfPath = pdfFile.getPath();

        Log.e("TAPRO33", pdfPath.toString());

        // An older export with the same class and title is removed before writing, so the opened
        // file is always the one produced below.
        if (pdfFile.exists()) { pdfFile.delete(); }

        // Column of scoreViews whose text fills the grade cell. With commentPerRow off it is
        // always column 0, whatever which_assignment is.
        int commentColumn;
        if (commentPerRow) {
            commentColumn = which_assignment;
        } else {
            commentColumn = 0;
        }

        float sampleSize = 0;
        float median = 0;
        float average = 0;
        int missing = 0;
        int[] sample;
        int maxAmount = 0;

        StringBuilder stringBuilder = new StringBuilder();

        Bitmap bitmap;

        // Create bitmap distribution chart:
        if (studentCount > 0) {

            // Ten buckets in both modes. Grouped mode uses only indexes 0 to 5; percentage mode
            // uses all ten.
            sample = new int[10];

            if (isGrouped) {
                for (int i = 0; i < studentCount; i++) {
                    // MISSING and ABSENT both count in bucket 0. EXEMPT and blank cells are left
                    // out of the chart entirely.
                    if (scoreGrid[i][which_assignment].equals("MISSING") || scoreGrid[i][which_assignment].equals("ABSENT")) {
                        sample[0]++;
                    } else if (!scoreGrid[i][which_assignment].equals("EXEMPT") && !scoreGrid[i][which_assignment].equals("")) {
                        for (int k = 0; k < 5; k++) {
                            if (scoreGrid[i][which_assignment].equals("S"+(k+1))) {
                                // S1..S5 map to buckets 5..1, so S1 is the rightmost bar. The bar
                                // labels use attendanceLabels[5-k], which keeps each label matched
                                // to its level: bucket 5 takes attendanceLabels[0].
                                sample[5-k]++;}
                        }
                    }
                }

                // Only the six grouped buckets are scanned for the tallest bar.
                for (int j = 0; j < 6; j++) {
                    if(sample[j] > maxAmount) {
                        maxAmount = sample[j];}
                }

            } else {
                // Percentage mode: every graded cell is turned into a score and dropped into a
                // 10-point bucket.
                GradeCalculator gradeCalculator = new GradeCalculator();
                double score = 0;
                boolean recorded = false;
                for (int i = 0; i < studentCount; i++) {
                    if (scoreGrid[i][which_assignment].equals("MISSING") || scoreGrid[i][which_assignment].equals("ABSENT")) {
                        sample[0]++;
                    } else if (!scoreGrid[i][which_assignment].equals("EXEMPT") && !scoreGrid[i][which_assignment].equals("")) {
                        score = gradeCalculator.getScoreValue(TeacherAidePro.this, scoreGrid[i][which_assignment], maxPoints[which_assignment],classId);
                        recorded = false;
                        for (int m = 0; m < 10; m++) {
                            // Thresholds are tried from 90 down and only the first match counts.
                            // For example, 73.5 fails 90 and 80, then matches 70 and goes to
                            // bucket 7. Anything 100 or above lands in bucket 9, and a score below
                            // 0 matches no threshold and is not counted. Bucket 0 holds scores
                            // from 0 up to 10 together with MISSING/ABSENT.
                            if (score >= ((9 - m) * 10) && !recorded) {
                                sample[(9 - m)]++;
                                recorded = true;
                            }
                        }
                    }
                }
                for (int j = 0; j < 10; j++) {
                    if(sample[j] > maxAmount) {
                        maxAmount = sample[j];}
                }
            }

            LinearLayout chartLayout = new LinearLayout(TeacherAidePro.this);
            chartLayout.setOrientation(LinearLayout.VERTICAL);
            chartLayout.setBackgroundColor(Color.rgb(240, 240, 240));

            LinearLayout barLayout = new LinearLayout(TeacherAidePro.this);
            barLayout.setOrientation(LinearLayout.HORIZONTAL);
            barLayout.setGravity(Gravity.BOTTOM | Gravity.START);
            barLayout.setPadding(0, 10, 0, 10);

            TextView graphTitle = new TextView(TeacherAidePro.this);
            graphTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            graphTitle.setHeight(60);
            graphTitle.setTextColor(Color.rgb(30, 30, 30));
            graphTitle.setText(getString(R.string.AssignmentDistribution));
            graphTitle.setGravity(Gravity.CENTER);

            LinearLayout labelLayout = new LinearLayout(TeacherAidePro.this);
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            labelLayout.setPadding(10, 0, 10, 0);
            TextView zeroLabel = new TextView(TeacherAidePro.this);
            zeroLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            zeroLabel.setTextColor(Color.rgb(30, 30, 30));
            zeroLabel.setGravity(Gravity.BOTTOM);
            zeroLabel.setText("0");
            zeroLabel.setHeight(100);
            TextView maxHLabel = new TextView(TeacherAidePro.this);
            maxHLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            maxHLabel.setTextColor(Color.rgb(30, 30, 30));
            maxHLabel.setGravity(Gravity.CENTER);
            // The middle axis label is shown only when it is a whole number. A maximum of 6 gives
            // 3; a maximum of 5 leaves it blank.
            if (maxAmount%2 == 0 && maxAmount > 0) {
                maxHLabel.setText(maxAmount/2+"");
            } else {
                maxHLabel.setText("");
            }
            maxHLabel.setHeight(100);
            TextView maxVLabel = new TextView(TeacherAidePro.this);
            maxVLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            maxVLabel.setTextColor(Color.rgb(30, 30, 30));
            maxVLabel.setGravity(Gravity.TOP);
            if (maxAmount > 0) {
                maxVLabel.setText(maxAmount+"");
            } else {
                maxVLabel.setText("");
            }
            maxVLabel.setHeight(112);
            labelLayout.addView(maxVLabel);
            labelLayout.addView(maxHLabel);
            labelLayout.addView(zeroLabel);

            barLayout.addView(labelLayout);

            LinearLayout alphaLayout = new LinearLayout(TeacherAidePro.this);
            alphaLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams alphaParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 50);

            alphaLayout.setLayoutParams(alphaParams);

            TextView spaceHolder = new TextView(TeacherAidePro.this);
            spaceHolder.setWidth(20);
            spaceHolder.setHeight(50);
            spaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            alphaLayout.addView(spaceHolder);
            alphaLayout.setPadding(15, 0, 0, 0);

            LinearLayout[] trackHolders;
            TextView[] scoreBars;
            TextView[] labelViews;
            if (isGrouped) {
                trackHolders = new LinearLayout[6];
                scoreBars = new TextView[6];
                labelViews = new TextView[6];
            } else {
                trackHolders = new LinearLayout[10];
                scoreBars = new TextView[10];
                labelViews = new TextView[10];
            }

            if (isGrouped) {
                for (int k = 0; k < 6; k++) {
                    trackHolders[k] = new LinearLayout(TeacherAidePro.this);
                    trackHolders[k].setOrientation(LinearLayout.VERTICAL);
                    trackHolders[k].setPadding(10, 0, 10, 10);
                    trackHolders[k].setClipToPadding(false);
                    scoreBars[k] = new TextView(TeacherAidePro.this);
                    scoreBars[k].setWidth((int) (110));
                    scoreBars[k].setElevation(5);
                    if (maxAmount > 0) {
                        // Heights scale so the tallest bar is 300 px, using integer division. For
                        // example, 3 of a maximum 6 gives 150. The maxAmount check avoids dividing
                        // by zero when nothing was counted.
                        scoreBars[k].setHeight(sample[k] * 300 / maxAmount);
                    } else {
                        scoreBars[k].setHeight(0);
                    }
                    if (k == 0) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.MIColor));
                    } else if (k == 5) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor1));
                    } else if (k == 4) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor2));
                    } else if (k == 3) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor3));
                    } else if (k == 2) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor4));
                    } else {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor5));
                    }
                    labelViews[k] = new TextView(TeacherAidePro.this);
                    // Label width equals the bar width plus the track holder's 10 + 10 horizontal
                    // padding, so each label sits under its bar.
                    labelViews[k].setWidth((int) (110 + 20));
                    labelViews[k].setHeight(50);
                    if (k == 0) {
                        labelViews[k].setText(getString(R.string.MissingValue));
                    } else {
                        labelViews[k].setText(attendanceLabels[(5-k)]);
                    }
                    labelViews[k].setGravity(Gravity.CENTER_HORIZONTAL);
                    labelViews[k].setTextColor(Color.rgb(30, 30, 30));
                    labelViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    trackHolders[k].addView(scoreBars[k]);
                    alphaLayout.addView(labelViews[k]);
                    barLayout.addView(trackHolders[k]);
                }
            } else {
                for (int k = 0; k < 10; k++) {
                    trackHolders[k] = new LinearLayout(TeacherAidePro.this);
                    trackHolders[k].setOrientation(LinearLayout.VERTICAL);
                    trackHolders[k].setPadding(10, 0, 10, 10);
                    trackHolders[k].setClipToPadding(false);
                    scoreBars[k] = new TextView(TeacherAidePro.this);
                    scoreBars[k].setWidth((int) (66));
                    scoreBars[k].setText(" ");
                    scoreBars[k].setElevation(5);
                    if (maxAmount > 0) {
                        scoreBars[k].setHeight(sample[k] * 300 / maxAmount);
                    } else {
                        scoreBars[k].setHeight(0);
                    }
                    // Buckets 0 to 4 (below 50%) share one colour; buckets 5, 6 and 7 each get
                    // their own; 8 and 9 share the top colour.
                    if (k < 5) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor5));
                    } else if (k < 6) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor4));
                    } else if (k < 7) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor3));
                    } else if (k < 8) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor2));
                    } else {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor1));
                    }
                    labelViews[k] = new TextView(TeacherAidePro.this);
                    // 66 + 20 matches the bar plus its padding, as in grouped mode.
                    labelViews[k].setWidth((int) (66 + 20));
                    labelViews[k].setHeight(50);
                    labelViews[k].setText((k * 10) + "%");
                    labelViews[k].setGravity(Gravity.CENTER_HORIZONTAL);
                    labelViews[k].setTextColor(Color.rgb(30, 30, 30));
                    labelViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    trackHolders[k].addView(scoreBars[k]);
                    alphaLayout.addView(labelViews[k]);
                    barLayout.addView(trackHolders[k]);
                }
            }

            LinearLayout dividerView = new LinearLayout(TeacherAidePro.this);
            dividerView.setOrientation(LinearLayout.HORIZONTAL);
            dividerView.setBackgroundColor(Color.rgb(30, 30, 30));
            // The 900 px divider matches the fixed chart width measured below.
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(900, 1));

            chartLayout.addView(graphTitle);
            chartLayout.addView(barLayout);
            chartLayout.addView(dividerView);
            chartLayout.addView(alphaLayout);

            // The chart is never attached to a window, so it has to be measured and laid out by
            // hand before it can be drawn. The size is fixed at 900 x 442.
            int measureWidth = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(442, View.MeasureSpec.EXACTLY);
            chartLayout.measure(measureWidth, measuredHeight);

            chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());

            bitmap = Bitmap.createBitmap(chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            // The bitmap is filled with white first, so any area the layout does not paint is not
            // transparent in the PNG.
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            chartLayout.draw(canvas);

        } else {
            bitmap = null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The chart goes into the HTML as a base64 PNG data URI, so the page needs no file access
        // to show it.
        String encoded = BaseEncoding.base64().encode(byteArray);

        int imgWidth = 350;
        // Keeps the chart's aspect ratio at 350 px wide. A 900 x 442 bitmap gives 442 * 350 / 900
        // = 171 (integer division).
        int imgHeight = bitmap.getHeight()*imgWidth/bitmap.getWidth();

        stringBuilder.append(
                "<html><head><style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                        ".watermark {\n" +
                        "    position: absolute;\n" +
                        "    color: #929292;\n" +
                        "    opacity: 0.25;\n" +
                        "    font-size: 130;\n" +
                        "    width: 100%;\n" +
                        "    top: 10%;    \n" +
                        "    text-align: center;\n" +
                        "    z-index: 0;\n" +
                        "}" +
                "</style>\n" +
                "\n" +
                "</head>");

        // The watermark div appears only until premium is unlocked.
        if (!premiumUnlocked) {
            stringBuilder.append("<div class = \"watermark\">");
            stringBuilder.append(getString(R.string.WaterMarkText));
            stringBuilder.append("</div>");
        }

        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerString = prefs.getString("pdfHeaderText", "");
        // With a logo, the header text sits in a cell beside it. Without a logo, the header is
        // written only if it is non-empty. Both come before the body tag.
        if (logoFile.exists()) {
            Bitmap logoBitmapHolder = new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // Width that keeps the logo's aspect ratio at 50 px high. For example, a 400 x 200
            // logo gives 100. The bitmap is stored at four times that size (100 x 4 by 200) but
            // displayed at logoWidth x 50.
            int logoWidth = logoBitmapHolder.getWidth()*50/logoBitmapHolder.getHeight();
            Bitmap logoBitmap = Bitmap.createScaledBitmap(logoBitmapHolder, logoWidth*4, 200, true);
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream2);
            byte[] byteArray2 = byteArrayOutputStream2.toByteArray();
            String logoEncoded = BaseEncoding.base64().encode(byteArray2);
            stringBuilder.append("<TABLE BORDER=\"0\">");
            stringBuilder.append("<TR><TD>");
            stringBuilder.append("<img src=\"data:image/png;base64," + logoEncoded + "\" width=\"" + logoWidth + "\" height=\"" + 50);
            stringBuilder.append("\"></TD>");
            stringBuilder.append("<TD><I><FONT SIZE=3>");
            // "#!" separates header lines, and "*!" stands for a comma within a line.
            String headerLines[] = headerString.split("#!");
            for (int i = 0; i < headerLines.length; i++) {
                stringBuilder.append(headerLines[i].replace("*!", ",")).append("<BR>");
            }
            stringBuilder.append("</I></TD></TR>");
            stringBuilder.append("</TABLE>");
            stringBuilder.append("<BR><BR>");
        } else if (!headerString.equals("")) {
            String headerLines[] = headerString.split("#!");
            for (int r = 0; r < headerLines.length; r++) {
                stringBuilder.append(headerLines[r].replace("*!", ",")).append("<BR>");
            }
            stringBuilder.append("<BR><BR>");
        }

        stringBuilder.append("<body style='margin:20;'>");
        stringBuilder.append(classNames[currentPeriod]).append(": ");
        stringBuilder.append(assignmentTitles2[which_assignment].replace("*!", ",")).append("<BR><BR>");
        stringBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");

        GradeCalculator gradeCalculator = new GradeCalculator();
        // Of the returned values, this code uses index 0 (sample size), 1 (median), 2 (average), 3
        // (shown as a percent in grouped mode) and 4 (standard deviation, percentage mode only).
        float[] stats = gradeCalculator.computeStatistics(TeacherAidePro.this, which_assignment,classId);

        sampleSize = stats[0];
        median = stats[1];
        average = stats[2];

        // Missing count is taken directly from the grid (MISSING plus ABSENT), not from stats.
        for (int j = 0; j < studentCount; j++) {
            if (scoreGrid[j][which_assignment].equals("MISSING") || scoreGrid[j][which_assignment].equals("ABSENT")) {
                missing++;
            }
        }

        // With a zero sample size the statistics cell is left out, but the chart cell is still
        // written into the same row.
        if (sampleSize != 0) {
            stringBuilder.append("<TR><TD>");
            if (!(categoryNames[which_assignment].equals(""))) {
                stringBuilder.append(getString(R.string.CategoryText) + "<BR>");
            }
            stringBuilder.append(getString(R.string.MaxPointsText) + "<BR>");
            stringBuilder.append(getString(R.string.SampleSizeTitle) + "<BR>");
            // Grouped mode lists only category, max points, sample size, average and missing. The
            // two cells must add the same rows in the same order so that labels and values line
            // up.
            if (!isGrouped) {
                stringBuilder.append(getString(R.string.Median) + "<BR>");
            }
            if (!isGrouped) {
                stringBuilder.append(getString(R.string.AverageTitle) + "<BR>");
            } else {
                stringBuilder.append(getString(R.string.AverageTitle) + "<BR>");
            }
            if (!isGrouped) {
                stringBuilder.append(getString(R.string.StandardDeviation) + "<BR>");
            }
            stringBuilder.append(getString(R.string.MissingValue) + "<BR>");
            stringBuilder.append("</TD>");
            stringBuilder.append("<TD>");
            if (!(categoryNames[which_assignment].equals(""))) {
                stringBuilder.append(categoryNames[which_assignment] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            stringBuilder.append((maxPoints[which_assignment]) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            stringBuilder.append((int) sampleSize + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            if (!isGrouped) {
                stringBuilder.append(formatGrade(median) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if (!isGrouped) {
                stringBuilder.append(formatGrade(average) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            } else {
                stringBuilder.append(formatGrade(stats[3]) + "%&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if (!isGrouped) {
                stringBuilder.append(formatGrade(stats[4]) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            stringBuilder.append(missing + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            stringBuilder.append("</TD>");
        }
        stringBuilder.append("<TD><img src='data:image/png;base64," + encoded + "' width=\"" + imgWidth + "\" height=\"" + imgHeight);
        stringBuilder.append("\"></TD>");
        stringBuilder.append("</TR></TABLE><BR><BR>");
        stringBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");
        stringBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B>" + "<FONT SIZE=3>" + "<FONT COLOR = \"FFFFFF\"><B>&nbsp"
                + getString(R.string.FirstNameHeader) + "&nbsp</B></Th>");
        stringBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                + getString(R.string.LastNameHeader) + "&nbsp</B></Th>");
        // The ID and comment columns follow the flags computed at the top. The roundRight class
        // goes on whichever header ends up last.
        if (hasIds) {
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                    + getString(R.string.StudentID) + "&nbsp</B></Th>");
        }
        if (hasComments) {
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                    + getString(R.string.Grade) + "&nbsp</B></Th>");
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                    + getString(R.string.Comments) + "&nbsp</B></Th>");
        } else {
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                    + getString(R.string.Grade) + "&nbsp</B></Th>");
        }
        stringBuilder.append("</TR>");

        for (int k = 0; k < studentCount; k++) {
            String bgColor = "";
            // Alternating row shading: even rows use the lighter grey.
            if (k%2 == 0) {
                bgColor = "BGCOLOR=\"#F5F5F5\"";
            } else {
                bgColor = "BGCOLOR=\"#EBEBEB\"";
            }
            stringBuilder.append("<TR " + bgColor + "><TD " + bgColor + ">" + "<FONT SIZE=3>" + "&nbsp"
                    + firstNames[k] + "&nbsp</TD>");
            stringBuilder.append("<TD>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[k] + "&nbsp</TD>");
            if (hasIds) {
                stringBuilder.append("<TD>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[k] + "&nbsp</TD>");
            }
            int color = gradeCalculator.getScoreColor(TeacherAidePro.this, scoreGrid[k][which_assignment], maxPoints[which_assignment],classId);
            // Drops the alpha byte and pads to six hex digits. For example, 0xFF2E7D32 becomes
            // #2E7D32.
            String hexColor = String.format("#%06X", (0xFFFFFF & color));
            try {
                // The parse only tests whether the shown text is numeric. If it is, " / max" is
                // appended (for example "8 / 10"); otherwise the text, such as a letter or status,
                // is shown alone.
                Double.parseDouble(scoreViews[k][commentColumn].getText().toString());
                stringBuilder.append("<TD align=\"center\"><FONT SIZE=3 FONT COLOR = \"" + hexColor + "\">&nbsp" + scoreViews[k][commentColumn].getText().toString() + " / " + maxPoints[which_assignment] + "&nbsp</TD>");
            } catch (NumberFormatException nfe) {
                stringBuilder.append("<TD align=\"center\"><FONT SIZE=3 FONT COLOR = \"" + hexColor + "\">&nbsp"
                        + scoreViews[k][commentColumn].getText().toString() + "&nbsp</TD>");
            }
            if (hasComments) {
                stringBuilder.append("<TD>" + "<FONT SIZE=3>" + "&nbsp" + assignmentComments[k][which_assignment].replace("*!", ",")
                        + "&nbsp</TD>");
            }
            stringBuilder.append("</TR>");
        }
        stringBuilder.append("</TABLE>");

        WebView webView = new WebView(TeacherAidePro.this);
        // The WebView is never attached, so it is laid out by hand at 1000 x 1400. The fit check
        // below compares content height against paperSizeY.
        int paperSizeX = 1000;
        int paperSizeY = 1400;
        webView.layout(0, 0, paperSizeX, paperSizeY);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL("http://www.gradebook-app.example", stringBuilder.toString(), "text/html", "utf-8", null);
        // pdfFileName is reassigned above, so a final copy is needed for the anonymous listener to
        // capture it.
        final String exportFileName = pdfFileName;
        webView.setPictureListener(new WebView.PictureListener() {
            // Per-listener flag so the page is rescaled at most once.
            boolean rendered = false;
            @Override
            public void onNewPicture(WebView view, Picture arg1) {
                // The picture listener can fire many times while loading. Nothing happens until
                // the load reports 100% and the content has a height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {

                    if (view.getContentHeight() > paperSizeY && !rendered) {
                        // Shrink the page so that the content fits the paper height
                        int initialScale = paperSizeY * 100 / view.getContentHeight() - 1;
                        // For example, with content 2000 px tall: 1400 * 100 / 2000 - 1 = 69, so
                        // the page is drawn at 69%. The -1 keeps it just under an exact fit.
                        webView.setInitialScale((int)(initialScale));
                        // Overview and wide-viewport fitting are switched off so the explicit
                        // initial scale governs the next render.
                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                        webView.invalidate();
                        // After the rescale, the next completed picture takes the export branch
                        // even if the content is still taller than the paper.
                        rendered = true;

                    } else {
                        // Detaching the listener first ensures the PDF is exported only once.
                        view.setPictureListener(null);
                        // The exporter writes to the external files dir plus "/PDF/" plus the
                        // name, which is the same path pdfFile points to. That is why the URI
                        // below can be built from pdfFile.
                        PdfExporter.export(TeacherAidePro.this, webView, getExternalFilesDir(null), "/PDF/" + exportFileName, false, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path) {
                                Uri contentUri = FileProvider.getUriForFile(TeacherAidePro.this,
                                        getApplicationContext().getPackageName() + ".provider", pdfFile);

                                checkGoogleDocs();
                                Context context = TeacherAidePro.this;
                                Intent intent = new Intent().setAction(Intent.ACTION_SEND);
                                // Both the androidx and the support-library keys are set, so a
                                // receiver reading either one finds the calling package.
                                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                                intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                                // Find the Activity in whose context this call is being made
                                Activity callingActivity = null;
                                // Unwraps ContextWrapper layers until an Activity is found. Here
                                // the context is this activity, so the loop stops on its first
                                // pass.
                                while (context instanceof ContextWrapper) {
                                    if (context instanceof Activity) {
                                        callingActivity = (Activity) context;
                                        break;
                                    }
                                    context = ((ContextWrapper) context).getBaseContext();
                                }

                                if (callingActivity != null) {
                                    ComponentName componentName = callingActivity.getComponentName();
                                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                                }

                                ArrayList<Uri> list = null;

                                if (contentUri != null) {
                                    list = new ArrayList<Uri>();
                                    list.add(contentUri);
                                }

                                // More than one file needs Intent.ACTION_SEND_MULTIPLE
                                final boolean shouldAddMultipleUris = list != null && list.size() > 1;
                                if (!shouldAddMultipleUris) {
                                    intent.setAction(Intent.ACTION_SEND);
                                    if (list != null && !list.isEmpty()) {
                                        intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
                                        ClipData clip = ClipData.newRawUri(null, list.get(0));
                                        for (int u = 1; u < list.size(); u++) clip.addItem(new ClipData.Item(list.get(u)));
                                        intent.setClipData(clip);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        intent.removeExtra(Intent.EXTRA_STREAM);
                                        intent.setClipData(null);
                                        intent.setFlags(intent.getFlags() & (~Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    }
                                } else {
                                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                                    ClipData clip = ClipData.newRawUri(null, list.get(0));
                                    for (int u = 1; u < list.size(); u++) clip.addItem(new ClipData.Item(list.get(u)));
                                    intent.setClipData(clip);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // The action is switched to VIEW after the send setup. The extras
                                // and stream set above stay on the intent.
                                intent.setAction(Intent.ACTION_VIEW);
                                // checkGoogleDocs runs before this flag is read. When the flag is
                                // set, only that package can handle the intent.
                                if (useGoogleDocs) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                intent.setData(contentUri);
                                // The receiving app gets read and write access to the content URI;
                                // without these grants it cannot open the file.
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
}
