package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.amazon.device.iap.PurchasingListener;
import app.listeners.ObservableHorizontalScrollView;
import app.listeners.HidePanelClickListener;
import helpers.YouTubeTutorialsClickListener;
import app.listeners.LayoutSizer;
import iaplistener.ActivityCallback;
import java.io.File;
import java.lang.reflect.Array;

/**
 * Main screen of the app. This part handles the options menu and builds the tips overlay.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback
{
    public float density;
    public int screenWidth;
    public int screenHeight;

    public SharedPreferences.Editor prefsEditor;
    /**
     * Market values checked in this class are "Google", "SS" and "Amazon". This value picks the
     * store link and the share text.
     */
    public String market = "Google";
    public boolean premiumUnlocked = false;
    public int currentVersionCode = 91;
    public boolean darkMode = false;

    public Toolbar toolbar;
    public boolean tipsOverlayShown = false;

    public LinearLayout panelJ;

    public String deviceType;
    public int studentCount = 0;

    /**
     * Three year slots. currentYear is used as an index here, so it is bounded by this length.
     */
    public String[] yearNames = new String[3];
    /**
     * Twenty class slots, indexed by currentPeriod. The messaging screen is also told 20 periods.
     */
    public String[] classNames = new String[20];
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentPeriod = 0;
    public int classId;
    /**
     * Room for 201 students, and 200 comment columns per student.
     */
    public String[] studentNames = new String[201];
    public String[][] assignmentComments = (String[][]) Array.newInstance(String.class, 201, 200);

    public ObservableHorizontalScrollView dropboxHandler = null;
    public ImageView attendanceIcon;
    public ImageView logoImage;
    public LinearLayout contentLayout;
    public int columnWidth = 0;
    public int leftInset;
    public boolean attendanceMode;
    public boolean isLoaded;
    public int selectedItem;
    public int padding;

    public int textSize;

    public LinearLayout columnHeaderLayout;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Each case starts a screen or shows a subscription alert. The extras sent are the screen
        // metrics, deviceType, darkMode and the current year/term/class selection, whichever the
        // target reads.
        switch(item.getItemId())
        {
            case R.id.DarkMode:

                // Flips the stored flag only. The darkMode field itself is not changed here.
                if(darkMode)
                {
                    prefsEditor.putBoolean("darkMode", false);
                }
                else
                {
                    prefsEditor.putBoolean("darkMode", true);
                }

                // commit writes synchronously, so the new value is stored before the activity is
                // finished and relaunched below.
                prefsEditor.commit();

                // Relaunching with the same intent rebuilds the screen from the start, so the new
                // theme is applied on that fresh start.
                Intent darkModeIntent = getIntent();
                finish();
                startActivity(darkModeIntent);

                break;
            case R.id.WhatsNew:

                Intent whatsNewIntent = new Intent(this, WhatsNew.class);

                // The current version code is sent as the first-run number.
                int firstRunNumber = currentVersionCode;

                whatsNewIntent.putExtra("firstRunNumber", firstRunNumber);
                whatsNewIntent.putExtra("deviceType", deviceType);
                whatsNewIntent.putExtra("scale", density);
                whatsNewIntent.putExtra("darkMode", darkMode);
                whatsNewIntent.putExtra("market", market);

                startActivity(whatsNewIntent);

                break;
            case R.id.GradingOptions:

                Intent gradingOptionsIntent = new Intent(this, GradeScale.class);

                gradingOptionsIntent.putExtra("scale", density);
                gradingOptionsIntent.putExtra("deviceType", deviceType);

                // Each target screen reads its own key names. GradeScale takes the "Int"-suffixed
                // keys, while other screens read the term as "currentMP" or "currentTerm" and the
                // class as "currentClass" or "currentPeriod". A renamed key must change on both
                // sides.
                gradingOptionsIntent.putExtra("currentYearInt", currentYear);
                gradingOptionsIntent.putExtra("currentTermInt", currentTerm);
                gradingOptionsIntent.putExtra("currentClassInt", currentPeriod);
                gradingOptionsIntent.putExtra("darkMode", darkMode);

                startActivity(gradingOptionsIntent);

                break;
            case R.id.Categories:

                Intent classCategoriesIntent = new Intent(this, CategoriesAndWeightingNew.class);

                classCategoriesIntent.putExtra("currentYear", currentYear);
                classCategoriesIntent.putExtra("currentMP", currentTerm);
                classCategoriesIntent.putExtra("currentPeriod", currentPeriod);
                classCategoriesIntent.putExtra("scale", density);
                classCategoriesIntent.putExtra("deviceType", deviceType);
                classCategoriesIntent.putExtra("darkMode", darkMode);

                startActivity(classCategoriesIntent);

                break;
            case R.id.Charts:

                vibrateIfEnabled();

                Intent generalInformationIntent = new Intent(this, Charts.class);
                generalInformationIntent.putExtra("scale", density);
                generalInformationIntent.putExtra("deviceType", deviceType);
                generalInformationIntent.putExtra("market", market);
                generalInformationIntent.putExtra("currentYear", currentYear);
                generalInformationIntent.putExtra("currentTerm", currentTerm);
                generalInformationIntent.putExtra("currentClass", currentPeriod);

                if(attendanceMode)
                {
                    generalInformationIntent.putExtra("mode", "Attendance");
                }
                else
                {
                    generalInformationIntent.putExtra("mode", "Assignments");
                }

                generalInformationIntent.putExtra("darkMode", darkMode);

                startActivity(generalInformationIntent);

                break;
            case R.id.RateApp:

                String googleRatingString = "market://details?id=" + "com.apps.ips.teacheraidepro3";
                String samsungRatingString = "samsungapps://ProductDetail/" + "com.apps.ips.teacheraidepro3";
                String amazonRatingString = "amzn://apps/android?p=" + "com.apps.ips.teacheraidepro3";

                String ratingString = "";

                if (market.equals("Google"))
                {
                    ratingString = googleRatingString;

                }
                else if (market.equals("SS"))
                {
                    ratingString = samsungRatingString;
                }
                else
                {
                    ratingString = amazonRatingString;
                }

                Uri rateUri = Uri.parse(ratingString);
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
                startActivity(rateIntent);

                break;
            case R.id.RequestFeature:

                Uri requestUri = Uri.parse("https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/viewform");

                Intent requestIntent = new Intent(Intent.ACTION_VIEW, requestUri);
                startActivity(requestIntent);

                break;
            case R.id.EmailDeveloper:

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]
                        { "support@developer.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                emailIntent.setType("plain/text");
                startActivity(emailIntent);

                break;
            case R.id.ClassNotes:

                calendarOptionsPopup(findViewById(R.id.ClassOptions));

                break;
            case R.id.GeneralSettings:

                Intent generalSettingsIntent = new Intent(this, Settings2.class);
                generalSettingsIntent.putExtra("scale", density);
                generalSettingsIntent.putExtra("deviceType", deviceType);
                generalSettingsIntent.putExtra("market", market);
                generalSettingsIntent.putExtra("currentYear", currentYear);
                generalSettingsIntent.putExtra("currentTerm", currentTerm);
                generalSettingsIntent.putExtra("darkMode", darkMode);

                startActivity(generalSettingsIntent);

                break;
            case R.id.AtRisk:

                // Free users reach this screen only while the first year or the first term (index
                // 0) is selected. Any other pair needs premiumUnlocked.
                if((premiumUnlocked) || (currentYear == 0) || (currentTerm == 0))
                {
                    Intent atRiskIntent = new Intent(this, AtRiskStudents.class);
                    atRiskIntent.putExtra("scale", density);
                    atRiskIntent.putExtra("deviceType", deviceType);
                    atRiskIntent.putExtra("currentYear", currentYear);
                    atRiskIntent.putExtra("currentTerm", currentTerm);
                    atRiskIntent.putExtra("darkMode", darkMode);

                    if(attendanceMode)
                    {
                        atRiskIntent.putExtra("mode", "Attendance");
                    }
                    else
                    {
                        atRiskIntent.putExtra("mode", "Grades");
                    }

                    startActivity(atRiskIntent);
                }
                else
                {
                    String alertBoxMessage = getString(R.string.PDFAtRiskSubscriptionAlert);
                    showSubscriptionAlert(alertBoxMessage);
                }

                break;
            case R.id.ClassMessaging:

                Intent massMessagingIntent = new Intent(this, BulkMessaging.class);

                // 20 is the same count as the classNames length.
                massMessagingIntent.putExtra("periodNum", 20);
                massMessagingIntent.putExtra("scale", density);
                massMessagingIntent.putExtra("deviceType", deviceType);
                massMessagingIntent.putExtra("currentYear", currentYear);
                massMessagingIntent.putExtra("currentTerm", currentTerm);
                massMessagingIntent.putExtra("currentClass", currentPeriod);
                massMessagingIntent.putExtra("darkMode", darkMode);

                startActivity(massMessagingIntent);

                break;
            case R.id.OtherApps:

                Intent moreAppsIntent = new Intent(this, OtherApps.class);
                moreAppsIntent.putExtra("market", market);
                moreAppsIntent.putExtra("deviceType", deviceType);
                moreAppsIntent.putExtra("darkMode", darkMode);
                startActivity(moreAppsIntent);

                break;
            case R.id.CombineTermGrades:

                // This gate checks only the year, so a free user can open every term of year 0.
                if((premiumUnlocked) || (currentYear == 0))
                {
                    Intent combineTermGradesIntent = new Intent(this, CombineTermGrades.class);
                    combineTermGradesIntent.putExtra("currentYear", currentYear);
                    combineTermGradesIntent.putExtra("currentTerm", currentTerm);
                    combineTermGradesIntent.putExtra("currentPeriod", currentPeriod);
                    combineTermGradesIntent.putExtra("classIdInt", classId);
                    combineTermGradesIntent.putExtra("scale", density);
                    combineTermGradesIntent.putExtra("deviceType", deviceType);
                    combineTermGradesIntent.putExtra("darkMode", darkMode);
                    startActivity(combineTermGradesIntent);
                }
                else
                {
                    String alertBoxMessage = getString(R.string.CombineTermSubscriptionMessage);
                    showSubscriptionAlert(alertBoxMessage);
                }

                break;
            case R.id.Share:

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = getString(R.string.ShareAppBody);

                File file = new File(getExternalFilesDir(null), "sharegraphic.jpg");
                // The authority is the package name plus ".provider", and it has to match the
                // FileProvider declared for this app. The file must also lie under one of that
                // provider's configured paths, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

                // A market string other than the three checked here keeps the default body set
                // above.
                if (market.equals("Google"))
                {
                    shareBody = getString(R.string.ShareAppBody);
                }
                else if (market.equals("Amazon"))
                {
                    shareBody = getString(R.string.ShareAppBodyAmazon);
                }
                else if (market.equals("SS"))
                {
                    // Only the "SS" body has a store link appended in code. The other bodies come
                    // from their string resources as they are.
                    shareBody = getString(R.string.ShareAppBodySS) + 
					"http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=CONTENT_ID_PLACEHOLDER";
                }

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareAppTitle));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                Uri.fromFile(file);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(shareIntent, getString(R.string.ShareViaText)));

                break;
            case R.id.CSVExport:

                // Same free rule as the at-risk screen: premium, or year 0, or term 0.
                if((premiumUnlocked) || (currentYear == 0) || (currentTerm == 0))
                {
                    Intent csvExportIntent = new Intent(this, SettingsCSVExport.class);
                    csvExportIntent.putExtra("scale", density);
                    csvExportIntent.putExtra("deviceType", deviceType);
                    csvExportIntent.putExtra("market", market);
                    csvExportIntent.putExtra("currentYear", currentYear);
                    csvExportIntent.putExtra("currentTerm", currentTerm);
                    csvExportIntent.putExtra("darkMode", darkMode);
                    startActivity(csvExportIntent);
                }
                else
                {
                    String alertBoxMessage = getString(R.string.PDFCSVSubscriptionAlert);
                    showSubscriptionAlert(alertBoxMessage);
                }

                break;
            case R.id.PDFReports:

                vibrateIfEnabled();

                // Same free rule as the at-risk screen: premium, or year 0, or term 0.
                if((premiumUnlocked) || (currentYear == 0) || (currentTerm == 0))
                {
                    Intent pdfIntent = new Intent(this, PDFTextReports.class);
                    pdfIntent.putExtra("currentPeriod", currentPeriod);
                    pdfIntent.putExtra("currentMP", currentTerm);
                    pdfIntent.putExtra("currentYear", currentYear);
                    // The report screen receives the student count under the key "studentNumber".
                    pdfIntent.putExtra("studentNumber", studentCount);
                    pdfIntent.putExtra("scale", density);
                    pdfIntent.putExtra("deviceType", deviceType);
                    pdfIntent.putExtra("darkMode", darkMode);
                    startActivity(pdfIntent);
                }
                else
                {
                    String alertBoxMessage = getString(R.string.PDFDetailedReportSubscriptionAlert);
                    showSubscriptionAlert(alertBoxMessage);
                }

                break;
					
            case R.id.SearchStudents:

                Intent searchStudentsIntent = new Intent(this, BrowseStudents.class);
                searchStudentsIntent.putExtra("currentYear", currentYear);
                searchStudentsIntent.putExtra("deviceType", deviceType);
                // currentYear indexes yearNames, so it must stay in 0..2.
                searchStudentsIntent.putExtra("yearName", yearNames[currentYear]);
                searchStudentsIntent.putExtra("darkMode", darkMode);
                startActivity(searchStudentsIntent);

                break;
            case R.id.ManageStudents:

                Intent manageStudentsIntent = new Intent(this, ManageStudentList.class);
                manageStudentsIntent.putExtra("currentYear", currentYear);
                manageStudentsIntent.putExtra("currentTerm", currentTerm);
                manageStudentsIntent.putExtra("currentClass", currentPeriod);
                manageStudentsIntent.putExtra("deviceType", deviceType);
                manageStudentsIntent.putExtra("yearName", yearNames[currentYear]);
                manageStudentsIntent.putExtra("market", market);
                manageStudentsIntent.putExtra("darkMode", darkMode);

                // classNames[currentPeriod] must not be null, since equals is called on it. An
                // empty name falls back to a one-based label, so period index 0 shows as the
                // Period string followed by "1".
                if (classNames[currentPeriod].equals(""))
                {
                    manageStudentsIntent.putExtra("className", getString(R.string.Period) + " " + ((currentPeriod + 1)));
                }
                else
                {
                    // Stored names hold "*!" where a comma is displayed, so "Math*! Room 2" is
                    // passed on as "Math, Room 2".
                    manageStudentsIntent.putExtra("className", classNames[currentPeriod].replace("*!", ","));
                }

                startActivity(manageStudentsIntent);

                break;
            case R.id.TipsOverlay:

                // Builds the full-screen tips overlay; tapping it hides the panel
                if(tipsOverlayShown == false)
                {
                    int regularTextSize = 13;

                    // deviceType must be non-null here. Any value other than "phone" gets the
                    // larger 16sp hint text.
                    if (!deviceType.equals("phone"))
                    {
                        regularTextSize = 16;
                    }

                    int topColor = getColor(R.color.TipScreenColor);

                    if(darkMode)
                    {
                        // The alpha byte CC is 204/255, so the dark overlay is about 80% opaque.
                        topColor = Color.parseColor("#CC5E5E5E");
                    }

                    tipsOverlayShown = true;

                    LinearLayout.LayoutParams panelJParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    int topPad;

                    int extraTPad = 0;

                    // The highlight column starts 130dp plus one columnWidth in from the left.
                    // With density 2 and columnWidth 200 that is 260 + 200 = 460 px.
                    int leftPadding = (int)(density * 130.0f);
                    int leftPadding2 = columnWidth + leftPadding;

                    // Before loading has finished, leftInset is added to every left offset in the
                    // overlay. With leftInset 40 the example becomes 500 px. Once isLoaded is
                    // true, extraTPad stays 0.
                    if(isLoaded == false)
                    {
                        extraTPad = leftInset;
                        leftPadding2 = leftPadding2 + extraTPad;
                    }

                    panelJ = new LinearLayout(this);
                    panelJ.setOrientation(LinearLayout.VERTICAL);
                    panelJ.setOnClickListener(new HidePanelClickListener(this));

                    topPad = (int)(60 * density);

                    LinearLayout topBar = new LinearLayout(this);
                    topBar.setOrientation(LinearLayout.HORIZONTAL);
                    topBar.setGravity(Gravity.START | Gravity.BOTTOM);

                    LinearLayout topBarFill1 = new LinearLayout(this);
                    topBarFill1.setBackgroundColor(topColor);
                    // The first fill leaves 80dp at the right end. That places the circle near the
                    // right edge, and the second fill takes whatever width remains.
                    LinearLayout.LayoutParams topBarFill1Params = new LinearLayout.LayoutParams(screenWidth - (int)(80 * density), topPad);
                    topBarFill1.setLayoutParams(topBarFill1Params);

                    ImageView topBarCircle = new ImageView(this);
                    topBarCircle.setImageResource(R.drawable.hints_circle2);
                    // MULTIPLY with the overlay colour tints the circle to match the surrounding
                    // fills in both light and dark mode.
                    topBarCircle.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    LinearLayout topBarFill2 = new LinearLayout(this);
                    topBarFill2.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams topBarFill2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    topBarFill2.setLayoutParams(topBarFill2Params);

                    topBar.addView(topBarFill1);
                    topBar.addView(topBarCircle);
                    topBar.addView(topBarFill2);

                    LinearLayout tipTextSizeRow = new LinearLayout(this);
                    tipTextSizeRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(35 * density)));
                    tipTextSizeRow.setOrientation(LinearLayout.HORIZONTAL);
                    tipTextSizeRow.setGravity(Gravity.END);
                    tipTextSizeRow.setBackgroundColor(topColor);

                    TextView tipTextSizeRowText = new TextView(this);
                    tipTextSizeRowText.setTextSize(textSize);
                    tipTextSizeRowText.setGravity(Gravity.END);
                    tipTextSizeRowText.setTextColor(Color.WHITE);
                    tipTextSizeRowText.setText(getString(R.string.ManageStudents));

                    tipTextSizeRow.addView(tipTextSizeRowText);
                    int topSpacerHeight = (int)(55 * density);

                    LinearLayout topSpacerLine = new LinearLayout(this);
                    topSpacerLine.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams topSpacerLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topSpacerHeight);
                    topSpacerLine.setLayoutParams(topSpacerLineParams);

                    LinearLayout topRow = new LinearLayout(this);
                    topRow.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout leftSide = new LinearLayout(this);
                    leftSide.setBackgroundColor(topColor);
                    // Same width as leftSide2 below, so the circle in this row and the message
                    // text in the next row line up under the same column.
                    LinearLayout.LayoutParams leftSideParams = new LinearLayout.LayoutParams(leftPadding2, LinearLayout.LayoutParams.MATCH_PARENT);
                    leftSide.setLayoutParams(leftSideParams);

                    ImageView leftSideCircle = new ImageView(this);
                    leftSideCircle.setImageResource(R.drawable.hints_circle2);
                    leftSideCircle.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    LinearLayout rightSide = new LinearLayout(this);
                    rightSide.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams rightSideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rightSide.setLayoutParams(rightSideParams);

                    topRow.addView(leftSide);
                    topRow.addView(leftSideCircle);
                    topRow.addView(rightSide);

                    int messagePadding = (int)(40 * density);

                    LinearLayout topRow2 = new LinearLayout(this);
                    topRow2.setOrientation(LinearLayout.HORIZONTAL);
                    topRow2.setBackgroundColor(topColor);

                    LinearLayout leftSide2 = new LinearLayout(this);
                    LinearLayout.LayoutParams leftSide2Params = new LinearLayout.LayoutParams(leftPadding2, LinearLayout.LayoutParams.MATCH_PARENT);
                    leftSide2.setLayoutParams(leftSide2Params);

                    int messageWidth = (int)(180 * density);

                    TextView textRow2 = new TextView(this);
                    textRow2.setWidth(messageWidth);
                    textRow2.setHeight(messagePadding);
                    textRow2.setTextSize(textSize);
                    textRow2.setGravity(Gravity.CENTER);
                    textRow2.setTextColor(Color.WHITE);

                    if(attendanceMode)
                    {
                        textRow2.setText(getString(R.string.AttendanceOptionsText));
                    }
                    else
                    {
                        textRow2.setText(getString(R.string.AssignmentOptionsText));
                    }

                    LinearLayout rightSide2 = new LinearLayout(this);
                    LinearLayout.LayoutParams rightSide2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rightSide2.setLayoutParams(rightSide2Params);

                    topRow2.addView(leftSide2);
                    topRow2.addView(textRow2);
                    topRow2.addView(rightSide2);

                    LinearLayout topRow3 = new LinearLayout(this);
                    topRow3.setOrientation(LinearLayout.HORIZONTAL);

                    int sidePadding = (int)(5 * density);
                    LinearLayout leftSide3 = new LinearLayout(this);
                    leftSide3.setBackgroundColor(topColor);
                    // The 5dp edge grows by the same inset as the other rows, so this row's first
                    // circle stays aligned while loading.
                    LinearLayout.LayoutParams leftSide3Params = new LinearLayout.LayoutParams(sidePadding + extraTPad, LinearLayout.LayoutParams.MATCH_PARENT);
                    leftSide3.setLayoutParams(leftSide3Params);

                    ImageView leftSide3Arrow = new ImageView(this);
                    leftSide3Arrow.setImageResource(R.drawable.hints_circle2);
                    leftSide3Arrow.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    int mediumPadding = (int)(80 * density);
                    LinearLayout middle = new LinearLayout(this);
                    middle.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(mediumPadding, LinearLayout.LayoutParams.MATCH_PARENT);
                    middle.setLayoutParams(middleParams);

                    ImageView middleArrow = new ImageView(this);
                    middleArrow.setImageResource(R.drawable.hints_circle2);
                    middleArrow.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    ImageView middleArrow2 = new ImageView(this);
                    middleArrow2.setImageResource(R.drawable.hints_circle2);
                    middleArrow2.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    LinearLayout rightSide3 = new LinearLayout(this);
                    rightSide3.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams rightSide3Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rightSide3.setLayoutParams(rightSide3Params);

                    topRow3.addView(leftSide3);
                    topRow3.addView(leftSide3Arrow);
                    topRow3.addView(middle);
                    topRow3.addView(middleArrow);
                    topRow3.addView(rightSide3);

                    int sidePadding2 = (int)(100 * density);

                    LinearLayout row4 = new LinearLayout(this);
                    row4.setHorizontalGravity(Gravity.NO_GRAVITY);
                    row4.setBackgroundColor(topColor);

                    TextView row4TextView = new TextView(this);
                    // An empty spacer as wide as extraTPad shifts this row's labels by the inset.
                    // It is zero width once loaded.
                    row4TextView.setWidth(extraTPad);

                    TextView row5TextView = new TextView(this);
                    row5TextView.setText(getString(R.string.HintsStudentOptions));
                    row5TextView.setTextSize(regularTextSize);
                    row5TextView.setTextColor(Color.WHITE);
                    row5TextView.setGravity(Gravity.START);
                    row5TextView.setWidth(sidePadding2);
                    row5TextView.setPadding(padding, 0, 0, 0);

                    TextView row6TextView = new TextView(this);
                    row6TextView.setText(getString(R.string.StudentDetails));
                    row6TextView.setTextSize(regularTextSize);
                    row6TextView.setTextColor(Color.WHITE);
                    row6TextView.setGravity(Gravity.START);
                    row6TextView.setPadding(padding, 0, 0, 0);
                    // Same width as the data column, so the label lines up with the column it
                    // describes.
                    row6TextView.setWidth(columnWidth);

                    row4.addView(row4TextView);
                    row4.addView(row5TextView);
                    row4.addView(row6TextView);

                    // Height left for the tutorials band once the fixed rows are taken away: four
                    // 37dp rows, the 55dp spacer, three 20dp and two 40dp rows, and 50dp more,
                    // 393dp in all. With density 2 and screenHeight 1600 that is 1600 - 786 = 814
                    // px. The result must stay positive, because -1 and -2 as a height mean
                    // MATCH_PARENT and WRAP_CONTENT.
                    float bottomHeight = (screenHeight - (37 * 4f * density) - topSpacerHeight - ((20 * density * 3) + (40 * 2f * density)) - (50 * density));

                    LinearLayout bottomRow5 = new LinearLayout(this);
                    bottomRow5.setOrientation(LinearLayout.VERTICAL);
                    bottomRow5.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams bottomRow5Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)bottomHeight);
                    bottomRow5.setLayoutParams(bottomRow5Params);
                    bottomRow5.setGravity(Gravity.CENTER_HORIZONTAL);

                    LinearLayout bottomRow5Text = new LinearLayout(this);
                    bottomRow5Text.setGravity(Gravity.CENTER);

                    TextView bottomRow5Text2 = new TextView(this);
                    bottomRow5Text2.setText(getString(R.string.YouTubeTutorials));
                    bottomRow5Text2.setTextSize(22.0f);
                    bottomRow5Text2.setTextColor(Color.WHITE);
                    bottomRow5Text2.setGravity(Gravity.CENTER_HORIZONTAL);
                    bottomRow5Text2.setTypeface(null, Typeface.BOLD);
                    bottomRow5Text2.setPadding(0, padding * 4, 0, 0);

                    // Only this label opens the tutorials. Taps anywhere else on the panel go to
                    // the panel's hide listener.
                    bottomRow5Text2.setOnClickListener(new YouTubeTutorialsClickListener(this));

                    bottomRow5Text.addView(bottomRow5Text2);
                    bottomRow5.addView(bottomRow5Text);

                    ImageView circle6 = new ImageView(this);
                    circle6.setImageResource(R.drawable.hints_circle2);
                    circle6.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);
                    LinearLayout.LayoutParams circle6Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    circle6.setLayoutParams(circle6Params);

                    LinearLayout topRow7 = new LinearLayout(this);
                    topRow7.setOrientation(LinearLayout.HORIZONTAL);

                    // Together with the 170dp width of middle7, this puts the label flush against
                    // the right screen edge. With density 2 and screenWidth 1080 the spacer is
                    // 1080 - 340 = 740 px.
                    int leftPadding7 = (int)(screenWidth - (density * 170));

                    LinearLayout leftSide7 = new LinearLayout(this);
                    leftSide7.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams leftSide7Params = new LinearLayout.LayoutParams(leftPadding7, LinearLayout.LayoutParams.MATCH_PARENT);
                    leftSide7.setLayoutParams(leftSide7Params);

                    TextView middle7 = new TextView(this);

                    if(attendanceMode)
                    {
                        middle7.setText(getString(R.string.NewAttendance));
                    }
                    else
                    {
                        middle7.setText(getString(R.string.NewAssignment));
                    }

                    middle7.setTextSize(16);
                    middle7.setWidth((int)(170 * density));
                    middle7.setGravity(Gravity.START);
                    middle7.setBackgroundColor(topColor);
                    middle7.setTextColor(Color.WHITE);

                    topRow7.addView(leftSide7);
                    topRow7.addView(middle7);

                    LinearLayout lastRow = new LinearLayout(this);
                    lastRow.setBackgroundColor(topColor);
                    // The last row takes whatever height is left, so the overlay covers the screen
                    // even when the rows above come up short.
                    LayoutSizer.setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, lastRow);

                    // The order of addView is the top-to-bottom order on screen. The fixed heights
                    // above assume this sequence.
                    panelJ.addView(topBar);
                    panelJ.addView(tipTextSizeRow);
                    panelJ.addView(topSpacerLine);
                    panelJ.addView(topRow);
                    panelJ.addView(topRow2);
                    panelJ.addView(topRow3);
                    panelJ.addView(row4);
                    panelJ.addView(bottomRow5);
                    panelJ.addView(topRow7);
                    panelJ.addView(lastRow);

                    // addContentView lays the panel over the existing content instead of replacing
                    // it. The panel's click listener then takes taps on the whole screen.
                    addContentView(panelJ,panelJParam);
                }

                break;
            case R.id.Website:

                Uri websiteUri = Uri.parse("http://www.app-website.example");

                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, websiteUri);
                startActivity(websiteIntent);

                break;
            default: 
        }

        // The superclass result is returned for every item, including the ones handled above, so
        // handled items are not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }
}
