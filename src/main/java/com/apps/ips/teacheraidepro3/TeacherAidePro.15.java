package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import iaplistener.ActivityCallback;
import app.listeners.ClassDataDeleter;
import app.listeners.BackupSettingsWriter;
import app.listeners.OpenCloudAccountListener;
import app.listeners.TeacherAideCancelListener;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {

    public static int backupYear, backupDay;
    public LinearLayout contentLayout, footerLayout2;
    public Toolbar toolbar;
    public String market = "Google";
    public float density;
    public boolean installerCheck = true;
    public boolean premiumUnlocked = false, darkMode = false;
    public int currentVersionCode = 91, screenWidth2, firstRunCount, studentCount = 0;
    public int backgroundColor, columnGap, currentYear = 0, currentTerm = 0, selectedIndex = 0;
    public boolean useGoogleDocs;
    public String[] yearNames = new String[3];
    public String[] assignmentTexts = new String[12];
    public String accountName, deviceType;
    public String[] lastNames = new String[201];
    public String[][] assignmentComments = new String[201][200];
    public GoogleAccountCredential driveCredential;
    public DbxClientV2 dropboxClient;
    public TTSService ttsService;
    public ImageView logoImage;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String[] classIds = new String[100];
    public long lastBackupTime = 0;
    public String autoBackupFileName, settingsBackupFileName;
    public boolean biometricAuthenticated = false;

    @Override
    public void onPause() {
        super.onPause();

        long currentTime = System.currentTimeMillis();

        // A backup runs only when more than 60 whole minutes have passed since the last one, or
        // when the activity is finishing. The division truncates, so 60 min 59 s gives 60 and is
        // skipped, while 61 min (3,660,000 ms / 60000 = 61) runs. With lastBackupTime at 0, the
        // first pause always backs up.
        if ((currentTime - lastBackupTime) / 60000 > 60 || isFinishing()) {
            // The time is stored and committed before any file is written. A write that fails
            // partway still counts, and the next pause within the hour does not retry it.
            lastBackupTime = System.currentTimeMillis();
            prefsEditor.putLong("lastBackupTimeMS", lastBackupTime);
            prefsEditor.commit();
            ClassDataDeleter backupMgr = new ClassDataDeleter();
            // Characters not allowed in file names (\ / ? : " * > < |) become "-", so "Math 7/8"
            // gives "Math 7-8". yearNames[currentYear] must be non-null here.
            String classNameDateRevised = yearNames[currentYear].replaceAll("[\\\\/?:\"*><|]", "-");
            // The month is a locale abbreviation taken from the current clock, while the year and
            // day come from the static backupYear and backupDay. The same day can therefore
            // produce different file names under different locales.
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            String monthName = sdfMonth.format(date);
            String dayString;

            // The day is zero-padded to two digits, so 7 becomes "07" and 12 stays "12".
            if (backupDay > 9) {
                dayString = backupDay + "";
            } else {
                dayString = "0" + backupDay;
            }

            autoBackupFileName = "Autobackup_" + classNameDateRevised + "_" + backupYear + "-" +
                    monthName + "-" + dayString + ".txt";
            backupMgr.writeBackup(this, getExternalFilesDir(null)
                    + "/AutoBackup/" + autoBackupFileName, deviceType);
            // The settings backup is named only by the locale's short weekday name. The same seven
            // names recur every week, so at most one file per weekday exists in a given locale.
            SimpleDateFormat dayOfTheWeek = new SimpleDateFormat("E", Locale.getDefault());
            String dayName = dayOfTheWeek.format(date);
            settingsBackupFileName = "TAProSettingsAutobackup_" + dayName + ".txt";
            // This path must match settingsBackupFileName set just above.
            new BackupSettingsWriter().writeSettings(this, getExternalFilesDir(null)
                    + "/SettingsBackup/TAProSettingsAutobackup_" + dayName + ".txt", deviceType);

            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no network this returns null, so the check below guards against it. Local
            // backups are written either way; only the cloud uploads depend on connectivity.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = (activeNetwork != null && activeNetwork.isConnected());

            if (isConnected) {
                // The Dropbox and Drive uploads are independent, and both run when both are
                // linked.
                if (dropboxClient != null) {
                    new DropboxBackupTask().execute("hi", null, null);

                }

                if (driveCredential.getSelectedAccount() != null) {
                    new DriveBackupTask().execute("hi", null, null);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The import item is always hidden, whatever the theme or premium state.
        MenuItem item0 = menu.findItem(R.id.ImportV2);
        item0.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.ClassOptions);
        MenuItem item1b = menu.findItem(R.id.TipsOverlay);
        item1b.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);

        // On narrow screens the tips item moves into the overflow menu.
        if (screenWidth2 < 350) {
            item1b.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        MenuItem item1c = menu.findItem(R.id.SearchStudents);
        MenuItem item1d = menu.findItem(R.id.ManageStudents);
        MenuItem item2 = menu.findItem(R.id.DarkMode);

        // With MULTIPLY, white leaves the icon's own colours and dark grey darkens them, matching
        // the current theme.
        if (darkMode) {
            item2.setTitle(getString(R.string.LightMode));
            item1.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item1b.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item1c.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item1d.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            item2.setTitle(getString(R.string.DarkMode));
            item1.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item1b.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item1c.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item1d.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // Without premium, the first year, term and class (all indices 0) are left plain. Anywhere
        // else, the premium menu titles are drawn in UAColor.
        if (!premiumUnlocked && (selectedIndex != 0 || currentYear != 0 || currentTerm != 0)) {

            // Combining term grades is only marked when the user is away from the first year.
            if (currentYear != 0) {
                MenuItem item40 = menu.findItem(R.id.CombineTermGrades);
                String itemText = getString(R.string.MenuCombineTermGrades);
                SpannableString ss = new SpannableString(itemText);
                int color = getColor(R.color.UAColor);
                ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
                item40.setTitle(ss);
            }

            MenuItem item4 = menu.findItem(R.id.PDFReports);
            String itemText = getString(R.string.MenuPDFTextReports);
            SpannableString ss = new SpannableString(itemText);
            int color = getColor(R.color.UAColor);
            ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
            item4.setTitle(ss);

            MenuItem item5 = menu.findItem(R.id.CSVExport);
            String itemText5 = getString(R.string.ExportCSV);
            SpannableString ss5 = new SpannableString(itemText5);
            color = getColor(R.color.UAColor);
            ss5.setSpan(new ForegroundColorSpan(color), 0, ss5.length(), 0);
            item5.setTitle(ss5);

            MenuItem item6 = menu.findItem(R.id.AtRisk);
            String itemText6 = getString(R.string.AtRiskStudents);
            SpannableString ss6 = new SpannableString(itemText6);
            color = getColor(R.color.UAColor);
            ss6.setSpan(new ForegroundColorSpan(color), 0, ss6.length(), 0);
            item6.setTitle(ss6);

            MenuItem item65 = menu.findItem(R.id.Charts);
            String itemText65 = getString(R.string.Charts);
            SpannableString ss65 = new SpannableString(itemText65);
            color = getColor(R.color.UAColor);
            ss65.setSpan(new ForegroundColorSpan(color), 0, ss65.length(), 0);
            item65.setTitle(ss65);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // Product data is only logged; a failed request is not retried here.
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAide", "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        Log.d("TeacherAide", "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        // Only successful purchases reach the receipt handler; every other status is ignored.
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                response.getRequestId().toString();
                handleSubscriptionReceipt(receipt, response.getUserData());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d("TeacherAide", "successful purchase updates");
                for (final Receipt receipt : response.getReceipts()) {
                    response.getRequestId().toString();
                    handleSubscriptionReceipt(receipt, response.getUserData());
                }

                // Updates arrive in pages. Passing false asks for the next page rather than
                // starting over, and each page comes back through this same callback.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAide", "not supported purchase updates");
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the flag stops a rotation or recreation from prompting for biometrics
            // again.
            biometricAuthenticated = savedInstanceState.getBoolean("biometricIsAuthenticated");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored Dropbox token is used directly as the client's access token. The client is
        // built only once per activity instance.
        accountName = prefs.getString("dropboxToken", null);

        if (accountName != null && dropboxClient == null) {
            DbxRequestConfig requestConfig = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(requestConfig, accountName);
        }

        // This block runs once per version, whenever the stored run number is below
        // currentVersionCode (91).
        if (firstRunCount < currentVersionCode) {
            boolean isClassPlannerInstalled = false, isRubricScorerInstalled = false;

            try {
                // getApplicationInfo throws when the package is absent, which leaves the flag
                // false.
                getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
                isClassPlannerInstalled = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
                isRubricScorerInstalled = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            // Notification channels need API 26, so below that no promotion notification is
            // posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The user-visible name of the channel.
                CharSequence channelName = getString(R.string.ChannelName);
                // The user-visible description of the channel.
                String channelDescription = getString(R.string.ChannelDescription);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel("channel_updates",
                        channelName, importance);
                // Configure the notification channel.
                channel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(channel);

                NotificationCompat.Builder builder;

                // Only one notification is posted per upgrade, in this priority: the rubric app,
                // then the planner app, then the social page.
                if (!isRubricScorerInstalled) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String uriString = "";

                    if (market.equals("Google")) {
                        uriString = "market://details?id=com.apps.ips.rubricscorer2";
                    } else if (market.equals("Amazon")) {
                        uriString = "amzn://apps/android?p=com.apps.ips.rubricscorer2";
                    } else if (market.equals("SS")) {
                        uriString = "samsungapps://ProductDetail/com.apps.ips.rubricscorer2";
                    }

                    i.setData(Uri.parse(uriString));
                    // Request code 0 is shared by all three branches. FLAG_IMMUTABLE is required
                    // for pending intents on recent Android versions.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                            i, PendingIntent.FLAG_IMMUTABLE);
                    builder = new NotificationCompat.Builder(this, "channel_updates");
                    builder.setSmallIcon(R.drawable.vector_import);
                    builder.setContentTitle(getString(R.string.RubricScorerApp));
                    builder.setContentText(getString(R.string.TryOutRubricScorer));
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    builder.setContentIntent(resultPendingIntent);
                    builder.setAutoCancel(true);
                    // Each notification uses its own id, so posting one never replaces another.
                    NotificationManagerCompat.from(this).notify(3976, builder.build());
                } else if (!isClassPlannerInstalled) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String uriString = "";

                    if (market.equals("Google")) {
                        uriString = "market://details?id=com.apps.ips.classplanner2";
                    } else if (market.equals("Amazon")) {
                        uriString = "amzn://apps/android?p=com.apps.ips.classplanner2";
                    } else if (market.equals("SS")) {
                        uriString = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
                    }

                    i.setData(Uri.parse(uriString));
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                            i, PendingIntent.FLAG_IMMUTABLE);
                    builder = new NotificationCompat.Builder(this, "channel_updates");
                    builder.setSmallIcon(R.drawable.vector_import);
                    builder.setContentTitle(getString(R.string.ClassPlannerApp));
                    builder.setContentText(getString(R.string.TryOutClassPlanner));
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    builder.setContentIntent(resultPendingIntent);
                    builder.setAutoCancel(true);
                    NotificationManagerCompat.from(this).notify(1342, builder.build());
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    boolean isFBInstalled = false;

                    try {
                        getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                        isFBInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }

                    if (isFBInstalled) {
                        i.setData(Uri.parse("fb://page/110112692412647"));
                    } else {
                        i.setData(Uri.parse("https://www.facebook.com/TeacherAidePro/"));
                    }

                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                            i, PendingIntent.FLAG_IMMUTABLE);
                    builder = new NotificationCompat.Builder(this, "channel_updates");
                    builder.setSmallIcon(R.drawable.vector_facebook);
                    builder.setContentTitle(getString(R.string.OFaceBookNotificationTitle));
                    builder.setContentText(getString(R.string.OFaceBookNotificationMessage));
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    builder.setContentIntent(resultPendingIntent);
                    builder.setAutoCancel(true);
                    NotificationManagerCompat.from(this).notify(5476, builder.build());
                }
            }

            // Purchases are restored only for the "Google" market and only when upgrading from
            // below 81. A missing "Premium" entitlement is treated the same as an inactive one. An
            // error leaves the current premium state unchanged.
            if (firstRunCount < 81) {

                GlobalVar app = (GlobalVar) getApplicationContext();

                if (market.equals("Google")) {

                    Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                        @Override
                        public void onReceived(PurchaserInfo purchaserInfo) {

                            if (purchaserInfo.getEntitlements().get("Premium") != null) {
                                if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                                    app.setPremium(true);
                                    premiumUnlocked = true;
                                    updateIconColors();
                                    updateLabelColors();
                                } else {
                                    app.setPremium(false);
                                    premiumUnlocked = false;
                                    updateIconColors();
                                    updateLabelColors();
                                }
                            } else {
                                app.setPremium(false);
                                premiumUnlocked = false;
                                updateIconColors();
                                updateLabelColors();
                            }
                        }

                        @Override
                        public void onError(PurchasesError purchasesError) {
                        }
                    });
                }
            }

            // Below API 26 a stored "islamic" format is reset to "western". The put is saved by
            // the commit that both branches below perform.
            if (firstRunCount < 85) {
                String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");

                if (dateDisplayFormat.equals("islamic") && Build.VERSION.SDK_INT < 26) {
                    prefsEditor.putString("dateDisplayFormat", "western");
                }
            }

            // A run number of 0 means a fresh install, which gets the welcome dialog. A higher
            // number is an upgrade, and WhatsNew receives the old number. The new number is
            // committed before anything is shown, so this block cannot repeat for the same
            // version.
            if (firstRunCount > 0) {
                Intent firstIntent = new Intent(this, WhatsNew.class);
                firstIntent.putExtra("firstRunNumber", firstRunCount);
                firstIntent.putExtra("deviceType", deviceType);
                firstIntent.putExtra("scale", density);
                firstIntent.putExtra("darkMode", darkMode);
                firstIntent.putExtra("market", market);
                firstRunCount = currentVersionCode;
                prefsEditor.putInt("firstRunDialog", firstRunCount);
                prefsEditor.commit();
                startActivity(firstIntent);
            } else {
                firstRunCount = currentVersionCode;
                prefsEditor.putInt("firstRunDialog", firstRunCount);
                prefsEditor.commit();

                // The "Amazon" market gets its own welcome text.
                if (market.equals("Amazon")) {
                    String announcement = getString(R.string.WhatsNewFreeAmazon);
                    showMessageDialog(getString(R.string.Welcome), announcement);
                } else {
                    String announcement = getString(R.string.WhatsNewFree);
                    showMessageDialog(getString(R.string.Welcome), announcement);
                }
            }
        } else {
            // Remind the user to set up a cloud backup when none is linked
            boolean cloudBackupSet = dropboxClient != null;

            if (driveCredential.getSelectedAccount() != null) {
                cloudBackupSet = true;
            }

            // -1000 means the reminder timer has never been seeded.
            long lastCloudCheck1 = prefs.getLong("lastCloudCheck", -1000);
            long sixDaysAgo = System.currentTimeMillis() - 86400000L * 6;

            if (lastCloudCheck1 == -1000) {
                // The first check seeds the timer six days back. Since the reminder needs more
                // than 10 whole days, the first one can appear about five days later. The timer is
                // seeded even when a cloud account is already linked.
                prefsEditor.putLong("lastCloudCheck", sixDaysAgo);
                prefsEditor.commit();
            } else if (!cloudBackupSet) {
                long daysSinceCheck = (System.currentTimeMillis() - lastCloudCheck1) / 86400000L;

                // Whole days are counted, so reminders repeat at most every 11 days while no cloud
                // backup is linked.
                if (daysSinceCheck > 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString((R.string.CloudBackupMessage)))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.GoToCloudBackup),
                                    new OpenCloudAccountListener(this))
                            .setNegativeButton(getString(R.string.Dismiss)
                                    , new TeacherAideCancelListener(this));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The timestamp is reset when the dialog is shown, whichever button is
                    // pressed.
                    prefsEditor.putLong("lastCloudCheck", System.currentTimeMillis());
                    prefsEditor.commit();
                }
            }
        }

        if (!biometricAuthenticated) {
            if (prefs.getBoolean("useFingerPrint", false)) {
                BiometricManager mgr = BiometricManager.from(this);

                // 0 means biometrics are available. Without usable hardware or enrolment, no
                // prompt is shown.
                if (mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == 0) {
                    // The flag is set before the prompt starts, so the onResume that follows
                    // returning from it does not launch the prompt again.
                    biometricAuthenticated = true;
                    Intent intent = new Intent(this, BiometricAuthentication.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("darkMode", darkMode);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This pairs with onRestoreInstanceState, keeping the key names identical.
        savedInstanceState.putBoolean("biometricIsAuthenticated", biometricAuthenticated);
    }

}
