package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.UserDataResponse;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import app.listeners.ReviewPromptClickListener;
import app.listeners.ReviewPromptListener;
import app.listeners.ReviewPromptSaveListener;
import iaphelper.SamsungIapHelper;
import iaplistener.ActivityCallback;
import java.util.Arrays;

/**
 * Main screen. It reloads settings, premium state and the class grid each time it starts.
 */
public class TeacherAidePro extends AppCompatActivity implements
        TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {

    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    public static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};

    public float density;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    public TypedValue selectableBackground;
    public LinearLayout scrollRow;
    public int periodCount;
    public int screenWidth;
    public TextView periodLabel;
    public int screenHeight;
    public TextView secondaryLabel;
    public TextView classLabel;
    public int rowHeight;
    public int textSize;
    public GoogleAccountCredential googleCredential;
    public LinearLayout bottomContainer;
    public int firstRunCount;
    public GoogleAccountCredential driveCredential;
    public Drive driveService;
    public TextView attendanceLabel;
    public int nextLicenseCheckInDays;
    public ImageView attendanceIcon;
    public TextView assignmentsLabel;
    public ImageView assignmentsIcon;
    public LinearLayout mainLayout;
    public Toolbar toolbar;
    public ImageView menuIcon;
    public LinearLayout headerLayout;
    public int classId;
    public LinearLayout footerLayout;
    public boolean dataLoaded;
    public Classroom classroomService;
    public GoogleAccountCredential credential;
    public boolean isTablet;
    public int padding;
    public NestedScrollView scrollView;
    public boolean attendanceMode;

    public String market = "Google";
    public boolean installerCheck = true;
    public boolean premiumUnlocked = false;
    public boolean darkMode = false;
    public int selectedIndex = 0;
    public int scrollOffset = 0;

    public String[] yearNames = new String[3];
    public String[] termNames = new String[6];
    public String[] classNames = new String[20];

    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentPeriod = 0;

    public String[] assignmentTexts = new String[12];
    public String[] lastNames = new String[201];

    public int menuCount = 0;
    public String[] menuLabels = new String[30];
    public String[] menuIcons = new String[30];
    public String[] menuTargets = new String[30];

    public String[][] assignmentComments = new String[201][200];

    public LinearLayout[] columnLayouts = new LinearLayout[200];
    public TextView[] columnTitles = new TextView[200];
    public TextView[] columnFooters = new TextView[200];
    public TextView[] columnDates = new TextView[200];

    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();

    public int lastIndex = -1;
    public SamsungIapHelper billingClient = null;
    public int cellWidth = 0;

    /**
     * Order matters: settings and period count must load before the period is clamped, and classId
     * must be set before class data loads.
     */
    @Override
    public void onStart() {
        super.onStart();

        final GlobalVar globalVar = (GlobalVar) getApplicationContext();

        currentTerm = prefs.getInt("currentMP", 0);
        currentPeriod = prefs.getInt("currentPeriod", 0);
        boolean newDarkMode = prefs.getBoolean("darkMode", false);

        // A changed dark mode setting restarts this screen with the same intent, so it is rebuilt
        // under the new mode.
        if (newDarkMode != darkMode){
            final Intent fiveLine = getIntent();
            finish();
            startActivity(fiveLine);
        }

        Log.e("TAPRO33", "onstart");

        String oldAccount = prefs.getString("classRoomAccountName", null);
        // A null saved account name clears the Classroom service, so later calls must check it for
        // null.
        if (oldAccount != null) {
            credential.setSelectedAccountName(oldAccount);
            classroomService = new Classroom.Builder(httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name)).build();
        } else {
            credential.setSelectedAccountName(null);
            classroomService = null;
        }

        // Google premium comes from RevenueCat asynchronously. Other markets decide from the saved
        // check day at once.
        if (market.equals("Google")) {
            Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {

                @Override
                public void onReceived(PurchaserInfo purchaserInfo) {

                    // A missing or inactive "Premium" entitlement both mean no premium. Every
                    // branch refreshes the colors because this runs after onStart has drawn them.
                    if (purchaserInfo.getEntitlements().get("Premium") == null) {
                        globalVar.setPremium(Boolean.FALSE);
                        premiumUnlocked = false;

                        updateIconColors();
                        updateLabelColors();
                    } else {
                        if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                            globalVar.setPremium(Boolean.TRUE);
                            premiumUnlocked = true;

                            updateIconColors();
                            updateLabelColors();
                        } else {
                            globalVar.setPremium(Boolean.FALSE);
                            premiumUnlocked = false;

                            updateIconColors();
                            updateLabelColors();
                        }
                    }
                }

                @Override
                public void onError(PurchasesError error) {

                }
            });
        } else {
            // -1000 marks that no license check day has been saved yet; the store re-queries below
            // skip it for that reason.
            nextLicenseCheckInDays = prefs.getInt("nextLicenseCheckInDays", -1000);

            // Days left until the next license check.
            lastIndex = nextLicenseCheckInDays - (int) (System.currentTimeMillis() / 86400000L);

            if (lastIndex > 15) {
                prefsEditor.remove("nextLicenseCheckInDays");
                prefsEditor.commit();

                globalVar.setPremium(Boolean.FALSE);
                premiumUnlocked = false;

                updateLabelColors();
            } else if (lastIndex > 0){
                globalVar.setPremium(Boolean.TRUE);
                premiumUnlocked = true;

                updateLabelColors();
            } else {
                globalVar.setPremium(Boolean.FALSE);
                premiumUnlocked = false;

                updateLabelColors();
            }


            if (market.equals("Amazon")){
                // Re-query the store only when a check day exists and 2 or fewer days remain,
                // including days already past.
                if (nextLicenseCheckInDays != -1000 && lastIndex <= 2) {
                    PurchasingService.getUserData();
                    PurchasingService.getPurchaseUpdates(false);
                }
            }

            if (market.equals("SS")){
                if (nextLicenseCheckInDays != -1000 && lastIndex <= 2) {
                    billingClient.queryOwnedItems("all", this);
                }
            }
        }

        if (premiumUnlocked) {
            // -100 means no prompt time has been saved. The first premium start only records the
            // time and does not prompt.
            long lastReview = prefs.getLong("lastReviewPromptMS", -100);
            long now = System.currentTimeMillis();

            if (lastReview != -100) {
                // Whole days by integer division of milliseconds, so the prompt appears once more
                // than 60 full days have passed.
                long dayDifference = (now - lastReview) / (1000 * 60 * 60 * 24);

                // Ask Teacher for a favorable review.
                if (dayDifference > 60) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);

                    // Set title
                    alertDialogBuilder.setTitle(getString(R.string.EnjoyingTeacherAide))
                            .setMessage(getString(R.string.PleaseConsiderLeavingReview))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.LeaveReview), new ReviewPromptClickListener(TeacherAidePro.this))
                            .setNeutralButton(getString(R.string.AlreadyDone), new ReviewPromptListener(TeacherAidePro.this))
                            .setNegativeButton(getString(R.string.Later), new ReviewPromptSaveListener(TeacherAidePro.this));
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            } else {
                prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEditor.commit();
            }
        }

        // Credentials are rebuilt on every start with exponential backoff. Drive gets a service
        // only when an account name was saved.
        googleCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(gmailScopes))
                .setBackOff(new ExponentialBackOff());

        driveCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(driveScopes))
                .setBackOff(new ExponentialBackOff());

        String oldDriveAccount = prefs.getString("driveAccountName", null);
        if (oldDriveAccount != null) {
            driveCredential.setSelectedAccountName(oldDriveAccount);
            driveService = new Drive.Builder(
                    httpTransport, jsonFactory, driveCredential)
                    .setApplicationName(getString(R.string.app_name)).build();
        }

        loadSettings();

        // Load the slide in menu items.
        String[] advisorOptions = prefs.getString("advisors", " , ")
                .split(",");

        int items;
        items = (advisorOptions.length - 2) / 4;
        menuCount = 0;
        for (int i = 0; i < items; i++){
            // Items with an empty label are skipped, so menuCount counts only kept items. The menu
            // arrays hold 30.
            if (!advisorOptions[i * 4 + 1].equals("")){
                menuLabels[menuCount] = advisorOptions[i * 4 + 1];
                menuIcons[menuCount] = advisorOptions[i * 4 + 2];
                menuTargets[menuCount] = advisorOptions[i * 4 + 3];
                menuCount += 1;
            }
        }

        // The active mode's tab is drawn white in dark mode or in the toolbar color otherwise. The
        // other tab is drawn gray.
        if (attendanceMode) {
            getSupportActionBar().setTitle(
                    getString(R.string.AttendanceIconText));

            if (darkMode){
                attendanceLabel.setTextColor(Color.WHITE);
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.rgb(120, 120, 120));
                assignmentsIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
            } else {
                attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
                attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
                assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            getSupportActionBar().setTitle(
                    getString(R.string.AssignmentsText));

            if (darkMode){
                attendanceLabel.setTextColor(Color.rgb(120, 120, 120));
                attendanceIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.WHITE);
                assignmentsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            } else {
                attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
                attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(getColor(R.color.ToolBarColor));
                assignmentsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
        }

        // Retrieve if paid. -----------------------------
        if (firstRunCount == 0) {

            // Retrieve if paid.
            if (market.equals("Google")) {

                Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {

                    @Override
                    public void onReceived(PurchaserInfo purchaserInfo) {
                        if (purchaserInfo.getEntitlements().get("Premium") == null) {
                            globalVar.setPremium(Boolean.FALSE);
                            premiumUnlocked = false;

                            updateIconColors();
                            updateLabelColors();
                        } else {
                            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                                globalVar.setPremium(Boolean.TRUE);
                                premiumUnlocked = true;

                                updateIconColors();
                                updateLabelColors();
                            } else {
                                globalVar.setPremium(Boolean.FALSE);
                                premiumUnlocked = false;

                                updateIconColors();
                                updateLabelColors();
                            }
                        }
                    }

                    @Override
                    public void onError(PurchasesError error) {

                    }
                });
            }

            if (market.equals("Amazon")){
                PurchasingService.getUserData();
                PurchasingService.getPurchaseUpdates(false);
            }

            if (market.equals("SS")){
                billingClient.queryOwnedItems("all", this);
            }

            runFirstLaunchSetup();
        }

        invalidateOptionsMenu();

        // First make sure the currentPeriod number is valid, if not make it so.
        if (periodCount < currentPeriod + 1) {

            currentPeriod = periodCount - 1;

            prefsEditor.putInt("currentPeriod", currentPeriod);
            prefsEditor.commit();
        }

        // Packs year, term and period into one key. Year 1, term 2, period 3 gives 10203, so term
        // and period must stay below 100.
        classId = currentYear * 10000 + currentTerm * 100 + currentPeriod;

        // set up names in spinners.
        String[] yearsPref = prefs.getString(
                "yearNames",
                " ," + getString(R.string.Year) + " 1,"
                        + getString(R.string.Year) + " 2," + getString(R.string.Year)
                        + " 3, ").split(",");

        yearNames[0] = yearsPref[1];
        yearNames[1] = yearsPref[2];
        yearNames[2] = yearsPref[3];

        loadTermNames();
        loadPeriodData();

        // Set the labels.
        periodLabel.setText(yearNames[currentYear]);
        // Stored names are comma-separated lists, so a comma inside a name is saved as "*!" and
        // restored here.
        secondaryLabel.setText(termNames[currentTerm].replace("*!", ","));
        classLabel.setText(classNames[currentPeriod].replace(
                "*!", ","));

        loadClassData();

        applyLayout();

        // All 200 column views are rebuilt on each start. The tag holds the column index for the
        // shared click listener.
        for (int k = 0; k < 200; k++) {
            columnLayouts[k] = new LinearLayout(this);
            columnLayouts[k].setOrientation(LinearLayout.VERTICAL);
            columnLayouts[k].setBackgroundResource(selectableBackground.resourceId);
            columnLayouts[k].setTag(k);

            columnLayouts[k].setOnClickListener(attendanceClickListener);

            // Column title view.
            columnTitles[k] = new TextView(this);
            columnTitles[k].setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
            columnTitles[k].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            columnTitles[k].setPadding(
                    padding, 0, padding * 1, 0);

            columnTitles[k].setTextSize(textSize - 2);
            columnTitles[k].setSingleLine(true);
            columnTitles[k].setTypeface(null, Typeface.BOLD);
            columnTitles[k].setWidth(cellWidth);

            if (darkMode) {
                columnTitles[k].setTextColor(Color.rgb(230, 230, 230));
            } else {
                columnTitles[k].setTextColor(Color.rgb(80, 80, 80));
            }

            columnTitles[k].setEllipsize(TextUtils.TruncateAt.END);
            // This width is set after cellWidth, so it is the one that applies.
            columnTitles[k].setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            // Column footer view.
            columnFooters[k] = new TextView(this);
            columnFooters[k].setGravity(Gravity.CENTER_HORIZONTAL);
            columnFooters[k].setWidth(cellWidth);
            columnFooters[k].setTextSize(textSize - 3);
            columnFooters[k].setSingleLine(true);
            columnFooters[k].setTextColor(Color.rgb(120, 120, 120));

            // Column date view.
            columnDates[k] = new TextView(this);
            columnDates[k].setGravity(Gravity.CENTER_HORIZONTAL);
            columnDates[k].setWidth(cellWidth);
            columnDates[k].setTextSize(textSize - 3);
            columnDates[k].setSingleLine(true);

            if (darkMode) {
                columnDates[k].setTextColor(Color.rgb(200, 200, 200));
            } else {
                columnDates[k].setTextColor(Color.rgb(120, 120, 120));
            }

            columnLayouts[k].addView(columnTitles[k]);
            columnLayouts[k].addView(columnFooters[k]);
            columnLayouts[k].addView(columnDates[k]);
        }

        new BackgroundTask().execute(new String[]{"hi", null, null});

        refreshStudentList();

        rebuildGrid(true);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // No request status changes any state here.
        UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
            case FAILED:
            case NOT_SUPPORTED:
                break;
        }
    }

    public void buildBottomLayout(){
        // Both containers are emptied first because a view can belong to only one parent, and
        // re-adding an attached view throws.
        scrollRow.removeAllViews();
        bottomContainer.removeAllViews();
        bottomContainer.addView(footerLayout);
        bottomContainer.addView(columnLayouts[0]);
        bottomContainer.addView(headerLayout);

        scrollRow.addView(bottomContainer);
    }

    /**
     * Offers to open the subscription screen with the current scale, dark mode, device type and
     * market. Dismiss does nothing.
     */
    public void showSubscriptionAlert(String alertMessage){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);

        // Set title
        alertDialogBuilder.setTitle(getString(R.string.Alert))
                .setMessage(alertMessage)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.SubscriptionScreen),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                final Intent subscriptionIntent = new Intent(TeacherAidePro.this, SettingsSubscription.class);

                                subscriptionIntent.putExtra("scale", density);

                                subscriptionIntent.putExtra("darkMode", darkMode);
                                subscriptionIntent.putExtra("deviceType", deviceType);
                                subscriptionIntent.putExtra("market", market);
                                startActivity(subscriptionIntent);
                            }
                        })
                .setNegativeButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        AlertDialog mainBackAlert = alertDialogBuilder.create();

        mainBackAlert.show();
    }

    /**
     * Returns whether the given value has any saved student list.
     */
    public boolean hasStudentsInClass(int period){
        GlobalVar globalVar = ((GlobalVar) getApplicationContext());

        boolean whetherStudentsFound = false;

        // Unlocked or premium users always count as having students; otherwise a saved student
        // list must exist.
        if (globalVar.trial || globalVar.premium){
            whetherStudentsFound = true;
        } else {
            for (int i = 1; i < 6; i++) {
                for (int j = 0; j < 20; j++) {
                    if (prefs.contains(
                            "classStudentNames"
                                    + (10000 * period + 100 * i + j))) {
                        whetherStudentsFound = true;
                    }
                }
            }
        }

        return whetherStudentsFound;
    }
}
