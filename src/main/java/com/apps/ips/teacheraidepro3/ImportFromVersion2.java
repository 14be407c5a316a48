/*
 * Builds, entirely in code, a screen for importing data saved by the earlier app version: a
 * description, a term picker, a link that lists backup files and a tutorial video link. onCreate
 * reads scale, year, device type and the dark-mode flag from the launching Intent's extras, styles
 * the toolbar and status bar, then stacks the four views in one vertical layout. The term picker
 * and the backup list each hand their choice to a dialog listener that receives this activity.
 * selectedTerm is the state they share: it starts at -1, and the backup list will not open while
 * it still holds -1.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.BackupImportListener;
import app.listeners.VersionChoiceDialogListener;

import java.io.File;

public class ImportFromVersion2 extends AppCompatActivity {
    /**
     * Display scale supplied by the caller; multiplied into pixel sizes so padding grows with
     * screen density.
     */
    public float density;
    /**
     * Base padding unit in pixels, density * 5; for example a density of 2.0 gives 10 px, and
     * paddings below use multiples of it.
     */
    public int spacing;
    public String deviceType;
    /**
     * selectedTerm holds -1 until a term is chosen; the backup link tests for that value before
     * listing files.
     */
    public int screenWidth, screenHeight, currentYear = 0, selectedTerm;
    public boolean darkMode = false;
    /**
     * Kept as a field so the term label can be reached after onCreate returns.
     */
    public TextView termButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset to the "no term chosen" value on every creation, so a recreated screen asks for a
        // term again.
        selectedTerm = -1;

        // The caller must supply these extras: deviceType is dereferenced below with no fallback,
        // while darkMode falls back to false when absent.
        Bundle extras = getIntent().getExtras();
        density = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode", darkMode);
        // The theme is set before any view is built so that the views created below pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        spacing = (int) (density * 5);


        // Tablets keep whatever orientation they are in when the screen opens; every other device
        // type is held in portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point point = new Point();
        // The display size in pixels decides below whether the layout is treated as portrait
        // (width < height) or landscape.
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        LinearLayout mainActLayout = new LinearLayout(this);
        mainActLayout.setOrientation(LinearLayout.VERTICAL);
        mainActLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (darkMode) {
            mainActLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainActLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }


        //initialize toolbar
        Toolbar homeToolbar = new Toolbar(this);
        // Must run before the getSupportActionBar calls, which return the action bar installed
        // here.
        setSupportActionBar(homeToolbar);

        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            homeToolbar.setBackgroundColor(Color.BLACK);
            homeToolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the arrow drawable toward the toolbar's text color so it stays
            // visible on the dark background.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            homeToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            homeToolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);

        mainActLayout.addView(homeToolbar);

        if (!darkMode) {
            Window window = getWindow();
            // ORing keeps any existing flags and adds the light-status-bar flag, so status icons
            // are drawn dark against the light toolbar color.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            Window window = getWindow();
            // The dark branch writes the current flags back unchanged and only sets a black status
            // bar.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility());
            window.setStatusBarColor(Color.BLACK);
        }

        TextView descriptionText = new TextView(this);
        descriptionText.setTextSize(15);
        if (darkMode) {
            descriptionText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            descriptionText.setTextColor(Color.rgb(30, 30, 30));
        }
        // Portrait uses fixed padding; landscape pads a quarter of the width on each side. For
        // example, a 1920 px wide screen gets 480 px on the left and right, so the text fills the
        // middle half.
        if (screenWidth < screenHeight) {
            descriptionText.setPadding(spacing * 4, spacing * 4, spacing * 3, spacing * 4);
        } else {
            descriptionText.setPadding(screenWidth / 4, spacing * 2, screenWidth / 4, spacing * 3);
        }
        descriptionText.setText(getString(R.string.ImportVersion2Description));


        termButton = new TextView(ImportFromVersion2.this);
        termButton.setGravity(Gravity.CENTER_HORIZONTAL);
        termButton.setText(getString(R.string.SelectTerm));
        termButton.setPadding(spacing, spacing, spacing, spacing * 3);
        termButton.setTextSize(19);
        termButton.setTextColor(getColor(R.color.UAColor));
        termButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seven labels: index 0 is the combined entry for terms 1 to 6, and indexes 1 to 6
                // are the single terms.
                String[] terms = new String[]{getString(R.string.Term) + " 1 - 6", getString(R.string.Term) + " 1", getString(R.string.Term) + " 2", getString(R.string.Term) + " 3", getString(R.string.Term) + " 4", getString(R.string.Term) + " 5", getString(R.string.Term) + " 6"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ImportFromVersion2.this);
                builder.setTitle(getString(R.string.SelectV2TermToImport));
                // The int array runs parallel to the labels: "Term 1 - 6" maps to 10, "Term 1" to
                // 0, and so on up to "Term 6" to 5.
                builder.setItems(terms, new VersionChoiceDialogListener(ImportFromVersion2.this, terms, new int[]{10, 0, 1, 2, 3, 4, 5}));
                AlertDialog termOpener = builder.create();
                termOpener.show();
            }
        });

        TextView hintsLink = new TextView(this);
        hintsLink.setGravity(Gravity.CENTER_HORIZONTAL);
        hintsLink.setText(getString(R.string.HintsImportV2Text));
        hintsLink.setTextSize(20);
        if (darkMode) {
            hintsLink.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            hintsLink.setTextColor(getColor(R.color.ToolBarColor));
        }
        hintsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: a term must be chosen, then the backup folder must
                // exist, then it must contain files. Each failure shows its own alert.
                if (selectedTerm != -1) {
                    if ((new File(Environment.getExternalStorageDirectory() + "/TAPro2/UserBackup").exists())) {
                        File root = android.os.Environment.getExternalStorageDirectory();
                        File savedFilesPath = new File(root.toString() + "/TAPro2/UserBackup");
                        File[] savedFiles = savedFilesPath.listFiles();
                        String[] fileNames;
                        // listFiles returns null when the path cannot be listed, and an empty
                        // array when the folder is empty; both cases end in the "no files" alert.
                        if (savedFiles != null && savedFiles.length > 0) {
                            fileNames = new String[savedFiles.length];
                            // fileNames[i] and savedFiles[i] refer to the same file, so a tapped
                            // index from the list can be mapped back to its File.
                            for (int i = 0; i < savedFiles.length; i++) { // populate the array with the file names
                                fileNames[i] = savedFiles[i].getName();
                            }
                            // show popup
                            AlertDialog.Builder builder = new AlertDialog.Builder(com.apps.ips.teacheraidepro3.ImportFromVersion2.this);
                            builder.setTitle(getString(R.string.SelectV2Backup));
                            // The listener gets the same File array that produced the labels,
                            // keeping tapped index and file aligned.
                            builder.setItems(fileNames, new BackupImportListener(ImportFromVersion2.this, savedFiles));
                            AlertDialog recipeOpener = builder.create();
                            recipeOpener.show();

                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
                        }
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoV2BackupExists));
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.SelectTermFirst));
                }
            }
        });

        TextView devGuideLink = new TextView(this);
        devGuideLink.setGravity(Gravity.CENTER_HORIZONTAL);
        devGuideLink.setText(getString(R.string.YouTubeTutorial));
        devGuideLink.setPadding(spacing, spacing * 5, spacing, spacing);
        devGuideLink.setTextSize(20);
        if (darkMode) {
            devGuideLink.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            devGuideLink.setTextColor(getColor(R.color.ToolBarColor));
        }
        devGuideLink.setOnClickListener(new View.OnClickListener() { // if they click the devGuide
            @Override
            public void onClick(View view) {
                boolean installed;
                try {
                    // getApplicationInfo throws NameNotFoundException when the YouTube app package
                    // is absent; that exception is what sets installed to false.
                    ImportFromVersion2.this.getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException ignored) {
                    installed = false;
                }
                // When the app is installed, the app-specific URI scheme opens the video in it.
                // Otherwise the web address opens in whatever handles ACTION_VIEW for web links.
                if (installed) {
                    //This intent will help you to launch if the package is already installed
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("vnd.youtube:TAsvMYg_wDw")));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=TAsvMYg_wDw")));
                }
            }
        });

        // addView order is the top-to-bottom order on screen, below the toolbar added earlier.
        mainActLayout.addView(descriptionText);
        mainActLayout.addView(termButton);
        mainActLayout.addView(hintsLink);
        mainActLayout.addView(devGuideLink);

        setContentView(mainActLayout);
    }

    /**
     * Shows a titled message with a single Dismiss button whose empty handler only lets the dialog
     * close. The backup link uses it for each of its three early exits.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder editClassPopup = new AlertDialog.Builder(ImportFromVersion2.this);
        editClassPopup.setTitle(title);
        editClassPopup.setMessage(message);

        editClassPopup.setPositiveButton(
                getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        editClassPopup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        // Inflates an empty-named menu resource and returns true so the action bar shows it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {//dismiss this activity
            // The toolbar's back arrow arrives as android.R.id.home and closes this screen; the
            // superclass still receives the item afterward.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }


}
