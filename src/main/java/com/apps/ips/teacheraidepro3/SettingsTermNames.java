/*
 * Lets the user rename the current year and its six terms, and asks before deleting one term's
 * data. onCreate decodes "yearNames" and "termNames" plus currentYear into the yearNames and
 * termNames arrays. It then builds a scrolling list with one year row and six term rows, each term
 * row having a delete icon. Tapping a name opens a dialog seeded by inputField, and tapping a
 * delete icon opens a confirmation that names the term. Save, Cancel and Delete go to listener
 * classes that get this activity and, where needed, the term index or input field, so the public
 * arrays and views are the state those listeners can reach.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.HideKeyboardListener;
import app.listeners.SettingsTermNamesDeleteListener;
import app.listeners.SettingsTermNamesKeyboardListener;
import app.listeners.TermNameSaveListener;
import app.listeners.TermNamesDialogListener;
import app.listeners.YearNameSaveListener;

/**
 * Names the year shown in currentYear ("yearNames", three names) and its six terms
 * ("termNames" + year), and deletes the data of one term. Both lists are stored as " ,a,b,c, "
 * with commas inside a name stored as "*!".
 */
public class SettingsTermNames extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    /**
     * A value of "phone" gives 18-size name text; any other value gives 20.
     */
    public String deviceType;
    public boolean darkMode;
    /**
     * Indexes yearNames, so it must be 0, 1 or 2. It is also the suffix of the "termNames" key, so
     * each year has its own term list.
     */
    public int currentYear;
    public int padding;

    /**
     * Names are kept in stored form, with "*!" in place of commas. They are decoded only when
     * shown or put into an input field.
     */
    public String[] yearNames = new String[3];
    public TextView yearNameView;
    /**
     * Parallel arrays: termNameViews[i] shows termNames[i], which is term i+1.
     */
    public String[] termNames = new String[6];
    public TextView[] termNameViews = new TextView[6];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        currentYear = extras.getInt("currentYear");
        darkMode = extras.getBoolean("darkMode");
        padding = (int) (5 * scale);

        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Slot 0 of the split is the leading " ", so the names start at index 1. With a Year
        // string of "Year", the default splits into five parts, and parts 1 to 3 give "Year 1",
        // "Year 2" and "Year 3".
        String[] yearSplit = prefs.getString("yearNames", " ," + getString(R.string.Year) + " 1,"
                + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3, ").split(",");
        for (int i = 0; i < 3; i++) {
            yearNames[i] = yearSplit[i + 1];
        }
        // An empty term name shows as "Term n", as the main screen shows it.
        String[] termSplit = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        // The single spaces at both ends matter. String.split drops trailing empty strings, but
        // the final " " keeps the six empty fields of " ,,,,,,, ", giving eight parts. A stored
        // value must likewise hold at least seven fields, or index i+1 runs past the array.
        for (int i = 0; i < 6; i++) {
            if (termSplit[i + 1].equals(""))
                termNames[i] = getString(R.string.Term) + " " + (i + 1);
            else
                termNames[i] = termSplit[i + 1];
        }

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            rootLayout.setBackgroundColor(Color.BLACK);
        else
            rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        Toolbar toolBar = new Toolbar(this);
        setSupportActionBar(toolBar);
        Drawable abIndicator = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolBar.setBackgroundColor(Color.BLACK);
            toolBar.setTitleTextColor(Color.WHITE);
            abIndicator.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            toolBar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolBar.setTitleTextColor(Color.DKGRAY);
            abIndicator.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(abIndicator);
        getSupportActionBar().setTitle(getString(R.string.TermSettings));
        rootLayout.addView(toolBar);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);

        mainLayout.addView(headerView(getString(R.string.Year)));
        // This throws if currentYear is outside 0 to 2. The stored name is decoded only for
        // display; the dialog gets the raw form and decodes it itself.
        yearNameView = nameView(yearNames[currentYear].replace("*!", ","));
        yearNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText input = inputField(yearNames[currentYear]);
                new AlertDialog.Builder(SettingsTermNames.this)
                        .setTitle(getString(R.string.Year))
                        .setView(input)
                        .setPositiveButton(getString(R.string.Save), new YearNameSaveListener(SettingsTermNames.this, input))
                        .setNegativeButton(getString(R.string.Cancel), new HideKeyboardListener(SettingsTermNames.this, input))
                        .show();
            }
        });
        mainLayout.addView(yearNameView);

        mainLayout.addView(headerView(getString(R.string.Term)));
        for (int i = 0; i < 6; i++) {
            // The click listeners run after the loop has ended, so each one needs its own
            // effectively final copy of the term number; i itself changes and cannot be captured.
            final int index = i;
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);

            termNameViews[i] = nameView(termNames[i].replace("*!", ","));
            // Zero width with weight 1 makes the name fill the row's spare width and keeps the
            // delete icon at the right edge.
            termNameViews[i].setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            termNameViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText input = inputField(termNames[index]);
                    new AlertDialog.Builder(SettingsTermNames.this)
                            .setTitle(getString(R.string.Term) + " " + (index + 1))
                            .setView(input)
                            .setPositiveButton(getString(R.string.Save), new TermNameSaveListener(SettingsTermNames.this, index, input))
                            .setNegativeButton(getString(R.string.Cancel), new SettingsTermNamesKeyboardListener(SettingsTermNames.this, input))
                            .show();
                }
            });

            ImageView deleteButton = new ImageView(this);
            deleteButton.setImageResource(R.drawable.vector_delete);
            // Uses the same MULTIPLY tint as the toolbar arrow, white on dark and dark grey on
            // light, so the icon matches the theme.
            deleteButton.setColorFilter(darkMode ? Color.WHITE : Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            deleteButton.setPadding(padding * 2, padding, padding, padding);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message shows the decoded name, so a stored "A*! B" appears as "A, B".
                    // Only the Delete button passes the term index on; Cancel's listener gets just
                    // the activity.
                    new AlertDialog.Builder(SettingsTermNames.this)
                            .setTitle(getString(R.string.Delete))
                            .setMessage(String.format(getString(R.string.DeleteTermDataMessage), termNames[index].replace("*!", ",")))
                            .setPositiveButton(getString(R.string.Delete), new SettingsTermNamesDeleteListener(SettingsTermNames.this, index))
                            .setNegativeButton(getString(R.string.Cancel), new TermNamesDialogListener(SettingsTermNames.this))
                            .show();
                }
            });

            row.addView(termNameViews[i]);
            row.addView(deleteButton);
            mainLayout.addView(row);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mainLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }

    /**
     * A section label in the toolbar accent colour, with three units of space above and one below,
     * separating the Year and Term groups.
     */
    public TextView headerView(String text) {
        TextView header = new TextView(this);
        header.setText(text);
        header.setTextSize(14);
        header.setPadding(0, padding * 3, 0, padding);
        header.setTextColor(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor));
        return header;
    }

    /**
     * One tappable name row. Callers pass text that has already been decoded from "*!".
     */
    public TextView nameView(String text) {
        TextView name = new TextView(this);
        name.setText(text);
        name.setTextSize(deviceType.equals("phone") ? 18 : 20);
        name.setPadding(padding, padding * 2, padding, padding * 2);
        name.setTextColor(darkMode ? Color.rgb(245, 245, 245) : Color.rgb(30, 30, 30));
        return name;
    }

    /**
     * Seeds the dialog's input from a stored name, decoding "*!" to commas. It stays single-line,
     * so Enter cannot put a newline into a name.
     */
    public EditText inputField(String storedName) {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(storedName.replace("*!", ","));
        // Puts the cursor after the last character, so typing adds to the end instead of the
        // start.
        input.setSelection(input.getText().length());
        return input;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow finishes the activity; every item, including that one, still
            // goes on to the default handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
