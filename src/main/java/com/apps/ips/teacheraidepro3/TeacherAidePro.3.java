package com.apps.ips.teacheraidepro3;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import app.listeners.GradeCalculator;
import app.listeners.SeatingChartRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class TeacherAidePro
extends AppCompatActivity
implements TextToSpeech.OnInitListener,
PurchasingListener,
iaplistener.ActivityCallback {

    /**
     * Lays out one header per assignment: the title, a footer with the category or the maximum
     * points, and the month plus day. assignmentCount2 must stay at or below 200, the size of the
     * header arrays.
     */
    public void updateHeaders() {
        int i;
        SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
        // The width is 120 dp in pixels, so density 2.0 gives 240 px; the int cast drops any
        // fraction.
        TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 120.0f);
        for (i = 0; i < TeacherAidePro.this.assignmentCount2; ++i) {
            TeacherAidePro.this.headerTitleViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.footerViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.headerDateViews[i].setWidth(TeacherAidePro.this.cellWidth);
            // Stored text holds "*!" where a comma is shown; it becomes a comma only for display,
            // here and in the comment views below.
            TeacherAidePro.this.headerTitleViews[i].setText(TeacherAidePro.this.assignmentTitles2[i].replace("*!", ","));
            // With categories enabled, an assignment without a category is flagged in red; without
            // categories the footer shows the maximum points instead.
            if (TeacherAidePro.this.categoryEnabled) {
                if (TeacherAidePro.this.categoryNames[i].equals("")) {
                    TeacherAidePro.this.footerViews[i].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.CategoryMissing));
                    TeacherAidePro.this.footerViews[i].setTextColor(Color.RED);
                } else {
                    TeacherAidePro.this.footerViews[i].setText(TeacherAidePro.this.categoryNames[i]);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(200, 200, 200));
                    } else {
                        TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(120, 120, 120));
                    }
                }
            } else {
                TeacherAidePro.this.footerViews[i].setText(TeacherAidePro.this.maxPoints[i] + " " + this.getString(com.apps.ips.teacheraidepro3.R.string.Points));
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(220, 220, 220));
                } else {
                    TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(120, 120, 120));
                }
            }
            TeacherAidePro.this.headerDateViews[i].setText("" + seatingChartRenderer.formatMonthName(this, TeacherAidePro.this.assignmentDates[i]) + " " + seatingChartRenderer.formatDayOfMonth(this, TeacherAidePro.this.assignmentDates[i]));
        }
    }

    /**
     * Visibility 8 is View.GONE and 0 is View.VISIBLE. headerImage is hidden at the first index
     * and menuIcon at the last; both are hidden when there are fewer than two entries. Attendance
     * mode uses entryCount and selectedColumn, grading uses assignmentCount2 and
     * selectedAssignmentIndex.
     */
    public void updateNavButtons() {
        if (TeacherAidePro.this.attendanceMode) {
            if (TeacherAidePro.this.entryCount > 1) {
                if (TeacherAidePro.this.selectedColumn == 0) {
                    TeacherAidePro.this.headerImage.setVisibility(8);
                    TeacherAidePro.this.menuIcon.setVisibility(0);
                } else if (TeacherAidePro.this.selectedColumn == TeacherAidePro.this.entryCount - 1) {
                    TeacherAidePro.this.headerImage.setVisibility(0);
                    TeacherAidePro.this.menuIcon.setVisibility(8);
                } else {
                    TeacherAidePro.this.headerImage.setVisibility(0);
                    TeacherAidePro.this.menuIcon.setVisibility(0);
                }
            } else {
                TeacherAidePro.this.headerImage.setVisibility(8);
                TeacherAidePro.this.menuIcon.setVisibility(8);
            }
        } else if (TeacherAidePro.this.assignmentCount2 > 1) {
            if (TeacherAidePro.this.selectedAssignmentIndex == 0) {
                TeacherAidePro.this.headerImage.setVisibility(8);
                TeacherAidePro.this.menuIcon.setVisibility(0);
            } else if (TeacherAidePro.this.selectedAssignmentIndex == TeacherAidePro.this.assignmentCount2 - 1) {
                TeacherAidePro.this.headerImage.setVisibility(0);
                TeacherAidePro.this.menuIcon.setVisibility(8);
            } else {
                TeacherAidePro.this.headerImage.setVisibility(0);
                TeacherAidePro.this.menuIcon.setVisibility(0);
            }
        } else {
            TeacherAidePro.this.headerImage.setVisibility(8);
            TeacherAidePro.this.menuIcon.setVisibility(8);
        }
    }

    public void updateCells() {
        for (int i = 0; i < TeacherAidePro.this.studentCount; ++i) {
            for (int j = 0; j < TeacherAidePro.this.entryCount; ++j) {
                TeacherAidePro.this.colorStatusCell(i, j);
                // Row height is headerHeight plus 30 dp, and each cell gets half of it. With
                // headerHeight 100 and density 2.0 that is 160 px, so cells are 80 px high.
                int rowHeight = TeacherAidePro.this.headerHeight + (int)(TeacherAidePro.this.density * 30.0f);
                // cellWidth is a shared field rewritten here for every cell. When isFirstRun is
                // true cells are 120 dp wide with the inner row shown; otherwise the row is hidden
                // and the cell narrows to 60 dp only when commentPerRow is set, with layout params
                // left alone in the remaining case.
                if (TeacherAidePro.this.isFirstRun) {
                    TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 120.0f);
                    TeacherAidePro.this.cellContainers[i][j].setLayoutParams(new LinearLayout.LayoutParams(TeacherAidePro.this.cellWidth, rowHeight / 2));
                    TeacherAidePro.this.cellRows[i][j].setVisibility(0);
                } else {
                    TeacherAidePro.this.cellRows[i][j].setVisibility(8);
                    if (TeacherAidePro.this.commentPerRow) {
                        TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 60.0f);
                        TeacherAidePro.this.cellContainers[i][j].setLayoutParams(new LinearLayout.LayoutParams(TeacherAidePro.this.cellWidth, rowHeight / 2));
                    }
                }
                // An empty comment shows a placeholder in italic (style 2); real comments use the
                // normal style (0). Each case picks its own grey for dark and light mode.
                if (TeacherAidePro.this.attendanceComments[i][j].equals("")) {
                    TeacherAidePro.this.commentViews[i][j].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.AddComments));
                    TeacherAidePro.this.commentViews[i][j].setTypeface(null, 2);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.commentViews[i][j].setTextColor(Color.rgb(120, 120, 120));
                        continue;
                    }
                    TeacherAidePro.this.commentViews[i][j].setTextColor(Color.rgb(160, 160, 160));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][j].setText(TeacherAidePro.this.attendanceComments[i][j].replace("*!", ","));
                TeacherAidePro.this.commentViews[i][j].setTypeface(null, 0);
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.commentViews[i][j].setTextColor(Color.rgb(230, 230, 230));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][j].setTextColor(Color.rgb(80, 80, 80));
            }
        }
    }

    /**
     * Colors are only set when data is missing and never reset here, so a label dimmed earlier
     * stays dimmed until other code sets its color.
     */
    public void updateLabelColors() {
        boolean hasData = TeacherAidePro.this.hasStudentData();
        boolean hasSecondary = TeacherAidePro.this.hasSecondaryData(TeacherAidePro.this.currentYear);
        if (!hasData) {
            TeacherAidePro.this.periodLabel.setTextColor(-3355444);
        }
        if (!hasSecondary) {
            TeacherAidePro.this.secondaryLabel.setTextColor(-3355444);
        }
    }

    /**
     * Headers are filled from the attendance dates in dateMillis: the month in the title, the day
     * of month in the footer, and the weekday in the date row. The width is 120 dp when isFirstRun
     * is true, otherwise 60 dp.
     */
    public void updateAssignmentHeaders() {
        SeatingChartRenderer resultsCellRenderer = new SeatingChartRenderer();
        if (TeacherAidePro.this.isFirstRun) {
            TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 120.0f);
        } else {
            TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 60.0f);
        }
        for (int i = 0; i < TeacherAidePro.this.entryCount; ++i) {
            TeacherAidePro.this.headerTitleViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.footerViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.headerDateViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.headerTitleViews[i].setText(resultsCellRenderer.formatMonthName(this, TeacherAidePro.this.dateMillis[i]));
            TeacherAidePro.this.footerViews[i].setText(resultsCellRenderer.formatDayOfMonth(this, TeacherAidePro.this.dateMillis[i]));
            TeacherAidePro.this.headerDateViews[i].setText(resultsCellRenderer.formatDayOfWeek(this, TeacherAidePro.this.dateMillis[i]));
            if (TeacherAidePro.this.darkMode) {
                TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(200, 200, 200));
                continue;
            }
            TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(120, 120, 120));
        }
    }

    /**
     * A 40 ms pulse, only when haptics are enabled; vibrator must be set before this runs.
     */
    public void vibrateIfEnabled() {
        if (TeacherAidePro.this.hapticEnabled) {
            TeacherAidePro.this.vibrator.vibrate(40L);
        }
    }

    public void updateScoreColumn() {
        GradeCalculator teacherGradeUtils = new GradeCalculator();
        // With no assignments the score and comment cells are blanked, and the score background is
        // set to 0, which is fully transparent.
        if (TeacherAidePro.this.assignmentCount2 > 0) {
            for (int i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                try {
                    // numeric scores are shown together with the maximum points
                    Double.parseDouble(TeacherAidePro.this.scoreGrid[i][TeacherAidePro.this.selectedAssignmentIndex]);
                    // For a score of "8" with maximum points 10, the cell reads the display form
                    // of 8 followed by " / 10".
                    TeacherAidePro.this.scoreViews[i][0].setText("" + teacherGradeUtils.getDisplayScore(this, TeacherAidePro.this.scoreGrid[i][TeacherAidePro.this.selectedAssignmentIndex], TeacherAidePro.this.classId) + " / " + TeacherAidePro.this.maxPoints[TeacherAidePro.this.selectedAssignmentIndex]);
                }
                catch (NumberFormatException numberFormatException) {
                    // A non-numeric score, including empty text, fails the parse and is shown
                    // without the maximum; a null entry would throw a NullPointerException, which
                    // is not caught here.
                    TeacherAidePro.this.scoreViews[i][0].setText(teacherGradeUtils.getDisplayScore(this, TeacherAidePro.this.scoreGrid[i][TeacherAidePro.this.selectedAssignmentIndex], TeacherAidePro.this.classId));
                }
                TeacherAidePro.this.colorScoreCell(i, TeacherAidePro.this.selectedAssignmentIndex);
                if (TeacherAidePro.this.assignmentComments[i][TeacherAidePro.this.selectedAssignmentIndex].equals("")) {
                    TeacherAidePro.this.commentViews[i][0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.AddComments));
                    TeacherAidePro.this.commentViews[i][0].setTypeface(null, 2);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(120, 120, 120));
                        continue;
                    }
                    TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(160, 160, 160));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][0].setText(TeacherAidePro.this.assignmentComments[i][TeacherAidePro.this.selectedAssignmentIndex].replace("*!", ","));
                TeacherAidePro.this.commentViews[i][0].setTypeface(null, 0);
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(230, 230, 230));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(80, 80, 80));
            }
        } else {
            for (int i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                TeacherAidePro.this.scoreViews[i][0].setText("");
                TeacherAidePro.this.commentViews[i][0].setText("");
                TeacherAidePro.this.scoreViews[i][0].setBackgroundColor(0);
            }
        }
    }

    public void updateSelectedAssignmentHeader() {
        SeatingChartRenderer resultsCellRenderer = new SeatingChartRenderer();
        // An index of -1 means no assignment is selected; the three header views then show a
        // message built from string resources.
        if (TeacherAidePro.this.selectedAssignmentIndex >= 0) {
            TeacherAidePro.this.headerTitleViews[0].setText(TeacherAidePro.this.assignmentTitles2[TeacherAidePro.this.selectedAssignmentIndex].replace("*!", ","));
            if (TeacherAidePro.this.categoryEnabled) {
                if (TeacherAidePro.this.categoryNames[TeacherAidePro.this.selectedAssignmentIndex].equals("")) {
                    TeacherAidePro.this.footerViews[0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.CategoryMissing));
                    TeacherAidePro.this.footerViews[0].setTextColor(Color.RED);
                } else {
                    TeacherAidePro.this.footerViews[0].setText(TeacherAidePro.this.categoryNames[TeacherAidePro.this.selectedAssignmentIndex]);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.footerViews[0].setTextColor(Color.rgb(200, 200, 200));
                    } else {
                        TeacherAidePro.this.footerViews[0].setTextColor(Color.rgb(120, 120, 120));
                    }
                }
            } else {
                TeacherAidePro.this.footerViews[0].setText(TeacherAidePro.this.maxPoints[TeacherAidePro.this.selectedAssignmentIndex] + " " + this.getString(com.apps.ips.teacheraidepro3.R.string.Points));
            }
            TeacherAidePro.this.headerDateViews[0].setText("" + resultsCellRenderer.formatMonthName(this, TeacherAidePro.this.assignmentDates[TeacherAidePro.this.selectedAssignmentIndex]) + " " + resultsCellRenderer.formatDayOfMonth(this, TeacherAidePro.this.assignmentDates[TeacherAidePro.this.selectedAssignmentIndex]));
        } else {
            TeacherAidePro.this.headerTitleViews[0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.No));
            TeacherAidePro.this.footerViews[0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.Assignments));
            TeacherAidePro.this.headerDateViews[0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.Available));
            if (TeacherAidePro.this.darkMode) {
                TeacherAidePro.this.footerViews[0].setTextColor(Color.rgb(200, 200, 200));
            } else {
                TeacherAidePro.this.footerViews[0].setTextColor(Color.rgb(120, 120, 120));
            }
        }
    }

    public void updateCommentColumn() {
        int i;
        // With entries present, selectedColumn must lie in 0..entryCount-1, since -1 would throw.
        // With none, the cells are blanked just as in the score column.
        if (TeacherAidePro.this.entryCount > 0) {
            for (i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                TeacherAidePro.this.colorStatusCell(i, TeacherAidePro.this.selectedColumn);
                if (TeacherAidePro.this.attendanceComments[i][TeacherAidePro.this.selectedColumn].equals("")) {
                    TeacherAidePro.this.commentViews[i][0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.AddComments));
                    TeacherAidePro.this.commentViews[i][0].setTypeface(null, 2);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(120, 120, 120));
                        continue;
                    }
                    TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(160, 160, 160));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][0].setText(TeacherAidePro.this.attendanceComments[i][TeacherAidePro.this.selectedColumn].replace("*!", ","));
                TeacherAidePro.this.commentViews[i][0].setTypeface(null, 0);
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(230, 230, 230));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(80, 80, 80));
            }
        } else {
            for (i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                TeacherAidePro.this.scoreViews[i][0].setText("");
                TeacherAidePro.this.commentViews[i][0].setText("");
                TeacherAidePro.this.scoreViews[i][0].setBackgroundColor(0);
            }
        }
    }

    /**
     * Gmail's send call takes the whole MIME message in the raw field. Failures while writing or
     * sending reach the caller as IOException, and the returned id and response are printed to
     * standard output.
     */
    public static void sendGmailMessage(Gmail gmail, String userId, MimeMessage email) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        email.writeTo(byteArrayOutputStream);
        // The raw field expects the URL-safe Base64 alphabet, not the standard one.
        String encodedEmail = Base64.encodeBase64URLSafeString(byteArrayOutputStream.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        message = gmail.users().messages().send(userId, message).execute();
        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * The new drawable is set when the fade-out ends, so the old image disappears before the
     * change shows.
     */
    public static void fadeInImage(Context context, final ImageView imageView, final Drawable drawable) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation animation) {
                imageView.setImageDrawable(drawable);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation animation) {
                imageView.setImageDrawable(drawable);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        imageView.startAnimation(fadeOut);
    }

    /**
     * Builds a plain-text message with one sender and one recipient, in the form sendGmailMessage
     * expects.
     */
    public static MimeMessage buildMessage(String to, String from, String subject, String bodyText) throws MessagingException {
        Session session = Session.getDefaultInstance(new Properties(), null);
        MimeMessage email = new MimeMessage(session);
        // parsing throws early on a malformed address
        new InternetAddress(to);
        new InternetAddress(from);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }

    public float density;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean isFirstRun = true;
    public int cellWidth = 0;
    public int thumbnailSize;
    public int headerHeight;
    public int leftInset;
    public TextView periodLabel;
    public boolean commentPerRow;
    public TextView secondaryLabel;
    public int classIndex;
    public Vibrator vibrator;
    public String colorScheme;
    public boolean hapticEnabled;
    public ImageView menuIcon;
    public ImageView headerImage;
    public LinearLayout columnHeaderLayout;
    public boolean autoAdvance;
    public boolean categoryEnabled;
    public LinearLayout contentLayout;
    public Toolbar toolbar;
    public ImageView logoImage;
    public boolean emailEnabled;
    public int classId;
    public LinearLayout footerLayout;
    public int padding;
    public int rowCount;
    public boolean attendanceMode;
    public int lastSelected2;
    public int selectedCount;
    public long expiryTime = 1656572400000L;
    public boolean darkMode = false;
    public String currentFilter = "";
    public ActionMode actionMode = null;
    public String[] assignmentNames = new String[5];
    public int[] assignmentColors = new int[5];
    public int studentCount = 0;
    public int entryCount = 0;
    public int assignmentCount2 = 0;
    /**
     * -1 means nothing is selected. The update methods index arrays with these values, so they
     * must be set before those methods run with data present.
     */
    public int selectedColumn = -1;
    public int selectedAssignmentIndex = -1;
    public int currentYear = 0;
    public String[] attendanceLabels = new String[12];
    public int[] attendanceValues = new int[12];
    /**
     * Student arrays hold 201 rows and per-entry arrays hold 200 columns. Nothing here checks the
     * bounds, so studentCount must stay at or below 201, and entryCount and assignmentCount2 at or
     * below 200.
     */
    public boolean[] selectedFlags = new boolean[201];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[][] attendanceMarks = new String[201][200];
    public String[][] attendanceComments = new String[201][200];
    public long[] dateMillis = new long[200];
    public String[] assignmentTitles2 = new String[200];
    public long[] assignmentDates = new long[200];
    public String[][] scoreGrid = new String[201][200];
    public String[][] assignmentComments = new String[201][200];
    public String[] categoryNames = new String[200];
    public int[] maxPoints = new int[200];
    public float[] rowWeights = new float[201];
    public ImageView[] photoViews = new ImageView[201];
    public TextView[] captionViews = new TextView[201];
    public LinearLayout[][] cellContainers = new LinearLayout[201][200];
    public TextView[][] scoreViews = new TextView[201][200];
    public LinearLayout[][] cellRows = new LinearLayout[201][200];
    public TextView[][] commentViews = new TextView[201][200];
    public TextView[] headerTitleViews = new TextView[200];
    public TextView[] footerViews = new TextView[200];
    public TextView[] headerDateViews = new TextView[200];
    public LinearLayout[] rowLayouts = new LinearLayout[201];
    public LinearLayout[] rowBackgrounds = new LinearLayout[201];
    public View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {

        public boolean onLongClick(View view) {
            TeacherAidePro.this.vibrateIfEnabled();
            // The vibration happens even when there are no entries, and the event is consumed in
            // every case by returning true.
            if (TeacherAidePro.this.entryCount > 0) {
                // The long-click tag packs row and column as row * 1000 + column, so a tag of 3012
                // means row 3, column 12. The column part is used only when every entry has its
                // own cell; otherwise the column is the one currently selected.
                int row = (Integer)view.getTag() / 1000;
                int column = TeacherAidePro.this.commentPerRow ? (Integer)view.getTag() % 1000 : (TeacherAidePro.this.attendanceMode ? TeacherAidePro.this.selectedColumn : TeacherAidePro.this.selectedAssignmentIndex);
                if (TeacherAidePro.this.attendanceMode) {
                    // With a single cell per row the score views sit in column 0, while the mark
                    // itself is still stored under its real column.
                    int viewColumn = TeacherAidePro.this.commentPerRow ? column : 0;
                    // cycle the attendance mark; the order depends on the class setting
                    if (TeacherAidePro.this.classIndex == 0) {
                        if (TeacherAidePro.this.attendanceMarks[row][column].equals("P")) {
                            TeacherAidePro.this.attendanceMarks[row][column] = "UA";
                            TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.attendanceLabels[1]);
                        } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("UA")) {
                            TeacherAidePro.this.attendanceMarks[row][column] = "TU";
                            TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.attendanceLabels[2]);
                        } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("TU")) {
                            TeacherAidePro.this.attendanceMarks[row][column] = "P";
                            TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.attendanceLabels[0]);
                        }
                    } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("P")) {
                        TeacherAidePro.this.attendanceMarks[row][column] = "TU";
                        TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.attendanceLabels[2]);
                    } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("UA")) {
                        TeacherAidePro.this.attendanceMarks[row][column] = "P";
                        TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.attendanceLabels[0]);
                    } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("TU")) {
                        TeacherAidePro.this.attendanceMarks[row][column] = "UA";
                        TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.attendanceLabels[1]);
                    }
                    // The mark is saved before the cell is recolored and the summaries are
                    // refreshed, so both of those read the new value.
                    TeacherAidePro.this.saveAttendance(row);
                    // colorScheme must not be null here. Only the "colors" scheme recolors the
                    // cell on this path; "textColors" leaves it unchanged.
                    if (TeacherAidePro.this.colorScheme.equals("colors")) {
                        TeacherAidePro.this.colorStatusCell(row, column);
                    } else if (TeacherAidePro.this.colorScheme.equals("textColors")) {
                    }
                    TeacherAidePro.this.updateStatusSummaries();
                }
            }
            return true;
        }
    };
    public View.OnClickListener cellClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // The click tag uses a different scheme from the long-click tag: it is the row plus
            // 1000, so a tag of 1005 is row 5.
            int row = (Integer)view.getTag() - 1000;
            // Outside an action mode a tap starts a new selection, so earlier flags are cleared
            // first; inside one, taps add to or remove from the current selection.
            if (TeacherAidePro.this.actionMode == null) {
                for (int i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                    TeacherAidePro.this.selectedFlags[i] = false;
                }
            }
            if (!TeacherAidePro.this.selectedFlags[row]) {
                TeacherAidePro.this.lastSelected2 = row;
                TeacherAidePro.this.selectedFlags[row] = true;
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.rowLayouts[row].setBackgroundColor(Color.rgb(80, 80, 80));
                    TeacherAidePro.this.rowBackgrounds[row].setBackgroundColor(Color.rgb(80, 80, 80));
                } else {
                    TeacherAidePro.this.rowLayouts[row].setBackgroundColor(Color.rgb(227, 236, 254));
                    TeacherAidePro.this.rowBackgrounds[row].setBackgroundColor(Color.rgb(227, 236, 254));
                }
                TeacherAidePro.this.captionViews[row].setText("");
                // draw a check mark on a filled square to replace the student photo
                Bitmap bitmapOriginal = Bitmap.createBitmap(TeacherAidePro.this.thumbnailSize, TeacherAidePro.this.thumbnailSize, Bitmap.Config.ARGB_8888);
                int inset = (int)(TeacherAidePro.this.density * 10.0f);
                Drawable drawable = TeacherAidePro.this.getDrawable(com.apps.ips.teacheraidepro3.R.drawable.vector_check);
                Canvas canvas = new Canvas(bitmapOriginal);
                if (TeacherAidePro.this.darkMode) {
                    canvas.drawColor(TeacherAidePro.this.getColor(com.apps.ips.teacheraidepro3.R.color.ToolBarColorDark));
                } else {
                    canvas.drawColor(Color.rgb(23, 90, 226));
                }
                drawable.setBounds(inset, inset, TeacherAidePro.this.thumbnailSize - inset, TeacherAidePro.this.thumbnailSize - inset);
                drawable.draw(canvas);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(TeacherAidePro.this.getResources(), bitmapOriginal);
                roundedDrawable.setCircular(true);
                // lastSelected2 was just set to row, so the check image goes onto the tapped
                // student's photo.
                TeacherAidePro.fadeInImage(TeacherAidePro.this.getApplicationContext(), TeacherAidePro.this.photoViews[TeacherAidePro.this.lastSelected2], roundedDrawable);
            } else {
                TeacherAidePro.this.selectedFlags[row] = false;
                TeacherAidePro.this.rowLayouts[row].setBackgroundResource(2131230813);
                TeacherAidePro.this.rowBackgrounds[row].setBackgroundResource(2131230813);
                // Unselecting restores the student's photo in place of the check image.
                TeacherAidePro.this.loadPhotoTile(row);
            }
            TeacherAidePro.this.countLockedStudents();
            if (TeacherAidePro.this.actionMode == null) {
                TeacherAidePro.this.actionMode = TeacherAidePro.this.startActionMode(TeacherAidePro.this.actionModeCallback);
            } else {
                TeacherAidePro.this.actionMode.invalidate();
            }
            // selectedCount is refreshed by countLockedStudents above. When it reaches zero the
            // action mode is finished and the field set back to null, so the next tap starts a
            // fresh mode and clears the flags.
            if (TeacherAidePro.this.selectedCount > 0) {
                TeacherAidePro.this.actionMode.setTitle("" + TeacherAidePro.this.selectedCount);
            } else {
                TeacherAidePro.this.actionMode.finish();
                TeacherAidePro.this.actionMode = null;
            }
        }
    };
    public ActionMode.Callback actionModeCallback;

}
