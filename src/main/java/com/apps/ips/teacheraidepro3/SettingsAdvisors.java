/*
 * Lets the user view, add and edit the advisors kept in the shared preferences under "advisors".
 * onCreate splits that string into four parallel arrays plus advisorCount, then builds the
 * toolbar, a help panel and a scrolling list that refreshList fills with one row per advisor. The
 * toolbar's add button and each row's Edit item lead to editAdvisor. Its Save writes the dialog's
 * fields into the arrays, then calls saveAdvisors to rebuild and commit the string and refreshList
 * to redraw. The arrays and advisorCount are the state every method shares, so each change must be
 * saved before the stored list matches the screen.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.AdvisorsCancelListener;
import app.listeners.AdvisorsClickListener;
import app.listeners.SettingsAdvisorsMenuListener;

/**
 * The advisors that students can be given ("advisors": name, phone, email and title of each, after
 * a leading blank; commas inside a field stored as "*!"). The readers take the name at 4i + 1 and
 * the email at 4i + 3, and hold 30 advisors.
 */
public class SettingsAdvisors extends AppCompatActivity {

    /**
     * Opened on the "UserDB" preferences file; prefsEditor is the one editor that saveAdvisors
     * writes through.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public String deviceType;
    public boolean darkMode;
    public int padding;

    /**
     * Number of filled slots at the front of the arrays; index advisorCount is the next free slot,
     * which editAdvisor treats as "add new".
     */
    public int advisorCount;
    /**
     * Parallel arrays: index i in all four belongs to the same advisor, and values keep "*!" in
     * place of commas exactly as stored.
     */
    public String[] names = new String[30];
    public String[] phones = new String[30];
    public String[] emails = new String[30];
    public String[] titles = new String[30];

    public LinearLayout helpLayout;
    public LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        // Base spacing unit in pixels; with scale 2.0 it is 10, and the layouts below use
        // multiples of it.
        padding = (int) (5 * scale);

        // The theme is chosen before any view is created, so every widget built below picks up its
        // colours.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // With the default " , " the split gives [" ", " "], so (2 - 2) / 4 = 0 advisors. One
        // saved advisor " ,A,P,E,T, " splits into 6 parts, and (6 - 2) / 4 = 1.
        String[] advisorSplit = prefs.getString("advisors", " , ").split(",");
        advisorCount = (advisorSplit.length - 2) / 4;
        // Stored order within each group of four is name, phone, email, title, after the leading
        // blank at index 0.
        for (int i = 0; i < advisorCount; i++) {
            names[i] = advisorSplit[i * 4 + 1];
            phones[i] = advisorSplit[i * 4 + 2];
            emails[i] = advisorSplit[i * 4 + 3];
            titles[i] = advisorSplit[i * 4 + 4];
        }

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            rootLayout.setBackgroundColor(Color.BLACK);
        else
            rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        Toolbar toolBar = new Toolbar(this);
        // The toolbar must be installed as the action bar here, because the getSupportActionBar
        // calls below depend on it.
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
            // Adds the light-status-bar flag to the existing flags, so the status bar icons are
            // drawn dark on the light toolbar colour.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(abIndicator);
        getSupportActionBar().setTitle(getString(R.string.Advisors));
        rootLayout.addView(toolBar);

        // The help shows until it is tapped away.
        helpLayout = new LinearLayout(this);
        helpLayout.setBackgroundColor(darkMode ? getColor(R.color.DarkGrey) : getColor(R.color.LightGrey));
        TextView helpText = new TextView(this);
        helpText.setText(getString(R.string.SettingsAdvisorsDetails));
        helpText.setTextSize(14);
        helpText.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        helpText.setTextColor(darkMode ? Color.WHITE : Color.BLACK);
        helpLayout.addView(helpText);
        helpLayout.setOnClickListener(new AdvisorsClickListener(this));
        rootLayout.addView(helpLayout);

        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(padding * 3, padding, padding * 3, padding * 2);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        rootLayout.addView(scrollView);
        // Called only after listLayout exists, since refreshList adds its rows there.
        refreshList();

        setContentView(rootLayout);
    }

    /** Redraws the advisors; each row's menu edits or deletes it. */
    public void refreshList() {
        // Clearing first lets refreshList be called after every change without duplicating rows.
        listLayout.removeAllViews();
        for (int i = 0; i < advisorCount; i++) {
            // Copied into a final local so the click listener below keeps this row's index rather
            // than the loop variable.
            final int position = i;
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView advisorView = new TextView(this);
            // Zero width with weight 1 makes the text take all leftover width, which pushes the
            // menu button to the row's right edge.
            advisorView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Shown in a different order from storage (name, title, phone, email), with "*!"
            // turned back into commas for display.
            advisorView.setText((names[i] + "\n" + titles[i] + "\n" + phones[i] + "\n" + emails[i]).replace("*!", ","));
            advisorView.setTextSize(deviceType.equals("phone") ? 16 : 18);
            advisorView.setPadding(padding, padding * 2, padding, padding * 2);
            advisorView.setTextColor(darkMode ? Color.rgb(245, 245, 245) : Color.rgb(30, 30, 30));

            final ImageView menuButton = new ImageView(this);
            menuButton.setImageResource(R.drawable.vector_more_vert);
            menuButton.setColorFilter(darkMode ? Color.WHITE : Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            menuButton.setPadding(padding * 2, padding, padding, padding);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(SettingsAdvisors.this, menuButton);
                    popup.getMenu().add(0, 0, 0, getString(R.string.Edit));
                    popup.getMenu().add(0, 1, 0, getString(R.string.Delete));
                    // The listener receives this row's position so that its Edit or Delete acts on
                    // the matching slot in the arrays.
                    popup.setOnMenuItemClickListener(new SettingsAdvisorsMenuListener(SettingsAdvisors.this, position));
                    popup.show();
                }
            });

            row.addView(advisorView);
            row.addView(menuButton);
            listLayout.addView(row);
        }
    }

    /** Edits the advisor at position; position advisorCount adds one. */
    public void editAdvisor(final int position) {
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.setPadding(padding * 4, padding, padding * 4, 0);
        final EditText[] inputs = new EditText[4];
        // Input order is name, title, phone, email, so inputs[1] is the title even though titles
        // come last in storage.
        String[] hints = {getString(R.string.Name), getString(R.string.AdvisorTitle), getString(R.string.Phone), getString(R.string.Email)};
        for (int i = 0; i < 4; i++) {
            inputs[i] = new EditText(this);
            inputs[i].setSingleLine(true);
            inputs[i].setHint(hints[i]);
            fields.addView(inputs[i]);
        }
        inputs[2].setInputType(InputType.TYPE_CLASS_PHONE);
        inputs[3].setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        // Only an existing advisor is prefilled; for position == advisorCount the four fields
        // start empty.
        if (position < advisorCount) {
            inputs[0].setText(names[position].replace("*!", ","));
            inputs[1].setText(titles[position].replace("*!", ","));
            inputs[2].setText(phones[position].replace("*!", ","));
            inputs[3].setText(emails[position].replace("*!", ","));
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.AdvisorHeader))
                .setView(fields)
                .setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commas are escaped so a typed comma cannot split a field when saved,
                        // e.g. "Smith, Jr." becomes "Smith*! Jr.".
                        names[position] = inputs[0].getText().toString().trim().replace(",", "*!");
                        titles[position] = inputs[1].getText().toString().trim().replace(",", "*!");
                        phones[position] = inputs[2].getText().toString().trim().replace(",", "*!");
                        emails[position] = inputs[3].getText().toString().trim().replace(",", "*!");
                        // The count grows only after the new slot has been filled, so saveAdvisors
                        // below includes the new advisor.
                        if (position == advisorCount)
                            advisorCount++;
                        saveAdvisors();
                        refreshList();
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new AdvisorsCancelListener(this))
                .show();
    }

    public void saveAdvisors() {
        // The leading " ," supplies the blank at index 0 that the readers skip.
        String advisorString = " ,";
        for (int i = 0; i < advisorCount; i++) {
            advisorString += names[i] + "," + phones[i] + "," + emails[i] + "," + titles[i] + ",";
        }
        // The trailing blank keeps an empty last title from being lost, since String.split drops
        // trailing empty strings; it is also why the reader subtracts 2.
        prefsEditor.putString("advisors", advisorString + " ");
        // commit writes synchronously, so the stored string is up to date before the list is
        // redrawn.
        prefsEditor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected checks for the add action.
        MenuItem addItem = menu.add(0, 1, 0, getString(R.string.Add));
        Drawable addIcon = getDrawable(R.drawable.vector_add);
        addIcon.setColorFilter(darkMode ? Color.WHITE : Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        addItem.setIcon(addIcon);
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The lists hold 30 advisors, as the readers' do.
        if (item.getItemId() == 1 && advisorCount < 30) {
            // Passing advisorCount opens an empty dialog whose Save appends to the end of the
            // arrays.
            editAdvisor(advisorCount);
        }
        return super.onOptionsItemSelected(item);
    }
}
