/*
 * Shows one assignment of a class period: its details, a statistics card and a bar chart of either
 * percentage scores or standard levels. The user can step through assignments or pick one, and can
 * send grade or missing-work notices by Gmail or hand SMS recipient lists to another screen.
 * Stored data comes from SharedPreferences as comma-separated lists whose first and last slots are
 * blank sentinels, so real entries start at index 1. onCreate reads the intent and settings, loads
 * assignments, builds the views and then loads students; onStart prepares the Gmail client;
 * onResume reloads grades and redraws. The three inner AsyncTask classes read the activity's
 * fields directly, so the send dialog and fillGradeText must set the flags and grade texts before
 * a task runs.
 */
package com.apps.ips.teacheraidepro3;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;

import app.listeners.GradeCalculator;
import app.listeners.SeatingChartRenderer;
import app.listeners.ViewAssignmentHideKeyboardListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.Session;

/**
 * Nearly every field is public and shared by the layout code, the two chart methods and the inner
 * send tasks. The tasks write counters such as studentEmailsSent on their background thread, and
 * the result dialog reads them afterwards from onPostExecute on the main thread.
 */
public class ViewAssignment extends AppCompatActivity {
    /**
     * Requests only the Gmail send scope. onStart passes this list to
     * GoogleAccountCredential.usingOAuth2, so the granted token can send mail and the credential
     * asks for nothing beyond that.
     */
    public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
    /**
     * Pattern with no fraction digits, used for the bar counts and the bucket labels; a count of 7
     * formats as "7" and the label for bucket 9 as "90".
     */
    public DecimalFormat countFormat = new DecimalFormat("#");
    public boolean darkMode = false;
    public SharedPreferences prefs;
    public String deviceType;
    public String market;
    public String customMessage;
    public float scale;
    /**
     * currentAssignment indexes every per-assignment array and must stay within
     * 0..totalAssignments-1. It is changed by the previous and next buttons, the assignment popup,
     * the edit screen's result and restored instance state. currentYear, currentMarkingPeriod and
     * currentPeriod come from the intent and together form classKey.
     */
    public int baseTextSize, totalAssignments, studentCount, currentYear, currentMarkingPeriod, currentPeriod, currentAssignment;
    /**
     * Both limits are 200 and size the per-student and per-assignment arrays declared after them.
     * Loops run up to studentCount and totalAssignments, so those counts have to stay at or below
     * 200 for the array indexing to hold.
     */
    public int maxAssignments = 200, maxStudents = 200;
    public boolean subscribed = false, unlocked = false;
    /**
     * Up to five standard labels and their point values, filled in onCreate from the
     * "standardValues" setting. drawStandardsChart treats the last non-empty name as the end of
     * the list.
     */
    public String[] standardNames = new String[5];
    public int[] standardValues = new int[5];
    /**
     * Five bar colours matched against four descending thresholds. A value at or above
     * gradeRangeValues[0] takes colour 0, at or above [1] colour 1, and so on, with colour 4 for
     * anything below [3].
     */
    public int[] gradeRangeColors = new int[5];
    public int[] gradeRangeValues = new int[4];
    /**
     * Raw comma lists, one per assignment property, that loadAssignments reads from preferences
     * and splits into the per-assignment arrays below.
     */
    public String titleData = "", descriptionData = "", dateData = "", maxPointsData = "", categoryData = "";
    public String[] assignmentTitles = new String[200];//assignment names - with *! separators
    public String[] assignmentDescriptions = new String[200];
    /**
     * Assignment dates in epoch milliseconds. loadAssignments scales fractional values from
     * seconds and substitutes the current time for unparsable ones.
     */
    public Long[] assignmentDates = new Long[200];
    public String[] assignmentCategories = new String[200];
    public String[][] grades = new String[200][200];//grades per student and assignment
    /**
     * Per-student, per-assignment comment text, left blank when none is stored. BulkSendTask
     * appends a non-blank comment to that student's grade message.
     */
    public String[][] comments = new String[maxStudents][maxAssignments];
    /**
     * Either "." or another character. formatPoints and formatNumber treat "." as a decimal point
     * with comma grouping, and anything else as a comma decimal with dot grouping.
     */
    public String decimalSeparator;
    /**
     * Whole-number maximum points per assignment; loadAssignments truncates any stored fraction.
     */
    public int[] maxPoints = new int[maxAssignments];
    /**
     * Contact preference per parent, compared against "Both", "Email" and "SMS". Email sends
     * accept Both or Email, and the SMS handoff in MissingSendTask accepts SMS or Both.
     */
    public String[] parent1ContactMethods = new String[maxStudents];
    public String[] parent2ContactMethods = new String[maxStudents];
    public String[] parent1Phones = new String[maxStudents];
    public String[] parent2Phones = new String[maxStudents];
    public String[][] gradeTexts = new String[maxStudents][maxAssignments];//grade text shown in messages

    public String[] parent1Emails = new String[maxStudents];
    public String[] parent2Emails = new String[maxStudents];
    public String[] firstNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public String[] lastNames = new String[maxStudents];
    public String[] studentPhones = new String[maxStudents];
    public String[] studentEmails = new String[maxStudents];
    public String[] advisorIds = new String[maxStudents];
    public String[] studentStatus = new String[maxStudents];
    /**
     * categoriesEnabled and standardsEnabled come from per-class settings in onCreate, and
     * gmailAuthorized is set in onStart. smsStudents, emailStudents, notifyParents and
     * emailAdvisors are cleared and then set from the checkboxes each time the send dialog's Send
     * button is pressed, and the tasks read them.
     */
    public boolean categoriesEnabled, standardsEnabled, gmailAuthorized, smsStudents, emailStudents, notifyParents, emailAdvisors;
    /**
     * emailSubject and emailBody are scratch fields that the tasks rewrite before each send.
     * missingPercent holds the whole-number text produced by computeMissingPercent.
     */
    public String emailSubject, emailBody, missingPercent;
    /**
     * classKey is year*10000 + marking period*100 + period and is appended to every per-class
     * preference key. missingCount is the latest tally of missing grades.
     */
    public int classKey, missingCount;
    /**
     * standardCounts[i] counts grades equal to "S"+(i+1). bucketCounts[i] counts scores from i*10
     * up to below (i+1)*10, with bucket 0 also taking anything below 10 and bucket 9 anything from
     * 90 up.
     */
    public int[] standardCounts = new int[5];
    public int[] bucketCounts = new int[10];
    public TextView averageTitleView, assignmentNameView, descriptionView, pointsView, dateView, categoryView, averageView, minMaxView, percentileView, sampleSizeView, missingCountView;
    public TextView[] barViews = new TextView[10];
    public TextView[] barLabels = new TextView[10];
    public TextView[] barCounts = new TextView[10];
    public int standardCount;
    /**
     * Success counts for the last send run. Each task's doInBackground resets them at its start,
     * and showSendResultDialog displays them.
     */
    public int studentEmailsSent, parentEmailsSent, advisorEmailsSent;
    public LinearLayout chartContainer, chartBars, contentLayout;
    public TextView distributionTitle;
    /**
     * Output of validateEmail. Callers read it right after the call, because the next
     * validateEmail call overwrites it.
     */
    public boolean validEmail;
    /**
     * maxBucketCount is the tallest bar's count in the current chart and scales bar heights.
     * screenWidthDp is screenWidth divided by scale and selects layouts at the 480, 600 and 800 dp
     * thresholds.
     */
    public int maxBucketCount, screenHeight, screenWidth, screenWidthDp;
    /**
     * Built in onStart only when a Gmail account name is stored; gmailAuthorized records whether
     * that happened.
     */
    public Gmail gmailService;
    public String gmailAccountName;
    public GoogleAccountCredential credential;
    /**
     * paddingUnit is 5 dp converted to pixels. sentCount is increased for send attempts to
     * addresses that passed validation.
     */
    public int paddingUnit, sentCount;
    public String className;

    /**
     * Each column stacks a count label, a coloured bar and an axis label, and each spacer adds
     * half a bar width of gap before its column. Both charts reuse these same views.
     */
    public LinearLayout[] barColumns = new LinearLayout[10];
    public TextView[] barSpacers = new TextView[11];

    /**
     * HTTP transport, and on the next field the JSON parser, both handed to Gmail.Builder in
     * onStart; each is created once per activity instance.
     */
    public final HttpTransport transport = new NetHttpTransport();

    public final JsonFactory jsonFactory = new GsonFactory();

    /**
     * Builds a plain-text MIME message with a single To recipient in the default JavaMail session.
     * Constructing an InternetAddress parses the text, so a malformed to or from address throws
     * AddressException, a MessagingException subclass. Every caller catches it, prints the trace
     * and moves on without counting a send.
     */
    public static MimeMessage buildEmail(String to, String from, String subject, String bodyText) throws MessagingException {
        Session session = Session.getDefaultInstance(new Properties(), null);
        MimeMessage email = new MimeMessage(session);
        InternetAddress tAddress = new InternetAddress(to);
        InternetAddress fAddress = new InternetAddress(from);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }

    /**
     * Serialises the MIME message to bytes, Base64url-encodes them into the Gmail API's raw field
     * and sends through users.messages.send for userId, which callers pass as the stored account
     * name. execute() blocks on the network, so only the AsyncTasks call this method, from
     * doInBackground. A failure surfaces as IOException; its subclass
     * UserRecoverableAuthIOException means the user must first grant consent.
     */
    public static void sendGmail(Gmail service, String userId, MimeMessage mimeMmessage) throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        mimeMmessage.writeTo(buffer);
        String encodedEmail = BaseEncoding.base64Url().encode(buffer.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        // The returned Message replaces the request object, so the printed id and JSON describe
        // the message as the server accepted it.
        message = service.users().messages().send(userId, message).execute();
        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * Builds the post-send summary. With Gmail set up it adds one line for each group that was
     * selected, showing that group's counter from the last run; without Gmail it shows only the
     * setup warning. For example, with students and advisors chosen and 12 and 3 sent, the dialog
     * shows two lines ending in 12 and 3.
     */
    public void showSendResultDialog(){
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int paddingUnit5 = (int) (5 * scale);
        linearLayout.setPadding(paddingUnit5 * 2, paddingUnit5, paddingUnit5 * 2, paddingUnit5);
        if (gmailAuthorized) {
            if (emailStudents) {
                TextView output = new TextView(this);
                output.setTextSize(18);
                output.setText(new StringBuilder().append(getString(R.string.StudentEmailsSent)).append(studentEmailsSent).append("\n").toString());
                linearLayout.addView(output);
            }
            if (notifyParents) {
                TextView output = new TextView(this);
                output.setTextSize(18);
                output.setText(new StringBuilder().append(getString(R.string.ParentEmailsSent)).append(parentEmailsSent).append("\n").toString());
                linearLayout.addView(output);
            }
            if (emailAdvisors) {
                TextView output = new TextView(this);
                output.setTextSize(18);
                output.setText(new StringBuilder().append(getString(R.string.AdvisorEmailsSent)).append(advisorEmailsSent).append("\n").toString());
                linearLayout.addView(output);
            }
        }
        else{
            TextView output = new TextView(this);
            output.setTextSize(18);
            output.setText(getString(R.string.GmailMissingWarning));
            linearLayout.addView(output);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.MessageSentStatus));
        alert.setView(linearLayout);
        alert.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    /**
     * Counts students whose trimmed grade for the current assignment is a missing or absent value:
     * the MISSING or ABSENT code, the localized MI or absent string, or blank. It stores the count
     * and its share as whole-number text. The share is divided as integers before formatting, so 3
     * missing of 7 gives 300/7 = 42 and the text "42". With no students the text is "0" and
     * missingCount keeps its previous value.
     */
    public void computeMissingPercent(){
        DecimalFormat format = new DecimalFormat("#");
        if(studentCount>0){
            missingCount = 0;
            for (int i = 0; i < studentCount; i++) {
                // Needs grades filled for every index below studentCount; loadAssignments writes
                // them once loadStudents has set studentCount.
                String grade = grades[i][currentAssignment].trim();
                if (grade.equals("MISSING") || grade.equals(getString(R.string.MI)) | grade.equals("ABSENT") || grade.equals(getString(R.string.AbsentValue)) || grade.equals("")) {
                    missingCount = missingCount + 1;
                }
            }
            missingPercent = format.format((double) (missingCount * 100 / studentCount));
        }
        else{
            missingPercent = format.format(0L);
        }
    }

    /**
     * Asks GradeCalculator for the current assignment's statistics, then shows entry 0 as the
     * sample size and entry 3 as the average percent. In standards mode a zero sample shows "N/A",
     * and the min/max and percentile rows get dash placeholders. In score mode a zero sample
     * replaces the average and both rows with dashes. onCreate hides those two rows, so only the
     * average and the sample size are visible.
     */
    public void updateStatistics(){
        GradeCalculator calc = new GradeCalculator();
        float[] statistics = calc.computeStatistics(this, currentAssignment, classKey);
        if (standardsEnabled){
            if(statistics[0] == 0){
                averageView.setText("N/A");
            }
            else {
                averageView.setText(formatNumber(statistics[3]) + "%");
            }
            minMaxView.setText(" - / - ");
            percentileView.setText(" - / - ");
            sampleSizeView.setText("" + (int) statistics[0]);
        }
        else{
            if(statistics[0]>0){
                averageView.setText(formatNumber(statistics[3]) + "%");
                sampleSizeView.setText("" + (int) statistics[0]);
            }
            else{
                averageView.setText(" - / - ");
                minMaxView.setText(" - / - ");
                percentileView.setText(" - / - ");
                sampleSizeView.setText("" + (int) statistics[0]);
            }
        }
    }

    /**
     * Formats a point total with the chosen separators, half-up rounding and at most one fraction
     * digit. An int has no fraction, so 1234 becomes "1,234" when the separator is "." and "1.234"
     * otherwise.
     */
    public String formatPoints(int n) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);
        return df.format(n);
    }

    /**
     * Same rules as formatPoints, applied to a double. 87.25 rounds half up to "87.3" or "87,3".
     * 90.0 prints as "90" because the minimum number of fraction digits is zero.
     */
    public String formatNumber(double n) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);
        return df.format(n);
    }

    /**
     * Refreshes the details card for currentAssignment. Stored titles and descriptions use "*!" in
     * place of commas because the storage lists are comma-separated, and descriptions use "#!" for
     * line breaks. So "Lab*! part 2#!Bring goggles" shows as "Lab, part 2", then "Bring goggles"
     * on the next line. The method ends by recomputing the missing count; callers follow it with
     * updateStatistics and a chart redraw.
     */
    public void updateAssignmentView() {
        averageTitleView.setText(getString(R.string.AverageTitle));
        String aTitle = assignmentTitles[currentAssignment].replace("*!", ",");
        assignmentNameView.setText(aTitle);
        aTitle = assignmentDescriptions[currentAssignment].replace("*!", ",");
        aTitle = aTitle.replace("#!", "\n");
        descriptionView.setText(aTitle);
        SeatingChartRenderer dateFormatter = new SeatingChartRenderer();
        // The date line is built with SeatingChartRenderer's formatters from one epoch-millisecond
        // value: month name, day of month, then day of week.
        dateView.setText(dateFormatter.formatMonthName(this, assignmentDates[currentAssignment]) + " " + dateFormatter.formatDayOfMonth(this, assignmentDates[currentAssignment]) + ", " + dateFormatter.formatDayOfWeek(this, assignmentDates[currentAssignment]));
        if (categoriesEnabled) {
            // An empty category is flagged in red. The normal colour has to be set again for a
            // non-empty category because the same view is reused when moving between assignments.
            if(assignmentCategories[currentAssignment].equals("")){
                categoryView.setText(getString(R.string.CategoryMissing));
                categoryView.setTextColor(Color.RED);
            }
            else{
                categoryView.setText(assignmentCategories[currentAssignment]);
                if(darkMode){
                    categoryView.setTextColor(Color.rgb(220, 220, 220));
                }
                else{
                    categoryView.setTextColor(Color.rgb(60, 60, 60));
                }
            }
        }
        // Max points go through formatPoints so the separators follow the user's setting, followed
        // by the localized points abbreviation.
        pointsView.setText(formatPoints(maxPoints[currentAssignment]) + getString(R.string.PtsAbbreviation));
        computeMissingPercent();
        missingCountView.setText("" + missingCount + " (" + missingPercent + "%)");
    }

    /**
     * Sets validEmail to whether the whole string matches a simple address pattern, ignoring case.
     * The part before the @ may hold word characters, dots and hyphens; after it come one or more
     * labels that each end in a dot, then a final suffix of 2 to 4 letters. A domain with no dot
     * fails, as does a final label of five or more letters or an empty string.
     */
    public void validateEmail(String test){
        validEmail = false;
        String reg1 = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern p = Pattern.compile(reg1, Pattern.CASE_INSENSITIVE);
        Matcher m1 = p.matcher(test);
        if(m1.matches()){
            validEmail = true;
        }
    }

    /**
     * Continues work after another screen returns; resultCode -1 is Activity.RESULT_OK. Code 101
     * comes from EditAssignment and selects the assignment it reports; onResume then reloads and
     * draws it. Codes 1001, 1002 and 1003 come from the Gmail consent screens launched by
     * MissingSendTask, AllMissingSendTask and BulkSendTask. On approval the matching task runs
     * again from the start, using the recipient flags still held in the fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == -1) {
                    // The edit screen reports the assignment index under "assignmentInt"; if that
                    // extra is absent the first assignment is selected.
                    currentAssignment = data.getIntExtra("assignmentInt", 0);
                }
                break;

            case 1001:
                if (resultCode == -1) {
                    // MissingSendTask and BulkSendTask read gradeTexts without filling them, so
                    // the rerun refills them first. AllMissingSendTask fills them in its own
                    // onPreExecute.
                    fillGradeText();
                    MissingSendTask stask = new MissingSendTask();
                    stask.execute(new String[]{"hi", null, null});
                }
                break;

            case 1002:
                if (resultCode == -1) {
                    AllMissingSendTask astask = new AllMissingSendTask();
                    astask.execute(new String[]{"hi", null, null});
                }
                break;

            case 1003:
                if (resultCode == -1) {
                    fillGradeText();
                    BulkSendTask task = new BulkSendTask();
                    task.execute(new String[]{"hi", null, null});
                }
                break;

        }
    }

    /**
     * Reads the class context from the intent and settings, loads assignment data and builds the
     * whole view tree in code inside main_layout. Students are loaded only at the end, after the
     * layout, so the loadAssignments call here reads no grades. onResume, which follows, reloads
     * assignments now that studentCount is set, and does the first draw of details, statistics and
     * chart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object carries the licence flags: trial maps to subscribed and premium
        // to unlocked. onOptionsItemSelected blocks messaging unless one of them is true.
        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        subscribed = globalVariable.trial;
        unlocked = globalVariable.premium;

        TypedValue outValue = new TypedValue();
        // Resolves the theme's borderless ripple so the navigation buttons and the title can use
        // it as their pressed background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefs.edit();

        // getExtras returns null when the intent carries no extras, so the launching screen must
        // supply them. Absent ints, floats and booleans read as 0 or false.
        Intent thisIin = getIntent();
        Bundle extras = thisIin.getExtras();
        totalAssignments = extras.getInt("totalAssignments");
        currentYear = extras.getInt("currentYear");
        currentMarkingPeriod = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        prefs.getString("defaultAssignmentYNValue", "Y");
        prefs.getString("defaultAssignmentPointsValue", "");
        currentAssignment = extras.getInt("currentAssignment");
        scale = extras.getFloat("scale");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        className = extras.getString("className");
        deviceType = extras.getString("deviceType");
        // The theme is chosen after darkMode is read but before setContentView, so the layout
        // inflated below and the dialogs created later use it.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        paddingUnit = (int) (5 * scale);


        // When the user never chose a decimal separator, the device locale's separator is used.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String thisSeparator = "" + symbols.getDecimalSeparator();
        decimalSeparator = prefs.getString("dseparator", thisSeparator);
        // Per-class key. For year 5, marking period 2 and period 3 it is 5*10000 + 2*100 + 3 =
        // 50203, so a setting such as "categoryEnabled50203" belongs to that one class.
        classKey = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;
        categoriesEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);

        prefs.getBoolean("weightingEnabled" + classKey, false);
        standardsEnabled = prefs.getBoolean("standardEnabled" + classKey, false);

        // The stored list has a blank first slot, then three fields per standard: name, short
        // letter and value. With the default, index 1 is "Exceeding", 2 is "E" and 3 is "100", so
        // standard i reads its name at 3i+1 and its value at 3i+3. The fifth default standard has
        // an empty name and the value 0, and any value that is not an integer becomes 0.
        String[] values = prefs.getString("standardValues", " ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ").split(",");
        for (int i = 0; i < 5; i++) {
            standardNames[i] = values[i * 3 + 1];
            try {
                standardValues[i] = Integer.parseInt(values[i * 3 + 3].trim());
            } catch (NumberFormatException e) {
                standardValues[i] = 0;
            }
        }
        int defaultGRColor1 = ContextCompat.getColor(this, R.color.GradeScaleColor1);
        int defaultGRColor2 = ContextCompat.getColor(this, R.color.GradeScaleColor2);
        int defaultGRColor3 = ContextCompat.getColor(this, R.color.GradeScaleColor3);
        int defaultGRColor4 = ContextCompat.getColor(this, R.color.GradeScaleColor4);
        int defaultGRColor5 = ContextCompat.getColor(this, R.color.GradeScaleColor5);

        // Five colours follow a blank first slot, hence index i+1; the defaults come from the
        // app's colour resources.
        values = prefs.getString("gradeRangeColors", " ," + defaultGRColor1 + "," + defaultGRColor2 + "," + defaultGRColor3 + "," + defaultGRColor4 + "," + defaultGRColor5 + ", ").split(",");
        for (int i = 0; i < 5; i++) {
            gradeRangeColors[i] = Integer.parseInt(values[i + 1]);
        }
        // Four percentage thresholds, by default 85, 70, 60 and 50, that choose bar colours; an
        // unparsable entry becomes 0.
        values = prefs.getString("gradeRangeValues", " ,85,70,60,50, ").split(",");
        for (int i = 0; i < 4; i++) {
            try {
                gradeRangeValues[i] = Integer.parseInt(values[i + 1]);
            } catch (NumberFormatException e) {
                gradeRangeValues[i] = 0;
            }
        }

        //Get screen dimensions
        Point size = new Point();
        // Display size in pixels. screenWidthDp divides by the density scale, so 1080 pixels at
        // scale 3 is 360 dp.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthDp = (int) ((float)screenWidth / scale);

        // Runs before loadStudents, so studentCount is still 0 and only the assignment arrays are
        // filled. computeMissingPercent therefore reports "0" here, and the real values arrive in
        // onResume.
        loadAssignments();
        computeMissingPercent();

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        scrollView.setElevation((float) 10.0);

        // The layout supplies llMain, the bottom app bar and the floating-button host; every other
        // view is added in code.
        setContentView(R.layout.main_layout);
        LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
        llMain.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            llMain.setBackgroundColor(Color.BLACK);
        } else {
            llMain.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        final BottomAppBar bar = findViewById(R.id.bottom_app_bar);
        if (darkMode) {
            bar.setBackgroundColor(Color.BLACK);
        } else {
            bar.setBackgroundColor(Color.rgb(245,245,245));
        }
        bar.setElevation((float) 20.0);
        bar.setPadding(0,0,0,0);
        bar.setTitleTextColor(Color.WHITE);
        int btWidth = (int) ((28 * scale));

        // Each navigation button takes half the width left after btWidth. Above 600 dp each button
        // is fixed at 300 dp and the row is indented to centre a 600 dp block. At scale 2 and 1600
        // pixels: btWidth is 56, each button 600, and the indent (1600 - 1200 - 56) / 2 = 172.
        int btnLayoutWidth = (screenWidth - btWidth) / 2;
        int paddingLeft = 0;
        if (screenWidthDp > 600) {
            btnLayoutWidth = (int) (300 * scale);
            paddingLeft = (screenWidth - (int) ((600 * scale)) - btWidth) / 2;
        }

        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(btnLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        iconParams.gravity = Gravity.CENTER;
        final LinearLayout previousButtonLayout = new LinearLayout(this);
        previousButtonLayout.setOrientation(LinearLayout.VERTICAL);
        int paddingUnit5 = (int) (5 * scale);
        previousButtonLayout.setPadding(0, paddingUnit5 * 2, 0, paddingUnit5 * 2);
        previousButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        previousButtonLayout.setBackgroundResource(outValue.resourceId);
        previousButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the first assignment it shows an alert instead of going below 0. Otherwise it
                // steps back and runs the same refresh sequence as the popup and onResume:
                // details, statistics, then the chart for the class's grading mode.
                if (currentAssignment > 0) {
                    --currentAssignment;
                    updateAssignmentView();
                    updateStatistics();
                    if(standardsEnabled){
                        drawStandardsChart();
                    }
                    else {
                        drawDistributionChart();
                    }
                } else {
                    showErrorDialog(getString(R.string.Alert), getString(R.string.FirstAssignmentWarning));
                }
            }
        });
        ImageView previousButton = new ImageView(this);
        previousButton.setImageResource(R.drawable.vector_previous);
        if (darkMode) {
            previousButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            previousButton.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        previousButton.setLayoutParams(iconParams);
        previousButtonLayout.addView(previousButton);

        final LinearLayout nextButtonLayout = new LinearLayout(this);
        nextButtonLayout.setOrientation(LinearLayout.VERTICAL);
        paddingUnit5 = (int) (5 * scale);
        nextButtonLayout.setPadding(0, paddingUnit5 * 2, 0, paddingUnit5 * 2);
        nextButtonLayout.setBackgroundResource(outValue.resourceId);
        nextButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upper bound is totalAssignments - 1, the last valid index; past it the user
                // sees the last-assignment alert.
                if (currentAssignment < totalAssignments - 1) {
                    ++currentAssignment;
                    updateAssignmentView();
                    updateStatistics();
                    if(standardsEnabled){
                        drawStandardsChart();
                    }
                    else {
                        drawDistributionChart();
                    }
                } else {
                    showErrorDialog(getString(R.string.Alert), getString(R.string.LastAssignmentWarning));
                }
            }
        });
        ImageView nextButton = new ImageView(this);
        nextButton.setImageResource(R.drawable.vector_next);
        if (darkMode) {
            nextButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            nextButton.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        nextButton.setLayoutParams(iconParams);
        nextButtonLayout.addView(nextButton);

        LinearLayout bottomButtons = new LinearLayout(this);
        bottomButtons.setPadding(paddingLeft, 0, 0, 0);
        bottomButtons.setOrientation(LinearLayout.HORIZONTAL);
        bottomButtons.setGravity(Gravity.CENTER_VERTICAL);
        bottomButtons.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        bottomButtons.addView(previousButtonLayout);
        bottomButtons.addView(nextButtonLayout);
        bar.addView(bottomButtons);

        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        Toolbar toolbar = new Toolbar(this);
        // The toolbar is created in code and installed as the action bar here, so the following
        // getSupportActionBar calls configure it and the options menu appears on it.
        setSupportActionBar(toolbar);
        Drawable upArrow;
        upArrow = ViewAssignment.this.getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(className);
        llMain.addView(toolbar);
        llMain.addView(horizontalLayout);
        // Light mode sets the light-status-bar flag so the system icons draw dark on the light bar
        // colour. Dark mode keeps the current flags and uses a black bar.
        if (!darkMode) {
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentLayout.setClipToPadding(false);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        scrollView.addView(contentLayout);
        horizontalLayout.addView(scrollView);

        // Each of the two wide-layout columns gets half the screen width. Outer padding is twice
        // the inner padding: 1/20 versus 1/40 of the width.
        int leftColumnWidth = (int) (screenWidth * 0.5);

        LinearLayout leftColumn = new LinearLayout(this);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        leftColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        leftColumn.setPadding(screenWidth / 20, paddingUnit * 3, screenWidth / 40, paddingUnit);
        leftColumn.setClipToPadding(false);
        leftColumn.setLayoutParams(new LinearLayout.LayoutParams(
                leftColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout rightColumn = new LinearLayout(this);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setPadding(screenWidth / 40, paddingUnit * 3, screenWidth / 20, paddingUnit);
        rightColumn.setClipToPadding(false);
        rightColumn.setLayoutParams(new LinearLayout.LayoutParams(
                leftColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        rightColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout doubleColumnLayout = new LinearLayout(this);
        doubleColumnLayout.setOrientation(LinearLayout.HORIZONTAL);
        doubleColumnLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Base text size in sp: 10 below 480 dp, otherwise 12. Every label adds an offset to it,
        // such as +8 for the title.
        if (screenWidthDp < 480) {
            baseTextSize = 10;
        } else {
            baseTextSize = 12;
        }
        // 150 dp, rounded, used as the fixed width of the statistic labels; the title and category
        // may use the rest of the screen width.
        int textRowParamsIcon = (int) ((150 * scale) + 0.5f);
        int textRowParamsText = screenWidth - textRowParamsIcon;


        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER);
        titleRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        assignmentNameView = new TextView(this);
        assignmentNameView.setTextSize(baseTextSize + 8);
        assignmentNameView.setMaxWidth(textRowParamsText);
        assignmentNameView.setMaxLines(2);
        assignmentNameView.setEllipsize(TextUtils.TruncateAt.END);
        assignmentNameView.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);
        assignmentNameView.setGravity(Gravity.CENTER);
        assignmentNameView.setBackgroundResource(outValue.resourceId);
        if (darkMode) {
            assignmentNameView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.ToolBarColorDark));
        } else {
            assignmentNameView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.ToolBarColor));
        }
        // Tapping the title opens the popup list of assignments, anchored to the title.
        assignmentNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignmentList(assignmentNameView);
            }
        });
        titleRow.addView(assignmentNameView);

        LinearLayout descriptionRow = new LinearLayout(this);
        descriptionRow.setOrientation(LinearLayout.HORIZONTAL);
        descriptionRow.setGravity(Gravity.CENTER);
        descriptionRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        descriptionView = new TextView(this);
        descriptionView.setTextSize(baseTextSize + 5);
        descriptionView.setMaxLines(2);
        descriptionView.setTypeface(null, Typeface.ITALIC);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setBackgroundResource(outValue.resourceId);
        if (darkMode) {
            descriptionView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            descriptionView.setTextColor(Color.rgb(80, 80, 80));
        }
        descriptionRow.addView(descriptionView);
        // Secondary padding unit of 3 dp. Rows use five units at the sides and half a unit above,
        // so at scale 2 that is 30 and 3 pixels.
        int paddingUnit2 = (int) (3 * scale);
        int dateRowHorizontalPadding = paddingUnit2 * 5;
        int dateRowVerticalPadding = paddingUnit2 / 2;
        LinearLayout dateRow = new LinearLayout(this);
        dateRow.setOrientation(LinearLayout.HORIZONTAL);
        dateRow.setGravity(Gravity.CENTER);
        dateRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dateRow.setPadding(dateRowHorizontalPadding, dateRowVerticalPadding, dateRowHorizontalPadding, paddingUnit2);
        dateView = new TextView(this);
        if (darkMode) {
            dateView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            dateView.setTextColor(Color.rgb(80, 80, 80));
        }
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextSize(baseTextSize + 4);
        dateRow.addView(dateView);
        LinearLayout categoryRow = new LinearLayout(this);
        categoryRow.setOrientation(LinearLayout.HORIZONTAL);
        categoryRow.setGravity(Gravity.CENTER);
        categoryRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        categoryRow.setPadding(dateRowHorizontalPadding, dateRowVerticalPadding, dateRowHorizontalPadding, paddingUnit2);
        categoryView = new TextView(this);
        if (darkMode) {
            categoryView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            categoryView.setTextColor(Color.rgb(60, 60, 60));
        }
        categoryView.setGravity(Gravity.CENTER);
        categoryView.setMaxWidth(textRowParamsText);
        categoryView.setTextSize(baseTextSize + 6);
        categoryRow.addView(categoryView);
        LinearLayout pointsRow = new LinearLayout(this);
        pointsRow.setOrientation(LinearLayout.HORIZONTAL);
        pointsRow.setGravity(Gravity.CENTER);
        pointsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pointsRow.setPadding(dateRowHorizontalPadding, dateRowVerticalPadding, dateRowHorizontalPadding, paddingUnit2);
        pointsView = new TextView(this);
        if (darkMode) {
            pointsView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            pointsView.setTextColor(Color.rgb(60, 60, 60));
        }
        pointsView.setTextSize(baseTextSize + 4);
        pointsView.setInputType(InputType.TYPE_CLASS_NUMBER);
        pointsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        pointsView.setPadding(paddingUnit2, paddingUnit2, paddingUnit2, paddingUnit2 * 3);
        pointsRow.addView(pointsView);

        LinearLayout statisticsLayout = new LinearLayout(this);
        statisticsLayout.setOrientation(LinearLayout.VERTICAL);
        statisticsLayout.setGravity(Gravity.CENTER);
        statisticsLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) {
            statisticsLayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        }
        statisticsLayout.setElevation((float) 5.0);

        TextView statisticsTitle = new TextView(this);
        if (darkMode) {
            statisticsTitle.setTextColor(Color.rgb(230, 230, 230));
        } else {
            statisticsTitle.setTextColor(Color.rgb(40, 40, 40));
        }
        statisticsTitle.setTextSize(baseTextSize + 6);
        statisticsTitle.setText(getString(R.string.StatisticsTitle));
        statisticsTitle.setGravity(Gravity.CENTER);
        statisticsTitle.setPadding(paddingUnit2, paddingUnit2 * 3, paddingUnit2, paddingUnit2);
        statisticsLayout.addView(statisticsTitle);
        // Five statistic rows in fixed order: average, min/max, percentile, sample size and
        // missing count.
        LinearLayout[] statisticLayouts = new LinearLayout[5];
        for (int i = 0; i < 5; i++) {
            statisticLayouts[i] = new LinearLayout(this);
            statisticLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            statisticLayouts[i].setGravity(Gravity.CENTER);
            statisticsLayout.addView(statisticLayouts[i]);
        }
        // 60 dp width for each row's right-aligned value column.
        int stuNameTextWidth = (int) (scale * 60.0F);

        averageTitleView = new TextView(this);
        averageTitleView.setWidth(textRowParamsIcon);
        if (darkMode) {
            averageTitleView.setTextColor(Color.rgb(210, 210, 210));
        } else {
            averageTitleView.setTextColor(Color.rgb(60, 60, 60));
        }
        averageTitleView.setTextSize(baseTextSize + 4);
        averageTitleView.setGravity(Gravity.START);
        averageTitleView.setSingleLine(true);
        averageTitleView.setPadding(paddingUnit2 * 2, paddingUnit2, paddingUnit2, paddingUnit2);
        averageView = new TextView(this);
        if (darkMode) {
            averageView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            averageView.setTextColor(Color.rgb(100, 100, 100));
        }
        averageView.setTextSize(baseTextSize + 4);
        averageView.setWidth(stuNameTextWidth);
        averageView.setGravity(Gravity.END);
        statisticLayouts[0].addView(averageTitleView);
        statisticLayouts[0].addView(averageView);
        TextView minMaxFixedText = new TextView(this);
        minMaxFixedText.setWidth(textRowParamsIcon);
        if (darkMode) {
            minMaxFixedText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            minMaxFixedText.setTextColor(Color.rgb(33, 33, 33));
        }
        minMaxFixedText.setTextSize(baseTextSize + 4);
        minMaxFixedText.setText(getString(R.string.MinMaxScoreTitle));
        minMaxFixedText.setGravity(Gravity.START);
        minMaxFixedText.setPadding(paddingUnit2 * 2, paddingUnit2, paddingUnit2, paddingUnit2);
        minMaxView = new TextView(this);
        if (darkMode) {
            minMaxView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            minMaxView.setTextColor(Color.rgb(100, 100, 100));
        }
        minMaxView.setTextSize(baseTextSize + 4);
        minMaxView.setWidth(stuNameTextWidth);
        minMaxView.setGravity(Gravity.END);
        statisticLayouts[1].addView(minMaxFixedText);
        statisticLayouts[1].addView(minMaxView);
        // The min/max row is built but hidden, and so is the percentile row below;
        // updateStatistics still writes placeholders to both.
        statisticLayouts[1].setVisibility(View.GONE);

        TextView percentileTitleText = new TextView(this);
        percentileTitleText.setWidth(textRowParamsIcon);
        if (darkMode) {
            percentileTitleText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            percentileTitleText.setTextColor(Color.rgb(33, 33, 33));
        }
        percentileTitleText.setTextSize(baseTextSize + 4);
        percentileTitleText.setText(getString(R.string.PercentileTitle));
        percentileTitleText.setGravity(Gravity.START);
        percentileTitleText.setPadding(paddingUnit2 * 2, paddingUnit2, paddingUnit2, paddingUnit2);

        percentileView = new TextView(this);
        if (darkMode) {
            percentileView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            percentileView.setTextColor(Color.rgb(100, 100, 100));
        }
        percentileView.setTextSize(baseTextSize + 4);
        percentileView.setWidth(stuNameTextWidth);
        percentileView.setGravity(Gravity.END);
        statisticLayouts[2].addView(percentileTitleText);
        statisticLayouts[2].addView(percentileView);
        statisticLayouts[2].setVisibility(View.GONE);
        TextView sampleSizeTitleText = new TextView(this);
        sampleSizeTitleText.setWidth(textRowParamsIcon);
        if (darkMode) {
            sampleSizeTitleText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            sampleSizeTitleText.setTextColor(Color.rgb(33, 33, 33));
        }
        sampleSizeTitleText.setTextSize(baseTextSize + 4);
        sampleSizeTitleText.setText(getString(R.string.SampleSizeTitle));
        sampleSizeTitleText.setGravity(Gravity.START);
        sampleSizeTitleText.setPadding(paddingUnit2 * 2, paddingUnit2, paddingUnit2, paddingUnit2);

        sampleSizeView = new TextView(this);
        if (darkMode) {
            sampleSizeView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            sampleSizeView.setTextColor(Color.rgb(100, 100, 100));
        }
        sampleSizeView.setTextSize(baseTextSize + 4);
        sampleSizeView.setWidth(stuNameTextWidth);
        sampleSizeView.setGravity(Gravity.END);
        statisticLayouts[3].addView(sampleSizeTitleText);
        statisticLayouts[3].addView(sampleSizeView);
        TextView missingTitleText = new TextView(this);
        missingTitleText.setWidth(textRowParamsIcon);
        if (darkMode) {
            missingTitleText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            missingTitleText.setTextColor(Color.rgb(33, 33, 33));
        }
        missingTitleText.setTextSize(baseTextSize + 4);
        missingTitleText.setText(getString(R.string.NumberMissing));
        missingTitleText.setGravity(Gravity.START);
        missingTitleText.setPadding(paddingUnit2 * 2, paddingUnit2, paddingUnit2, paddingUnit2);

        missingCountView = new TextView(this);
        if (darkMode) {
            missingCountView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            missingCountView.setTextColor(Color.rgb(100, 100, 100));
        }
        missingCountView.setTextSize(baseTextSize + 4);
        missingCountView.setWidth(stuNameTextWidth);
        missingCountView.setGravity(Gravity.END);
        missingCountView.setPadding(paddingUnit2, paddingUnit2, paddingUnit2, paddingUnit2 * 3);
        statisticLayouts[4].addView(missingTitleText);
        statisticLayouts[4].addView(missingCountView);

        distributionTitle = new TextView(this);
        if (darkMode) {
            distributionTitle.setTextColor(Color.rgb(230, 230, 230));
        } else {
            distributionTitle.setTextColor(Color.rgb(40, 40, 40));
        }
        distributionTitle.setTextSize(baseTextSize + 8);
        distributionTitle.setText("  " + getString(R.string.ScoreDistribution));
        distributionTitle.setGravity(Gravity.CENTER);

        int HI;
        int textSize;
        // Chart height is 350 dp on screens wider than 800 dp, otherwise screen height / 3.3
        // rounded, so a screen 2000 pixels tall gives 606. The text size is baseTextSize - 3 in
        // both cases.
        if(screenWidthDp>800){
            HI = (int) ((350 * scale));
            textSize = baseTextSize - 3;
        }
        else {
            HI = (int) ((double) screenHeight / 3.3 + 0.5);
            textSize = baseTextSize - 3;
        }
        chartBars = new LinearLayout(this);
        chartBars.setOrientation(LinearLayout.HORIZONTAL);
        chartBars.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HI));
        chartBars.setGravity(Gravity.BOTTOM);

        // Initial bar width in pixels. Wide screens take what is left of half the width after
        // subtracting 3/40 of the width, divided by 16 in integer arithmetic: 2000 pixels gives
        // (1000 - 150) / 16 = 53. Mid-size screens use 0.8 of the width divided by 16, and narrow
        // ones the width divided by 17.
        int C;
        if (screenWidthDp>800){
            C = (int) ((float) ((screenWidth / 2 - screenWidth * 3 / 40) / 16) + 0.5f);
        }
        else if(screenWidthDp>480){
            C = (int) ((double) screenWidth * 0.8 / ((double) 16) + 0.5);
        } else {
            C = (int) ((float) (screenWidth / 17) + 0.5f);
        }
        for (int i = 0; i < 10; i++) {
            barViews[i] = new TextView(this);
            barViews[i].setTextColor(Color.BLACK);
            barViews[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            barViews[i].setWidth(C);
            barViews[i].setText("");
            // Colour is chosen by the bucket's lower bound, i*10, against the thresholds. With the
            // defaults 85/70/60/50: the 90 bucket takes colour 0, the 70 and 80 buckets colour 1,
            // 60 colour 2, 50 colour 3, and the buckets from 0 to 40 colour 4.
            int currentRangeRange = i * 10;
            if (currentRangeRange >= gradeRangeValues[0]) {
                barViews[i].setBackgroundColor(gradeRangeColors[0]);
            } else if (currentRangeRange >= gradeRangeValues[1]) {
                barViews[i].setBackgroundColor(gradeRangeColors[1]);
            } else if (currentRangeRange >= gradeRangeValues[2]) {
                barViews[i].setBackgroundColor(gradeRangeColors[2]);
            } else if (currentRangeRange >= gradeRangeValues[3]) {
                barViews[i].setBackgroundColor(gradeRangeColors[3]);
            } else {
                barViews[i].setBackgroundColor(gradeRangeColors[4]);
            }
            barSpacers[i] = new TextView(this);
            barSpacers[i].setWidth(C / 2);
            barCounts[i] = new TextView(this);
            barCounts[i].setGravity(Gravity.CENTER);
            if (darkMode) {
                barCounts[i].setTextColor(Color.rgb(240, 240, 240));
            } else {
                barCounts[i].setTextColor(Color.BLACK);
            }
            barCounts[i].setWidth(C);
            barLabels[i] = new TextView(this);
            barLabels[i].setGravity(Gravity.CENTER);
            barLabels[i].setSingleLine(true);
            barLabels[i].setTextSize(textSize);
            if (darkMode) {
                barLabels[i].setTextColor(Color.rgb(220,220,220));
            } else {
                barLabels[i].setTextColor(Color.rgb(60, 60, 60));
            }
            barLabels[i].setWidth(C);
            // From top to bottom each column holds the count, the bar and the label. chartBars
            // aligns its children to the bottom, so the bars grow upward from a shared baseline.
            barColumns[i] = new LinearLayout(this);
            barColumns[i].setOrientation(LinearLayout.VERTICAL);
            barColumns[i].addView(barCounts[i]);
            barColumns[i].addView(barViews[i]);
            barColumns[i].addView(barLabels[i]);
        }

        LinearLayout nameCardLayout = new LinearLayout(this);
        nameCardLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) {
            nameCardLayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        }
        nameCardLayout.setOrientation(LinearLayout.VERTICAL);
        nameCardLayout.setClipToPadding(false);
        nameCardLayout.setElevation((float) 5.0);
        chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) {
            chartContainer.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        }
        chartContainer.setElevation((float) 5.0);

        TextView topSpacer = new TextView(this);
        topSpacer.setHeight(paddingUnit2 * 4);
        topSpacer.setText(" ");
        TextView diagramSpacer = new TextView(this);
        diagramSpacer.setHeight(paddingUnit2 * 4);
        diagramSpacer.setText(" ");
        TextView statisticsSpacer = new TextView(this);
        statisticsSpacer.setHeight(paddingUnit2 * 4);
        statisticsSpacer.setText(" ");
        TextView bottomSpacer = new TextView(this);
        bottomSpacer.setHeight(paddingUnit2 * 4);
        bottomSpacer.setText(" ");
        // Screens over 800 dp put the details card and statistics in the left column and the chart
        // in the right. In that layout the category row comes right after the title; in the
        // single-column layout it comes after the description.
        if (screenWidthDp>800){
            nameCardLayout.addView(titleRow);
            if (categoriesEnabled) {
                nameCardLayout.addView(categoryRow);
            }

            nameCardLayout.addView(descriptionRow);
            nameCardLayout.addView(dateRow);
            nameCardLayout.addView(pointsRow);

            leftColumn.addView(topSpacer);
            leftColumn.addView(nameCardLayout);
            leftColumn.addView(statisticsSpacer);
            leftColumn.addView(statisticsLayout);
            rightColumn.addView(diagramSpacer);
            rightColumn.addView(chartContainer);
            doubleColumnLayout.addView(leftColumn);
            doubleColumnLayout.addView(rightColumn);
            contentLayout.addView(doubleColumnLayout);
        }
        else{
            // In the single-column layout, mid-size screens get side margins of a tenth of the
            // width and narrow screens get four padding units.
            if(screenWidthDp>480){
                int padding = (int) (screenWidth / 10.);
                contentLayout.setPadding(padding, paddingUnit, padding, paddingUnit);
            }
            else{
                contentLayout.setPadding(paddingUnit*4, paddingUnit, paddingUnit*4, paddingUnit);
            }

            contentLayout.addView(topSpacer);
            nameCardLayout.addView(titleRow);
            nameCardLayout.addView(descriptionRow);
            if (categoriesEnabled) {
                nameCardLayout.addView(categoryRow);
            }
            nameCardLayout.addView(dateRow);
            nameCardLayout.addView(pointsRow);

            contentLayout.addView(nameCardLayout);
            contentLayout.addView(statisticsSpacer);
            contentLayout.addView(statisticsLayout);
            contentLayout.addView(bottomSpacer);
            contentLayout.addView(chartContainer);
        }
        // Sets studentCount and each student's contact data. It has to run before onResume's
        // loadAssignments, which reads grades for studentCount students.
        loadStudents();


        LinearLayout floatingButton = new LinearLayout(this);
        floatingButton.setOrientation(LinearLayout.HORIZONTAL);
        floatingButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        floatingButton.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);
        floatingButton.setClipChildren(false);
        floatingButton.setClipToPadding(false);

        ExtendedFloatingActionButton mScanFab = new ExtendedFloatingActionButton(this);
        Drawable editWhite = ViewAssignment.this.getDrawable(R.drawable.vector_edit);
        if (darkMode) {
            mScanFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            editWhite.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            mScanFab.setTextColor(Color.WHITE);
        } else {
            mScanFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            editWhite.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            mScanFab.setTextColor(ContextCompat.getColor(this, R.color.fabRed));
        }
        mScanFab.setIcon(editWhite);
        mScanFab.setText(getString(R.string.Edit));
        // Opens EditAssignment with the current assignment's fields, unescaped for editing, plus
        // the class context. Request code 101 brings the chosen assignment index back through
        // onActivityResult.
        mScanFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent1 = new Intent(ViewAssignment.this, EditAssignment.class);
                editIntent1.putExtra("assignmentFirst", false);
                editIntent1.putExtra("studentNumber", studentCount);
                editIntent1.putExtra("currentYear", currentYear);
                editIntent1.putExtra("currentMP", currentMarkingPeriod);
                editIntent1.putExtra("currentPeriod", currentPeriod);
                editIntent1.putExtra("currentAssignment", currentAssignment);
                editIntent1.putExtra("deviceType", deviceType);
                editIntent1.putExtra("scale", scale);
                editIntent1.putExtra("totalAssignments", totalAssignments);
                editIntent1.putExtra("title", assignmentTitles[currentAssignment].replace("*!", ","));
                editIntent1.putExtra("description", assignmentDescriptions[currentAssignment].replace("*!", ",").replace("#!", "\n"));
                editIntent1.putExtra("category", assignmentCategories[currentAssignment]);
                editIntent1.putExtra("maxPoints", maxPoints[currentAssignment]);
                editIntent1.putExtra("date", assignmentDates[currentAssignment]);
                editIntent1.putExtra("darkMode", darkMode);
                startActivityForResult(editIntent1, 101);
            }
        });
        floatingButton.addView(mScanFab);
        LinearLayout buttonParentLayout = new LinearLayout(this);
        buttonParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonParentLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        buttonParentLayout.addView(floatingButton);
        LinearLayout llFloatingButton = (LinearLayout) findViewById(R.id.llFloatingButton);
        llFloatingButton.setOrientation(LinearLayout.VERTICAL);
        llFloatingButton.setGravity(Gravity.BOTTOM | Gravity.END);
        llFloatingButton.setClipToPadding(false);
        llFloatingButton.setClipChildren(false);
        llFloatingButton.addView(buttonParentLayout);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Inflates the assignment menu; onPrepareOptionsMenu then adjusts its items before they are
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_assignment, menu);
        return true;
    }

    /**
     * Routes the three messaging items and the back arrow. Each messaging item first requires
     * trial or premium status. Emailing all missing work or the current grade also requires Gmail,
     * and otherwise offers setup. Messaging about current missing work opens the send dialog even
     * without Gmail, since that path can still hand SMS lists to SMSIntentView.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.EmailAllMissing:
                // Without trial or premium status, an alert offers SettingsSubscription, passing
                // the scale, device type, market and dark-mode extras.
                if (!subscribed && !unlocked) {
                    AlertDialog.Builder alert4 = new AlertDialog.Builder(this);
                    alert4.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.AutoMessageAssignmentsSubscriptionAlert))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.SubscriptionScreen), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent resIntent = new Intent(ViewAssignment.this, SettingsSubscription.class);
                                    resIntent.putExtra("scale", scale);
                                    resIntent.putExtra("deviceType", deviceType);
                                    resIntent.putExtra("market", market);
                                    resIntent.putExtra("darkMode", darkMode);
                                    startActivity(resIntent);
                                }
                            })
                            .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alertDialog = alert4.create();
                    alertDialog.show();
                } else {
                    if (gmailAuthorized) {
                        showSendDialog("allMissing");
                    } else {
                        showSetupBulkEmailDialog();
                    }
                }
                break;

            case R.id.MessageGrade:
                if (!subscribed && !unlocked) {
                    AlertDialog.Builder alert4 = new AlertDialog.Builder(this);
                    alert4.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.AutoMessageAssignmentsSubscriptionAlert))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.SubscriptionScreen), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent resIntent = new Intent(ViewAssignment.this, SettingsSubscription.class);
                                    resIntent.putExtra("scale", scale);
                                    resIntent.putExtra("deviceType", deviceType);
                                    resIntent.putExtra("market", market);
                                    resIntent.putExtra("darkMode", darkMode);
                                    startActivity(resIntent);
                                }
                            })
                            .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alertDialog = alert4.create();
                    alertDialog.show();
                } else {
                    if (gmailAuthorized) {
                        showSendDialog("currentGrade");
                    } else {
                        showSetupBulkEmailDialog();
                    }
                }
                break;

            case R.id.MessageMissing:
                if (!subscribed && !unlocked) {
                    AlertDialog.Builder alert4 = new AlertDialog.Builder(this);
                    alert4.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.AutoMessageAssignmentsSubscriptionAlert))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.SubscriptionScreen), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent resIntent = new Intent(ViewAssignment.this, SettingsSubscription.class);
                                    resIntent.putExtra("scale", scale);
                                    resIntent.putExtra("deviceType", deviceType);
                                    resIntent.putExtra("market", market);
                                    resIntent.putExtra("darkMode", darkMode);
                                    startActivity(resIntent);
                                }
                            })
                            .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alertDialog = alert4.create();
                    alertDialog.show();
                } else {
                    showSendDialog("currentMissing");
                }
                break;

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the Delete item and shows the AutoMessage item only when Google Play services report
     * SUCCESS. The item's icon is tinted to match the theme.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean g;
        menu.findItem(R.id.Delete).setVisible(false);
        MenuItem mi = menu.findItem(R.id.AutoMessage);
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int status = gApi.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            g = false;
            if (gApi.isUserResolvableError(status)) {
            }
        } else {
            g = true;
        }
        if (g) {
            mi.setVisible(true);
        } else {
            mi.setVisible(false);
        }
        if (darkMode) {
            mi.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            mi.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Restores the index saved under "selectedAssignment" so a recreated activity reopens on the
     * same assignment. This runs before onResume, which then draws it.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentAssignment = savedInstanceState.getInt("selectedAssignment");
        }
    }

    /**
     * Reloads assignments and grades from preferences every time the screen returns, which picks
     * up edits made in EditAssignment. It then redraws details, statistics and the chart, in that
     * order.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Make sure that the correct data is loaded
        loadAssignments();
        for (int i = 0; i < totalAssignments; i++) {
            String tKey = "title" + (currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod);
            String[] thisText = prefs.getString(tKey, " , ").split(",");

        }
        updateAssignmentView();
        updateStatistics();
        if(standardsEnabled){
            drawStandardsChart();
        }
        else {
            drawDistributionChart();
        }
    }

    /**
     * Saves the current index under the key that onRestoreInstanceState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("selectedAssignment", currentAssignment);
    }

    /**
     * Creates a fresh OAuth2 credential for the send scope, with exponential back-off, on every
     * start. If an account name was saved, the credential is bound to it and a Gmail client is
     * built. Otherwise gmailAuthorized is false, and the menu and send dialog steer the user to
     * setup.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Initialize credentials and Gmail Service
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(GMAIL_SCOPES))
                .setBackOff(new ExponentialBackOff());

        gmailAccountName = prefs.getString("GmailAccountName", null);
        if(gmailAccountName!=null){
            credential.setSelectedAccountName(gmailAccountName);
            // setRootUrl uses the "google.api.root" system property when it is set, and otherwise
            // the library's default Gmail root.
            gmailService = new Gmail.Builder(
                    transport, jsonFactory, credential)
                    .setRootUrl(System.getProperty("google.api.root", Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            gmailAuthorized = true;
        }
        else{
            gmailAuthorized = false;
        }
    }

    /**
     * The student list stores a blank first slot, four fields per student, then a blank last slot,
     * so studentCount = (length - 2) / 4. For example, " ,A,B,C,active, " has six tokens and one
     * student. Fields 1 to 3 joined form the key of that student's record under
     * "year"+currentYear, and field 4 is the status the send tasks compare with "active".
     */
    public void loadStudents() {
        // The closing blank is a space, not an empty string, because String.split drops trailing
        // empty strings; keeping it fixes the token count that the student formula relies on.
        String[] studs = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        studentCount  = (studs.length - 2) / 4;
        for (int j = 0; j < studentCount; j++) {
            // Record fields are read by fixed position: 1 first name, 2 last name, 3 id, 7 phone,
            // 8 email, 10 advisor id, 16 and 18 parent 1 phone and email, 20 parent 1 contact
            // method, 22 and 24 parent 2 phone and email, 26 parent 2 contact method. A student
            // with no stored record gets the default string instead.
            String st2 = prefs.getString( "year" + currentYear + (studs[4 * j + 1] + studs[4 * j + 2] + studs[4 * j + 3]), " ,,,,,0,,,,,,,,,,false,Both,,false,Both,,0,Not Set,,,,,,,,, ,");
            String[] st = st2.split(",");
            firstNames[j] = st[1];
            lastNames[j] = st[2];
            studentIds[j] = st[3];
            studentPhones[j] = st[7];
            studentEmails[j] = st[8];
            parent1Phones[j] = st[16];
            parent1Emails[j] = st[18];
            parent2Phones[j] = st[22];
            parent2Emails[j] = st[24];
            advisorIds[j] = st[10];
            parent1ContactMethods[j] = st[20];
            // Status comes from the per-class student list rather than from the year-wide record.
            studentStatus[j] = studs[4 * j + 4];
            parent2ContactMethods[j] = st[26];
        }
    }

    /**
     * Splits the five per-class assignment lists. Each starts with a blank slot, so assignment j
     * is at index j+1. Titles, dates, max points and categories must have at least
     * totalAssignments + 1 entries. A description is read only when a slot follows j+1, and
     * defaults to empty otherwise. Then, for each loaded student, it reads that student's grade
     * and comment lists, keyed by "as" or "assignmentCom" plus classKey and the three name fields.
     */
    public void loadAssignments() {
        titleData = prefs.getString("title" + (currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod), "");
        descriptionData = prefs.getString("Adescription" + (currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod), "");
        dateData = prefs.getString("Adate" + (currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod), "");
        maxPointsData = prefs.getString("mxp" + (currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod), "");
        categoryData = prefs.getString("Acat" + (currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod), "");

        String[] titleList = titleData.split(",");
        String[] dList = descriptionData.split(",");
        String[] dateList = dateData.split(",");
        String[] mpList = maxPointsData.split(",");
        String[] catList = categoryData.split(",");
        for (int j = 0; j < totalAssignments; j++) {
            assignmentTitles[j] = titleList[j + 1];
            if (dList.length > j + 2) {
                assignmentDescriptions[j] = dList[j + 1];
            } else {
                assignmentDescriptions[j] = "";
            }
            try {
                // A value with a decimal point is taken as seconds and scaled to milliseconds, so
                // "12.5" becomes 12500. Anything else is parsed as milliseconds, and an unparsable
                // value becomes the current time.
                if (dateList[j + 1].contains(".")) {
                    double longDate = Double.parseDouble(dateList[j + 1]) * 1000.;
                    long xlongDate = (long) longDate;
                    assignmentDates[j] = xlongDate;
                } else {
                    assignmentDates[j] = Long.parseLong(dateList[j + 1]);
                }
            } catch (NumberFormatException e1) {
                assignmentDates[j] = System.currentTimeMillis();
            }
            try {
                // Parsed as a double and truncated, so "10.7" gives 10 points; an unparsable entry
                // gives 0.
                maxPoints[j] = (int) (Double.parseDouble(mpList[j + 1].trim()));
            } catch (NumberFormatException e1) {
                maxPoints[j] = 0;
            }
            assignmentCategories[j] = catList[j + 1];
        }

        // Uses the same four-field student list as loadStudents to build each student's grade key.
        // The loop bound is studentCount, so nothing is read until loadStudents has run.
        String[] studs = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        for (int k = 0; k < studentCount; k++) {
            String[] assignmentGrades = prefs.getString(new StringBuilder().append("as").append(currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod).append(studs[4 * k + 1]).append(studs[4 * k + 2]).append(studs[4 * k + 3]).toString(), " , ").split(",");
            String[] assignmentComments = prefs.getString(new StringBuilder().append("assignmentCom").append(currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod).append(studs[4 * k + 1]).append(studs[4 * k + 2]).append(studs[4 * k + 3]).toString(), " , ").split(",");

            for (int j = 0; j < totalAssignments; j++) {
                // Reading grade j needs a slot after index j+1, the trailing sentinel. A shorter
                // list leaves the grade blank, which computeMissingPercent and the send tasks
                // count as missing.
                if (assignmentGrades.length > j+2) {
                    grades[k][j] = assignmentGrades[j + 1];
                }
                else{
                    grades[k][j] = "";
                }
                if (assignmentComments.length > j+2) {
                    comments[k][j] = assignmentComments[j + 1];
                }
                else{
                    comments[k][j] = "";
                }
            }
        }
    }

    /**
     * Rebuilds the score chart for currentAssignment. It clears and re-adds the title, the bar row
     * and ten spacer-plus-column pairs, counts each student's percentage score into ten buckets,
     * then sizes the bars from the largest bucket.
     */
    public void drawDistributionChart(){
        //Clear old values
        chartContainer.removeAllViews();
        // Both chart methods clear and refill the same container and bar row, so each draw starts
        // from an empty row whatever was drawn before.
        chartContainer.addView(distributionTitle);
        chartContainer.addView(chartBars);
        chartBars.removeAllViews();
        for (int i = 0; i < 10; i++) {
            chartBars.addView(barSpacers[i]);
            chartBars.addView(barColumns[i]);
        }
        for(int i=0; i<10; i++) {
            bucketCounts[i] = 0;
        }
        maxBucketCount = 0;
        GradeCalculator calc = new GradeCalculator();
        for(int i = 0; i< studentCount; i++){
            // GradeCalculator turns the stored grade into a percentage using the max points; a
            // result of -1 is left out of every bucket.
            double grade = calc.getScoreValue(this, grades[i][currentAssignment], maxPoints[currentAssignment], classKey);
            if (grade != -1) {
                // Ten-point buckets: 85 goes to bucket 8, 100 or more to bucket 9, and 5 to bucket
                // 0.
                if(grade < 10){
                    bucketCounts[0]++;
                }
                else if(grade< 20){
                    bucketCounts[1]++;
                }
                else if(grade< 30){
                    bucketCounts[2]++;
                }
                else if(grade< 40){
                    bucketCounts[3]++;
                }
                else if(grade< 50){
                    bucketCounts[4]++;
                }
                else if(grade < 60){
                    bucketCounts[5]++;
                }
                else if(grade < 70){
                    bucketCounts[6]++;
                }
                else if(grade < 80){
                    bucketCounts[7]++;
                }
                else if(grade < 90){
                    bucketCounts[8]++;
                }
                else if(grade >= 90){
                    bucketCounts[9]++;
                }
            }
        }
        for (int i = 0; i<10; i++){
            if (maxBucketCount < bucketCounts[i]){
                maxBucketCount = bucketCounts[i];
            }
        }
        int C;
        // C here is a reference width, used only to size short charts below. On phones and small
        // tablets it is the width divided by 16 in portrait and by 32 in landscape. Other devices
        // use 0.8 or 0.4 of the width, divided by 16.
        if(deviceType.equals("phone") || deviceType.equals("stablet")) {
            if (screenWidth < screenHeight) {
                C = (int) (screenWidth / 16 + 0.5f);
            } else {
                C = (int) (screenWidth / 32 + 0.5f);
            }
        }
        else{
            if(screenWidth < screenHeight){
                C = (int) (((double) screenWidth) * 0.8 / 16.  + .5);
            }
            else{
                C = (int) (((double) screenWidth) * 0.4 / 16.  + .5);
            }
        }

        double D;
        // Per-student bar height. With fewer than 5 in the tallest bucket it is 1.5 reference
        // widths, so at C = 60 each student adds 90 pixels. Otherwise the tallest bar fits within
        // about screen height / 3.5. In portrait with a height of 2000 and a maximum of 10: 571.4
        // / 11 = 51.9, rounded to 52, making the tallest bar 520 pixels.
        if(maxBucketCount<5){
            D = C * (1.5);
        }
        else{
            if(screenWidth<screenHeight) {
                D = ((double) screenHeight / 3.5) / (((double) maxBucketCount)+1.);
            }
            else{
                D = ((double) screenHeight / 3.5) / ((double) maxBucketCount);
            }
        }
        // Rounded to whole pixels before multiplying, so every student adds the same height to a
        // bar.
        int D2 = (int) (D+0.5);
        for(int i =0; i<10; i++){
            barViews[i].setVisibility(View.VISIBLE);
            barViews[i].setHeight((int) (bucketCounts[i] * D2));
            // Empty buckets hide their bar and show no count. Visibility is set to visible first
            // on every pass because the same views persist across redraws.
            if(bucketCounts[i]==0){
                barViews[i].setVisibility(View.GONE);
            }
            if(bucketCounts[i]!=0){
                barCounts[i].setText("" + countFormat.format(bucketCounts[i]));
            }
            else{
                barCounts[i].setText("");
            }
            // Axis labels show each bucket's lower bound, from 0% to 90%.
            barLabels[i].setText(""+(countFormat.format(i*10)+"%"));
        }
    }

    /**
     * Draws one bar per standard level for currentAssignment. Grades stored as "S1" to "S5" map to
     * indexes 0 to 4. Columns are added from the highest index down, so with the default names the
     * bars read Beginning, Approaching, Meeting, Exceeding from left to right.
     */
    public void drawStandardsChart(){
        standardCount = 0;
        for (int i = 0; i < 5; i++) {
            // standardCount becomes one past the last non-empty name, so gaps before it still get
            // a column. Names present only at indexes 0 and 2 give 3.
            if(!standardNames[i].equals("")){
                standardCount = i + 1;
            }
        }
        for (int i = 0; i < standardCount; i++) {
            standardCounts[i] = 0;
        }
        for(int j = 0; j< studentCount; j++){
            for (int i = 0; i < 5; i++) {
                // Grades are compared exactly, so only "S1" to "S5" count; every other grade is
                // ignored by this chart.
                if(grades[j][currentAssignment].equals("S"+(i+1))){
                    standardCounts[i] = standardCounts[i] + 1;
                }
            }
        }

        maxBucketCount = 0;
        for(int i = 0; i<standardCount; i++){
            if(maxBucketCount<standardCounts[i]){
                maxBucketCount = standardCounts[i];
            }
        }

        //Clear old views and add updated information
        chartContainer.removeAllViews();
        chartContainer.addView(distributionTitle);
        chartContainer.addView(chartBars);
        chartBars.removeAllViews();
        for (int i = standardCount-1; i >= 0; i--) {
            chartBars.addView(barSpacers[i]);
            chartBars.addView(barColumns[i]);
        }
        int C;
        // Bar width divides the width, or 0.8 of it on larger devices, by the number of standards
        // plus 2. 1080 pixels and 4 standards give 180.
        if(deviceType.equals("phone") || deviceType.equals("stablet")){
            C = (int) (((double) screenWidth) / (standardCount+2.));
        }
        else{
            C = (int) (((double)screenWidth)*.8 / (standardCount+2.));
        }

        double D;

        // Per-student height: screen height / 3.5, split into 5 units when the tallest bar is
        // below 5 and into maximum + 1 units otherwise, then truncated. A height of 2000 and a
        // maximum of 3 gives 571.4 / 5 = 114 pixels per student.
        if(maxBucketCount<5){
            D = (screenHeight / 3.5) /(5.);
        }
        else{
            D = (screenHeight / 3.5) / (maxBucketCount + 1.0);
        }
        int D2 = (int) D;
        for(int i =0; i<standardCount; i++){
            barViews[i].setVisibility(View.VISIBLE);
            barViews[i].setHeight((int) (standardCounts[i]*D2));
            barViews[i].setWidth(C);

            // A zero count gets a transparent bar and a blank count. Otherwise standard i takes
            // grade-range colour i, so the first standard uses the top range's colour.
            if(standardCounts[i]==0 ) {
                barViews[i].setBackgroundColor(0);
                barCounts[i].setText("");
            } else{
                barViews[i].setBackgroundColor(gradeRangeColors[i]);
                barCounts[i].setText(""+countFormat.format(standardCounts[i]));
            }

            barLabels[i].setText(standardNames[i]);
        }
    }

    /**
     * Lists assignments from last to first and uses each index as the menu item id, so a tap maps
     * straight back to currentAssignment. Titles are unescaped from the "*!" comma marker. The tap
     * handler runs the usual refresh of details, statistics and chart.
     */
    public void showAssignmentList(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        //Need to get assignment names and provide them to the popup
        for (int i = totalAssignments-1; i >= 0; i--) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, assignmentTitles[i].replace("*!", ","));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                currentAssignment = item.getItemId();
                updateAssignmentView();
                updateStatistics();
                if(standardsEnabled){
                    drawStandardsChart();
                }
                else {
                    drawDistributionChart();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Shows the recipient dialog for one of three send modes: "currentMissing", "allMissing", or
     * anything else for the current grade. comp is read inside the Send listener, which Java
     * allows because the parameter is never reassigned.
     */
    public void showSendDialog(String comp) {
        int padding5 = (int) (scale * 5);

        String dialogText;
        if (comp.equals("currentMissing")) {
            dialogText = getString(R.string.SelectMissingAssignmentRecipients);
        } else if (comp.equals("allMissing")) {
            dialogText = getString(R.string.SelectAllMissingAssignmentRecipients);
        } else {
            dialogText = getString(R.string.SelectAssignmentGradeRecipients);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LinearLayout studentLayout = new LinearLayout(this);
        studentLayout.setOrientation(LinearLayout.VERTICAL);
        studentLayout.setPadding(padding5 * 2, padding5 * 3, padding5 * 2, padding5);

        TextView stuHeader = new TextView(this);
        stuHeader.setText(getString(R.string.Students));
        if (darkMode) {
            stuHeader.setTextColor(Color.rgb(230, 230, 230));
        } else {
            stuHeader.setTextColor(Color.rgb(30, 30, 30));
        }
        stuHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        stuHeader.setPadding(paddingUnit*6, 0, 0, 0);
        LinearLayout messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.HORIZONTAL);
        messageLayout.setPadding(padding5*6, 0, padding5, 0);
        // chkBox6 is the single Students box of the other modes. chkBox5 and chkBox4 are the SMS
        // and email boxes of the current-missing mode. chkBox2 is parents and chkBox3 advisors.
        final CheckBox chkBox6 = new CheckBox(this);
        chkBox6.setText(getString(R.string.Students));
        chkBox6.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
        chkBox6.setTextSize(16);
        final CheckBox chkBox5 = new CheckBox(this);
        chkBox5.setText(getString(R.string.SendSMS));
        chkBox5.setTextSize(12);
        final CheckBox chkBox4 = new CheckBox(this);
        chkBox4.setText(getString(R.string.SendEmailHeader));
        chkBox4.setTextSize(12);
        TextView stuStatus = new TextView(this);
        stuStatus.setTextSize(12);
        stuStatus.setPadding(paddingUnit * 6, 0, paddingUnit * 4, paddingUnit * 3);

        messageLayout.addView(chkBox5);
        messageLayout.addView(chkBox4);


        // In current-missing mode, students get a header with separate SMS and email boxes;
        // parents and advisors below also get explanation text.
        if (comp.equals("currentMissing")) {
            studentLayout.addView(stuHeader);
            studentLayout.addView(messageLayout);

        } else {
            studentLayout.addView(chkBox6);
        }

        studentLayout.addView(stuStatus);


        TextView parentEmailStatus;
        final CheckBox chkBox2 = new CheckBox(this);
        chkBox2.setText(getString(R.string.Parents));
        chkBox2.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*2);
        chkBox2.setTextSize(16);
        parentEmailStatus = new TextView(this);
        parentEmailStatus.setTextSize(12);
        parentEmailStatus.setText(getString(R.string.ParentNotificationExplanation));
        parentEmailStatus.setPadding(padding5*8, 0, padding5*4, padding5*3);
        final CheckBox chkBox3 = new CheckBox(this);
        chkBox3.setText(getString(R.string.Advisors));
        chkBox3.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*2);
        chkBox3.setTextSize(16);
        TextView advisorEmailStatus = new TextView(this);
        advisorEmailStatus.setTextSize(12);
        advisorEmailStatus.setPadding(padding5*8, 0, padding5*4, padding5*3);

        studentLayout.addView(chkBox2);
        if (comp.equals("currentMissing")) {
            studentLayout.addView(parentEmailStatus);
        }
        studentLayout.addView(chkBox3);
        if (comp.equals("currentMissing")) {
            studentLayout.addView(advisorEmailStatus);
        }
        // Without Gmail, the student email and advisor boxes are disabled and a warning appears
        // under the student options. The SMS, parents and single Students boxes stay enabled.
        if(gmailAuthorized) {
            advisorEmailStatus.setText(getString(R.string.EmailOnly));
            stuStatus.setVisibility(View.GONE);
        } else {
            chkBox4.setEnabled(false);
            chkBox3.setEnabled(false);
            advisorEmailStatus.setText(getString(R.string.BulkEmailDisabled));
            advisorEmailStatus.setTextColor(getColor(R.color.UAColor));
            stuStatus.setText(getString(R.string.BulkEmailDisabled));
            stuStatus.setTextColor(getColor(R.color.UAColor));
        }

        alert.setMessage(dialogText);
        alert.setView(studentLayout);

        // Tapping outside does not dismiss the dialog; only Send, Cancel or the setup button
        // closes it.
        alert.setCancelable(false);

        alert.setPositiveButton(getString(R.string.Send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // All four flags are cleared before the boxes are read, so choices from an earlier
                // dialog never carry into this send. Both student boxes set emailStudents, so in
                // the non-missing modes the single Students box means email. Nothing is sent
                // unless at least one box is checked.
                smsStudents = false;
                emailStudents = false;
                notifyParents = false;
                emailAdvisors = false;
                boolean checked = false;
                if (chkBox6.isChecked()) {
                    emailStudents = true;
                    checked = true;
                }
                if (chkBox5.isChecked()) {
                    smsStudents = true;
                    checked = true;
                }
                if (chkBox4.isChecked()) {
                    emailStudents = true;
                    checked = true;
                }
                if (chkBox2.isChecked()) {
                    notifyParents = true;
                    checked = true;
                }
                if (chkBox3.isChecked()) {
                    emailAdvisors = true;
                    checked = true;
                }
                if (checked == true) {
                    // Current missing work needs grade texts before its task reads them;
                    // AllMissingSendTask fills them itself in onPreExecute.
                    if (comp.equals("currentMissing")) {
                        fillGradeText();
                        MissingSendTask stask = new MissingSendTask();
                        stask.execute(new String[]{"hi", null, null});
                    } else if (comp.equals("allMissing")) {
                        AllMissingSendTask astask = new AllMissingSendTask();
                        astask.execute(new String[]{"hi", null, null});
                    } else {
                        //Let the user edit the message before it is sent
                        final AlertDialog.Builder alert = new AlertDialog.Builder(ViewAssignment.this);
                        // The current-grade mode first lets the user edit a prefilled message with
                        // all text selected, so typing replaces it. Send hands the editor to
                        // BulkMessageSendListener, and Cancel hands it to
                        // ViewAssignmentHideKeyboardListener.
                        alert.setCancelable(false);
                        alert.setTitle(getString(R.string.MessageAssignmentMessageHeader));
                        LinearLayout dialogLayout = new LinearLayout(ViewAssignment.this);
                        dialogLayout.setOrientation(LinearLayout.VERTICAL);
                        final EditText ordEdit = new EditText(ViewAssignment.this);
                        ordEdit.setMaxLines(8);
                        ordEdit.setSingleLine(false);
                        ordEdit.setFocusable(true);
                        ordEdit.requestFocus();
                        ordEdit.setText(getString(R.string.MessageAssignmentMessage));
                        dialogLayout.addView(ordEdit);
                        alert.setView(dialogLayout);
                        ordEdit.selectAll();
                        alert.setPositiveButton(getString(R.string.Send), new BulkMessageSendListener(ViewAssignment.this, ordEdit));
                        alert.setNegativeButton(getString(R.string.Cancel), new ViewAssignmentHideKeyboardListener(ViewAssignment.this, ordEdit));
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        ordEdit.requestFocus();
                        // Forces the soft keyboard open for the message editor once the dialog is
                        // showing.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            }
        });

        alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        // Opens the bulk email settings screen so Gmail can be set up; onStart rebuilds the Gmail
        // client when the user comes back.
        alert.setNeutralButton(getString(R.string.SetupBulkEmail), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent callIntent2 = new Intent(ViewAssignment.this, SettingsBulkEmailOptions.class);
                callIntent2.putExtra("scale", scale);
                callIntent2.putExtra("deviceType", deviceType);
                callIntent2.putExtra("market", market);
                callIntent2.putExtra("darkMode", darkMode);
                startActivity(callIntent2);
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Converts every student's stored grade codes to display text for all assignments. MISSING,
     * ABSENT and EXEMPT become localized strings, blank stays blank, and anything else, such as
     * "8" or "INC", is copied unchanged. The send tasks compare these texts, not the raw codes,
     * against the localized missing and absent strings, so this has to run before any of them
     * reads gradeTexts.
     */
    public void fillGradeText(){
        for(int i = 0; i< studentCount; i++){
            for(int j = 0; j< totalAssignments; j++){
                if(grades[i][j].equals("MISSING")){
                    gradeTexts[i][j] = getString(R.string.MissingValue);
                }
                else if(grades[i][j].equals("ABSENT")){
                    gradeTexts[i][j] = getString(R.string.AbsentValue);
                }
                else if(grades[i][j].equals("EXEMPT")){
                    gradeTexts[i][j] = getString(R.string.EText);
                }
                else if(grades[i][j].equals("")){
                    gradeTexts[i][j] = "";
                }
                else{
                    gradeTexts[i][j] = grades[i][j];
                }
            }
        }
    }

    /**
     * Emails the current assignment's grade to students, parents and advisors. Each active
     * student's message holds the optional header, customMessage, name, class, assignment,
     * optional category, max points, grade and any comment. A consent request stops the run and
     * launches the consent screen with code 1003, and onActivityResult restarts the whole task on
     * approval. When the task ends, the counters are shown in the result dialog.
     */
    public class BulkSendTask extends AsyncTask<String, String, String> {
        /**
         * Created together with the task; in dark mode onPreExecute replaces it with a themed
         * dialog before showing it.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this);
        public String progressText = "0";

        @Override
        public String doInBackground(String... args) {
            int percent = 0;
            int totalMessages = 0;
            studentEmailsSent = 0;
            parentEmailsSent = 0;
            advisorEmailsSent = 0;
            // Progress denominator: one message slot per student for each enabled group among
            // students and parents.
            if(emailStudents){
                totalMessages = totalMessages + studentCount;
            }
            if(notifyParents){
                totalMessages = totalMessages + studentCount;
            }
            //Send Assignment name and grade to Students
            int i;
            // Optional header from settings; a non-empty header gets a line break so the message
            // body starts on the next line.
            String headerText = prefs.getString("smsHeaderText", "");
            if(!headerText.equals("")){
                headerText = headerText + "\n";
            }
            for (i = 0; i < studentCount; i++) {
                if(studentStatus[i].equals("active")){
                    String grade;
                    // Codes that have a text form show that text, a blank grade shows the no-grade
                    // string, and a score shows as "8/10", built from the display text and the
                    // formatted max points.
                    if (grades[i][currentAssignment].equals("MISSING") || grades[i][currentAssignment].equals("ABSENT") || grades[i][currentAssignment].equals("EXEMPT") || grades[i][currentAssignment].equals("INC")) {
                        grade = gradeTexts[i][currentAssignment];
                    } else if (grades[i][currentAssignment].equals("")) {
                        grade = getString(R.string.NoGradeText);
                    } else {
                        grade = gradeTexts[i][currentAssignment] + "/" +  formatPoints(maxPoints[currentAssignment]);
                    }
                    String msgBody = headerText + customMessage + "\n" + firstNames[i] + " " + lastNames[i] + "\n" + getString(R.string.Period) + ": " + className + "\n" + getString(R.string.Assignment) + ": " + assignmentTitles[currentAssignment].replace("*!", ",") + "\n";

                    if (categoriesEnabled) {
                        msgBody = msgBody + getString(R.string.CategoryText) + ": " + assignmentCategories[currentAssignment] + "\n";
                    }

                    msgBody = msgBody + getString(R.string.MaxPointsText) + ": " +  formatPoints(maxPoints[currentAssignment]) + "\n" + getString(R.string.GradeTitleText) + ": " + grade;
                    if (!comments[i][currentAssignment].equals("")) {
                        msgBody = msgBody + "\n" + getString(R.string.LogTitle) + ":  " + comments[i][currentAssignment];
                    }
                    // Each student email is attempted only if the address passes validateEmail.
                    // Failures other than a consent request are printed and skipped without
                    // increasing studentEmailsSent.
                    if (emailStudents) {
                        validateEmail(studentEmails[i]);
                        if (validEmail) {
                            sentCount++;
                            emailBody = msgBody;
                            emailSubject = getString(R.string.AssignmentUpdate) + firstNames[i] + " " + lastNames[i];
                            String to = studentEmails[i];
                            try {
                                sendGmail(gmailService, gmailAccountName, buildEmail(to, gmailAccountName, emailSubject, emailBody));
                                studentEmailsSent++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException ex) {
                                ex.printStackTrace();
                                startActivityForResult(ex.getIntent(), 1003);
                                return null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        percent++;
                    }
                    // Parents are emailed only when Gmail is set up and parents were chosen. Each
                    // parent whose contact method is Both or Email gets the same body and subject
                    // as the student.
                    if (gmailAuthorized) {//EMAIL PARENTS

                        if (notifyParents) {
                            if (parent1ContactMethods[i].equals("Both") || parent1ContactMethods[i].equals("Email")) {
                                validateEmail(parent1Emails[i]);
                                if (validEmail) {
                                    sentCount++;
                                    emailBody = msgBody;
                                    emailSubject = getString(R.string.AssignmentUpdate) + firstNames[i] + " " + lastNames[i];
                                    String to = parent1Emails[i];
                                    try {
                                        sendGmail(gmailService, gmailAccountName, buildEmail(to, gmailAccountName, emailSubject, emailBody));
                                        parentEmailsSent++;
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException ex) {
                                        ex.printStackTrace();
                                        startActivityForResult(ex.getIntent(), 1003);
                                        return null;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (parent2ContactMethods[i].equals("Both") || parent2ContactMethods[i].equals("Email")) {
                                validateEmail(parent2Emails[i]);
                                if (validEmail) {
                                    sentCount++;
                                    emailBody = msgBody;
                                    emailSubject = getString(R.string.AssignmentUpdate) + firstNames[i] + " " + lastNames[i];
                                    String to = parent2Emails[i];
                                    try {
                                        sendGmail(gmailService, gmailAccountName, buildEmail(to, gmailAccountName, emailSubject, emailBody));
                                        parentEmailsSent++;
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException ex) {
                                        ex.printStackTrace();
                                        startActivityForResult(ex.getIntent(), 1003);
                                        return null;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                    // Progress is percent * 100 / totalMessages. With student and parent email for
                    // 10 students, totalMessages is 20; after 3 students percent is 6, giving 30.
                    // A zero denominator reports 0 instead of dividing.
                    percent++;
                    progressText = "" + (totalMessages > 0 ? percent * 100 / totalMessages : 0);
                    publishProgress(new String[]{progressText});
                }
            }

            // Advisor digests. The "advisors" setting stores a blank slot, four fields per
            // advisor, then a blank slot. Field 1 is the advisor id matched against students'
            // advisorIds, and field 3 is the advisor's address.
            if (emailAdvisors && gmailAuthorized) {
                String[] advisorList = prefs.getString("advisors", " , ").split(",");
                int numAdvisors = (advisorList.length - 2) / 4;
                int actualAdvisors = 0;
                for (int m = 0; m < numAdvisors; m++) {
                    advisorList[4 * m + 3].equals("");
                    actualAdvisors++;
                }
                String[] advisorNums = new String[actualAdvisors];
                String[] advisorAddresses = new String[actualAdvisors];
                int currentAdvisor = 0;
                for (int m = 0; m < numAdvisors; m++) {
                    advisorList[4 * m + 3].equals("");
                    advisorNums[currentAdvisor] = advisorList[4 * m + 1];
                    advisorAddresses[currentAdvisor] = advisorList[4 * m + 3];
                    currentAdvisor++;

                }
                // Each advisor's body starts with the message, assignment, optional category and
                // max points, then gets one line per matching active student.
                String[] assignmentList = new String[currentAdvisor];
                for (int m = 0; m < currentAdvisor; m++) {
                    assignmentList[m] = "";
                    assignmentList[m] = assignmentList[m] + customMessage + "\n";
                    assignmentList[m] = assignmentList[m] + getString(R.string.Assignment) + ": " + assignmentTitles[currentAssignment].replace("*!", ",") + "\n";
                    if (categoriesEnabled) {
                        assignmentList[m] = assignmentList[m] + getString(R.string.CategoryText) + ": " + assignmentCategories[currentAssignment] + "\n";
                    }
                    assignmentList[m] = assignmentList[m] + getString(R.string.MaxPointsText) + ": " +  formatPoints(maxPoints[currentAssignment]) + "\n\n";

                }
                // sentCount is reset here, so after the run it counts only advisor send attempts.
                sentCount = 0;
                String advisorSubject = getString(R.string.StudentUpdate) + className;

                for (int m = 0; m < currentAdvisor; m++) {
                    boolean gradeExists = false;
                    for (i = 0; i < studentCount; i++) {
                        if (studentStatus[i].equals("active")) {
                            // Students are matched to an advisor by exact comparison of the id
                            // text.
                            if (advisorIds[i].equals(advisorNums[m])) {
                                String grade;
                                if (grades[i][currentAssignment].equals("MISSING") || grades[i][currentAssignment].equals("ABSENT") || grades[i][currentAssignment].equals("EXEMPT") || grades[i][currentAssignment].equals("INC")) {
                                    grade = gradeTexts[i][currentAssignment];
                                } else if (grades[i][currentAssignment].equals("")) {
                                    grade = getString(R.string.NoGradeText);
                                } else {
                                    grade = gradeTexts[i][currentAssignment] + "/" +  formatPoints(maxPoints[currentAssignment]);
                                }
                                // Pads the grade with spaces to 15 characters before the name, so
                                // "8/10" gets 11 spaces; a grade of 15 or more characters gets
                                // none.
                                String blanks = "";
                                for (int b_1 = 0; b_1 < 15 - grade.length(); b_1++) {
                                    blanks = blanks + " ";
                                }
                                assignmentList[m] = assignmentList[m] + grade + blanks + firstNames[i] + " " + lastNames[i] + "\n";
                                gradeExists = true;
                            }
                        }
                    }
                    // An advisor is emailed only when at least one of their active students was
                    // listed in the body.
                    if (gradeExists == true) {
                        validateEmail(advisorAddresses[m]);
                        if (validEmail) {
                            sentCount++;
                            emailBody = assignmentList[m];
                            String advisorNum = advisorAddresses[m];
                            try {
                                sendGmail(gmailService, gmailAccountName, buildEmail(advisorNum, gmailAccountName, advisorSubject, emailBody));
                                advisorEmailsSent++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException ex) {
                                ex.printStackTrace();
                                startActivityForResult(ex.getIntent(), 1003);
                                return null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    percent++;
                    progressText = "" + (totalMessages > 0 ? percent * 100 / totalMessages : 0);
                    publishProgress(new String[]{progressText});
                }
            }
            return null;
        }

        /**
         * Runs on the main thread before doInBackground. The horizontal, non-cancelable dialog
         * stays up until onPostExecute dismisses it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(ViewAssignment.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.BulkSMSMessage));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onProgressUpdate(String... values) {
            Log.d("ANDRO_ASYNC",values[0]);
            // Reads the progressText field, which doInBackground set to the same value it
            // published.
            progressDialog.setProgress(Integer.parseInt(progressText));
        }

        /**
         * Dismisses the progress dialog and shows the counts, both after a full run and after one
         * that stopped for consent.
         */
        @Override
        public void onPostExecute(String file_url) {
            progressDialog.dismiss();
            showSendResultDialog();
        }
    }
    /**
     * Sends notices about the current assignment to active students whose grade text is the
     * localized missing or absent string, or blank. Student emails go first, then a separate pass
     * over parents, then advisor lists of the affected students. Any consent request launches the
     * consent screen with code 1001 and returns "auth". Callers run fillGradeText first because
     * this task reads gradeTexts as they are.
     */
    public class MissingSendTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this);

        @Override
        public String doInBackground(String... args) {
            studentEmailsSent = 0;
            parentEmailsSent = 0;
            advisorEmailsSent = 0;
            String headerText = prefs.getString("smsHeaderText", "");
            if(!headerText.equals("")){
                headerText = headerText + "\n";
            }
            // Shared part of every message: the class and the unescaped assignment title, each on
            // its own line.
            String missingList = getString(R.string.Period) + ": " + className + "\n" + assignmentTitles[currentAssignment].replace("*!", ",") + "\n";
            for (int i = 0; i < studentCount; i++) {
                if(studentStatus[i].equals("active")){
                    String msgBody = headerText + firstNames[i] + " " + lastNames[i] + "\n" + missingList;
                    msgBody = msgBody + getString(R.string.GradeTitleMissingMessage) + gradeTexts[i][currentAssignment];
                    // A student is emailed only when student email was chosen, Gmail is set up and
                    // their grade text marks the work as missing, absent or ungraded.
                    if (emailStudents && gmailAuthorized) {
                        if (gradeTexts[i][currentAssignment].equals(getString(R.string.MissingValue)) || gradeTexts[i][currentAssignment].equals(getString(R.string.AbsentValue)) || gradeTexts[i][currentAssignment].equals("")) {
                            validateEmail(studentEmails[i]);
                            if (validEmail) {
                                sentCount++;
                                emailSubject = getString(R.string.AutoMessageMIAssignmentHeaderText) + firstNames[i] + " " + lastNames[i];
                                String to = studentEmails[i];
                                try {
                                    sendGmail(gmailService, gmailAccountName, buildEmail(to, gmailAccountName, emailSubject, msgBody));
                                    studentEmailsSent++;
                                } catch (MessagingException e) {
                                    e.printStackTrace();
                                } catch (UserRecoverableAuthIOException ex) {
                                    ex.printStackTrace();
                                    startActivityForResult(ex.getIntent(), 1001);
                                    return "auth";
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // Parents get their own pass after all student emails; choosing parents is enough even
            // when student email is off.
            if (notifyParents) {
                for (int i = 0; i < studentCount; i++) {
                    if(studentStatus[i].equals("active")){
                        // Parent messages start with a line break and get a second one when sent,
                        // so the body opens with two blank lines before the name.
                        String msgBody = "\n" + firstNames[i] + " " + lastNames[i] + "\n" + missingList;
                        msgBody = msgBody + getString(R.string.GradeTitleMissingMessage) + gradeTexts[i][currentAssignment];
                        if(gmailAuthorized){
                            if (gradeTexts[i][currentAssignment].equals(getString(R.string.MissingValue)) || gradeTexts[i][currentAssignment].equals(getString(R.string.AbsentValue)) || gradeTexts[i][currentAssignment].equals("")) {
                                if(parent1ContactMethods[i].equals("Both") || parent1ContactMethods[i].equals("Email")){
                                    validateEmail(parent1Emails[i]);
                                    if(validEmail){
                                        emailSubject= getString(R.string.AutoMessageMIAssignmentHeaderText) +  firstNames[i] +  " " + lastNames[i];
                                        try {
                                            sendGmail(gmailService, gmailAccountName, buildEmail(parent1Emails[i], gmailAccountName, emailSubject, "\n"+msgBody));
                                            parentEmailsSent++;
                                        } catch (MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException ex) {
                                            ex.printStackTrace();
                                            startActivityForResult(ex.getIntent(), 1001);
                                            return "auth";
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        sentCount++;
                                    }
                                }
                                if(parent2ContactMethods[i].equals("Both") || parent2ContactMethods[i].equals("Email")){
                                    validateEmail(parent2Emails[i]);
                                    if(validEmail){
                                        emailSubject= getString(R.string.AutoMessageMIAssignmentHeaderText) +  firstNames[i] +  " " + lastNames[i];
                                        try {
                                            sendGmail(gmailService, gmailAccountName, buildEmail(parent2Emails[i], gmailAccountName, emailSubject, "\n"+msgBody));
                                            parentEmailsSent++;
                                        } catch (MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException ex) {
                                            ex.printStackTrace();
                                            startActivityForResult(ex.getIntent(), 1001);
                                            return "auth";
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        sentCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // Uses the same advisor list format as BulkSendTask. Each advisor's body is just the
            // names of their active students whose work is missing, and the subject adds the class
            // and the assignment title.
            if (emailAdvisors && gmailAuthorized) {
                String[] advisorList = prefs.getString("advisors", " , ").split(",");
                int numAdvisors = (advisorList.length - 2) / 4;
                int actualAdvisors = 0;
                for (int i = 0; i < numAdvisors; i++) {
                    advisorList[4 * i + 3].equals("");
                    actualAdvisors++;
                }
                String[] advisorNums = new String[actualAdvisors];
                String[] advisorAddresses = new String[actualAdvisors];
                int currentAdvisor = 0;
                for (int i = 0; i < numAdvisors; i++) {
                    advisorList[4 * i + 3].equals("");
                    advisorNums[currentAdvisor] = advisorList[4 * i + 1];
                    advisorAddresses[currentAdvisor] = advisorList[4 * i + 3];
                    currentAdvisor++;

                }
                String[] assignmentList = new String[currentAdvisor];
                for (int i = 0; i < currentAdvisor; i++) {
                    assignmentList[i] = "";
                }
                String advisorSubject = getString(R.string.StudentMissingUpdate) + className + " - " + assignmentTitles[currentAssignment].replace("*!", ",");

                for (int m = 0; m < currentAdvisor; m++) {
                    boolean gradeMissing = false;
                    for (int i = 0; i < studentCount; i++) {
                        if(studentStatus[i].equals("active")) {
                            if (advisorIds[i].equals(advisorNums[m])) {
                                // Missing status is judged from the display texts, so the
                                // localized missing or absent string or a blank grade qualifies,
                                // while an exempt grade does not.
                                if (gradeTexts[i][currentAssignment].equals(getString(R.string.MissingValue)) || gradeTexts[i][currentAssignment].equals(getString(R.string.AbsentValue)) || gradeTexts[i][currentAssignment].equals("")) {
                                    assignmentList[m] =assignmentList[m] + firstNames[i] + " " + lastNames[i] + "\n" ;
                                    gradeMissing = true;
                                }
                            }
                        }
                    }
                    if (gradeMissing == true) {
                        validateEmail(advisorAddresses[m]);
                        if(validEmail){
                            String advisorNum = advisorAddresses[m];
                            try {
                                sendGmail(gmailService, gmailAccountName, buildEmail(advisorNum, gmailAccountName, advisorSubject, assignmentList[m]));
                                advisorEmailsSent++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException ex) {
                                ex.printStackTrace();
                                startActivityForResult(ex.getIntent(), 1001);
                                return "auth";
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }


            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode) {
                progressDialog = new ProgressDialog(ViewAssignment.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            }
            progressDialog.setMessage(getString(R.string.BulkSMSMessage));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String file_url) {
            progressDialog.dismiss();
            // Parent SMS goes through SMSIntentView whenever parents are chosen, in addition to
            // any parent emails sent above. A run stopped for the account permission screen hands
            // nothing over; its rerun does.
            if((smsStudents||notifyParents) && file_url == null) {
                Intent myIntent = new Intent(ViewAssignment.this, SMSIntentView.class);
                myIntent.putExtra("scale", scale);
                myIntent.putExtra("deviceType", deviceType);
                myIntent.putExtra("darkMode", darkMode);
                myIntent.putExtra("smsStudents", smsStudents);
                myIntent.putExtra("smsParents", notifyParents);
                myIntent.putExtra("type", "missingAssignment");
                String assignmentList = "";
                assignmentList = getString(R.string.Period) + ": " + className + "\n" + assignmentTitles[currentAssignment].replace("*!", ",") + "\n";
                myIntent.putExtra("assignmentInfo", assignmentList);
                myIntent.putExtra("className", className.replace("*!", ","));
                // Flattened list for SMSIntentView: a leading " ," then seven fields per student,
                // namely first name, last name, id, phone, parent 1 phone, parent 2 phone and
                // grade text. A parent's phone is left blank unless their method is SMS or Both,
                // and a single space follows the last comma.
                String data = " ,";
                for (int i = 0; i < studentCount; i++) {
                    // Only active students whose grade text is the missing or absent string are
                    // listed here; blank grades, which the emails include, are not.
                    if (studentStatus[i].equals("active") && (gradeTexts[i][currentAssignment].equals(getString(R.string.MissingValue)) || gradeTexts[i][currentAssignment].equals(getString(R.string.AbsentValue)))) {
                        data = data + firstNames[i] + "," + lastNames[i] + "," + studentIds[i] + "," + studentPhones[i] + ",";
                        if (parent1ContactMethods[i].equals("SMS") || parent1ContactMethods[i].equals("Both")) {
                            data = data + parent1Phones[i] + ",";
                        } else {
                            data = data + ",";
                        }
                        if (parent2ContactMethods[i].equals("SMS") || parent2ContactMethods[i].equals("Both")) {
                            data = data + parent2Phones[i] + ",";
                        } else {
                            data = data + ",";
                        }
                        data = data + gradeTexts[i][currentAssignment] + ",";
                    }
                }
                data = data + " ";
                myIntent.putExtra("data", data);
                startActivity(myIntent);
            }
        }
    }
    /**
     * Sends each active student's full list of missing, absent or ungraded assignments across
     * every assignment. Students with none are skipped. Those with some get the list by email, as
     * do their parents according to contact method. Each list is also kept with the student's
     * advisor id, so every advisor receives one combined email. A consent request launches the
     * consent screen with code 1002 and stops the run.
     */
    public class AllMissingSendTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this);
        public String progressText = "0";

        @Override
        public String doInBackground(String... args) {
            studentEmailsSent = 0;
            parentEmailsSent = 0;
            advisorEmailsSent = 0;
            String[] advisorList;
            int numAdvisors;
            // Sized for all students but filled compactly; actualMList counts only the students
            // who had missing work.
            String[] mList = new String[studentCount];
            String[] mAddresses = new String[studentCount];

            String mInfo;
            int actualMList = 0;
            mInfo =  getString(R.string.AssignmentsNotTurnedIn);
            for (int i = 0; i < studentCount; i++) {
                // Progress is published before each student, so the 5th of 20 (i = 4) reports 20%.
                // With no students the loop body never runs, so no division by zero occurs.
                int percent = i * 100 / studentCount;
                progressText = "" + percent;
                publishProgress(new String[]{progressText});
                if(studentStatus[i].equals("active")){
                    int total = 0;
                    String msgBody2 = mInfo + "\n" + className + "\n" + firstNames[i] + " " + lastNames[i] + "\n\n" ;
                    // The entry at actualMList is written for every active student, but the index
                    // only advances when total > 0, so the next student overwrites the entry of a
                    // student with nothing missing.
                    mList[actualMList] = firstNames[i] + " " + lastNames[i] + "\n" ;
                    mAddresses[actualMList] = advisorIds[i];
                    for(int j = 0; j< totalAssignments; j++){
                        if(gradeTexts[i][j].equals(getString(R.string.MissingValue)) || gradeTexts[i][j].equals(getString(R.string.AbsentValue)) || gradeTexts[i][j].equals("")){
                            total++;
                            msgBody2 =msgBody2 + assignmentTitles[j].replace("*!", ",") + "\n";
                            mList[actualMList] =mList[actualMList] + assignmentTitles[j].replace("*!", ",") + "\n";

                        }
                    }
                    if(total>0){
                        actualMList++;
                        if (emailStudents && gmailAuthorized) {

                            validateEmail(studentEmails[i]);
                            if(validEmail){
                                emailSubject = getString(R.string.AllMissingAssignmentsEmailSubject) + " " + firstNames[i] + " " + lastNames[i];
                                String to = studentEmails[i];
                                try {
                                    sendGmail(gmailService, gmailAccountName, buildEmail(to, gmailAccountName, emailSubject, msgBody2));
                                    studentEmailsSent++;
                                } catch (UserRecoverableAuthIOException ex) {
                                    ex.printStackTrace();
                                    startActivityForResult(ex.getIntent(), 1002);
                                    return null;
                                } catch (MessagingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        if (gmailAuthorized) {//EMAIL PARENTS

                            if (notifyParents) {
                                if (parent1ContactMethods[i].equals("Both") || parent1ContactMethods[i].equals("Email")) {
                                    validateEmail(parent1Emails[i]);
                                    if(validEmail){
                                        emailSubject = getString(R.string.AllMissingAssignmentsEmailSubject) + " " + firstNames[i] + " " + lastNames[i];
                                        String to = parent1Emails[i];
                                        try {
                                            sendGmail(gmailService, gmailAccountName, buildEmail(to, gmailAccountName, emailSubject, msgBody2));
                                            parentEmailsSent++;
                                        } catch (UserRecoverableAuthIOException ex) {
                                            ex.printStackTrace();
                                            startActivityForResult(ex.getIntent(), 1002);
                                            return null;
                                        } catch (MessagingException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                if (parent2ContactMethods[i].equals("Both") || parent2ContactMethods[i].equals("Email")) {
                                    validateEmail(parent2Emails[i]);
                                    if(validEmail){
                                        emailSubject = getString(R.string.AllMissingAssignmentsEmailSubject) + " " + firstNames[i] + " " + lastNames[i];
                                        String to = parent2Emails[i];
                                        try {
                                            sendGmail(gmailService, gmailAccountName, buildEmail(to, gmailAccountName, emailSubject, msgBody2));
                                            parentEmailsSent++;
                                        } catch (UserRecoverableAuthIOException ex) {
                                            ex.printStackTrace();
                                            startActivityForResult(ex.getIntent(), 1002);
                                            return null;
                                        } catch (MessagingException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }

                        }
                    }
                }

            }

            // Each advisor receives the collected blocks of every listed student whose advisor id
            // matches theirs, separated by blank lines.
            if (emailAdvisors && gmailAuthorized) {
                advisorList = prefs.getString("advisors", " , ").split(",");
                numAdvisors = (advisorList.length - 2) / 4;
                int actualAdvisors = 0;
                for (int i = 0; i < numAdvisors; i++) {
                    advisorList[4 * i + 3].equals("");
                    actualAdvisors++;
                }
                String[] advisorNums = new String[actualAdvisors];
                String[] advisorAddresses = new String[actualAdvisors];
                int currentAdvisor = 0;
                for (int i = 0; i < numAdvisors; i++) {
                    advisorList[4 * i + 3].equals("");
                    advisorNums[currentAdvisor] = advisorList[4 * i + 1];
                    advisorAddresses[currentAdvisor] = advisorList[4 * i + 3];
                    currentAdvisor++;

                }
                String[] assignmentList = new String[currentAdvisor];
                for (int i = 0; i < currentAdvisor; i++) {
                    assignmentList[i] = "";
                }
                String advisorSubject = getString(R.string.AllMissingAssignmentsEmailSubjectAdvisor) + " " + className;

                for (int m = 0; m < currentAdvisor; m++) {
                    boolean gradeMissing = false;
                    // Only the compacted entries below actualMList are scanned; mAddresses holds
                    // each listed student's advisor id.
                    for (int i = 0; i < actualMList; i++) {
                        if (mAddresses[i].equals(advisorNums[m])) {
                            assignmentList[m] = assignmentList[m] + mList[i] + "\n\n";
                            gradeMissing = true;
                        }
                    }
                    if (gradeMissing == true) {
                        validateEmail(advisorAddresses[m]);
                        if(validEmail){
                            String advisorNum = advisorAddresses[m];
                            try {
                                sendGmail(gmailService, gmailAccountName, buildEmail(advisorNum, gmailAccountName, advisorSubject, assignmentList[m]));
                                advisorEmailsSent++;
                            } catch (UserRecoverableAuthIOException ex) {
                                ex.printStackTrace();
                                startActivityForResult(ex.getIntent(), 1002);
                                return null;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                }


            }
            return null;
        }

        /**
         * Fills grade texts on the main thread before the background pass, so this task needs no
         * earlier fillGradeText call; progress starts at 0.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fillGradeText();
            if (darkMode) {
                progressDialog = new ProgressDialog(ViewAssignment.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            }
            progressDialog.setMessage(getString(R.string.BulkSMSMessage));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        @Override
        public void onProgressUpdate(String... values) {
            Log.d("ANDRO_ASYNC",values[0]);
            progressDialog.setProgress(Integer.parseInt(progressText));
        }

        @Override
        public void onPostExecute(String file_url) {
            progressDialog.dismiss();

            showSendResultDialog();
        }
    }
    /**
     * Explains bulk email and offers the settings screen; callers show it when Gmail is not set
     * up.
     */
    public void showSetupBulkEmailDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.Alert));
        alert.setMessage(getString(R.string.BulkEmailDescription));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.SetupBulkEmail), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent callIntent2 = new Intent(ViewAssignment.this, SettingsBulkEmailOptions.class);
                callIntent2.putExtra("scale", scale);
                callIntent2.putExtra("deviceType", deviceType);
                callIntent2.putExtra("market", market);
                callIntent2.putExtra("darkMode", darkMode);
                startActivity(callIntent2);
            }
        });

        alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Generic alert with a single Dismiss button; the navigation buttons use it at the first and
     * last assignment.
     */
    public void showErrorDialog(String title, String message){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title).setMessage(message).setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
