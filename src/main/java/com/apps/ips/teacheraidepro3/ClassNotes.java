package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.SeatingChartRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassNotes extends AppCompatActivity
{
    // Variable creation
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int screenWidth;
    public int screenWidthDp;
    public boolean darkMode = false;
    public ScrollView scrollView;
    public LinearLayout notesContainer;
    public ImageView[] menuIcons = new ImageView[200];
    public long[] noteDates = new long[200];
    public String[] noteTexts = new String[200];
    public int dayCount = 0;
    public int textSize;
    public int padding;
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentClassIndex = 0;
    public int storageKey = 0;
    public ImageView lockIcon;
    public TextView classTitleView;
    public String clipboardNote = "";
    public float scale;
    public String deviceType, market;
    public int visibleClassCount;
    public String[] classNames = new String[20];
    public boolean isTrialMode = false, isSubscribed = false, hasLimitedAccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        GlobalVar globalObject = (GlobalVar)getApplicationContext();

        isSubscribed = globalObject.premium;
        isTrialMode = globalObject.trial;



        // get the highlight color of theme for use later
        TypedValue outValue = new TypedValue();
        // The resolved borderless ripple is used later as the class title background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        // Set up preferences so we can access them later
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Get extras sent with the intent
        Bundle b = getIntent().getExtras();
        // The launching intent must carry these extras; a missing bundle or deviceType would throw
        // below.
        scale = b.getFloat("scale");
        market = b.getString("market");
        visibleClassCount = prefs.getInt("visibleClasses", 10);
        textSize = 13;
        deviceType = b.getString("deviceType");
        currentYear = b.getInt("currentYearInt");
        currentTerm = b.getInt("currentTermInt");
        currentClassIndex = b.getInt("currentClassInt");

        // Storage key combines year, term and class
        storageKey = currentYear * 10000 + currentTerm * 100 + currentClassIndex;

        // Set screen to dark mode if user has enabled it
        darkMode = b.getBoolean("darkMode");
        if (darkMode) {
            // The theme is chosen before any view is built so the views created below pick it up.
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        // Load the class names for this year and term
        String nScheduleString = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] nScheduleArray = nScheduleString.split(",");

        for (int t = 0; t < 20; t++) {
            // Missing or empty fields fall back to "Period" plus the one-based class number.
            if (nScheduleArray.length > t + 1) {
                // see if user sets name, save and display it, otherwise, just show the period as the name
                if (nScheduleArray[t + 1].equals("")) classNames[t] = getString(R.string.Period) + " " + (t + 1);
                    // Replace the stored comma with the original comma that is meant to show up
                else classNames[t] = nScheduleArray[t + 1].replace("*!", ",");
            } else classNames[t] = getString(R.string.Period) + " " + (t + 1);
        }

        // Get full padding amount when needed
        padding = (int)(scale * 5);

        // Force portrait mode unless this is a tablet
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Get screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Width in dp is used below to decide whether the note boxes get capped.
        screenWidthDp = (int)(screenWidth / scale);

        // Create layout for the activity
        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) listLayout.setBackgroundColor(Color.BLACK);
        else listLayout.setBackgroundColor(Color.rgb(250, 250, 250));

        //Set up the top toolbar
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        // Set up the toolbar color and icon
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor ( R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // Set arrow that goes back in previous page along with other toolbar settings
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setElevation(10);

        // Add toolbar
        listLayout.addView(toolbar);

        // Set the status bar so icons appear on light or dark background
        {
            // The light status bar flag draws dark icons so they stay visible on the light toolbar
            // colour.
            if (!darkMode) getWindow().getDecorView().setSystemUiVisibility(getWindow().
                    getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            else getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().
                    getSystemUiVisibility());

            // Set status bar color to toolbar color
            if (!darkMode) getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
            else getWindow().setStatusBarColor(Color.BLACK);
        }

        // Set up header holder for the lock icon and class title
        LinearLayout topContainer = new LinearLayout(this);
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.setGravity(Gravity.CENTER_VERTICAL);

        // Set up background color for the header
        if (darkMode) topContainer.setBackgroundColor(Color.BLACK); else {
            topContainer.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        topContainer.setElevation(10);

        // Set up lock icon and class title
        lockIcon = new ImageView(this);
        lockIcon.setImageResource(R.drawable.vector_lock_closed);
        if (darkMode) lockIcon.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        else lockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        classTitleView = new TextView(ClassNotes.this);
        classTitleView.setTextSize(18);
        classTitleView.setPadding(padding, padding, padding, padding);
        classTitleView.setWidth(screenWidth / 2);

        if (darkMode) classTitleView.setTextColor(getColor(R.color.ToolBarColorDark));
        else classTitleView.setTextColor(getColor(R.color.ToolBarColor));
        classTitleView.setBackgroundResource(outValue.resourceId);
        // Tapping the title switches class only with a trial or subscription; otherwise it offers
        // the subscription screen.
        classTitleView.setOnClickListener(classTitleClickListener);
        // If class card was opened during trial version, set text - if not, set the
        // text to the number zero class - user will need to subscribe to see others
        if (isTrialMode || isSubscribed) {
            classTitleView.setText(classNames[currentClassIndex]);
        } else {
            // For trial version or unsubscribed users, always set display to index 0 of storage
            currentClassIndex = 0;
            storageKey = currentYear * 10000 + currentTerm * 100 + 0; // Force index 0
            classTitleView.setText(classNames[0]); // Show first class name
        }

        // Add lock icon and class title
        if (!isTrialMode && !isSubscribed) topContainer.addView(lockIcon);
        topContainer.addView(classTitleView);

        // Add the image and view to the main layout
        listLayout.addView(topContainer);

        // Create scroll view for notes area
        scrollView = new ScrollView(this);

        // Create and configure notes container
        notesContainer = new LinearLayout(this);
        notesContainer.setOrientation(LinearLayout.VERTICAL);
        notesContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        notesContainer.setPadding(padding * 2, padding * 3, padding * 2, padding);

        // Add notes container to scroll view
        scrollView.addView(notesContainer);

        // Add the scroll view to the main layout
        listLayout.addView(scrollView);

        setContentView(listLayout);
    }

    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_class_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here
        int id = item.getItemId();

        // Create a PDF of the notes if user clicks on the PDF icon
        if (id == R.id.PDF) {
            // Build the file name from the class name, stripping characters not allowed in file names
            StringBuilder pdfTitle = new StringBuilder();
            String fileNameSubject = classNames[currentClassIndex];
            // Characters not allowed in file names (\ / ? : " * > < |) are removed from the class
            // name before it becomes part of the path.
            pdfTitle.append(getExternalFilesDir(null)).append("/PDF/")
                    .append(fileNameSubject.replaceAll("[\\\\/?:\"*><|]", "")).append("_")
                    .append(getString(R.string.ClassNotes)).append(".pdf");

            // Delete the same name file in the directory if one exists so the new one
            // added is a "copy" and not going to have a special number added to it
            File file = new File(pdfTitle.toString());
            // The old file is removed first so the new PDF keeps the same name.
            if (file.exists()) file.delete();

            // Create HTML for PDF
            StringBuilder bodyHTMLBuild = new StringBuilder();
            bodyHTMLBuild.append("<body style='margin:20;'>").append(TextUtils.htmlEncode(classNames[currentClassIndex]))
                    .append(": ").append(getString(R.string.ClassNotes)).append("<BR><BR>");
            String htmlString = bodyHTMLBuild.toString();
            htmlString = htmlString +
                    "<html><head><style>\n" +
                    "th.straight {color: #FFFFFF;}\n" +
                    "th.roundRight {border-radius: 0 10px 0 0;\n" +
                    "    color: #FFFFFF}\n" +
                    "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                    "    color: #FFFFFF}\n" +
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
                    "</head>";

            // If trial post trial watermark
            if (!isTrialMode && !isSubscribed) {
                // The watermark is added only when the user has neither a trial nor a
                // subscription.
                StringBuilder watermark = new StringBuilder();
                watermark.append("<div class = \"watermark\">").append(getString
                        (R.string.WaterMarkText)).append("</div>");
                htmlString += watermark.toString(); }
            StringBuilder tableHeader = new StringBuilder();

            // Table open tag
            tableHeader.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");
            // Opening day header
            tableHeader.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B>");
            // Size three font
            tableHeader.append("<FONT SIZE=3>");
            // Color for font
            tableHeader.append("<FONT COLOR = \"FFFFFF\"><B>&nbsp");
            // Day column text on header
            tableHeader.append(getString(R.string.DateMessageText));
            // Close day header
            tableHeader.append("&nbsp</B></Th>");

            // Notes header
            tableHeader.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>");
            // Size three font
            tableHeader.append("<FONT SIZE=3>");
            // Space
            tableHeader.append("&nbsp");
            // Notes column text on header
            tableHeader.append(getString(R.string.Notes));
            // Close column header
            tableHeader.append("&nbsp</B></Th></TR>");

            // Add the header to the text string
            htmlString += tableHeader.toString();

            // Display the dates and notes located in the class
            SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
            for (int t = 0; t < dayCount; t++) {
                // Create new row
                htmlString += "<TR ";
                // Alternate colors in table for first and second column
                if (t % 2 == 0) htmlString += "BGCOLOR=\"#F5F5F5\""; else htmlString += "BGCOLOR=\"#EBEBEB\"";
                htmlString += "><TD>";
                // Size three font
                htmlString += "<FONT SIZE=3>";
                // Make initial space
                htmlString += "&nbsp";
                // Display date
                htmlString += seatingChartRenderer.formatDayOfWeek(ClassNotes.this, noteDates[t]) + ",&nbsp"
                        + seatingChartRenderer.formatMonthName(ClassNotes.this, noteDates[t]) + "&nbsp" + seatingChartRenderer.formatDayOfMonth(ClassNotes.this, noteDates[t]);
                // Close first column
                htmlString += "&nbsp</TD>";

                // Create second column where notes found
                htmlString += "<TD>";
                // Size three font
                htmlString += "<FONT SIZE=3>";
                // Make initial space
                htmlString += "&nbsp";
                // Display notes found
                htmlString += TextUtils.htmlEncode(noteTexts[t].replace("*!", ",")).replace("#!", "<br>");
                // Close second column
                htmlString += "&nbsp</TD></TR>";
            }

            // Close notes table
            htmlString += "</TABLE>";

            // Convert the html code to a pdf
            WebView myWebView = new WebView(ClassNotes.this);
            // The WebView is never attached to a window, so it is given a fixed 2000 by 2800 size
            // to render the page into.
            myWebView.layout(0, 0, 2000, 2800);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            myWebView.loadDataWithBaseURL("http://www.classroom.example", htmlString, "text/html", "utf-8", null);
            // The same 2800 height and the target file are passed on, and the reader is registered
            // as the picture listener so it runs once the page has been drawn.
            ClassNotesPdfPictureListener webCreator = new ClassNotesPdfPictureListener(ClassNotes.this, 2800, myWebView, file);
            myWebView.setPictureListener(webCreator);
        }

        // If user selects home as up button, close class card
        else if (id == android.R.id.home) {
            // After finish the call still falls through to the parent handler.
            finish();
        }
        // Return parent handler
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Color menu icons based on theme
        MenuItem icon1 = menu.findItem(R.id.PDF);
        if (darkMode) {
            icon1.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            icon1.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // Implement the note edit when user clicks note
    public void editNote(int dayIndex)
    {
        // The title shows the weekday, abbreviated month and day of month, with no year.
        SimpleDateFormat dateDisplayFormat =
                new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        String datePrintString = dateDisplayFormat.format(new Date(noteDates[dayIndex]));

        // Create dialog box for editing a note
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ClassNotes.this);
        alertDialog.setTitle(datePrintString);

        // Set up for edit text that will be embedded in the alert dialog
        LinearLayout holderLayout = new LinearLayout(ClassNotes.this);
        holderLayout.setOrientation(LinearLayout.VERTICAL);
        holderLayout.setPadding(padding * 2, padding, padding * 2, padding);
        final EditText input = new EditText(ClassNotes.this);
        input.setHint(getString(R.string.AddNotes));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Stored markers are turned back into commas and real line breaks for editing.
        input.setText(noteTexts[dayIndex].replace("*!", ",").replace("#!", "\n")); // Move data over
        input.setSelection(input.length(), input.length()); // Put cursor at end of note
        input.setMaxLines(4);
        // setInputType without the multi-line flag makes the field single line, so
        // setSingleLine(false) has to come after it to allow the four visible lines.
        input.setSingleLine(false);

        // Add edit text to holder
        holderLayout.addView(input);

        // Set keyboard to be pulled up so user can input info
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is forced up here, so both buttons hide it again explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

         // Add the holder to the dialog
        alertDialog.setView(holderLayout);

        // Set buttons
        alertDialog.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Move text from field to local memory
                String text = input.getText().toString();

                // Replace the comma that will conflict with sharedpref separator
                // also replace newlines
                text = text.replace(",", "*!");
                text = text.replace("\n", "#!"); // replace /n that java uses
                // A "\r\n" pair becomes "#!#!" and therefore reads back as two line breaks.
                text = text.replace("\r", "#!"); // replace /r used by editor

                // Send it back to local storage
                noteTexts[dayIndex] = text;

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                // Save the data to storage
                saveData();

                // Refresh the UI
                refreshNoteList();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        alertDialog.show();
        // Focus is requested after show so the field is live once the dialog is displayed.
        input.requestFocus();
    }

    public void loadData()
    {
        // Create arrays for storing preference data
        String[] nDatesString;
        String[] nTextString;

        // Create the folder name
        String storageName = "date" + storageKey;

        // Retrieve saved preference from phone. If there is no data found, return " , " string
        String dateStorageString = prefs.getString(storageName, " , ");
        // Split the retrieved data
        nDatesString = dateStorageString.split(",");
        // Set number of days to be found in the total array, two less than the storage array
        // because of the empty fields at the beginning and end
        dayCount = nDatesString.length - 2;
        // Cycle through all the data and place it in proper memory
        for (int t = 0; t < dayCount; t++) {
            // Initialize the note text as blank
            noteTexts[t] = "";
            // There is a leading empty field so just increment by one to get stored data
            // Check for decimal and then parse as double
            if (nDatesString[t + 1].contains(".")) {
                noteDates[t] = (long)(Double.parseDouble(nDatesString[t + 1]) * 1000);
            }
            // Otherwise treat as long
            else {
                // The arrays hold 200 entries, so a stored list longer than that indexes past
                // their end.
                noteDates[t] = Long.parseLong(nDatesString[t + 1]);
            }
        }

        // Repeat for notes
        storageName = "classNotes" + storageKey;
        String storageString = prefs.getString(storageName, " , ");
        String[] storageArray = storageString.split(",");
        // This count comes from the notes string alone, so notes beyond dayCount are still copied
        // in but are never shown or saved.
        int days = storageArray.length - 2;
        for (int t = 0; t < days; t++) {
            noteTexts[t] = storageArray[t + 1];
        }
    }

    public void saveData()
    {
        // Create the name of this shared version of the data
        String storageName = "classNotes" + storageKey;

        // Create the string that will hold the data to put in database
        StringBuilder storeStringBuffer = new StringBuilder().append(" ,");
        String storeString = storeStringBuffer.toString();

        // Cycle through data and append each note followed by a separator
        for (int t = 0; t < dayCount; t++) {
            storeString = storeString + noteTexts[t] + ",";
        }

        // Close the string with a trailing space after the last separator
        storeString = storeString + " ";

        // Save the data to prefs
        prefsEditor.putString(storageName, storeString);
        // commit writes synchronously, so the data is stored before the list is rebuilt from
        // memory.
        prefsEditor.commit();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {

        super.onSaveInstanceState(outState);
        // Save the selected class
        outState.putInt("currentClassInt", currentClassIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the class index is restored here; year and term come from the intent again in
            // onCreate, so the key is rebuilt from all three.
            currentClassIndex = savedInstanceState.getInt("currentClassInt");
            storageKey = currentYear * 10000 + currentTerm * 100 + currentClassIndex;
            classTitleView.setText(classNames[currentClassIndex]);

            // Grab the data that matches and refresh UI
            loadData();
            refreshNoteList();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        GlobalVar globalObject = (GlobalVar)getApplicationContext();

        // When the user returns from another activity.
        isSubscribed = globalObject.premium;

        // Hide the lock if the user is subscribed or in trial
        if (isSubscribed || isTrialMode) {
            lockIcon.setVisibility(View.GONE);
        }
        // Grab the data that matches and refresh UI
        loadData();
        refreshNoteList();
    }

    public void refreshNoteList()
    {
        // Clear the notes container
        notesContainer.removeAllViews();

        // Boxes are 90% of the screen width, and on screens wider than 600dp they are capped at
        // 550dp, e.g. scale 2 and 1400px gives 700dp, so the box becomes 1100px.
        int boxWidth = 9 * (screenWidth) / 10;

        if (screenWidthDp > 600) {
            // Limit the box width on wide screens
            boxWidth = (int) (550 * scale);
        }

        // Scan through stored array and add all days and notes to table
        SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
        for (int t = 0; t < dayCount; t++) {

            // Create the box where the note data will be inserted
            LinearLayout tableRow = new LinearLayout(ClassNotes.this);
            tableRow.setLayoutParams(new LinearLayout.LayoutParams(boxWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            tableRow.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode)
                tableRow.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            tableRow.setElevation(5);
            tableRow.setClipToPadding(false);
            tableRow.setOrientation(LinearLayout.VERTICAL);
            tableRow.setPadding(padding, padding, padding, padding);

            // A final copy of t is needed because the listener runs later, when the loop variable
            // is out of scope.
            final int dayIndex = t; // Capture the value for the listener
            tableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editNote(dayIndex);
                }
            });

            // Create layout for box top and fill with the row data
            TextView dateTextView = new TextView(ClassNotes.this);
            if (darkMode) dateTextView.setTextColor(Color.rgb(180,180,180));
            else dateTextView.setTextColor(Color.rgb(80,80,80));
            dateTextView.setText(seatingChartRenderer.formatDayOfWeek(ClassNotes.this, noteDates[t]) + ", "
                    + seatingChartRenderer.formatMonthName(ClassNotes.this, noteDates[t]) + " " + seatingChartRenderer.formatDayOfMonth(ClassNotes.this, noteDates[t]));
            dateTextView.setTextSize(textSize);
            dateTextView.setPadding(padding, padding, padding, 0);
            // The 40dp taken from the box width leaves room for the menu icon in the same row.
            dateTextView.setWidth(boxWidth - (int) (40 * scale));

            LinearLayout boxTop = new LinearLayout(ClassNotes.this);
            boxTop.setOrientation(LinearLayout.HORIZONTAL);
            menuIcons[t] = new ImageView(ClassNotes.this);
            menuIcons[t].setImageResource(R.drawable.vector_more_vert);
            if (darkMode)
                menuIcons[t].setColorFilter(getColor (R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            else
                menuIcons[t].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            final int rowIndex = t; // Capture index for PopupMenu
            menuIcons[t].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu recordPopup = new PopupMenu(ClassNotes.this, menuIcons[rowIndex]);
                    recordPopup.getMenu().add(0, 0, 0, getString(R.string.Edit));
                    // Only show copy if there is data recorded
                    if (!noteTexts[rowIndex].equals("")) recordPopup.getMenu().add(0, 1, 0, getString(R.string.Copy));
                        // Only show pasting if there is data copied
                    if (!clipboardNote.equals("")) {
                        recordPopup.getMenu().add(0, 2, 0, getString(R.string.Paste));
                        recordPopup.getMenu().add(0, 3, 0, getString(R.string.Clear));
                    }
                    recordPopup.setOnMenuItemClickListener(new app.listeners.ClassNotesItemMenuListener(ClassNotes.this, rowIndex));
                    recordPopup.show();
                }
            });
            boxTop.addView(dateTextView);
            boxTop.addView(menuIcons[t]);

            // Create the text view that holds the note
            TextView categoryPointsTextView = new TextView(ClassNotes.this);
            if (darkMode) categoryPointsTextView.setTextColor(Color.rgb(220,220,220));
            else categoryPointsTextView.setTextColor(Color.rgb(60,60,60));
            categoryPointsTextView.setPadding(2 * padding, padding, padding, padding);
            categoryPointsTextView.setTextSize(textSize + 2);

            // Stored markers are decoded for display in the same way as in the editor.
            categoryPointsTextView.setText(noteTexts[t].replace("*!", ",").replace("#!", "\n"));

            // Add the date row and the note to the box
            tableRow.addView(boxTop);
            tableRow.addView(categoryPointsTextView);

            // Add this box to the notes container
            notesContainer.addView(tableRow);

            // Add spacer after this current notes entry
            TextView spacer = new TextView(ClassNotes.this);
            spacer.setText("");
            notesContainer.addView(spacer);
        }

        // If the list is empty, show the message
        if (dayCount == 0) {
            TextView emptyMessage = new TextView(ClassNotes.this);
            emptyMessage.setPadding(padding, padding, padding, padding);
            emptyMessage.setText(getString(R.string.ClassNotesNoDaysMessage));
            emptyMessage.setTextColor(Color.rgb(60,60,60));
            notesContainer.addView(emptyMessage);
        }
    }

    public View.OnClickListener classTitleClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (isSubscribed || isTrialMode) {

                // Run the class selector menu routine
                showClassList(v);
            }

            else {
                AlertDialog.Builder upsell = new AlertDialog.Builder(ClassNotes.this);
                upsell.setTitle(getString(R.string.Alert))
                        .setMessage(getString(R.string.SubscriptionNeedForOtherClassNotes))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.SubscriptionScreen),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The subscription screen gets the same display extras
                                        // this activity was started with.
                                        Intent intent = new Intent(ClassNotes.this, SettingsSubscription.class);
                                        intent.putExtra("scale", scale);
                                        intent.putExtra("deviceType", deviceType);
                                        intent.putExtra("market", market);
                                        intent.putExtra("darkMode", darkMode);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(getString(R.string.Dismiss),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                upsell.create().show();
            }
        }
    };

    public void showClassList(View v)
    {
        // Create the menu listed when user checks class link
        PopupMenu classListPopup = new PopupMenu(ClassNotes.this, v);

        // Set up the menu list based on default class count
        for (int t = 0; t < visibleClassCount; t++)
        {
            // Each item id is the class index, so the click handler can use it directly;
            // visibleClassCount must not exceed the 20 entries of classNames.
            classListPopup.getMenu().add(0,t,0, classNames[t]);
        }
        classListPopup.setOnMenuItemClickListener
                (new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Store the item selection class number
                        currentClassIndex = item.getItemId();

                        // The key is rebuilt before loading so the new class reads its own stored
                        // lists.
                        storageKey = currentYear * 10000 + currentTerm * 100 + currentClassIndex;

                        // Set the class name into the header
                        classTitleView.setText(classNames[currentClassIndex]);

                        // Grab the data that matches and refresh UI
                        loadData();
                        refreshNoteList();

                        return true;
                    }
                });
        classListPopup.show(); //showing popup menu
    }

}
