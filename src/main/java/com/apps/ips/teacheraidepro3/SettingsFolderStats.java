/*
 * Builds a settings screen that shows, for seven storage folders, how many entries each holds and
 * their total size, and lets the user delete files or, for auto backups, choose an email option.
 * onCreate reads display and theme values from the launching intent's extras, then builds a
 * toolbar and a scrollable column of tappable sections. Before rendering each section it calls a
 * compute method that lists one folder and stores a count and a size in megabytes in fields, which
 * formatMegabytes turns into text. Taps open dialogs; confirmDelete deletes by action key, reruns
 * the matching compute method and rewrites that section's TextView field, so those fields must
 * already be assigned in onCreate. The three multi-choice handlers share selectedFlags and reset
 * it for the listed names before each dialog opens.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.listeners.ExternalDirUtil;
import app.listeners.DeleteRostersListener;
import app.listeners.ClearFilesDialogListener;
import app.listeners.EmptyFolderStatsDialogListener;
import app.listeners.EmailAutoBackupListener;
import app.listeners.FolderStatsChoiceListener;
import app.listeners.FolderStatsChoiceListener2;
import app.listeners.FolderStatsDialogListener;
import app.listeners.DeleteAutoBackupsListener;
import app.listeners.FolderStatsListener;
import app.listeners.PhotoCleanupClickListener;
import app.listeners.PreferenceSplitter;
import app.listeners.DialogBuilderUtil;
import app.listeners.SettingsFolderStatsDeleteListener;
import app.listeners.SettingsFolderStatsSelectionListener;
import app.listeners.SheetCancelOption;


import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingsFolderStats extends AppCompatActivity {

    /**
     * Opened on the "UserDB" file in onCreate; loadUnusedPhotos reads the student lists from it,
     * so it must be set before that call.
     */
    public SharedPreferences prefs;
    /**
     * Pixels per dp as passed in the intent extras; every dp-to-pixel conversion here multiplies
     * by it, and screenWidthDp divides by it.
     */
    public float scale;
    public String deviceType;
    public int textSizeBase;
    public boolean darkMode = false;

    public int unitPadding;
    /**
     * Raw pixel width of the default display, used for side padding; screenWidthDp is the same
     * width in dp and picks the padding rule and the bottom sheet width.
     */
    public int screenWidth;
    public int screenWidthDp;

    /**
     * Entry counts filled by the compute methods; photos, user backups, auto backups and progress
     * reports count every listed entry, while PDF, roster and rubric counts skip directories.
     */
    public int photoCount, unusedPhotoCount, userBackupCount, autobackupCount, pdfCount, progressReportCount, rosterFileCount, rubricFileCount;
    /**
     * Sizes in decimal megabytes (bytes divided by 1,000,000), e.g. 2,500,000 bytes gives 2.5,
     * later shown with one decimal by formatMegabytes.
     */
    public double photosSizeMb, userBackupSizeMb, autobackupSizeMb, pdfSizeMb, progressReportSizeMb, rosterSizeMb, rubricSizeMb;
    /**
     * Fixed capacity of 5000; only the first unusedPhotoCount slots hold current names, and later
     * slots may keep names from an earlier scan.
     */
    public String[] unusedPhotoNames = new String[5000];

    /**
     * Kept as fields, not locals, so the delete paths in confirmDelete can rewrite the numbers
     * after files are removed.
     */
    public TextView photosText, unusedPhotosText, userBackupText, autobackupText, pdfReportsText, progressReportsText, sharedClassListsText, rubricExportsText;

    // Selection flags for the multi-choice delete dialogs
    public boolean[] selectedFlags = new boolean[1000];

    /**
     * Expects the extras "scale", "deviceType" and "darkMode" (and reads "market"); a missing
     * bundle or deviceType stops the screen from building.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Resolves the theme's selectableItemBackground once; its resource id becomes the
        // background of every tappable section so touches get the standard highlight.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        SharedPreferences.Editor e1 = prefs.edit();

        Bundle getInfo = this.getIntent().getExtras();
        scale = getInfo.getFloat("scale");
        deviceType = getInfo.getString("deviceType");
        textSizeBase = 16;
        String marketVersion = getInfo.getString("market");

        // The theme is applied before any view is created, so every view built below is inflated
        // under the dark or light theme.
        darkMode = getInfo.getBoolean("darkMode");
        if(darkMode){
            setTheme(R.style.AppThemeDark);
        }else{
            setTheme(R.style.AppTheme);
        }

        // Only the two tablet device types may rotate; every other type is held in portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Section headers use this base plus 3 and detail rows plus 2, so 17 and 16 sp.
        textSizeBase = 14;

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // Example: 1080 px at scale 2.625 gives 411 dp, which selects the narrow padding rule
        // below.
        screenWidthDp = (int)(screenWidth / scale);

        // Outer layout for View contents
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        if(darkMode){
            mainLayout.setBackgroundColor(Color.BLACK);
        }else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // INSERT TOOLBAR
        final Toolbar toolbar = new Toolbar(this);
        // Must precede the getSupportActionBar calls below, which only return this toolbar once it
        // is set as the action bar.
        setSupportActionBar(toolbar);

        // The back arrow is tinted with a MULTIPLY filter so it matches the title colour of the
        // active theme.
        Drawable buttonBackground = getDrawable(R.drawable.vector_arrow_back);

        if(darkMode){
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            buttonBackground.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        }else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            buttonBackground.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(buttonBackground);
        getSupportActionBar().setTitle(getString(R.string.TitleAppFiles));

        // Base spacing unit of 5 dp in pixels, truncated; e.g. scale 2.625 gives 13 px.
        unitPadding = (int) (5 * scale);

        mainLayout.addView(toolbar);

        // The light-status-bar flag switches the status bar icons to dark so they stay visible on
        // the light toolbar colour.
        if(!darkMode){
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }else{
            // In dark mode the existing flags are written back unchanged and only the bar colour
            // changes to black.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Layout for container inside scrollview
        LinearLayout center_l = new LinearLayout(this);
        center_l.setOrientation(LinearLayout.VERTICAL);
        center_l.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        // Insert scrollviews
        ScrollView sv = new ScrollView(this);
        // Under 450 dp the column keeps a fixed 20 dp side margin; with unitPadding 13 that is 52
        // px each side.
        if(screenWidthDp<450) {
            center_l.setPadding(unitPadding*4,0,unitPadding*4,0);

        }else if(screenWidthDp<700){
            // From 450 to 699 dp each side takes a fifth of the width, e.g. 1200 px gives 240 px
            // per side and a 720 px column.
            int paddingWidth = screenWidth/5;
            center_l.setPadding(paddingWidth,0,paddingWidth,0);

        }else{
            // At 700 dp and wider each side takes a third, leaving the middle third for content,
            // e.g. 2560 px gives 853 px per side.
            int paddingWidth = screenWidth/3;
            center_l.setPadding(paddingWidth,unitPadding,paddingWidth,unitPadding);
        }
        sv.addView(center_l);

        // Add scrollview to main layout
        mainLayout.addView(sv);

        // Add layout to activity
        setContentView(mainLayout);

        // POPULATE THE SCROLLVIEW CONTENT

        // Students photos section
        computePhotoStats();
        // Must follow computePhotoStats only for display order; it fills unusedPhotoCount and
        // unusedPhotoNames, which confirmDelete later uses to delete unused photos.
        loadUnusedPhotos();

        LinearLayout categoryLayout_photos = new LinearLayout(this);
        categoryLayout_photos.setClickable(true);
        categoryLayout_photos.setBackgroundResource(outValue.resourceId);

        // Delete photos message
        categoryLayout_photos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Two choices, passed in this order to PhotoCleanupClickListener, which receives
                // the tapped position.
                String[] items = {getString(R.string.DeleteAllPhotosText), getString(R.string.DeleteUsedPhotosTitle)};
                // Uses the count from the last computePhotoStats run; with no photos a toast
                // replaces the dialog.
                if(photoCount>0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                    builder.setItems(items, new PhotoCleanupClickListener(SettingsFolderStats.this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }else{
                    Toast.makeText(SettingsFolderStats.this, getString(R.string.NoPhotosStoredYet), Toast.LENGTH_LONG).show();
                }

            }
        });

        LinearLayout cardView_photos = new LinearLayout(this);
        cardView_photos.setOrientation(LinearLayout.VERTICAL);
        cardView_photos.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView_photos.setLayoutParams(params4);
        // Each section is a full-width vertical card inside a clickable wrapper that carries the
        // ripple background.
        cardView_photos.setBackgroundResource(R.drawable.transition_wob);

        // Section header
        TextView program = new TextView(this);
        program.setTextSize(textSizeBase+3);
        program.setPadding(unitPadding*3, unitPadding*2, unitPadding, 0);
        if(darkMode){
            program.setTextColor(Color.rgb(230, 230, 230));
        }else{
            program.setTextColor(Color.rgb(30, 30, 30));
        }
        program.setText(getString(R.string.StudentPhotosInfo));

        photosText = new TextView(this);
        photosText.setTextSize(textSizeBase+2);
        photosText.setPadding(unitPadding*9, 0, unitPadding, 0); // This will make the nested items start a bit away from the left side
        if(darkMode){
            photosText.setTextColor(Color.rgb(200, 200, 200));
        }else{
            photosText.setTextColor(Color.rgb(80, 80, 80));
        }
        photosText.setGravity(Gravity.START);
        // Five spaces separate the count from the size, e.g. "12 Photos     3.4 MB" in a
        // dot-decimal locale.
        photosText.setText(photoCount + " " + getString(R.string.Photos) + "     " + formatMegabytes(photosSizeMb) + " MB");

        // Unused photos count
        unusedPhotosText = new TextView(this);
        unusedPhotosText.setTextSize(textSizeBase+2);
        unusedPhotosText.setPadding(unitPadding*9, 0, unitPadding, unitPadding*2); // This will make the nested items start a bit away from the left side
        if(darkMode){
            unusedPhotosText.setTextColor(Color.rgb(200, 200, 200));
        }else{
            unusedPhotosText.setTextColor(Color.rgb(80, 80, 80));
        }
        unusedPhotosText.setText(unusedPhotoCount + " " + getString(R.string.UnusedPhotos));

        // Add cards to layouts
        cardView_photos.addView(program);
        cardView_photos.addView(photosText);
        cardView_photos.addView(unusedPhotosText);
        categoryLayout_photos.addView(cardView_photos);

        // Backup folder section
        computeUserBackupStats();

        LinearLayout categoryLayout_userBackup = new LinearLayout(this);
        categoryLayout_userBackup.setClickable(true);
        categoryLayout_userBackup.setBackgroundResource(outValue.resourceId);

        // Select backup files to delete
        categoryLayout_userBackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no backup files measured the tap does nothing.
                if(userBackupCount>0) {
                    // Same folder that computeUserBackupStats measures, listed again so the dialog
                    // shows the current contents.
                    File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/UserBackup"));
                    File[] files = path.listFiles();
                    // Every entry, directories included, becomes a choice, matching how
                    // computeUserBackupStats counts this folder.
                    String[] FileNameStringArray = new String[files.length];
                    for (int count = 0; count < files.length; count++) {
                        FileNameStringArray[count] = files[count].getName();
                        // Index count of selectedFlags matches row count in the dialog, so flags
                        // start cleared for exactly the rows shown.
                        selectedFlags[count] = false;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                    builder.setTitle(getString(R.string.SelectFiledToDelete));
                    // Passing null for checked items starts every row unchecked, in step with the
                    // cleared flags.
                    builder.setMultiChoiceItems(FileNameStringArray, null, new SettingsFolderStatsSelectionListener(SettingsFolderStats.this));
                    // Receives the same name array whose order matches the dialog rows and the
                    // selectedFlags indexes.
                    builder.setPositiveButton(getString(R.string.DeleteText), new SettingsFolderStatsDeleteListener(SettingsFolderStats.this,FileNameStringArray));
                    builder.setNegativeButton(getString(R.string.Cancel), new FolderStatsDialogListener(SettingsFolderStats.this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        LinearLayout cardView_userBackup = new LinearLayout(this);
        cardView_userBackup.setOrientation(LinearLayout.VERTICAL);
        cardView_userBackup.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView_userBackup.setLayoutParams(params5);
        cardView_userBackup.setBackgroundResource(R.drawable.transition_wob);

        // Section header
        TextView userbackup = new TextView(this);
        userbackup.setTextSize(textSizeBase+3);
        userbackup.setPadding(unitPadding*3, unitPadding*2, unitPadding, 0);
        if(darkMode){
            userbackup.setTextColor(Color.rgb(230, 230, 230));
        }else{
            userbackup.setTextColor(Color.rgb(30, 30, 30));
        }
        userbackup.setText(getString(R.string.UserbackupLabel));

        // Folder size
        userBackupText = new TextView(this);
        userBackupText.setTextSize(textSizeBase+2);
        userBackupText.setPadding(unitPadding*9, 0, unitPadding, unitPadding*2); // This will make the nested items start a bit away from the left side
        if(darkMode){
            userBackupText.setTextColor(Color.rgb(200, 200, 200));
        }else{
            userBackupText.setTextColor(Color.rgb(80, 80, 80));
        }
        userBackupText.setText(userBackupCount + " " + getString(R.string.Files) + "     " + formatMegabytes(userBackupSizeMb) + " MB");

        cardView_userBackup.addView(userbackup);
        cardView_userBackup.addView(userBackupText);
        categoryLayout_userBackup.addView(cardView_userBackup);

        // Backup autosave folder section
        computeAutobackupStats();

        LinearLayout categoryLayout_autobackup = new LinearLayout(this);
        categoryLayout_autobackup.setClickable(true);
        categoryLayout_autobackup.setBackgroundResource(outValue.resourceId);

        // Open bottom sheet to delete or email files
        categoryLayout_autobackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without auto backups the tap does nothing.
                if(autobackupCount>0) {

                    // Define alerter variables
                    String tempMessage = "";
                    String tempTitle = getString(R.string.AutobackOptions);

                    // Create view
                    View viewAlerter = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    BottomSheetDialog dialogAlerter = new BottomSheetDialog(SettingsFolderStats.this);
                    dialogAlerter.setContentView(viewAlerter);
                    // Tapping outside or pressing back dismisses the sheet without running either
                    // option.
                    dialogAlerter.setCanceledOnTouchOutside(true);
                    dialogAlerter.setCancelable(true);

                    // Create alerter text
                    TextView mTitle = viewAlerter.findViewById(R.id.tvHeader);
                    mTitle.setText(tempTitle);
                    mTitle.setTextColor(Color.rgb(130, 130, 130));

                    TextView mDescription = viewAlerter.findViewById(R.id.tvDescription);
                    mDescription.setText(tempMessage);
                    mDescription.setTextColor(Color.rgb(130, 130, 130));

                    // Sheet option 1
                    LinearLayout mll1 = viewAlerter.findViewById(R.id.ll1);
                    // Each option row is made visible before it is wired, and both listeners
                    // receive the sheet so they can act on it.
                    mll1.setVisibility(View.VISIBLE);

                    TextView mget1 = viewAlerter.findViewById(R.id.tvOption1);
                    mget1.setText(getString(R.string.DeleteAutobackupFiles));
                    // First row handles deleting auto backup files.
                    mget1.setOnClickListener(new DeleteAutoBackupsListener(SettingsFolderStats.this,dialogAlerter));

                    // Sheet option 2
                    LinearLayout mll2 = viewAlerter.findViewById(R.id.ll2);
                    mll2.setVisibility(View.VISIBLE);

                    TextView mget2 = viewAlerter.findViewById(R.id.tvOption2);
                    mget2.setText(getString(R.string.EmailAutobackupFile));
                    // Second row handles emailing an auto backup file.
                    mget2.setOnClickListener(new EmailAutoBackupListener(SettingsFolderStats.this,dialogAlerter));


                    // Create cancel button
                    TextView mCancel = viewAlerter.findViewById(R.id.tvCancel);
                    mCancel.setText(getString(R.string.Cancel));
                    mCancel.setVisibility(View.VISIBLE);
                    mCancel.setTypeface(null, Typeface.BOLD);

                    // Implement cancel button option
                    mCancel.setOnClickListener(new SheetCancelOption(SettingsFolderStats.this,dialogAlerter));

                    // Display bottom sheet
                    dialogAlerter.show();

                    // On screens wider than 500 dp the sheet is narrowed after it is shown, e.g.
                    // scale 2 gives a 1000 px wide sheet at full height.
                    if(screenWidthDp>500){
                        int dialogWidth = (int) (500 * scale);
                        Window window = dialogAlerter.getWindow();
                        window.setLayout(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                }
            }
        });

        LinearLayout cardView_autobackup = new LinearLayout(this);
        cardView_autobackup.setOrientation(LinearLayout.VERTICAL);
        cardView_autobackup.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView_autobackup.setLayoutParams(params6);
        cardView_autobackup.setBackgroundResource(R.drawable.transition_wob);

        // Section header
        TextView autosave = new TextView(this);
        autosave.setTextSize(textSizeBase+3);
        autosave.setPadding(unitPadding*3, unitPadding*2, unitPadding, 0);
        if(darkMode){
            autosave.setTextColor(Color.rgb(230, 230, 230));
        }else{
            autosave.setTextColor(Color.rgb(30, 30, 30));
        }
        autosave.setText(getString(R.string.AutobackupInfo));

        // Autosave info
        autobackupText = new TextView(this);
        autobackupText.setTextSize(textSizeBase+2);
        autobackupText.setPadding(unitPadding*9, 0, unitPadding, unitPadding*2); // This will make the nested items start a bit away from the left side
        if(darkMode){
            autobackupText.setTextColor(Color.rgb(200, 200, 200));
        }else{
            autobackupText.setTextColor(Color.rgb(80, 80, 80));
        }
        // Same "count Files     size MB" form as the other folder sections.
        autobackupText.setText(autobackupCount + " " + getString(R.string.Files) + "     " + formatMegabytes(autobackupSizeMb) + " MB");

        cardView_autobackup.addView(autosave);
        cardView_autobackup.addView(autobackupText);
        categoryLayout_autobackup.addView(cardView_autobackup);

        // Reports PDF section
        computePdfStats();

        LinearLayout categoryLayout_pdf = new LinearLayout(this);
        categoryLayout_pdf.setClickable(true);
        categoryLayout_pdf.setBackgroundResource(outValue.resourceId);

        // Confirm deleting class reports
        categoryLayout_pdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // No count check here, so the confirmation opens even when the folder holds no
                // files.
                confirmDelete("classReports");
            }
        });

        LinearLayout cardView_pdf = new LinearLayout(this);
        cardView_pdf.setOrientation(LinearLayout.VERTICAL);
        cardView_pdf.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView_pdf.setLayoutParams(params7);
        cardView_pdf.setBackgroundResource(R.drawable.transition_wob);

        // Section header
        TextView pdf = new TextView(this);
        pdf.setTextSize(textSizeBase+3);
        pdf.setPadding(unitPadding*3, unitPadding*2, unitPadding, 0);
        if(darkMode){
            pdf.setTextColor(Color.rgb(230, 230, 230));
        }else{
            pdf.setTextColor(Color.rgb(30, 30, 30));
        }
        pdf.setText(getString(R.string.PDFReportsInfo));

        // PDF info
        pdfReportsText = new TextView(this);
        pdfReportsText.setTextSize(textSizeBase+2);
        pdfReportsText.setPadding(unitPadding*9, 0, unitPadding, unitPadding*2); // This will make the nested items start a bit away from the left side
        if(darkMode){
            pdfReportsText.setTextColor(Color.rgb(200, 200, 200));
        }else{
            pdfReportsText.setTextColor(Color.rgb(80, 80, 80));
        }
        // pdfCount excludes subfolders, so the ProgressReports folder beneath PDF adds nothing to
        // this line.
        pdfReportsText.setText(pdfCount + " " + getString(R.string.Files) + "     " + formatMegabytes(pdfSizeMb) + " MB");

        cardView_pdf.addView(pdf);
        cardView_pdf.addView(pdfReportsText);
        categoryLayout_pdf.addView(cardView_pdf);

        // Progress Reports PDF section
        computeProgressReportStats();

        LinearLayout categoryLayout_progressReports = new LinearLayout(this);
        categoryLayout_progressReports.setClickable(true);
        categoryLayout_progressReports.setBackgroundResource(outValue.resourceId);

        // Confirm deleting progress reports
        categoryLayout_progressReports.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Progress report files are confirmed and deleted separately from the class PDFs
                // one level above them.
                confirmDelete("progressReports");
            }
        });

        LinearLayout cardView_progressReports = new LinearLayout(this);
        cardView_progressReports.setOrientation(LinearLayout.VERTICAL);
        cardView_progressReports.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView_progressReports.setLayoutParams(params8);
        cardView_progressReports.setBackgroundResource(R.drawable.transition_wob);

        // Section header
        TextView progressPdf = new TextView(this);
        progressPdf.setTextSize(textSizeBase+3);
        progressPdf.setPadding(unitPadding*3, unitPadding*2, unitPadding, 0);
        if(darkMode){
            progressPdf.setTextColor(Color.rgb(230, 230, 230));
        }else{
            progressPdf.setTextColor(Color.rgb(30, 30, 30));
        }
        progressPdf.setText(getString(R.string.ProgressReportsInfo));

        // Progress Reports PDF info
        progressReportsText = new TextView(this);
        progressReportsText.setTextSize(textSizeBase+2);
        progressReportsText.setPadding(unitPadding*9, 0, unitPadding, unitPadding*2); // This will make the nested items start a bit away from the left side
        if(darkMode){
            progressReportsText.setTextColor(Color.rgb(200, 200, 200));
        }else{
            progressReportsText.setTextColor(Color.rgb(80, 80, 80));
        }
        // Measures the ProgressReports folder on its own, so its files never appear in the class
        // PDF totals.
        progressReportsText.setText(progressReportCount + " " + getString(R.string.Files) + "     " + formatMegabytes(progressReportSizeMb) + " MB");

        cardView_progressReports.addView(progressPdf);
        cardView_progressReports.addView(progressReportsText);
        categoryLayout_progressReports.addView(cardView_progressReports);

        // Shared IPS Folder - Rosters section
        computeRosterStats();

        LinearLayout categoryLayout_rosters = new LinearLayout(this);
        categoryLayout_rosters.setClickable(true);
        categoryLayout_rosters.setBackgroundResource(outValue.resourceId);

        // View and delete exported roster files
        categoryLayout_rosters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the count from the last computeRosterStats run; zero makes the tap do
                // nothing.
                if(rosterFileCount>0) {
                    // Roster and rubric sections read from the root of shared external storage,
                    // unlike the first five sections, which build their paths through
                    // ExternalDirUtil.
                    File path = new File(Environment.getExternalStorageDirectory().toString() + "/IPS_SharedFolder/Rosters");
                    File[] files = path.listFiles();

                    // Get the total number of non-directory files
                    int fileCount = 0;
                    // Two passes are needed: the first sizes the name array, the second fills it
                    // with plain files only.
                    for (int count = 0; count < files.length; count++) {
                        if (!files[count].isDirectory()) {
                            fileCount++;
                        }
                    }
                    if (fileCount > 0) {
                        String[] FileNameStringArray = new String[fileCount];

                        // Packs names densely, e.g. entries [a.csv, sub, b.csv] give names [a.csv,
                        // b.csv] and clear flags 0 and 1.
                        int fileCountNew = 0;
                        for (int count = 0; count < files.length; count++) {
                            if (!files[count].isDirectory()) {
                                FileNameStringArray[fileCountNew] = files[count].getName();
                                selectedFlags[fileCountNew] = false;
                                fileCountNew++;
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                        builder.setTitle(getString(R.string.SelectFiledToDelete));
                        // Roster dialogs use their own selection, delete and cancel listeners, all
                        // given this activity and the packed name array.
                        builder.setMultiChoiceItems(FileNameStringArray, null, new FolderStatsChoiceListener(SettingsFolderStats.this));
                        builder.setPositiveButton(getString(R.string.DeleteText), new DeleteRostersListener(SettingsFolderStats.this, FileNameStringArray));
                        builder.setNegativeButton(getString(R.string.Cancel), new FolderStatsListener(SettingsFolderStats.this));

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }else{
                        // Reached when the fresh listing has no plain files although the earlier
                        // count was positive, e.g. files removed since the screen opened.
                        showAlert(getString(R.string.Alert),getString(R.string.NoFilesPresent));
                    }
                }
            }
        });

        LinearLayout cardView_rosters = new LinearLayout(this);
        cardView_rosters.setOrientation(LinearLayout.VERTICAL);
        cardView_rosters.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView_rosters.setLayoutParams(params9);
        cardView_rosters.setBackgroundResource(R.drawable.transition_wob);

        // Section title
        TextView rostersSectionTitle = new TextView(this);
        rostersSectionTitle.setTextSize(textSizeBase+3);
        rostersSectionTitle.setPadding(unitPadding*3, unitPadding*2, unitPadding, 0);
        if(darkMode){
            rostersSectionTitle.setTextColor(Color.rgb(230, 230, 230));
        }else{
            rostersSectionTitle.setTextColor(Color.rgb(30, 30, 30));
        }
        // Fixed literal title, so unlike the other headers it does not change with the string
        // resources.
        rostersSectionTitle.setText("Shared class lists");

        // Rosters info
        sharedClassListsText = new TextView(this);
        sharedClassListsText.setTextSize(textSizeBase+2);
        sharedClassListsText.setPadding(unitPadding*9, 0, unitPadding, unitPadding*2); // This will make the nested items start a bit away from the left side
        if(darkMode){
            sharedClassListsText.setTextColor(Color.rgb(200, 200, 200));
        }else{
            sharedClassListsText.setTextColor(Color.rgb(80, 80, 80));
        }
        // rosterFileCount and rosterSizeMb count plain files only, matching the choices the dialog
        // offers.
        sharedClassListsText.setText(rosterFileCount + " " + getString(R.string.Files) + "     " + formatMegabytes(rosterSizeMb) + " MB");

        // Link text views to card
        cardView_rosters.addView(rostersSectionTitle);
        cardView_rosters.addView(sharedClassListsText);
        categoryLayout_rosters.addView(cardView_rosters);

        // Shared IPS Folder - Rubrics section
        computeRubricStats();

        LinearLayout categoryLayout_rubrics = new LinearLayout(this);
        categoryLayout_rubrics.setClickable(true);
        categoryLayout_rubrics.setBackgroundResource(outValue.resourceId);

        // View and delete exported rubric files
        categoryLayout_rubrics.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mirrors the roster handler for the rubric exports folder, with its own listener
                // classes.
                if(rubricFileCount>0) {
                    File path = new File(Environment.getExternalStorageDirectory().toString() + "/IPS_SharedFolder/RubricScorerAssignments");
                    File[] files = path.listFiles();

                    // Get the total number of non-directory files
                    int fileCount = 0;
                    for (int count = 0; count < files.length; count++) {
                        if (!files[count].isDirectory()) {
                            fileCount++;
                        }
                    }
                    // An empty or directory-only folder shows the "no files" alert instead of an
                    // empty dialog.
                    if (fileCount > 0) {
                        String[] FileNameStringArray = new String[fileCount];

                        int fileCountNew = 0;
                        for (int count = 0; count < files.length; count++) {
                            if (!files[count].isDirectory()) {
                                FileNameStringArray[fileCountNew] = files[count].getName();
                                selectedFlags[fileCountNew] = false;
                                fileCountNew++;
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                        builder.setTitle(getString(R.string.SelectFiledToDelete));
                        builder.setMultiChoiceItems(FileNameStringArray, null, new FolderStatsChoiceListener2(SettingsFolderStats.this));
                        builder.setPositiveButton(getString(R.string.DeleteText), new ClearFilesDialogListener(SettingsFolderStats.this, FileNameStringArray));
                        builder.setNegativeButton(getString(R.string.Cancel), new EmptyFolderStatsDialogListener(SettingsFolderStats.this));

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }else{
                        showAlert(getString(R.string.Alert),getString(R.string.NoFilesPresent));
                    }
                }
            }
        });

        LinearLayout cardView_rubrics = new LinearLayout(this);
        cardView_rubrics.setOrientation(LinearLayout.VERTICAL);
        cardView_rubrics.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView_rubrics.setLayoutParams(params10);
        cardView_rubrics.setBackgroundResource(R.drawable.transition_wob);

        // Section title
        TextView rubricsSectionTitle = new TextView(this);
        rubricsSectionTitle.setTextSize(textSizeBase+3);
        rubricsSectionTitle.setPadding(unitPadding*3, unitPadding*2, unitPadding, 0);
        if(darkMode){
            rubricsSectionTitle.setTextColor(Color.rgb(230, 230, 230));
        }else{
            rubricsSectionTitle.setTextColor(Color.rgb(30, 30, 30));
        }
        // Fixed literal title, like the roster header.
        rubricsSectionTitle.setText("RubricScorer Exports");

        // Rubric exports info
        rubricExportsText = new TextView(this);
        rubricExportsText.setTextSize(textSizeBase+2);
        rubricExportsText.setPadding(unitPadding*9, 0, unitPadding, unitPadding*2); // This will make the nested items start a bit away from the left side
        if(darkMode){
            rubricExportsText.setTextColor(Color.rgb(200, 200, 200));
        }else{
            rubricExportsText.setTextColor(Color.rgb(80, 80, 80));
        }
        // Counts and sizes exclude directories, as in computeRubricStats.
        rubricExportsText.setText(rubricFileCount + " " + getString(R.string.Files) + "     " + formatMegabytes(rubricSizeMb) + " MB");

        // Link text views to card
        cardView_rubrics.addView(rubricsSectionTitle);
        cardView_rubrics.addView(rubricExportsText);
        categoryLayout_rubrics.addView(cardView_rubrics);

        // Sections are added in this order, so it sets their top-to-bottom order on screen.
        center_l.addView(categoryLayout_photos);
        center_l.addView(categoryLayout_userBackup);
        center_l.addView(categoryLayout_autobackup);
        center_l.addView(categoryLayout_pdf);
        center_l.addView(categoryLayout_progressReports);
        center_l.addView(categoryLayout_rosters);
        center_l.addView(categoryLayout_rubrics);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates an empty-named menu resource; returning true lets the action bar display it.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home still falls through to the superclass, whose result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    // Calculate size of photos folder
    public void computePhotoStats(){

        // Resets the count first so a missing or unreadable folder reports 0 entries and 0.0 MB.
        photoCount = 0;
        File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/Photos"));
        File[] files = path.listFiles();

        long length = 0;

        // listFiles returns null when the path is not a readable directory; then count and size
        // stay zero.
        if (files != null) {
            // Every entry counts as a photo, directories included, and each entry's length is
            // summed.
            photoCount = files.length;
            for (int i = 0; i < files.length; i++) {
                length += files[i].length();
            }
        }

        // Example: three files of 1,200,000, 800,000 and 500,000 bytes give 2.5 MB.
        photosSizeMb = length/1000000.0;
    }

    // Build array of photos that match no student
    public void loadUnusedPhotos(){

        // Rebuilds the unused list from scratch; older slots of unusedPhotoNames past the new
        // count are left as they were.
        unusedPhotoCount = 0;

        // Collects each distinct expected photo name from the student lists, up to 5000 names.
        String[] tempNames = new String[5000];
        int tempNamesCount = 0;

        // Reads three stored student lists, indexes 0 to 2, through PreferenceSplitter.
        for(int i=0;i<3;i++){

            String[] studentInfo = PreferenceSplitter.getSplitPreference("allStudentsList", i, prefs, " , ", ",");
            // Each student takes three fields after a leading element; e.g. length 8 gives (8-2)/3
            // = 2 students at indexes 1-3 and 4-6.
            int totalStudents = (studentInfo.length-2)/3;

            for(int k=0;k<totalStudents;k++){

                // Expected photo name is the student's three fields joined by underscores, without
                // extension.
                String imageName = studentInfo[k*3+1] + "_" + studentInfo[k*3+2] + "_" + studentInfo[k*3+3];

                // Prevent duplicates
                boolean isDuplicate = false;
                // Linear scan over names gathered so far, so a student present in several lists is
                // stored once.
                for (int m = 0; m < tempNamesCount; m++) {
                    if (imageName.equals(tempNames[m])){
                        isDuplicate = true;
                    }
                }
                if (!isDuplicate) {
                    tempNames[tempNamesCount] = imageName;
                    tempNamesCount++;
                }

            }

        }

        // Lists the same Photos folder that computePhotoStats measured.
        File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/Photos"));
        File[] files = path.listFiles();

        // A missing folder leaves unusedPhotoCount at 0.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                boolean foundMatch = false;
                for(int k=0;k<tempNamesCount;k++){
                    // Removes every ".jpg" occurrence, case-sensitive, so "a_b_c.jpg" matches
                    // a_b_c while "a_b_c.JPG" does not and counts as unused.
                    if(files[i].getName().replace(".jpg","").equals(tempNames[k])){
                        foundMatch = true;
                    }
                }

                // Any entry that matches no student name, including other file types, is recorded
                // as unused.
                if(!foundMatch){
                    unusedPhotoNames[unusedPhotoCount] = files[i].getName();
                    unusedPhotoCount++;
                }
            }
        }
    }

    // Calculate size of user content backup folder
    public void computeUserBackupStats(){

        // Same measuring pattern as computePhotoStats: every entry counts and a null listing
        // reports zero.
        userBackupCount = 0;
        File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/UserBackup"));
        File[] files = path.listFiles();

        long length = 0;

        if (files != null) {
            userBackupCount = files.length;
            for (int i = 0; i < files.length; i++) {
                length += files[i].length();
            }
        }

        // Converts summed bytes to decimal megabytes.
        userBackupSizeMb = length/1000000.0;
    }

    // Calculate size of autosave folder
    public void computeAutobackupStats(){

        // Resets first so an absent AutoBackup folder shows 0 files and 0.0 MB.
        autobackupCount = 0;
        File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/AutoBackup"));
        File[] files = path.listFiles();

        long length = 0;

        if (files != null) {
            autobackupCount = files.length;
            for (int i = 0; i < files.length; i++) {
                length += files[i].length();
            }
        }

        // The value is shown in the auto backup section and refreshed after deletion.
        autobackupSizeMb = length/1000000.0;
    }

    // Calculate size of reports folder
    public void computePdfStats(){

        // Only regular files count here, so subfolders such as ProgressReports are neither counted
        // nor sized.
        pdfCount = 0;
        File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/PDF"));
        File[] files = path.listFiles();

        long length = 0;

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if(files[i].isFile()){
                    pdfCount++;
                    length += files[i].length();
                }
            }
        }

        // Example: two PDFs of 300,000 and 450,000 bytes give 0.75, shown as 0.8 after rounding.
        pdfSizeMb = length/1000000.0;
    }

    // Calculate size of progress reports PDF folder
    public void computeProgressReportStats(){

        progressReportCount = 0;
        // A subfolder of PDF, measured separately so its size is reported in its own section.
        File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/PDF/ProgressReports"));
        File[] files = path.listFiles();

        long length = 0;

        if (files != null) {
            // Counts every listed entry, unlike computePdfStats, which skips non-files.
            progressReportCount = files.length;
            for (int i = 0; i < files.length; i++) {
                length += files[i].length();
            }
        }

        progressReportSizeMb = length/1000000.0;
    }

    // Calculate size of roster folder
    public void computeRosterStats(){

        rosterFileCount = 0;
        // Path is rooted at shared external storage, the same one the roster click handler lists.
        File path = new File(Environment.getExternalStorageDirectory().toString() + "/IPS_SharedFolder/Rosters");
        File[] files = path.listFiles();

        long length = 0;

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Directories are skipped for both count and size, so the count equals the number
                // of dialog choices.
                if(!files[i].isDirectory()){
                    length += files[i].length();
                    rosterFileCount++;
                }
            }
        }

        // Example: 4 files totalling 64,000 bytes give 0.064 MB, shown as 0.1.
        rosterSizeMb = length/1000000.0;
    }

    // Calculate size of rubric folder
    public void computeRubricStats(){

        // Mirrors computeRosterStats for the rubric exports folder.
        rubricFileCount = 0;
        File path = new File(Environment.getExternalStorageDirectory().toString() + "/IPS_SharedFolder/RubricScorerAssignments");
        File[] files = path.listFiles();

        long length = 0;

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Skips directories so the count equals the entries the rubric dialog lists.
                if(!files[i].isDirectory()){
                    length += files[i].length();
                    rubricFileCount++;
                }
            }
        }

        rubricSizeMb = length/1000000.0;
    }

    /**
     * Formats a megabyte value with exactly one decimal, using the device locale only to choose
     * between '.' and ',' as decimal mark.
     */
    public String formatMegabytes(double value){
        String decFormatNumber = "";

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // Any decimal mark other than '.' selects the comma style, with '.' as grouping mark.
        char decSeparator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();

        if((decSeparator+"").equals(".")){
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        }else{
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }

        // Groups thousands in threes; the fraction settings below override the pattern's three
        // fraction places.
        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols);
        // HALF_UP rounds a trailing 5 upward, e.g. 1234.56 becomes "1,234.6" in dot style and
        // "1.234,6" in comma style.
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Minimum and maximum of one fraction digit force exactly one decimal even for whole
        // values, e.g. 3 becomes "3.0".
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);

        decFormatNumber = df.format(value);

        return decFormatNumber;
    }

    // Confirm deleting photos, autobackup files, or PDF reports
    public void confirmDelete(final String action){

        // Each action key picks a warning text; a key outside these five leaves the message empty
        // and the delete button does nothing.
        String tempTitle = "";
        if(action.equals("allPhotos")){
            tempTitle = getString(R.string.DeleteAllPhotosWarning);

        }
        if(action.equals("unusedPhotos")){
            tempTitle = getString(R.string.DeleteUnusedPhotos);

        }
        if(action.equals("autobackupFiles")){
            tempTitle = getString(R.string.DeleteAutobackupFiles);
        }

        if(action.equals("classReports")){
            tempTitle = getString(R.string.DeleteClassPDFFiles);
        }

        if(action.equals("progressReports")){
            tempTitle = getString(R.string.DeleteStudentPDFFiles);
        }

        // Cancelable, so back or an outside tap closes it without deleting; the empty negative
        // handler just lets the button dismiss it.
        AlertDialog.Builder conditionsDialog = new AlertDialog.Builder(SettingsFolderStats.this);
        conditionsDialog
                .setMessage(tempTitle)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // Deletes every entry in Photos, then rescans and rewrites both photo
                        // lines so the screen shows the new totals.
                        if(action.equals("allPhotos")){
                            File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/Photos"));
                            File[] files = path.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }
                            }

                            // Rescanning also clears the unused count, so a later unused-photo
                            // delete works from fresh names.
                            computePhotoStats();
                            loadUnusedPhotos();

                            photosText.setText(photoCount + " " + getString(R.string.Photos) + "    " + formatMegabytes(photosSizeMb) + " MB");
                            unusedPhotosText.setText(unusedPhotoCount + " " + getString(R.string.UnusedPhotos));

                        }

                        if(action.equals("unusedPhotos")){
                            // Relies on unusedPhotoNames from the latest loadUnusedPhotos, so only
                            // names found at that scan are removed.
                            String dirName = ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/Photos/");
                            for (int i = 0; i < unusedPhotoCount; i++){

                                File f = new File(dirName + unusedPhotoNames[i]);
                                f.delete();
                            }

                            // Rebuilds both counts after deletion; photosText uses four spaces
                            // here versus five in onCreate.
                            computePhotoStats();
                            loadUnusedPhotos();

                            photosText.setText(photoCount + " " + getString(R.string.Photos) + "    " + formatMegabytes(photosSizeMb) + " MB");
                            unusedPhotosText.setText(unusedPhotoCount + " " + getString(R.string.UnusedPhotos));

                        }

                        // Deletes only auto backups older than the cutoff, then remeasures the
                        // folder.
                        if(action.equals("autobackupFiles")) {
                            File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/AutoBackup"));
                            File[] files = path.listFiles();

                            // 86,400,000 ms per day times 14 is 1,209,600,000, which still fits in
                            // an int before widening to long, so the cutoff is 14 days.
                            long oneWeekMilliseconds = 86400000 * 14;
                            long currentDateMilliseconds = System.currentTimeMillis();

                            // Example: a file modified 15 days ago gives lastModified + 14 days
                            // one day before now, so it is deleted; a 10-day-old file stays.
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].lastModified() + oneWeekMilliseconds < currentDateMilliseconds) {
                                    files[i].delete();
                                }
                            }

                            // Counts are refreshed after the loop so the section reflects files
                            // actually removed.
                            computeAutobackupStats();

                            autobackupText.setText(autobackupCount + " " + getString(R.string.Files) + "     " + formatMegabytes(autobackupSizeMb) + " MB");
                        }

                        // Deletes only regular files directly in PDF, leaving the ProgressReports
                        // subfolder and its contents untouched.
                        if(action.equals("classReports")) {
                            File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/PDF"));
                            File[] files = path.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    // The isFile check mirrors computePdfStats, so the refreshed
                                    // count drops to the files that failed to delete.
                                    if(files[i].isFile()){
                                        files[i].delete();
                                    }
                                }
                            }

                            computePdfStats();

                            pdfReportsText.setText(pdfCount + " " + getString(R.string.Files) + "     " + formatMegabytes(pdfSizeMb) + " MB");
                        }

                        // Removes regular files from the progress reports folder, then remeasures
                        // it.
                        if(action.equals("progressReports")) {
                            File path = new File(ExternalDirUtil.appendExternalDir(SettingsFolderStats.this, null, new StringBuilder(), "/PDF/ProgressReports"));
                            File[] files = path.listFiles();

                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    if(files[i].isFile()){
                                        files[i].delete();
                                    }
                                }
                            }

                            // The recount includes any entries left behind, such as subfolders,
                            // because computeProgressReportStats counts every entry.
                            computeProgressReportStats();

                            progressReportsText.setText(progressReportCount + " " + getString(R.string.Files) + "     " + formatMegabytes(progressReportSizeMb) + " MB");
                        }

                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

        // The dialog is created and shown immediately; nothing keeps a reference to it.
        AlertDialog alert11 = conditionsDialog.create();
        alert11.show();
    }

    // Simple alert
    public void showAlert(String ti, String m){
        // Shows a title and message with a single dismiss button, used when a shared folder
        // listing has no plain files.
        AlertDialog.Builder conditionsAlert = new AlertDialog.Builder(SettingsFolderStats.this);
        // applyDialogSettings returns the builder, which lets the dismiss button be chained; the
        // empty handler relies on the default dismissal.
        DialogBuilderUtil.applyDialogSettings(conditionsAlert,ti,m,false).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
            }
        });
        AlertDialog alertE = conditionsAlert.create();
        alertE.show();
    }
}
