/*
 * Shows the stored PDF header as plain text and lets the user edit it in a dialog. onCreate reads
 * the theme and scale extras and loads "pdfHeaderText" once into headerText. It then builds the
 * toolbar, a description and a tappable headerView in code. A tap opens an AlertDialog whose Save
 * and Cancel buttons go to separate listener classes, which are given this activity and the input
 * field. onPause writes whatever headerText holds at that moment back to the same key, so the
 * saved value always comes from that one field.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import app.listeners.PdfHeaderSaveListener;
import app.listeners.SettingsPdfHeaderHideKeyboardListener;

/**
 * The lines printed at the top of the PDF reports ("pdfHeaderText": lines joined by "#!", commas
 * stored as "*!"). The text is saved when the screen is left.
 */
public class SettingsPDFHeader extends AppCompatActivity {

    /**
     * Opened on the "UserDB" file in onCreate. The single prefsEditor made from it is reused by
     * every onPause.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public boolean darkMode;
    public int padding;

    /**
     * Kept in stored form, with "#!" for line breaks and "*!" for commas. Both headerView and the
     * dialog decode it before showing it.
     */
    public String headerText;
    public TextView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras, or getExtras() returns null and this line throws.
        // A missing "scale" reads as 0, which makes every padding below 0.
        scale = extras.getFloat("scale");
        darkMode = extras.getBoolean("darkMode");
        // Base spacing unit: scale 2.0 gives padding 10, so the text views get 30 pixels at the
        // sides and 20 at the top and bottom.
        padding = (int) (5 * scale);

        // The theme is chosen before any view is built, so the views created below take its
        // attributes.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // An absent key gives "", so headerView shows its hint instead of text.
        headerText = prefs.getString("pdfHeaderText", "");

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
            // MULTIPLY tints the back arrow's opaque pixels with the toolbar's title colour.
            abIndicator.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            toolBar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolBar.setTitleTextColor(Color.DKGRAY);
            abIndicator.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            // The light-status-bar flag is OR-ed into the current flags, so the status bar icons
            // turn dark on the light bar and other flags stay set.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(abIndicator);
        getSupportActionBar().setTitle(getString(R.string.PDFHeader));
        rootLayout.addView(toolBar);

        TextView descriptionView = new TextView(this);
        descriptionView.setText(getString(R.string.SettingsPDFHeaderDetails));
        descriptionView.setTextSize(14);
        descriptionView.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        descriptionView.setTextColor(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor));
        rootLayout.addView(descriptionView);

        headerView = new TextView(this);
        // "*!" is decoded before "#!". For example, "Room 4*! Hall#!Period 2" shows as the two
        // lines "Room 4, Hall" and "Period 2".
        headerView.setText(headerText.replace("*!", ",").replace("#!", "\n"));
        headerView.setHint(getString(R.string.Edit));
        headerView.setTextSize(16);
        headerView.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        headerView.setTextColor(darkMode ? Color.rgb(245, 245, 245) : Color.rgb(30, 30, 30));
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputEditText input = new TextInputEditText(SettingsPDFHeader.this);
                // The dialog is seeded from headerText, not from the view's text, so it opens with
                // the current stored value in readable form.
                input.setText(headerText.replace("*!", ",").replace("#!", "\n"));
                new AlertDialog.Builder(SettingsPDFHeader.this)
                        .setTitle(getString(R.string.PDFHeader))
                        .setView(input)
                        .setPositiveButton(getString(R.string.Save), new PdfHeaderSaveListener(SettingsPDFHeader.this, input))
                        .setNegativeButton(getString(R.string.Cancel), new SettingsPdfHeaderHideKeyboardListener(SettingsPDFHeader.this, input))
                        .show();
            }
        });
        rootLayout.addView(headerView);

        setContentView(rootLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This runs on every pause, even if nothing was changed. commit() writes synchronously
        // before the screen goes to the background.
        prefsEditor.putString("pdfHeaderText", headerText);
        prefsEditor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the screen, and the pause that follows writes
            // headerText.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
