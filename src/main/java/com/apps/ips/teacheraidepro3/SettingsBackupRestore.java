/*
 * Runs the backup and restore screen for class data, settings, student photos and cross-device
 * sync, with device storage, Google Drive or Dropbox as the place files are read from or written
 * to. onCreate builds every view from the caller's intent extras, onStart rebuilds the Drive
 * client from the stored account name, and onResume rebuilds the Dropbox client from the stored
 * token and shows which cloud is linked. Button handlers pick a cloud from those two linked states
 * and start one of the inner AsyncTasks, most of which show a spinner, do network and file work in
 * doInBackground, then restore data or show a dialog in onPostExecute. Listing tasks fill the
 * shared name, id and path arrays and counts. Dialog listeners then choose an entry, and download
 * tasks read that choice back from the selected id or index fields.
 */
package com.apps.ips.teacheraidepro3;

import pub.devrel.easypermissions.AfterPermissionGranted;
import androidx.appcompat.app.AppCompatActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.revenuecat.purchases.Purchases;

import app.listeners.AppendTextHelper;
import app.listeners.BackupChoiceListener;
import app.listeners.BackupDestinationListener;
import app.listeners.ClassDataDeleter;
import app.listeners.BackupRestoreNoOpListener;
import app.listeners.BackupSettingsWriter;
import app.listeners.FileUtils;
import app.listeners.HidePanelClickListener2;
import app.listeners.RestoreDialogListener;
import app.listeners.RestoreNoOpListener;
import app.listeners.TutorialClickListener;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SettingsBackupRestore extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Base spacing in pixels, five density-scaled units; with scale 2.0 it is 10 px, and the
     * layout uses multiples of it such as padding*3 for label indents.
     */
    public int padding;
    public ImageView settingsIcon;
    /**
     * Display density passed in by the caller, used to turn dp into pixels for padding and to
     * derive screenWidthDp.
     */
    public float scale;
    public boolean darkMode = false;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Screen width in dp, computed once in onCreate as pixels divided by scale; it chooses the
     * side padding and the width of the linked-status text.
     */
    public int screenWidthDp;
    /**
     * Device class from the intent; the code compares it with "ltablet", "mtablet", "phone" and
     * "stablet", and also hands it on to the backup writer and restore calls.
     */
    public String deviceType;
    /**
     * Store identifier from the intent; when it equals "Google", the Dropbox link task registers
     * the Dropbox account id with the Purchases library.
     */
    public String market;
    /**
     * Index of the school year being worked on. It indexes the three-slot yearNames array, so it
     * must be 0, 1 or 2, and restore calls use it to choose which year's data is replaced.
     */
    public int currentYear;
    public LinearLayout mainLayout;
    public TextView backupButton;
    public TextView restoreButton;
    public TextView yearLabel;
    /**
     * Name of the file inside the UserBackup folder that both user-backup upload tasks send and
     * share; it must be set before either task is started.
     */
    public String backupFileName;
    /**
     * App preferences file; this screen reads driveAccountName, dropboxToken and yearNames from it
     * and writes driveAccountName after an account is chosen.
     */
    public SharedPreferences UserDB;
    public SharedPreferences.Editor UserDBEdit;
    /**
     * OAuth credential for the full Drive scope. A non-null selected account name is what the
     * handlers treat as "Drive is linked".
     */
    public GoogleAccountCredential mCredential;
    /**
     * Drive client, null until an account name is known; onStart, chooseAccount and
     * onActivityResult build it, and every Drive task calls through it.
     */
    public Drive service = null;
    /**
     * Dropbox client, built in onResume only when a token is stored; every Dropbox task calls
     * through it.
     */
    public DbxClientV2 client = null;
    /**
     * Stored Dropbox token, re-read in each onResume. A non-null value marks Dropbox as linked,
     * and most handlers test it before the Drive account.
     */
    public String dropboxToken;
    public static final String[] SCOPES = {DriveScopes.DRIVE};
    /**
     * Fixed capacity of the four shared listing arrays below. The list tasks write entries from
     * index 0 without checking a bound, so a listing must hold no more than this many entries.
     */
    public int maxFileCount = 1000;
    /**
     * Names and ids filled in parallel by the Drive list tasks, so index i of each describes the
     * same Drive file; driveFileCount gives how many slots are valid.
     */
    public String[] driveFileNames = new String[maxFileCount];
    public String[] driveFileIds = new String[maxFileCount];
    /**
     * Names and lower-case paths filled in parallel by the Dropbox list tasks; the download tasks
     * read the path at dropboxSelectedIndex.
     */
    public String[] dropboxFileNames = new String[maxFileCount];
    public String[] dropboxFilePaths = new String[maxFileCount];
    /**
     * Number of valid entries in the Drive arrays. The list tasks reset it to 0 before listing, so
     * a failed listing leaves it at 0.
     */
    public int driveFileCount;
    /**
     * Number of valid entries in the Dropbox arrays, reset to 0 at the start of each Dropbox list
     * task.
     */
    public int dropboxEntryCount;
    /**
     * Id of the Drive file picked from a list dialog; DriveSettingsDownloadTask and
     * DriveBackupDownloadTask download it.
     */
    public String driveSelectedFileId;
    /**
     * Index into dropboxFilePaths of the entry picked from a list dialog, read by both Dropbox
     * download tasks.
     */
    public int dropboxSelectedIndex;
    /**
     * Drive folder choice for DriveUserBackupListTask: "autoBackup" selects the AutoBackup folder,
     * and any other value selects UserBackup.
     */
    public String backupFolderType = "";
    /**
     * Dropbox folder choice for DropboxUserBackupListTask: "userBackup" lists /UserBackup, and any
     * other value, including the initial empty string, lists /AutoBackup.
     */
    public String dropboxSettingsFolder = "";
    public TextView linkedStatusView;
    public LinearLayout tipsLayout;
    /**
     * Whether the tips overlay is on screen; each tap of the tips menu item flips it.
     */
    public boolean tipsShown = false;
    /**
     * After a user-backup upload, true opens a share sheet for the local backup file, and false
     * shows a saved alert instead.
     */
    public boolean shareBackupFile;
    public TextView syncToButton;
    public TextView syncFromButton;
    /**
     * One HTTP transport and one JSON factory are shared by every Drive client this screen builds.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    /**
     * Three year display names, filled by updateYearNames and indexed by currentYear.
     */
    public String[] yearNames = new String[3];

    /**
     * Builds the whole screen in code from the intent extras scale, currentYear, deviceType,
     * market and darkMode, so the activity must be started with all of them. It creates four
     * bordered sections (year data, settings, photos, sync) plus a cloud-status row. Each
     * section's buttons share one weighted layout so they split their row equally. The year label
     * text and the cloud status are filled later in onStart and onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectable-item background so plain TextViews used as buttons get
        // the standard touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        UserDB = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        UserDBEdit = UserDB.edit();
        // getExtras() returns null if the starting intent carried no extras, so the caller must
        // always supply them.
        Bundle b = getIntent().getExtras();
        scale = b.getFloat("scale");
        currentYear = b.getInt("currentYear");
        deviceType = b.getString("deviceType");
        market = b.getString("market");
        darkMode = b.getBoolean("darkMode");
        // The theme is set before any view is built, so every view created below picks up the
        // light or dark theme.
        if(darkMode) {
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }
        padding = (int) (scale * 5);
        // Phones and small tablets are locked to portrait; only "ltablet" and "mtablet" may
        // rotate.
        if(!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // getSize reports the usable display size in pixels, excluding system decorations, and the
        // layout below is computed from it.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // For example, a 1080 px wide screen at scale 2.75 gives 392 dp.
        screenWidthDp = (int) (screenWidth/scale);

        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        }
        else {
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

        ScrollView sv = new ScrollView(this);

        LinearLayout settingsPane = new LinearLayout(this);
        settingsPane.setOrientation(LinearLayout.VERTICAL);
        settingsPane.setGravity(Gravity.CENTER_HORIZONTAL);
        // Wide screens over 900 dp get a quarter of the width as side padding; for example, 2560
        // px at scale 2.0 is 1280 dp, giving 640 px on each side. The second test compares raw
        // pixels, not dp, against 650 and uses a tenth of the width.
        if(screenWidthDp > 900) {
            settingsPane.setPadding(screenWidth/4,padding,screenWidth/4,padding);
        }
        else if(screenWidth > 650) {
            settingsPane.setPadding(screenWidth/10,0,screenWidth/10,0);
        }
        // The toolbar is made the action bar so the home-as-up arrow and the options menu work.
        // The arrow drawable is tinted to match the title color.
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        mainLayout.addView(toolbar);
        // In light mode the light-status-bar flag is added so the status bar icons are drawn dark
        // on the light bar color; dark mode writes the existing flags back unchanged and paints
        // the bar black.
        if(!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else {
            int i = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(i);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // The credential starts with no account. onStart sets it from preferences, and exponential
        // backoff makes the client retry failed Drive requests with growing delays.
        mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // One weighted MATCH_PARENT layout is reused by every button and spacer so each of the
        // three slots in a row gets an equal share of the width.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.gravity = Gravity.CENTER;
        lp1.weight = 1;

        // The year label text is not set here; onStart fills it from yearNames[currentYear] each
        // time the screen becomes visible.
        yearLabel = new TextView(this);
        yearLabel.setTextSize(18);
        if(darkMode) {
            yearLabel.setTextColor(Color.rgb(230,230,230));
        }
        else {
            yearLabel.setTextColor(Color.rgb(30,30,30));
        }
        yearLabel.setPadding(padding*3,padding*2,padding,padding);
        LinearLayout backupButtons = new LinearLayout(this);
        backupButtons.setOrientation(LinearLayout.HORIZONTAL);
        backupButtons.setBackgroundResource(R.drawable.background_border);
        backupButtons.setPadding(padding,padding,padding,padding*3);

        TextView backupBackupButton = new TextView(this);
        backupBackupButton.setText(getString(R.string.Backup));
        backupBackupButton.setPadding(padding,padding,padding,padding);
        backupBackupButton.setTextColor(getColor(R.color.PColor));
        backupBackupButton.setLayoutParams(lp1);
        backupBackupButton.setGravity(Gravity.CENTER);
        backupBackupButton.setTextSize(18);
        backupBackupButton.setBackgroundResource(typedValue.resourceId);
        // Lists the device UserBackup folder, sorts it newest first, and offers "new file" plus
        // every existing name, so a backup can either go to a new file or replace an existing one.
        // The chosen index is resolved by BackupRestoreClickListener against the same option
        // array.
        backupBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File path = new File(getExternalFilesDir(null) + "/UserBackup");
                File[] files = path.listFiles();
                final String[] fileArray;
                final Long[] modDates;
                fileArray = new String[files.length];
                modDates = new Long[files.length];
                for (int i = 0; i < files.length; i++) {
                    fileArray[i] = files[i].getName();
                    modDates[i] = files[i].lastModified();
                }
                // Bubble sort by modification time, newest first: each pass swaps adjacent
                // out-of-order pairs and the loop stops after a pass with no swap. For example,
                // dates [5, 9, 7] become [9, 5, 7] then [9, 7, 5] on the first pass, and the
                // second pass makes no swap.
                boolean more;
                do {
                    more = false;
                    for (int i = 0; i < fileArray.length - 1; i++) {
                        if (modDates[i] < modDates[i + 1]) {
                            more = true;
                            String tempName = fileArray[i];
                            fileArray[i] = fileArray[i + 1];
                            fileArray[i + 1] = tempName;
                            long tempDate = modDates[i];
                            modDates[i] = modDates[i + 1];
                            modDates[i + 1] = tempDate;
                        }
                    }
                } while (more);
                // The option list is one longer than the file list; slot 0 is the "new file" entry
                // and slot i+1 holds the i-th newest file name.
                final String[] replaceOption = new String[fileArray.length + 1];
                replaceOption[0] = getString(R.string.NewFile);
                for (int i = 0; i < files.length; i++) {
                    replaceOption[i+1] = fileArray[i];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.NewOrExistingFile));
                builder.setItems(replaceOption, new BackupRestoreClickListener(SettingsBackupRestore.this, replaceOption));
                builder.create().show();
            }
        });

        TextView backupRestoreButton = new TextView(this);
        backupRestoreButton.setText(getString(R.string.Restore));
        backupRestoreButton.setPadding(padding,padding,padding,padding);
        backupRestoreButton.setTextColor(getColor(R.color.TUColor));
        backupRestoreButton.setLayoutParams(lp1);
        backupRestoreButton.setGravity(Gravity.CENTER);
        backupRestoreButton.setTextSize(18);
        backupRestoreButton.setBackgroundResource(typedValue.resourceId);
        backupRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers Drive as the second restore source when a Drive account is selected, and
                // Dropbox only when no Drive account is selected. So with both linked, this dialog
                // shows Drive. The listener receives the same array to map the tapped index to a
                // source.
                final String[] restoreOption;
                if (mCredential.getSelectedAccount() != null) {
                    restoreOption = new String[]{getString(R.string.Device), getString(R.string.Drive)};
                }
                else if(dropboxToken != null) {
                    restoreOption = new String[]{getString(R.string.Device), getString(R.string.Dropbox)};
                }
                else {
                    restoreOption = new String [] {getString(R.string.Device)};
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectRestoreLocation));
                builder.setItems(restoreOption, new BackupDestinationListener(SettingsBackupRestore.this,restoreOption));
                builder.create().show();
            }
        });

        TextView backupDeleteButton = new TextView(this);
        backupDeleteButton.setText(getString(R.string.DeleteText));
        backupDeleteButton.setPadding(padding,padding,padding,padding);
        backupDeleteButton.setTextColor(getColor(R.color.UAColor));
        backupDeleteButton.setLayoutParams(lp1);
        backupDeleteButton.setGravity(Gravity.CENTER);
        backupDeleteButton.setTextSize(18);
        backupDeleteButton.setBackgroundResource(typedValue.resourceId);
        backupDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion only offers the two device folders; cloud copies are not touched from
                // here.
                final String[] deleteOption = {getString(R.string.DeviceUserBackup), getString(R.string.DeviceAutoBackup)};
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectDeleteLocation));
                builder.setItems(deleteOption, new BackupChoiceListener(SettingsBackupRestore.this));
                builder.create().show();
            }
        });

        backupButtons.addView(backupBackupButton);
        backupButtons.addView(backupRestoreButton);
        backupButtons.addView(backupDeleteButton);

        TextView settingsLabel = new TextView(this);
        settingsLabel.setText(getString(R.string.Settings));
        settingsLabel.setTextSize(18);
        if(darkMode) {
            settingsLabel.setTextColor(Color.rgb(230,230,230));
        }
        else {
            settingsLabel.setTextColor(Color.rgb(30,30,30));
        }
        settingsLabel.setPadding(padding*3,padding*2,padding,padding);
        LinearLayout settingsButtons = new LinearLayout(this);
        settingsButtons.setOrientation(LinearLayout.HORIZONTAL);
        settingsButtons.setBackgroundResource(R.drawable.background_border);
        settingsButtons.setPadding(padding,padding*2,padding,padding*3);

        TextView settingsBackupButton = new TextView(this);
        settingsBackupButton.setText(getString(R.string.Backup));
        settingsBackupButton.setPadding(padding, padding, padding, padding);
        settingsBackupButton.setTextColor(getColor(R.color.PColor));
        settingsBackupButton.setLayoutParams(lp1);
        settingsBackupButton.setGravity(Gravity.CENTER);
        settingsBackupButton.setTextSize(18);
        settingsBackupButton.setBackgroundResource(typedValue.resourceId);
        settingsBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings file is always written to the device first, under a fixed name, so
                // the upload tasks below find it in place. It is then uploaded to Dropbox if a
                // token exists, otherwise to Drive if an account is selected, otherwise the user
                // is told it stayed on the device.
                String settingsPathFileName = "/SettingsBackup/" + "TAProSettingsUserBackup" + ".txt";
                new BackupSettingsWriter().writeSettings(SettingsBackupRestore.this, getExternalFilesDir(null) + settingsPathFileName, deviceType);
                if (dropboxToken != null) {
                    // The "hi" argument is never read by the task; execute needs some argument
                    // array.
                    new DropboxSettingsUploadTask().execute("hi", null, null);
                }
                else if (mCredential.getSelectedAccount() != null) {
                    new DriveSettingsUploadTask().execute("hi", null, null);
                }
                else {
                    showAlert(getString(R.string.Alert), getString(R.string.SettingsFileSavedToDevice));
                }
            }
        });

        TextView settingsRestoreButton = new TextView(this);
        settingsRestoreButton.setText(getString(R.string.Restore));
        settingsRestoreButton.setPadding(padding,padding,padding,padding);
        settingsRestoreButton.setTextColor(getColor(R.color.TUColor));
        settingsRestoreButton.setLayoutParams(lp1);
        settingsRestoreButton.setGravity(Gravity.CENTER);
        settingsRestoreButton.setTextSize(18);
        settingsRestoreButton.setBackgroundResource(typedValue.resourceId);
        settingsRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike data restore, settings restore checks Dropbox before Drive, so with both
                // linked the cloud option offered is Dropbox.
                final String[] locationOption;
                if(dropboxToken != null) {
                    locationOption = new String[]{getString(R.string.DeviceBackupFolder),
                            getString(R.string.DropboxBackupFolder)};
                }
                else if (mCredential.getSelectedAccount() != null) {
                    locationOption = new String[]{getString(R.string.DeviceBackupFolder),
                            getString(R.string.DriveBackupFolder)};
                }
                else {
                    locationOption = new String[] {getString(R.string.DeviceBackupFolder)};
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectSettingsRestoreLocation));
                builder.setItems(locationOption,new BackupLocationClickListener(SettingsBackupRestore.this,locationOption));
                builder.create().show();
            }
        });

        TextView settingsDeleteButton = new TextView(this);
        // Empty, non-clickable placeholder so the settings row keeps three equal columns, lining
        // up with the data row above.
        settingsDeleteButton.setText("");
        settingsDeleteButton.setLayoutParams(lp1);
        settingsDeleteButton.setGravity(Gravity.CENTER);
        settingsDeleteButton.setTextSize(18);

        settingsButtons.addView(settingsBackupButton);
        settingsButtons.addView(settingsRestoreButton);
        settingsButtons.addView(settingsDeleteButton);

        TextView photoLabel = new TextView(this);
        photoLabel.setText(getString(R.string.StudentPhotosDropbox));
        photoLabel.setTextSize(18);
        if(darkMode) {
            photoLabel.setTextColor(Color.rgb(230, 230, 230));
        }
        else {
            photoLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        photoLabel.setPadding(padding*3,padding*2,padding,padding);
        LinearLayout photoButtons = new LinearLayout(this);
        photoButtons.setOrientation(LinearLayout.HORIZONTAL);
        photoButtons.setBackgroundResource(R.drawable.background_border);
        photoButtons.setPadding(padding,padding*2,padding,padding*3);

        backupButton = new TextView(this);
        backupButton.setText(getString(R.string.Backup));
        backupButton.setPadding(padding,padding,padding,padding);
        backupButton.setLayoutParams(lp1);
        backupButton.setGravity(Gravity.CENTER);
        backupButton.setTextSize(18);
        backupButton.setBackgroundResource(typedValue.resourceId);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo backup needs at least one cloud linked. The message names Dropbox whenever
                // a token exists, even if a Drive account is also set; ConfirmPhotoBackupListener
                // carries out the choice.
                if(dropboxToken != null || mCredential.getSelectedAccountName() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                    builder.setTitle(getString(R.string.BackupPhotosToDropbox));
                    if(dropboxToken != null) {
                        builder.setMessage(getString(R.string.StudentPhotosWillBeSavedToDropbox));
                    }
                    else {
                        builder.setMessage(getString(R.string.StudentPhotosWillBeSavedToDrive));
                    }
                    builder.setPositiveButton(getString(R.string.BackupPhotos), new ConfirmPhotoBackupListener(SettingsBackupRestore.this));
                    builder.setNegativeButton(getString(R.string.Cancel), new RestoreNoOpListener(SettingsBackupRestore.this));
                    builder.show();
                }
                else {
                    showAlert(getString(R.string.Alert),getString(R.string.EnableCloudOptionFirst));
                }
            }
        });

        restoreButton = new TextView(this);
        restoreButton.setText(getString(R.string.Restore));
        restoreButton.setPadding(padding,padding,padding,padding);
        restoreButton.setLayoutParams(lp1);
        restoreButton.setGravity(Gravity.CENTER);
        restoreButton.setTextSize(18);
        restoreButton.setBackgroundResource(typedValue.resourceId);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same linked-cloud test as photo backup; the confirm button hands off to
                // ConfirmPhotoRestoreListener.
                if(dropboxToken != null || mCredential.getSelectedAccountName() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                    builder.setTitle(getString(R.string.RestorePhotos));
                    builder.setPositiveButton(getString(R.string.RestorePhotos), new ConfirmPhotoRestoreListener(SettingsBackupRestore.this));
                    builder.setNegativeButton(getString(R.string.Cancel), new RestoreDialogListener(SettingsBackupRestore.this));
                    builder.show();
                }
                else {
                    showAlert(getString(R.string.Alert),getString(R.string.EnableCloudOptionFirst));
                }
            }
        });
        // Placeholder keeping the photo row at three equal columns.
        TextView photoDeleteButton = new TextView(this);
        photoDeleteButton.setText("");
        photoDeleteButton.setLayoutParams(lp1);
        photoDeleteButton.setGravity(Gravity.CENTER);
        photoDeleteButton.setTextSize(18);
        photoButtons.addView(backupButton);
        photoButtons.addView(restoreButton);
        photoButtons.addView(photoDeleteButton);

        TextView cloudOptionsLabel = new TextView(this);
        cloudOptionsLabel.setText(getString(R.string.CloudBackupOptions));
        cloudOptionsLabel.setTextSize(18);
        if(darkMode) {
            cloudOptionsLabel.setTextColor(Color.rgb(230,230,230));
        }
        else {
            cloudOptionsLabel.setTextColor(Color.rgb(30,30,30));
        }
        cloudOptionsLabel.setPadding(padding*3,padding*2,padding,padding);
        // The status row wraps its content. Its text view gets a fixed width so the settings icon
        // sits beside it rather than being pushed off screen.
        LinearLayout linkedStatusButton = new LinearLayout(this);
        linkedStatusButton.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lpLink = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        linkedStatusButton.setLayoutParams(lpLink);
        linkedStatusButton.setBackgroundResource(R.drawable.background_border);
        linkedStatusButton.setGravity(Gravity.CENTER);

        linkedStatusView = new TextView(this);
        linkedStatusView.setTextSize(16);
        // 70% of the width on narrower screens and 30% on wide ones; for example, a 1080 px phone
        // gets 756 px of text width.
        if(screenWidthDp < 900) {
            linkedStatusView.setWidth(7*screenWidth/10);
        }
        else {
            linkedStatusView.setWidth(3*screenWidth/10);
        }
        if(darkMode) {
            linkedStatusView.setTextColor(Color.rgb(210, 210, 210));
        }
        else {
            linkedStatusView.setTextColor(Color.rgb(60, 60, 60));
        }
        linkedStatusView.setPadding(padding*5,padding,padding,padding);
        settingsIcon = new ImageView(this);
        settingsIcon.setImageResource(R.drawable.vector_settings);
        if(darkMode) {
            settingsIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            settingsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        settingsIcon.setPadding(padding, padding*2, padding, padding*2);
        // Opens the cloud account screen with the display extras it needs. When this screen
        // returns, onStart and onResume re-read the stored Drive account and Dropbox token, so a
        // link made there shows up here.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsBackupRestore.this,SettingsCloudAccount.class);
                i.putExtra("scale",scale);
                i.putExtra("deviceType",deviceType);
                i.putExtra("market", market);
                i.putExtra("darkMode",darkMode);
                startActivity(i);
            }
        });
        linkedStatusButton.addView(linkedStatusView);
        linkedStatusButton.addView(settingsIcon);

        TextView syncToSYNCLabel = new TextView(this);
        syncToSYNCLabel.setText(getString(R.string.UseMultipleDevices));
        syncToSYNCLabel.setTextSize(18);
        if(darkMode) {
            syncToSYNCLabel.setTextColor(Color.rgb(230,230,230));
        }
        else {
            syncToSYNCLabel.setTextColor(Color.rgb(30,30,30));
        }
        syncToSYNCLabel.setPadding(padding*3,padding*2,padding,padding);

        LinearLayout syncToSYNCButtons = new LinearLayout(this);
        syncToSYNCButtons.setOrientation(LinearLayout.HORIZONTAL);

        TextView syncToSpacer = new TextView(this);
        syncToSpacer.setText("");
        syncToSpacer.setTextSize(18);
        syncToSpacer.setGravity(Gravity.CENTER);
        syncToSpacer.setLayoutParams(lp1);
        syncToSpacer.setPadding(padding,padding,padding,padding);
        syncToButton = new TextView(this);
        syncToButton.setText(getString(R.string.SyncTo));
        syncToButton.setTextSize(18);
        syncToButton.setGravity(Gravity.CENTER);
        syncToButton.setLayoutParams(lp1);
        syncToButton.setPadding(padding,padding,padding,padding);
        syncToButton.setBackgroundResource(typedValue.resourceId);
        syncToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync-to needs a linked cloud; the confirmation text starts with the current
                // year's display name so the user sees which year will be uploaded.
                // CloudBackupClickListener performs the sync on confirm.
                if(dropboxToken != null || mCredential.getSelectedAccountName() != null) {
                    AlertDialog.Builder builderD = new AlertDialog.Builder(SettingsBackupRestore.this);
                    if(dropboxToken != null) {
                        builderD.setTitle(getString(R.string.SyncToDropbox));
                        builderD.setMessage(yearNames[currentYear] + " " + getString(R.string.DataAndSettingsSavedToDropboxSync));
                    }
                    else {
                        builderD.setTitle(getString(R.string.SyncToDrive));
                        builderD.setMessage(yearNames[currentYear] + " " + getString(R.string.DataAndSettingsSavedToDriveSync));
                    }
                    builderD.setPositiveButton(getString(R.string.Sync), new CloudBackupClickListener(SettingsBackupRestore.this));
                    builderD.setNegativeButton(getString(R.string.Cancel), new RestoreNoOpListener(SettingsBackupRestore.this));
                    builderD.show();
                }
                else {
                    showAlert(getString(R.string.Alert),getString(R.string.EnableCloudOptionFirst));
                }
            }
        });

        syncFromButton = new TextView(this);
        syncFromButton.setText(getString(R.string.SyncFrom));
        syncFromButton.setTextSize(18);
        syncFromButton.setGravity(Gravity.CENTER);
        syncFromButton.setLayoutParams(lp1);
        syncFromButton.setPadding(padding,padding,padding,padding);
        syncFromButton.setBackgroundResource(typedValue.resourceId);
        syncFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync-from warns that the current year's data and settings will be replaced, and
                // ConfirmSyncFromListener runs the download on confirm.
                if(dropboxToken != null || mCredential.getSelectedAccountName() != null) {
                    AlertDialog.Builder builderD = new AlertDialog.Builder(SettingsBackupRestore.this);
                    if(dropboxToken != null) {
                        builderD.setTitle(getString(R.string.SyncFromDropbox));
                        builderD.setMessage(yearNames[currentYear] + " " + getString(R.string.DataAndSettingsWillBeReplacedSync));
                    }
                    else {
                        builderD.setTitle(getString(R.string.SyncFromDrive));
                        builderD.setMessage(yearNames[currentYear] + " " + getString(R.string.DataAndSettingsWillBeReplacedSync));
                    }
                    // The positive label is a literal string, unlike the other dialogs, which use
                    // string resources.
                    builderD.setPositiveButton("Sync", new ConfirmSyncFromListener(SettingsBackupRestore.this));
                    builderD.setNegativeButton(getString(R.string.Cancel), new BackupRestoreNoOpListener(SettingsBackupRestore.this));
                    builderD.show();
                }
                else {
                    showAlert(getString(R.string.Alert), getString(R.string.EnableCloudOptionFirst));
                }
            }
        });
        syncToSYNCButtons.addView(syncToButton);
        syncToSYNCButtons.addView(syncFromButton);

        // Colors for the four fields kept on the activity are set here, after their click
        // handlers, using the resource lookup on getResources().
        backupButton.setTextColor(getResources().getColor(R.color.PColor));
        restoreButton.setTextColor(getResources().getColor(R.color.TUColor));
        syncToButton.setTextColor(getResources().getColor(R.color.PColor));
        syncFromButton.setTextColor(getResources().getColor(R.color.TUColor));

        // Section order on screen: year data, settings, photos, cloud account status, then
        // multi-device sync, all inside one scroll view so small screens can reach every row.
        settingsPane.addView(yearLabel);
        settingsPane.addView(backupButtons);
        settingsPane.addView(settingsLabel);
        settingsPane.addView(settingsButtons);
        settingsPane.addView(photoLabel);
        settingsPane.addView(photoButtons);
        settingsPane.addView(cloudOptionsLabel);
        settingsPane.addView(linkedStatusButton);
        settingsPane.addView(syncToSYNCLabel);
        settingsPane.addView(syncToSYNCButtons);
        sv.addView(settingsPane);
        mainLayout.addView(sv);
        setContentView(mainLayout);
    }
    /**
     * Inflates the screen's menu, which holds the TipsOverlay item that onPrepareOptionsMenu
     * tints.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_backup_restore,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            SettingsBackupRestore.this.finish();
        }
        else if(id == R.id.TipsOverlay) {
            if (!tipsShown) {
                tipsShown = true;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tipsLayout = new LinearLayout(this);
                tipsLayout.setOrientation(LinearLayout.VERTICAL);
                tipsLayout.setBackgroundColor(getColor(R.color.TipScreenColor));
                tipsLayout.setOnClickListener(new HidePanelClickListener2(SettingsBackupRestore.this));
                // This local padding of 10 density units shadows the 5-unit field for the overlay
                // only.
                int padding = (int) (10 * scale);
                TextView tipViews = new TextView(this);
                tipViews.setText(getString(R.string.BackupTips));
                tipViews.setTextColor(Color.WHITE);
                // Width below height is treated as portrait. Phones and small tablets get 15 sp
                // text and other devices 18 sp; landscape adds a fifth of the width as side
                // padding, e.g. 384 px on a 1920 px wide screen.
                if (screenWidth < screenHeight) {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        tipViews.setTextSize(15);
                    } else {
                        tipViews.setTextSize(18);
                    }
                    tipViews.setPadding(padding * 2, padding * 6, padding * 2, padding * 2);

                } else {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        tipViews.setTextSize(15);
                    } else {
                        tipViews.setTextSize(18);
                    }
                    tipViews.setPadding(screenWidth / 5, padding * 2, screenWidth / 5, padding * 2);
                }
                Button b = new Button(this);
                b.setText(getString(R.string.YouTubeTutorial));
                b.setOnClickListener(new TutorialClickListener(SettingsBackupRestore.this));
                tipsLayout.addView(tipViews);
                tipsLayout.addView(b);
                SettingsBackupRestore.this.addContentView(tipsLayout, params);
            } else {
                tipsLayout.setVisibility(View.GONE);
                tipsShown = false;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.TipsOverlay);
        if(darkMode) {
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            item.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Links a Drive account once the accounts permission is held. With a stored name it builds the
     * Drive client directly. Without one it opens the account chooser with request code 1000,
     * which onActivityResult handles. Without the permission it asks for it with code 1003, and
     * the annotation re-runs this method when that request is granted.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, android.Manifest.permission.GET_ACCOUNTS)) {
            String accountName = UserDB.getString("driveAccountName", null);
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                service = new Drive.Builder(
                        httpTransport, jsonFactory, mCredential)
                        .setRootUrl(System.getProperty("google.api.root", Drive.DEFAULT_ROOT_URL))
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            } else {
                startActivityForResult(mCredential.newChooseAccountIntent(), 1000);
            }
        }
        else {
            EasyPermissions.requestPermissions(this, getString(R.string.AccessContactsDriveRationale), 1003, android.Manifest.permission.GET_ACCOUNTS);
        }
    }

    // Escapes a value for use inside a quoted Drive query string
    private static String escapeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again. For example, O'Neil.jpg becomes O\'Neil.jpg and a\b becomes
        // a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Makes sure the app's root folder exists on Drive, creating it at the drive root if a search
     * finds none. onActivityResult starts it right after an account is chosen. It shows no
     * progress dialog, and its onPostExecute does nothing.
     */
    public class DriveFolderSetupTask extends AsyncTask {
        public boolean folderFound = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String pageToken = null;
            try {
                String folderId = "";
                do {
                    // The search pages through results with nextPageToken until none is returned.
                    // If several matching folders exist, the id of the last one seen is kept.
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if(!folderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    folderId = file.getId();
                }
            }
            catch(IOException e) {
                // A recoverable auth error carries an intent asking the user to grant access,
                // started with request code 1001. Other I/O errors end the task silently.
                String error = e.toString();
                if(e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
        }
    }
    /**
     * Downloads Dropbox /Photos entries into the device Photos folder. An entry is skipped only
     * when a local file has the same name and a length equal to the value recorded for that entry.
     * The device Photos folder must exist, since its listing is read without a null check.
     */
    public class DropboxPhotoRestoreTask extends AsyncTask {
        /**
         * The default dialog is created with the task; in dark mode onPreExecute replaces it with
         * a themed, transparent-backed one before showing.
         */
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.RestoringPhotosFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            File[] files = new File(getExternalFilesDir(null) + "/Photos").listFiles();
            int localCount = files.length;
            long[] localSizes = new long[localCount];
            String[] localNames = new String[localCount];
            for (int i = 0; i < localCount; i++) {
                localNames[i] = files[i].getName();
                localSizes[i] = files[i].length();
            }
            // The folder is listed twice, first for the count and then for the entries. If the
            // first call fails the count stays 0 and nothing is downloaded.
            int remoteCount = 0;
            try {
                remoteCount = client.files().listFolder("/Photos").getEntries().size();
            }
            catch (DbxException exc) { }
            long[] remoteSizes = new long[remoteCount];
            String[] remoteNames = new String[remoteCount];
            try {
                ListFolderResult result = client.files().listFolder("/Photos");
                for (int i = 0; i < remoteCount; i++) {
                    remoteNames[i] = result.getEntries().get(i).getName();
                    remoteSizes[i] = result.getEntries().get(i).getName().length();
                }
            }
            catch (DbxException exc) { }
            String photoPath = getExternalFilesDir(null) + "/Photos/";
            for (int i = 0; i < remoteCount; i++) {
                boolean found = false;
                for (int j = 0; j < localCount; j++) {
                    if (localNames[j].equals(remoteNames[i]) && localSizes[j] == remoteSizes[i]) {
                        found = true;
                    }
                }
                if (!found) {
                    File photoFile = new File(photoPath, remoteNames[i]);
                    // Try-with-resources closes each output file. A failed download is ignored and
                    // the loop goes on to the next entry.
                    try (OutputStream outputStream = new FileOutputStream(photoFile)) {
                        client.files().download("/Photos/" + remoteNames[i]).download(outputStream);
                    }
                    catch (DbxException | IOException e) { }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Uploads local Photos files to Dropbox /Photos when no remote entry has the same name and a
     * value equal to the local length. OVERWRITE mode replaces any file already at that path
     * instead of creating a renamed copy.
     */
    public class DropboxPhotoUploadTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.UploadingPhotosToDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            File[] files = new File(getExternalFilesDir(null) + "/Photos").listFiles();
            int localCount = files.length;
            long[] localSizes = new long[localCount];
            String[] localNames = new String[localCount];
            for (int i = 0; i < localCount; i++) {
                localNames[i] = files[i].getName();
                localSizes[i] = files[i].length();
            }
            int remoteCount = 0;
            try {
                remoteCount = client.files().listFolder("/Photos").getEntries().size();
            }
            catch (DbxException exc) { }
            long[] remoteSizes = new long[remoteCount];
            String[] remoteNames = new String[remoteCount];
            try {
                ListFolderResult result = client.files().listFolder("/Photos");
                for (int i = 0; i < remoteCount; i++) {
                    remoteNames[i] = result.getEntries().get(i).getName();
                    remoteSizes[i] = result.getEntries().get(i).getName().length();
                }
            }
            catch (DbxException exc) { }
            String photoPath = getExternalFilesDir(null) + "/Photos/";
            for (int i = 0; i < localCount; i++) {
                boolean found = false;
                for (int j = 0; j < remoteCount; j++) {
                    if (localNames[i].equals(remoteNames[j]) && localSizes[i] == remoteSizes[j]) {
                        found = true;
                    }
                }
                // Each upload opens its own input stream, closed by try-with-resources; a failure
                // skips that file only.
                if (!found) {
                    File photoFile = new File(photoPath, localNames[i]);
                    try (InputStream in = new FileInputStream(photoFile)) {
                        client.files().uploadBuilder("/Photos/" + localNames[i])
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(in);
                    }
                    catch (DbxException | IOException e) { }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Restores photos from Drive in three steps: find or create the root folder, find or create
     * its Photos subfolder, then page through that subfolder's files. A file is downloaded unless
     * a local photo matches it on both name and byte size.
     */
    public class DrivePhotoRestoreTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean rootFolderFound = false;
        public boolean photosFolderFound = false;
        public String rootFolderId = "";
        public String photosFolderId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.RestoringPhotosFromDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            File[] files = new File(getExternalFilesDir(null) + "/Photos").listFiles();
            int localCount = files.length;
            long[] localSizes = new long[localCount];
            String[] localNames = new String[localCount];
            for (int i = 0; i < localCount; i++) {
                localNames[i] = files[i].getName();
                localSizes[i] = files[i].length();
            }
            try {
                String pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!rootFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    rootFolderId = service.files().create(fileMetaData).setFields("id").execute().getId();
                }

                // The page token is reset so the subfolder search starts from its first page
                // rather than continuing the previous query.
                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='Photos' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        photosFolderId = file.getId();
                        photosFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!photosFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("Photos");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    photosFolderId = service.files().create(fileMetaData).setFields("id").execute().getId();
                }

                // Size is requested in the fields list because the local comparison below needs
                // it; without it getSize would return null.
                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("'" + photosFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, size)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        String name = file.getName();
                        Long size = file.getSize();
                        boolean found = false;
                        for (int i = 0; i < localCount; i++) {
                            if (localNames[i].equals(name) && localSizes[i] == size.longValue()) {
                                found = true;
                            }
                        }
                        if (!found) {
                            File photoFile = new File(getExternalFilesDir(null), "/Photos/" + name);
                            FileOutputStream outputStream = new FileOutputStream(photoFile);
                            service.files().get(file.getId()).executeMediaAndDownloadTo(outputStream);
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
            }
            catch (IOException e) {
                String error = e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Uploads device photos to the Drive Photos folder, skipping ".nomedia". Each local file is
     * looked up by escaped name. A same-size match is left alone, a different-size match is
     * deleted and uploaded again, and a missing one is uploaded new. For example, local a.jpg of
     * 2048 bytes against a Drive a.jpg of 1024 bytes is replaced, and against no Drive copy it is
     * uploaded.
     */
    public class DrivePhotoUploadTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean rootFolderFound = false;
        public boolean photosFolderFound = false;
        public String rootFolderId = "";
        public String photosFolderId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.UploadingPhotosToDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            File[] files = new File(getExternalFilesDir(null) + "/Photos").listFiles();
            int localCount = files.length;
            long[] localSizes = new long[localCount];
            String[] localNames = new String[localCount];
            for (int i = 0; i < localCount; i++) {
                localNames[i] = files[i].getName();
                localSizes[i] = files[i].length();
            }
            try {
                String pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!rootFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    rootFolderId = service.files().create(fileMetaData).setFields("id").execute().getId();
                }

                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='Photos' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        photosFolderId = file.getId();
                        photosFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!photosFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("Photos");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    photosFolderId = service.files().create(fileMetaData).setFields("id").execute().getId();
                }

                // Holds the id of the last match found. It is only overwritten, never cleared, so
                // it is read only in the branch where this file's search set fileFound.
                String existingFileId = "";
                for (int i = 0; i < localCount; i++) {
                    if (!localNames[i].equals(".nomedia")) {
                        boolean fileFound = false;
                        boolean sameSize = false;
                        pageToken = null;
                        do {
                            // The name is escaped because it sits inside a single-quoted query
                            // value; a name with an apostrophe would otherwise end the string
                            // early.
                            FileList result = service.files().list()
                                    .setQ("name='" + escapeQueryValue(localNames[i]) + "' and '" + photosFolderId + "' in parents")
                                    .setSpaces("drive")
                                    .setFields("nextPageToken, files(id, name, size)")
                                    .setPageToken(pageToken)
                                    .execute();
                            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                                existingFileId = file.getId();
                                if (file.getSize().longValue() == localSizes[i]) {
                                    sameSize = true;
                                }
                                fileFound = true;
                            }
                            pageToken = result.getNextPageToken();
                        } while (pageToken != null);
                        if (fileFound && !sameSize) {
                            service.files().delete(existingFileId).execute();
                            File photoFile = new File(getExternalFilesDir(null) + "/Photos/" + localNames[i]);
                            // Every photo is uploaded as image/jpeg, whatever its extension.
                            FileContent mediaContent = new FileContent("image/jpeg", photoFile);
                            com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                            fileMetaData.setName(localNames[i]);
                            fileMetaData.setParents(Collections.singletonList(photosFolderId));
                            service.files().create(fileMetaData, mediaContent).setFields("id").execute();
                        }
                        else if (!fileFound && !sameSize) {
                            File photoFile = new File(getExternalFilesDir(null) + "/Photos/" + localNames[i]);
                            FileContent mediaContent = new FileContent("image/jpeg", photoFile);
                            com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                            fileMetaData.setName(localNames[i]);
                            fileMetaData.setParents(Collections.singletonList(photosFolderId));
                            service.files().create(fileMetaData, mediaContent).setFields("id").execute();
                        }
                    }
                }
            }
            catch (IOException e) {
                String error = e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Uploads the chosen user backup file to Drive under the root folder's UserBackup subfolder,
     * creating either folder when missing. An existing file of the same name is deleted and a new
     * one created, so the Drive id changes on every upload. Afterwards it either shares the local
     * file or reports success, depending on shareBackupFile.
     */
    public class DriveUserBackupUploadTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean rootFolderFound = false;
        public boolean backupFolderFound = false;
        public String rootFolderId = "";
        public String backupFolderId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.SavingToDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String pathFileName = "/UserBackup/" + backupFileName;
            String pageToken = null;
            try {
                do {
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if(!rootFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    rootFolderId = file.getId();
                }

                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='UserBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        backupFolderId = file.getId();
                        backupFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if(!backupFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("UserBackup");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    backupFolderId = file.getId();
                }

                boolean fileFound = false;
                String backupFileId = "";

                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='" + escapeQueryValue(backupFileName) + "' and '" + backupFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        backupFileId = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The local path gets a doubled slash from the "/" plus "/UserBackup/" join;
                // java.io.File normalizes it, so it names the same file.
                java.io.File localFile = new java.io.File(getExternalFilesDir(null) + "/" + pathFileName);
                FileContent mediaContent = new FileContent("text/plain", localFile);
                com.google.api.services.drive.model.File fileMetaData2 = new com.google.api.services.drive.model.File();
                fileMetaData2.setName(backupFileName);
                fileMetaData2.setParents(Collections.singletonList(backupFolderId));
                if(fileFound) {
                    service.files().delete(backupFileId).execute();
                    service.files().create(fileMetaData2, mediaContent)
                            .setFields("id").execute();
                }
                else {
                    service.files().create(fileMetaData2, mediaContent)
                            .setFields("id").execute();
                }
            }
            catch(IOException e) {
                String error = e.toString();
                if(e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if(shareBackupFile) {
                // The authority is the package name plus ".provider", which must match the
                // FileProvider declared for the app. The read-grant flag lets the receiving app
                // open the content URI.
                java.io.File file = new java.io.File(getExternalFilesDir(null) + "/UserBackup/" + backupFileName);
                Uri contentUri = FileProvider.getUriForFile(SettingsBackupRestore.this, getApplicationContext().getPackageName() + ".provider", file);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.BackupFileEmailSubject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.BackupFileEmailMessage));
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                SettingsBackupRestore.this.startActivity(sendIntent);
            }
            else {
                showAlert(getString(R.string.Alert), getString(R.string.FileSavedToDeviceAndDrive));
            }
        }
    }
    /**
     * Uploads the settings file to Drive under the root folder's SettingsBackup subfolder, using
     * the same find-or-create folder steps and delete-then-create replacement as the user backup
     * upload, with a fixed file name.
     */
    public class DriveSettingsUploadTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean rootFolderFound = false;
        public boolean settingsFolderFound = false;
        public String rootFolderId = "";
        public String settingsFolderId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.SavingToDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The leading double slash is normalized by java.io.File, so this names the file
            // written by the settings backup button.
            String pathFileName = "//SettingsBackup/" + "TAProSettingsUserBackup" + ".txt";
            String pageToken = null;
            try {
                do {
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if(!rootFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    rootFolderId = file.getId();
                }

                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='SettingsBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFolderId = file.getId();
                        settingsFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if(!settingsFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("SettingsBackup");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    settingsFolderId = file.getId();
                }

                boolean fileFound = false;
                String settingsFileId = "";

                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='TAProSettingsUserBackup.txt' and '" + settingsFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFileId = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                java.io.File localFile = new java.io.File(getExternalFilesDir(null) + pathFileName);
                FileContent mediaContent = new FileContent("text/plain", localFile);
                com.google.api.services.drive.model.File fileMetaData2 = new com.google.api.services.drive.model.File();
                fileMetaData2.setName("TAProSettingsUserBackup.txt");
                fileMetaData2.setParents(Collections.singletonList(settingsFolderId));
                if(fileFound) {
                    service.files().delete(settingsFileId).execute();
                    service.files().create(fileMetaData2, mediaContent)
                            .setFields("id").execute();
                }
                else {
                    service.files().create(fileMetaData2, mediaContent)
                            .setFields("id").execute();
                }
            }
            catch(IOException e) {
                String error = e.toString();
                if(e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showAlert(getString(R.string.Alert), getString(R.string.FileSavedToDeviceAndDrive));
        }
    }
    /**
     * Lists the Drive backup files the user can restore, from UserBackup or AutoBackup depending
     * on backupFolderType, creating the folders when missing. Names and ids go into the shared
     * Drive arrays, and onPostExecute shows them for selection.
     */
    public class DriveUserBackupListTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean rootFolderFound = false;
        public boolean backupFolderFound = false;
        public String rootFolderId = "";
        public String backupFolderId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // This local variable shadows the activity field and holds the Drive folder name; the
            // field's value only decides between the two names.
            String backupFolderType = "UserBackup";

            if (SettingsBackupRestore.this.backupFolderType.equals("autoBackup")) {
                backupFolderType = "AutoBackup";
            }

            try {
                String pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!rootFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    rootFolderId = file.getId();
                }

                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name = '" + backupFolderType +
                                    "' and '" + rootFolderId + "' in parents and " +
                                    "mimeType = 'application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        backupFolderId = file.getId();
                        backupFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!backupFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName(backupFolderType);
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    backupFolderId = file.getId();
                }

                // The count is reset before listing. It is made from a single list request with no
                // page token, and every child of the folder is listed, not only text files.
                driveFileCount = 0;
                FileList result = service.files().list()
                        .setSpaces("drive")
                        .setQ("'" + backupFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                for (com.google.api.services.drive.model.File file : result.getFiles()) {
                    driveFileNames[driveFileCount] = file.getName();
                    driveFileIds[driveFileCount] = file.getId();
                    driveFileCount++;
                }
            } catch (IOException e) {
                String error = e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Only the first driveFileCount names are copied so the dialog shows no empty slots.
            // CloudFileSelectListener receives the tapped index, which also lines up with
            // driveFileIds.
            if (driveFileCount > 0) {
                String[] driveFiles = new String[driveFileCount];
                for (int i = 0; i < driveFileCount; i++) {
                    driveFiles[i] = driveFileNames[i];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(driveFiles, new CloudFileSelectListener(SettingsBackupRestore.this));
                builder.create().show();
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }
    }
    /**
     * Lists /UserBackup or /AutoBackup on Dropbox into the shared Dropbox arrays and shows the
     * names for selection. A listing error leaves the count at 0, which shows the no-files alert.
     */
    public class DropboxUserBackupListTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        public Object doInBackground(Object[] params) {
            dropboxEntryCount = 0;
            ListFolderResult result;
            try {
                if (dropboxSettingsFolder.equals("userBackup")) {
                    result = client.files().listFolder("/UserBackup");
                }
                else {
                    result = client.files().listFolder("/AutoBackup");
                }
                dropboxEntryCount = result.getEntries().size();
                for (int i = 0; i < dropboxEntryCount; i++) {
                    dropboxFileNames[i] = result.getEntries().get(i).getName();
                    dropboxFilePaths[i] = result.getEntries().get(i).getPathLower();
                }
            }
            catch (DbxException exc) { }
            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (dropboxEntryCount > 0) {
                String[] dropboxFiles = new String[dropboxEntryCount];
                for (int i=0; i<dropboxEntryCount; i++) {
                    dropboxFiles[i] = dropboxFileNames[i];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(dropboxFiles,new DropboxBackupFileSelectListener(SettingsBackupRestore.this));
                builder.create().show();
            }
            else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }
    }
    /**
     * Uploads the local UserBackup file named by backupFileName to the same path on Dropbox,
     * overwriting any earlier copy. It then shares the file or reports success, like the Drive
     * upload task.
     */
    public class DropboxUserBackupUploadTask extends AsyncTask {
        public File backupFile;
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.SavingToDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        public Object doInBackground(Object[] params) {
            String pathFileName = getExternalFilesDir(null) + "/UserBackup/";
            backupFile = new File(pathFileName, backupFileName);
            try (InputStream in = new FileInputStream(backupFile)) {
                client.files().uploadBuilder("/UserBackup/" + backupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException ignored) {}
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (shareBackupFile) {
                java.io.File file = new File(getExternalFilesDir(null) + "/UserBackup/" + backupFileName);
                Uri contentUri = FileProvider.getUriForFile(SettingsBackupRestore.this, getApplicationContext().getPackageName() + ".provider", file);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.BackupFileEmailSubject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.BackupFileEmailMessage));
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                SettingsBackupRestore.this.startActivity(sendIntent);
            }
            else {
                showAlert(getString(R.string.Alert), getString(R.string.FileSavedToDeviceAndDropbox));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Uploads the local settings file to Dropbox /Settings with the same name, overwriting.
     * DropboxSettingsListTask lists that same /Settings folder, so an upload here shows up there.
     */
    public class DropboxSettingsUploadTask extends AsyncTask {
        public File backupFile;
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.SavingToDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        public Object doInBackground(Object[] params) {
            String pathFileName = getExternalFilesDir(null) + "/SettingsBackup/";
            backupFile = new File(pathFileName, "TAProSettingsUserBackup.txt");
            try (InputStream in = new FileInputStream(backupFile)) {
                client.files().uploadBuilder("/Settings/TAProSettingsUserBackup.txt")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException ignored) {}
            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDropbox));
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Lists the Drive SettingsBackup folder into the shared Drive arrays, creating the root and
     * settings folders if missing. Unlike the backup list task, its onPostExecute shows the
     * selection dialog even when the count is 0, and BackupFileSelectListener handles the pick.
     */
    public class DriveSettingsListTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.DownloadingDriveSettingsFilesList));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String settingsFolderId = "";
            try {
                String rootFolderId = "";
                boolean rootFound = false;
                String pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!rootFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    rootFolderId = file.getId();
                }

                boolean settingsFound = false;
                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='SettingsBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFolderId = file.getId();
                        settingsFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!settingsFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("SettingsBackup");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    settingsFolderId = file.getId();
                }

                driveFileCount = 0;
                FileList result = service.files().list()
                        .setSpaces("drive")
                        .setQ("'" + settingsFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                for (com.google.api.services.drive.model.File file : result.getFiles()) {
                    driveFileNames[driveFileCount] = file.getName();
                    driveFileIds[driveFileCount] = file.getId();
                    driveFileCount++;
                }
            }
            catch (IOException e) {
            }
            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String[] driveFiles = new String[driveFileCount];
            for (int i=0; i<driveFileCount; i++) {
                driveFiles[i] = driveFileNames[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
            builder.setTitle(getString(R.string.SelectFileToRestore));
            builder.setItems(driveFiles,new BackupFileSelectListener(SettingsBackupRestore.this));
            builder.create().show();
        }
    }
    /**
     * Downloads the Drive file named by driveSelectedFileId to a fixed local path and, if that
     * file exists afterwards, applies it with BackupSettingsWriter.restoreSettings.
     */
    public class DriveSettingsDownloadTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.DownloadingSettingsFromDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        public Object doInBackground(Object[] params) {
            java.io.File backupFile = new java.io.File(getExternalFilesDir(null),"/DriveSettingsBackupFile.txt");

            try {
                FileOutputStream outputStream = new FileOutputStream(backupFile);
                service.files().get(driveSelectedFileId).executeMediaAndDownloadTo(outputStream);
            }
            catch(IOException e) {}
            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String pathFileName = getExternalFilesDir(null) + "/DriveSettingsBackupFile.txt";
            if (FileUtils.fileExists(pathFileName)) {
                BackupSettingsWriter backupSettingsWriter = new BackupSettingsWriter();
                backupSettingsWriter.restoreSettings(pathFileName, SettingsBackupRestore.this);
                showAlert(getString(R.string.Alert),getString(R.string.SettingsUpdated));
            }
            else {
                showAlert(getString(R.string.Alert),getString(R.string.NoSettingsFilesAvailable));
            }
        }
    }
    /**
     * Lists Dropbox /Settings into the shared Dropbox arrays; DropboxSettingsFileSelectListener
     * receives the tapped index for the download step.
     */
    public class DropboxSettingsListTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.ImportingSettingsFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        public Object doInBackground(Object[] params) {
            dropboxEntryCount = 0;
            try {
                ListFolderResult result = client.files().listFolder("/Settings");
                dropboxEntryCount = result.getEntries().size();
                for (int i = 0; i < dropboxEntryCount; i++) {
                    dropboxFileNames[i] = result.getEntries().get(i).getName();
                    dropboxFilePaths[i] = result.getEntries().get(i).getPathLower();
                }
            }
            catch (DbxException exc) { }
            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (dropboxEntryCount > 0) {
                String[] dropboxFiles = new String[dropboxEntryCount];
                for (int i=0; i<dropboxEntryCount; i++) {
                    dropboxFiles[i] = dropboxFileNames[i];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(dropboxFiles,new DropboxSettingsFileSelectListener(SettingsBackupRestore.this));
                builder.create().show();
            }
            else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }

        }
    }
    /**
     * Downloads the Dropbox entry at dropboxSelectedIndex to a fixed local path and applies it as
     * settings if the file exists.
     */
    public class DropboxSettingsDownloadTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Any copy left by an earlier run is deleted before downloading, so the existence
            // check in onPostExecute does not pick up an old file when this run cannot create one.
            String pathFileName = "/SettingsFromDropbox.txt";
            File file1 = new File(getExternalFilesDir(null) + pathFileName);
            if(file1.exists()) {
                file1.delete();
            }
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.ImportingSettingsFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        public Object doInBackground(Object[] params) {
            String pathFileName = "/SettingsFromDropbox.txt";
            java.io.File backupFile = new java.io.File(getExternalFilesDir(null) + pathFileName);
            try {
                FileOutputStream outputStream = new FileOutputStream(backupFile);
                client.files().download(dropboxFilePaths[dropboxSelectedIndex]).download(outputStream);
            }
            catch(DbxException | IOException e) { }
            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            String pathFileName = getExternalFilesDir(null) + "/SettingsFromDropbox.txt";
            if (FileUtils.fileExists(pathFileName)) {
                BackupSettingsWriter backupSettingsWriter = new BackupSettingsWriter();
                backupSettingsWriter.restoreSettings(pathFileName, SettingsBackupRestore.this);
                showAlert(getString(R.string.Alert),getString(R.string.SettingsUpdatedFromDropbox));
            }
            else {
                showAlert(getString(R.string.Alert),getString(R.string.NoSettingsFilesAvailable));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Downloads the Drive backup chosen by driveSelectedFileId to a fixed local file and restores
     * it over the current year's data. The year names are re-read afterwards because the restore
     * can change them.
     */
    public class DriveBackupDownloadTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.LoadingBackupFromDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        public Object doInBackground(Object[] params) {
            File file = new File(getExternalFilesDir(null), "DriveBackupFile.txt");

            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                service.files().get(driveSelectedFileId).executeMediaAndDownloadTo(outputStream);
            }
            catch(IOException e) { }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String pathFileName = "/DriveBackupFile.txt";
            // restoreBackup replaces the data for currentYear only. Refreshing yearNames before
            // updating the label keeps the label in step with a renamed year.
            new ClassDataDeleter().restoreBackup(SettingsBackupRestore.this, getExternalFilesDir(null) + pathFileName, currentYear, deviceType);
            updateYearNames();
            yearLabel.setText(yearNames[currentYear]);
            showAlert(getString(R.string.Alert),getString(R.string.CurrentDataReplacedByDrive));
        }
    }
    /**
     * Downloads the Dropbox backup at dropboxSelectedIndex into the CloudBackup folder and
     * restores it over the current year, then refreshes the year label. The CloudBackup folder
     * must already exist for the output file to open.
     */
    public class DropboxBackupDownloadTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        public Object doInBackground(Object[] params) {
            String pathFileName = "/CloudBackup/";
            java.io.File file = new java.io.File(getExternalFilesDir(null), pathFileName + "DropboxBackupDownload.txt");
            try (OutputStream outputStream = new FileOutputStream(file)){
                client.files().download(dropboxFilePaths[dropboxSelectedIndex]).download(outputStream);
            }
            catch(DbxException | IOException e) { }
            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            String pathFileName = "/CloudBackup/";
            new ClassDataDeleter().restoreBackup(SettingsBackupRestore.this, getExternalFilesDir(null) + pathFileName + "DropboxBackupDownload.txt", currentYear, deviceType);
            updateYearNames();
            yearLabel.setText(yearNames[currentYear]);
            showAlert(getString(R.string.Alert),getString(R.string.CurrentDataReplacedByDropbox));
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Confirms the stored Dropbox token works by fetching the current account, then shows its
     * email in the status row. A failure leaves linked false and shows the not-working message. It
     * runs from onResume on every return to the screen.
     */
    public class DropboxAccountLinkTask extends AsyncTask {
        public boolean linked;
        public String accountLabel = "";
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public Object doInBackground(Object[] params) {
            try {
                // The account is fetched twice, once for the id and once for the email, so each
                // costs a network call.
                String accountId = client.users().getCurrentAccount().getAccountId();
                accountLabel = client.users().getCurrentAccount().getEmail();
                // On the Google market the Dropbox account id becomes the Purchases user id.
                // identify is called only when the current id differs, which avoids re-identifying
                // on every resume.
                if (market.equals("Google")) {
                    if (!Purchases.getSharedInstance().getAppUserID().equals(accountId)) {
                        Purchases.getSharedInstance().identify(accountId);
                    }
                }
                linked = true;
            }
            catch (DbxException exc) {
                accountLabel = getString(R.string.NoAccountSelected);
            }
            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            if (linked) {
                AppendTextHelper.appendText(new StringBuilder().append(getString(R.string.LinkedToDropbox)).append("\n  "), accountLabel, linkedStatusView);
            }
            else {
                linkedStatusView.setText(getString(R.string.DropboxNotWorking));
            }
        }
    }
    /**
     * Pushes the current year's data and settings to Drive's Sync folder under the root folder,
     * creating both folders if missing. The two staged files in the local CloudBackup folder must
     * exist before the task runs. Each cloud copy, SyncToDrive.txt and Settings.txt, is replaced
     * by delete-then-create.
     */
    public class DriveSyncToTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.SyncingDataToDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Declared outside the try, unlike the data file id, but only used inside it.
            String settingsDriveFileId = "";
            try {
                String rootFolderId = "";
                boolean rootFolderFound = false;
                boolean syncFolderFound = false;
                boolean dataFileFound = false;
                boolean settingsFileFound = false;

                String pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!rootFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    rootFolderId = file.getId();
                }

                String syncFolderId = "";
                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='Sync' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        syncFolderId = file.getId();
                        syncFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!syncFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("Sync");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    syncFolderId = file.getId();
                }

                // Staged data file prepared before this task starts; FileContent reads it when the
                // create request executes.
                java.io.File localFile = new java.io.File(getExternalFilesDir(null) + "/CloudBackup/BackupDataForCloudSync.txt");

                String dataDriveFileId = "";
                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        dataDriveFileId = file.getId();
                        dataFileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                FileContent mediaContent = new FileContent("text/plain", localFile);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName("SyncToDrive.txt");
                fileMetadata.setParents(Collections.singletonList(syncFolderId));

                if (dataFileFound) {
                    service.files().delete(dataDriveFileId).execute();
                    service.files().create(fileMetadata, mediaContent).setFields("id").execute();
                }
                else {
                    service.files().create(fileMetadata, mediaContent).setFields("id").execute();
                }

                // The same local variable is reused for the staged settings file once the data
                // upload has finished.
                localFile = new java.io.File(getExternalFilesDir(null) + "/CloudBackup/BackupSettingsForCloudSync.txt");

                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='Settings.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsDriveFileId = file.getId();
                        settingsFileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                mediaContent = new FileContent("text/plain", localFile);
                com.google.api.services.drive.model.File fileMetadata2 = new com.google.api.services.drive.model.File();
                fileMetadata2.setName("Settings.txt");
                fileMetadata2.setParents(Collections.singletonList(syncFolderId));

                if (settingsFileFound) {
                    service.files().delete(settingsDriveFileId).execute();
                    service.files().create(fileMetadata2, mediaContent).setFields("id").execute();
                }
                else {
                    service.files().create(fileMetadata2, mediaContent).setFields("id").execute();
                }
            }
            catch (IOException exc) {
                if (exc instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) exc).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            // After the alert, two files at the top of the external files folder are deleted;
            // delete just returns false when a file is absent.
            showAlert(getString(R.string.Alert),yearNames[currentYear] + " " + getString(R.string.DataAndSettingsSyncedToDropboxSuccessfully));
            java.io.File syncFile = new java.io.File(getExternalFilesDir(null) + "/BackupDataForDriveSync.txt");
            syncFile.delete();
            syncFile = new java.io.File(getExternalFilesDir(null) + "/BackupSettingsForDriveSync.txt");
            syncFile.delete();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Pulls SyncToDrive.txt and Settings.txt from Drive's Sync folder into CloudBackup.
     * onPostExecute applies them only when both local files exist: data first, then the refreshed
     * year label, then settings. Both temporary files are deleted after a successful restore.
     */
    public class DriveSyncFromTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        /**
         * Set when the matching Drive file is found; a download is attempted only for a file that
         * was found.
         */
        public boolean dataFound = false;
        public boolean settingsFound = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.SyncingDataFromDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            boolean syncFolderFound = false;
            String settingsDriveFileId = "";
            try {
                boolean firstFolderFound = false;
                String firstFolderId = "";
                String pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        firstFolderId = file.getId();
                        firstFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!firstFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    firstFolderId = file.getId();
                }

                String syncFolderId = "";
                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='Sync' and '" + firstFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        syncFolderId = file.getId();
                        syncFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!syncFolderFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(firstFolderId));
                    fileMetaData.setName("Sync");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = service.files().create(fileMetaData)
                            .setFields("id").execute();
                    syncFolderId = file.getId();
                }

                String cloudPathFileName = getExternalFilesDir(null) + "/CloudBackup/";
                java.io.File dataLocalFile = new java.io.File(cloudPathFileName + "DataFromDriveSync.txt");

                String dataDriveFileId = "";
                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        dataDriveFileId = file.getId();
                        dataFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (dataFound) {
                    FileOutputStream outputStream = new FileOutputStream(dataLocalFile);
                    service.files().get(dataDriveFileId).executeMediaAndDownloadTo(outputStream);
                }

                java.io.File settingsLocalFile = new java.io.File(cloudPathFileName + "SettingsFromDriveSync.txt");

                pageToken = null;
                do {
                    FileList result = service.files().list()
                            .setQ("name='Settings.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsDriveFileId = file.getId();
                        settingsFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (settingsFound) {
                    FileOutputStream outputStream = new FileOutputStream(settingsLocalFile);
                    service.files().get(settingsDriveFileId).executeMediaAndDownloadTo(outputStream);
                }
            }
            catch (IOException exc) {
                if (exc instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) exc).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            String dataPath = getExternalFilesDir(null) + "/CloudBackup/DataFromDriveSync.txt";
            File file1 = new File(dataPath);
            String settingsPath = getExternalFilesDir(null) + "/CloudBackup/SettingsFromDriveSync.txt";
            File file2 = new File(settingsPath);
            // Both files must be present, so a sync with only one side available restores nothing
            // and reports that no sync files were found.
            if (file1.exists() && file2.exists()) {
                new ClassDataDeleter().restoreBackup(SettingsBackupRestore.this, dataPath, currentYear, deviceType);
                updateYearNames();
                yearLabel.setText(yearNames[currentYear]);
                BackupSettingsWriter backupSettingsWriter = new BackupSettingsWriter();
                backupSettingsWriter.restoreSettings(settingsPath, SettingsBackupRestore.this);
                file1.delete();
                file2.delete();
                showAlert(getString(R.string.Alert), yearNames[currentYear] + " " + getString(R.string.DataAndSettingsUpdatedFromDrive));
            }
            else {
                showAlert(getString(R.string.Alert), getString(R.string.NoSyncFilesPresent));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Uploads the two staged CloudBackup files to Dropbox /Sync with overwrite. Each upload has
     * its own try, so a failure in the first still lets the second run. The staged files are
     * deleted afterwards.
     */
    public class DropboxSyncToTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.SyncingDataToDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        public Object doInBackground(Object[] params) {
            String cloudPathFileName = getExternalFilesDir(null) + "/CloudBackup/";
            File backupFile = new File(cloudPathFileName + "BackupDataForCloudSync.txt");

            try (InputStream in = new FileInputStream(backupFile)) {
                client.files().uploadBuilder("/Sync/SyncToDropbox.txt")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException e) { }

            File settingsBackupFile = new File(cloudPathFileName + "BackupSettingsForCloudSync.txt");

            try (InputStream in = new FileInputStream(settingsBackupFile)) {
                client.files().uploadBuilder("/Sync/Settings.txt")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException e) { }

            return null;
        }
        @Override
        public void onPostExecute(Object nullVal) {
            showAlert(getString(R.string.Alert),yearNames[currentYear] + " " +
                    getString(R.string.DataAndSettingsSyncedToDropboxSuccessfully));
            String dataFileToBeDeleted = "BackupDataForCloudSync.txt";
            String settingsFileToBeDeleted = "BackupSettingsForCloudSync.txt";
            String cloudPathFileName = getExternalFilesDir(null) + "/CloudBackup/";
            File dataFileToDelete = new File(cloudPathFileName + dataFileToBeDeleted);
            dataFileToDelete.delete();
            File settingsToDelete = new File(cloudPathFileName + settingsFileToBeDeleted);
            settingsToDelete.delete();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Downloads Dropbox /Sync settings and data into two top-level local files and applies them
     * only if both downloads succeeded and both files exist. Settings are applied before data, the
     * reverse of the Drive sync-from order.
     */
    public class DropboxSyncFromTask extends AsyncTask {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackupRestore.this);
        /**
         * Start true and are cleared by a failed download. The existence check alone is not
         * enough, because opening the output stream creates the file even when the download then
         * fails.
         */
        public boolean dataDownloaded = true;
        public boolean settingsDownloaded = true;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.SyncingDataFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        public Object doInBackground(Object[] params) {
            String rootPathFileName = "/";
            File settingsFile = new File(getExternalFilesDir(null) + rootPathFileName + "SettingsFromDropboxSync.txt");

            try {
                OutputStream outputStream = new FileOutputStream(settingsFile);
                client.files().download("/Sync/Settings.txt").download(outputStream);
            }
            catch(DbxException | IOException e) {
                settingsDownloaded = false;
            }

            File dataFile = new File(getExternalFilesDir(null) + rootPathFileName + "DataFromDropboxSync.txt");

            try {
                OutputStream outputStream2 = new FileOutputStream(dataFile);
                client.files().download("/Sync/SyncToDropbox.txt").download(outputStream2);
            }
            catch(DbxException | IOException e) { dataDownloaded = false;}

            return null;
        }

        @Override
        public void onPostExecute(Object nullVal) {
            String rootPathFileName = "/";
            String dataPath = getExternalFilesDir(null) + rootPathFileName + "DataFromDropboxSync.txt";
            String settingsPath = getExternalFilesDir(null) + rootPathFileName + "SettingsFromDropboxSync.txt";
            File dataFile = new File(dataPath);
            File settingsFile = new File(settingsPath);
            if (dataFile.exists() && settingsFile.exists() && dataDownloaded && settingsDownloaded) {
                BackupSettingsWriter backupSettingsWriter = new BackupSettingsWriter();
                backupSettingsWriter.restoreSettings(settingsPath, SettingsBackupRestore.this);
                ClassDataDeleter backupManager = new ClassDataDeleter();
                backupManager.restoreBackup(SettingsBackupRestore.this, dataPath, currentYear, deviceType);
                updateYearNames();
                yearLabel.setText(yearNames[currentYear]);
                dataFile.delete();
                settingsFile.delete();
                showAlert(getString(R.string.Alert), yearNames[currentYear] + " " + getString(R.string.DataAndSettingsUpdatedFromDropbox));
            }
            else {
                showAlert(getString(R.string.Alert), getString(R.string.NoSyncFilesPresent));
            }
            if(dialog != null) {
                dialog.dismiss();
            }
        }

    }
    /**
     * Runs each time the screen becomes visible, including on return from the cloud account
     * screen. It refreshes the year label and re-reads the Drive account, rebuilding the Drive
     * client when one is stored. A null stored name clears the credential's account, and service
     * keeps its previous value.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateYearNames();
        yearLabel.setText(yearNames[currentYear]);
        mCredential.setSelectedAccountName(UserDB.getString("driveAccountName", null));
        if (mCredential.getSelectedAccountName() != null) {
            service = new Drive.Builder(
                    httpTransport, jsonFactory, mCredential)
                    .setRootUrl(System.getProperty("google.api.root", Drive.DEFAULT_ROOT_URL))
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }
    }
    /**
     * Re-reads the Dropbox token on every resume. A token builds a new client and starts the link
     * check, which fills the status text. Otherwise the status shows the Drive account or, with
     * neither linked, a prompt to open the cloud settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        dropboxToken = UserDB.getString("dropboxToken", null);
        if (dropboxToken != null) {
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            client = new DbxClientV2(config,dropboxToken);
            new DropboxAccountLinkTask().execute("hi", null, null);
        } else if (mCredential.getSelectedAccountName() != null) {
            linkedStatusView.setText(getString(R.string.LinkedToDrive) + "\n  " + mCredential.getSelectedAccountName());
        }
        else {
            linkedStatusView.setText(getString(R.string.GoToCloudSettings));
        }
    }
    /**
     * Reads the stored comma-separated year list, whose first and last fields are blank padding,
     * and takes fields 1 to 3. With the localized Year label L, the default string " ,L 1,L 2,L 3,
     * " splits into [" ", "L 1", "L 2", "L 3", " "], giving "L 1", "L 2" and "L 3". A stored
     * string needs at least four fields, and a comma inside a year name would shift the fields.
     */
    public void updateYearNames() {
        String[] ya = UserDB.getString("yearNames"," ," + getString(R.string.Year) + " 1," +
                getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3, ").split(",");
        yearNames[0] = ya[1];
        yearNames[1] = ya[2];
        yearNames[2] = ya[3];
    }
    /**
     * Handles the account chooser started with request code 1000. It stores the picked name with a
     * synchronous commit, so the next onStart can read it. Then it builds the Drive client, shows
     * the linked account and starts the folder setup task.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && (resultCode == Activity.RESULT_OK) && data != null && data.getExtras() != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                UserDBEdit.putString("driveAccountName", accountName);
                UserDBEdit.commit();
                mCredential.setSelectedAccountName(accountName);
                service = new Drive.Builder(
                        httpTransport, jsonFactory, mCredential)
                        .setRootUrl(System.getProperty("google.api.root", Drive.DEFAULT_ROOT_URL))
                        .setApplicationName(getString(R.string.app_name))
                        .build();
                linkedStatusView.setText(getString(R.string.LinkedToDrive) + "\n  " + mCredential.getSelectedAccountName());
                new DriveFolderSetupTask().execute("hi", null, null);
            }
        }
    }
    /**
     * Asks whether to restore from the user or automatic backup folder, then routes by backupType:
     * "Device" opens the local file list, "Dropbox" sets the Dropbox folder choice and lists it,
     * and any other value sets the Drive folder choice and lists Drive. The field must be set
     * before the list task starts because the task reads it in doInBackground.
     */
    public void showBackupOptions(final String backupType) {
        final String[] backupOption = new String[]{getString(R.string.UserBackup),getString(R.string.AutoBackup)};
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
        builder.setTitle(getString(R.string.SelectFolder));
        builder.setItems(backupOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (backupOption[which].equals(getString(R.string.UserBackup))) {
                    if(backupType.equals("Device")) {showRestoreFileDialog("UserBackup");}
                    else if(backupType.equals("Dropbox")) {
                        dropboxSettingsFolder = "userBackup";
                        new DropboxUserBackupListTask().execute("hi", null, null);
                    }
                    else {
                        backupFolderType = "userBackup";
                        new DriveUserBackupListTask().execute("hi", null, null);
                    }
                }
                if (backupOption[which].equals(getString(R.string.AutoBackup))) {
                    if(backupType.equals("Device")) {showRestoreFileDialog("AutoBackup");}
                    else if(backupType.equals("Dropbox")) {
                        dropboxSettingsFolder = "autoBackup";
                        new DropboxUserBackupListTask().execute("hi", null, null);
                    }
                    else {
                        backupFolderType = "autoBackup";
                        new DriveUserBackupListTask().execute("hi", null, null);
                    }
                }
            }
        });
        builder.create().show();
    }
    /**
     * Writes the current data as a backup into the device UserBackup folder, using the argument as
     * the file name within that folder.
     */
    public void openUserBackupFile(String filePath) {
        new ClassDataDeleter().writeBackup(this, getExternalFilesDir(null) + "/UserBackup/" + filePath, deviceType);
    }

    /**
     * Shared one-button alert; the dismiss button only closes the dialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing happens
            }
        });
        builder.show();
    }
    /**
     * Shows the files in the given device folder newest first and deletes the tapped one with no
     * further confirmation. A missing folder (null listing) or an empty one gives the no-files
     * alert instead.
     */
    public void showDeleteFileDialog(String backupFolder) {
        final String[] fileArray;
        final Long[] modDates;
        File path = new File(getExternalFilesDir(null) + "/" + backupFolder);
        final File[] files = path.listFiles();
        if (files != null) {
            if (files.length > 0) {
                fileArray = new String[files.length];
                modDates = new Long[files.length];
                for (int i = 0; i < files.length; i++) {
                    fileArray[i] = files[i].getName();
                    modDates[i] = files[i].lastModified();

                }
                // Names, dates and File objects are swapped together, so the index tapped in the
                // dialog still points at the matching File.
                boolean more;
                do {
                    more = false;
                    for (int i = 0; i < fileArray.length - 1; i++) {
                        if (modDates[i] < modDates[i + 1]) {
                            more = true;
                            String tempName = fileArray[i];
                            fileArray[i] = fileArray[i + 1];
                            fileArray[i + 1] = tempName;
                            long tempDate = modDates[i];
                            modDates[i] = modDates[i + 1];
                            modDates[i + 1] = tempDate;
                            java.io.File tempFile = files[i];
                            files[i] = files[i + 1];
                            files[i + 1] = tempFile;
                        }
                    }
                } while (more);
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToDelete));
                builder.setItems(fileArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        files[which].delete();
                    }
                });
                builder.create().show();
            }
            else {
                showAlert(getString(R.string.Alert),getString(R.string.NoFilesPresent));
            }
        }
        else {
            showAlert(getString(R.string.Alert),getString(R.string.NoFilesPresent));
        }
    }
    /**
     * Shows the files in the given device folder newest first and restores the tapped one over the
     * current year. Before listing, a folder with more than 100 files is trimmed to its 80 newest.
     * For example, with 120 files the sort puts the newest at index 0 and indices 80 to 119, the
     * 40 oldest, are deleted.
     */
    public void showRestoreFileDialog(String backupFolder) {
        File path;
        File[] files;
        String[] fileArray;
        Long[] modDates;
        path = new File(getExternalFilesDir(null) + "/" + backupFolder);
        files = path.listFiles();
        if (files != null) {
            // Keep only the 80 newest backups once there are more than 100
            if (files.length > 100) {
                String[] fileArray1 = new String[files.length];
                Long[] modDates1 = new Long[files.length];
                for (int i = 0; i < files.length; i++) {
                    fileArray1[i] = files[i].getName();
                    modDates1[i] = files[i].lastModified();
                }
                boolean more;
                do {
                    more = false;
                    for (int i = 0; i < fileArray1.length - 1; i++) {
                        if (modDates1[i] < modDates1[i + 1]) {
                            more = true;
                            String tempName = fileArray1[i];
                            fileArray1[i] = fileArray1[i + 1];
                            fileArray1[i + 1] = tempName;
                            long tempDate = modDates1[i];
                            modDates1[i] = modDates1[i + 1];
                            modDates1[i + 1] = tempDate;
                            java.io.File tempFile = files[i];
                            files[i] = files[i + 1];
                            files[i + 1] = tempFile;
                        }
                    }
                } while (more);
                for (int i = 80; i < files.length; i++) {
                    files[i].delete();
                }
            }
            // The folder is listed again so the dialog reflects any files the trimming step just
            // deleted.
            path = new File (getExternalFilesDir(null) + "/" + backupFolder);
            final java.io.File[] fileArray2 = path.listFiles();
            if (fileArray2.length > 0) {
                fileArray = new String[fileArray2.length];
                modDates = new Long[fileArray2.length];
                for (int i = 0; i < fileArray2.length; i++) {
                    fileArray[i] = fileArray2[i].getName();
                    modDates[i] = fileArray2[i].lastModified();
                }
                // The File array is sorted in step with the names, so the tapped index selects the
                // matching file path below.
                boolean more;
                do {
                    more = false;
                    for (int i = 0; i < fileArray.length - 1; i++) {
                        if (modDates[i] < modDates[i + 1]) {
                            more = true;
                            String tempName = fileArray[i];
                            fileArray[i] = fileArray[i + 1];
                            fileArray[i + 1] = tempName;
                            long tempDate = modDates[i];
                            modDates[i] = modDates[i + 1];
                            modDates[i + 1] = tempDate;
                            java.io.File tempFile = fileArray2[i];
                            fileArray2[i] = fileArray2[i + 1];
                            fileArray2[i + 1] = tempFile;
                        }
                    }
                } while (more);
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(fileArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the sorted File array's path rather than rebuilding it from the
                        // name, so the folder need not be passed along.
                        String pathFileName2 = fileArray2[which].getPath();
                        new ClassDataDeleter().restoreBackup(SettingsBackupRestore.this,pathFileName2, currentYear, deviceType);
                        updateYearNames();
                        yearLabel.setText(yearNames[currentYear]);
                        showAlert(getString(R.string.Alert),getString(R.string.CurrentYearDataHasBeenReplaced));
                    }
                });
                builder.create().show();
            }
            else {
                showAlert(getString(R.string.Alert),getString(R.string.NoFilesPresent));
            }
        }
        else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) { }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) { }

    /**
     * Forwards the system result to EasyPermissions, which calls the callbacks above and re-runs
     * the annotated chooseAccount for request 1003.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
