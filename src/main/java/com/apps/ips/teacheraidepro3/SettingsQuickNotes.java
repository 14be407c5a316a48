/*
 * Lets the user edit two sets of ten quick notes, one positive and one negative, stored in the
 * "UserDB" preferences as comma-separated strings. onCreate reads both strings, splits them into
 * positiveNotes and negativeNotes, builds a toolbar, two tab headers and ten single-line fields,
 * and shows the positive set first. The mode field decides which array and preference key
 * saveNotes and loadNotesIntoFields use. Tab clicks, back, Up and onSaveInstanceState each save
 * the set on screen before anything else changes. Commas inside notes are stored as "*!" and
 * turned back into commas when loaded.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.ResetQuickNotesListener;
import app.listeners.SettingsQuickNotesNoOpListener;

public class SettingsQuickNotes extends AppCompatActivity {

    /**
     * Opened in onCreate; the one editor is reused by every saveNotes call.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Density factor passed in by the caller; pixel sizes below are small constants multiplied by
     * it.
     */
    public float scale;
    /**
     * Compared against "phone", "stablet", "mtablet" and "ltablet" to choose text size, width
     * share and whether rotation is allowed.
     */
    public String deviceType;
    public int screenWidth;
    public int screenHeight;

    public LinearLayout rootLayout;
    public int headerPadding;
    public TextView positiveHeader, negativeHeader;
    public TextView positiveIndicator, negativeIndicator;
    public int noteTextSize;

    /**
     * Working copies of the two sets, indexes 0 to 9, in stored form with commas as "*!"; filled
     * in onCreate and updated by saveNotes.
     */
    public String[] positiveNotes = new String[10];
    public String[] negativeNotes = new String[10];

    /**
     * Either "positive" or "negative"; change it only after saving the set on screen, or those
     * edits go into the other set.
     */
    public String mode;

    /**
     * The same ten fields show whichever set mode selects; only their text is swapped, never the
     * views.
     */
    public EditText[] noteFields = new EditText[10];

    public boolean darkMode = false;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saved so a recreated activity reopens on the same tab.
        savedInstanceState.putString("mode", mode);

        // Persisting here lets the recreated activity's onCreate read the edited notes back from
        // preferences.
        saveNotes();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        if (savedInstanceState != null) {


            // onCreate has already set mode to positive and loaded that set, so the restored mode
            // overrides it and the fields are reloaded below.
            mode = savedInstanceState.getString("mode");

            if (mode.equals("positive")) {

                positiveIndicator.setTextColor(Color.rgb(10,80,138));
                negativeIndicator.setBackgroundColor(Color.rgb(10,80,138));
                negativeHeader.setTextColor(Color.rgb(180,180,180));
                negativeIndicator.setBackgroundColor(Color.TRANSPARENT);

            }
            else {

                negativeHeader.setTextColor(Color.rgb(10,80,138));
                negativeIndicator.setBackgroundColor(Color.rgb(10,80,138));
                positiveHeader.setTextColor(Color.rgb(180,180,180));
                positiveIndicator.setBackgroundColor(Color.TRANSPARENT);

            }

            // Runs after super's restore, so the fields get the stored set instead of any text the
            // framework put back.
            loadNotesIntoFields();

        }
    }

    /**
     * Builds the stored string as a " ," placeholder, then each field followed by a comma, then a
     * trailing space. Fields "a" to "j" give " ,a,b,c,d,e,f,g,h,i,j, ", which split(",") in
     * onCreate turns into twelve pieces with the notes at indexes 1 to 10.
     */
    public void saveNotes() {

        String savedNotes = " ,";

        for (int i=0; i<10; i++) {

            // Commas inside a note become "*!" so they cannot be mistaken for separators, and
            // newlines become spaces.
            savedNotes += noteFields[i].getText().toString().replace(",", "*!").replace("\n", " ");

            savedNotes += ",";

            if (mode.equals("positive"))
                positiveNotes[i] = (noteFields[i].getText().toString().replace(",", "*!").replace("\n", " ")).replace("\r", " ");

            else
                negativeNotes[i] = (noteFields[i].getText().toString().replace(",", "*!").replace("\n", " ")).replace("\r", " ");

        }

        // Without this space an empty tenth note would be lost, because split drops trailing empty
        // strings; with it, "...,i,, " still yields an empty piece at index 10.
        savedNotes += " ";

        if (mode.equals("positive"))
            prefsEditor.putString("positiveNotes", savedNotes);
        else
            prefsEditor.putString("negativeNotes", savedNotes);

        // commit writes synchronously, so the data is stored before finish or a tab switch goes
        // on.
        prefsEditor.commit();
    }

    /**
     * Reverses the "*!" encoding; it needs both arrays filled and noteFields built, which onCreate
     * does before its first call.
     */
    public void loadNotesIntoFields() {



        if (mode.equals("positive")) {
            for (int i=0; i<10; i++) {
                noteFields[i].setText(positiveNotes[i].replace("*!", ","));
            }
        }
        else {
            for (int i=0; i<10; i++) {
                noteFields[i].setText(negativeNotes[i].replace("*!", ","));
            }
        }


    }

    @Override
    public void onBackPressed() {

        // Saves the set on screen before closing so the last edits are kept.
        saveNotes();
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The extras must be present with scale and deviceType set, or the reads below throw.
        final Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        mode = "positive";

        // The theme is set before any view is built, so the views created below use it.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        headerPadding = (int)(5 * scale);

        // text size for the note fields
        if (deviceType.equals("phone") || deviceType.equals("stablet"))
            noteTextSize = 16;
        else
            noteTextSize = 18;

        int rootPadding = (int)(5 * scale);

        int rootWidth;
        double activityWidth;

        // In portrait, a phone 1080 px wide with scale 3 gets rootPadding 15 and rootWidth 1050.
        // In landscape, a tablet 1920 px wide with scale 2 gets 1920*0.4 = 768 and rootWidth 748.
        if (screenWidth < screenHeight) {

            if ((deviceType.equals("phone") || deviceType.equals("stablet")))
                activityWidth = screenWidth;
            else
                activityWidth = screenWidth*0.7;

            rootWidth = (int)(activityWidth - rootPadding*2);

        }
        else {

            // The half-width share uses integer division before it is widened to double.
            if ((deviceType.equals("phone") || deviceType.equals("stablet")))
                activityWidth = screenWidth/2;
            else
                activityWidth = screenWidth*0.4;

            rootWidth = (int)(activityWidth - rootPadding*2);

        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the content to the scroll view's height when the notes take less than the
        // screen.
        scrollView.setFillViewport(true);

        rootLayout = new LinearLayout(this);

        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode)
            rootLayout.setBackgroundColor(Color.BLACK);
        else
            rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        Toolbar toolBar = new Toolbar(this);
        // After this call getSupportActionBar below refers to this toolbar.
        setSupportActionBar(toolBar);

        Drawable abIndicator = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolBar.setBackgroundColor(Color.BLACK);
            toolBar.setTitleTextColor(Color.WHITE);
            abIndicator.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolBar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolBar.setTitleTextColor(Color.DKGRAY);
            abIndicator.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(abIndicator);
        getSupportActionBar().setTitle(getString(R.string.QuickNotes));

        rootLayout.addView(toolBar);

        // set the status bar color
        if (!darkMode) {

            int flags =  getWindow().getDecorView().getSystemUiVisibility();
            // The light status bar flag turns the status icons dark so they show on the light bar
            // colour; the dark branch keeps the existing flags.
            flags |=  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));

        }
        else {

            int flags =  getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);

        }

        // phones and small tablets stay in portrait
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {

            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        // create the main linear layout for text fields
        int indams = (int)(5 * scale);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(rootWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        int innerIndams = indams*2;
        // Top padding is 10*scale and bottom padding is 20*scale pixels.
        mainLayout.setPadding(0, innerIndams, 0, indams*4);

        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // read the stored positive and negative notes
        String posNotes = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes));
        String negNotes = prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes));

        String[] rawPosNotes = posNotes.split(",");
        String[] rawNegNotes = negNotes.split(",");


        for (int i=0; i<10; i++) {

            // Index 0 is the leading placeholder slot, so note i is piece i+1.
            positiveNotes[i] = rawPosNotes[i+1];
            negativeNotes[i] = rawNegNotes[i+1];

        }



        // header tabs for the positive and negative notes

        int innerPadding = (int)(4 * scale);

        LinearLayout positiveLabelLayout = new LinearLayout(this);
        positiveLabelLayout.setOrientation(LinearLayout.VERTICAL);
        positiveLabelLayout.setGravity(Gravity.CENTER);
        positiveLabelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saving first stores the set still on screen under its own key before mode
                // changes.
                saveNotes();

                if (darkMode) {

                    positiveHeader.setTextColor(getColor(R.color.ToolBarColorDark));
                    positiveIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));

                }
                else {

                    positiveHeader.setTextColor(getColor(R.color.ToolBarColor));
                    positiveIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));

                }

                negativeHeader.setTextColor(Color.rgb(180, 180, 180));
                negativeIndicator.setBackgroundColor(Color.TRANSPARENT);

                // Set after saveNotes and before loading, so the fields switch to the positive
                // set.
                mode = "positive";
                loadNotesIntoFields();
            }
        });

        positiveHeader = new TextView(this);
        positiveHeader.setText(getString(R.string.PositiveNoteHeader));
        positiveHeader.setTextSize(20);
        positiveHeader.setPadding(headerPadding * 3, headerPadding, headerPadding * 3, 0);

        positiveIndicator = new TextView(this);
        // Thin bar, innerPadding pixels tall, under the header; its colour marks the selected tab.
        positiveIndicator.setHeight(innerPadding);

        positiveLabelLayout.addView(positiveHeader);
        positiveLabelLayout.addView(positiveIndicator);

        LinearLayout negativeLabelLayout = new LinearLayout(this);
        negativeLabelLayout.setOrientation(LinearLayout.VERTICAL);
        negativeLabelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveNotes();

                if (darkMode) {

                    negativeIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    negativeHeader.setTextColor(getColor(R.color.ToolBarColorDark));

                }
                else {

                    negativeIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                    negativeHeader.setTextColor(getColor(R.color.ToolBarColor));

                }

                positiveHeader.setTextColor(Color.rgb(180,180,180));
                positiveIndicator.setBackgroundColor(Color.TRANSPARENT);

                // Same order as the positive tab: save, then change mode, then load.
                mode = "negative";
                loadNotesIntoFields();

            }
        });

        negativeHeader = new TextView(this);
        negativeHeader.setText(getString(R.string.NegativeNoteHeader));
        negativeHeader.setTextSize(20);
        negativeHeader.setPadding(headerPadding * 3, headerPadding, headerPadding * 3, 0);

        negativeIndicator = new TextView(this);
        negativeIndicator.setHeight(innerPadding);

        negativeLabelLayout.addView(negativeHeader);
        negativeLabelLayout.addView(negativeIndicator);

        // add the layouts together
        LinearLayout labelLayout = new LinearLayout(this);
        labelLayout.setOrientation(LinearLayout.HORIZONTAL);
        labelLayout.setGravity(Gravity.CENTER);
        labelLayout.addView(positiveLabelLayout);
        labelLayout.addView(negativeLabelLayout);

        rootLayout.addView(labelLayout);

        // The starting tab colours match the initial mode of "positive".
        negativeHeader.setTextColor(Color.rgb(180,180,180));
        negativeIndicator.setBackgroundColor(Color.TRANSPARENT);

        if (darkMode) {
            positiveHeader.setTextColor(getColor(R.color.ToolBarColorDark));
            positiveIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
        }
        else {
            positiveHeader.setTextColor(getColor(R.color.ToolBarColor));
            positiveIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
        }

        // draw the 10 rows of fields to the layout
        for (int i=0; i<10; i++) {

            noteFields[i] = new EditText(this);
            noteFields[i].setTextSize(noteTextSize);
            // Single-line fields keep Enter from adding newlines; saveNotes also turns any that
            // get through into spaces.
            noteFields[i].setSingleLine(true);

            mainLayout.addView(noteFields[i]);

        }

        // holds the mainLayout and centers it
        LinearLayout centerLayout = new LinearLayout(this);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        centerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fills the fields with the positive set, since mode starts as positive.
        loadNotesIntoFields();

        centerLayout.addView(mainLayout);
        scrollView.addView(centerLayout);

        rootLayout.addView(scrollView);

        setContentView(rootLayout);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_custom_quicknotes, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // Same as back: save the shown set, then close.
                saveNotes();

                finish();
                break;

            case R.id.LoadDefaults:

                // Asks for confirmation first; the reset itself is done by the listener, which is
                // given this activity.
                AlertDialog.Builder alertdb = new AlertDialog.Builder(this);

                alertdb.setMessage(getString(R.string.ResetCustomAttendanceTitle)).setCancelable(true).setPositiveButton(getString(R.string.ResetTitle),
                        new ResetQuickNotesListener(this))
                        .setNegativeButton(getString(R.string.Cancel),
                                new SettingsQuickNotesNoOpListener(this));

                alertdb.create().show();

                break;

            default:
                break;
        }

        // Reached for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        MenuItem item;

        // Expects the menu resource to define LoadDefaults; the icon is tinted to the theme each
        // time the menu is prepared.
        item = menu.findItem(R.id.LoadDefaults);

        if (darkMode)
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        else
            item.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }
}
