/*
 * Loads three comma-separated preference strings into arrays, shows them as a standards list and
 * five coloured grade bands, and writes them back through saveSymbols. onCreate parses the strings
 * by fixed offsets, builds the rows, then calls refreshList and refreshSymbolView to fill in their
 * text. The standard and percent dialogs hand their fields, along with this activity, to listener
 * classes. A colour pick in showColorPicker updates the arrays and saves directly. saveSymbols
 * writes the same blank-first, blank-last layout that onCreate reads, so the parse offsets stay
 * valid across saves.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.DismissKeyboardListener;
import app.listeners.GradeSymbolClickListener;
import app.listeners.GradeSymbolsDismissListener;
import app.listeners.GradeSymbolsSaveListener;

/**
 * Edits the five standards ("standardValues": name, symbol and percent of each, after a leading
 * blank) and the grade ranges that colour the score cells ("gradeRangeValues": four lowest
 * percents; "gradeRangeColors": five colour ints, one a band).
 */
public class SettingsGradeSymbols extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public String deviceType;
    public boolean darkMode;
    public int padding;

    /**
     * Parallel arrays indexed by standard: letters holds the name, ranges the symbol and values
     * the percent, matching the dialog hints in refreshList.
     */
    public String[] letters = new String[5];
    public String[] ranges = new String[5];
    public String[] values = new String[5];
    public LinearLayout standardsLayout;

    /**
     * Lower percent limits of bands 0 to 3, kept as text; the defaults run 85, 75, 60, 50 from the
     * top band down.
     */
    public String[] gradeSymbols = new String[4];
    /**
     * Colour int for each of the five bands, parallel to colorViews.
     */
    public int[] gradeRangeColors = new int[5];
    /**
     * symbolViews[4] gets no click handler; its text is written by refreshSymbolView(3).
     */
    public TextView[] symbolViews = new TextView[5];
    public TextView[] colorViews = new TextView[5];
    /**
     * Set to the band whose percent dialog was opened last.
     */
    public int selectedIndex;
    /**
     * Ten colours in picker order, two rows of five; the first five are the default band colours.
     */
    public int[] palette;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        padding = (int) (5 * scale);

        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // The same defaults the main screen and the reports read.
        String[] standardSplit = prefs.getString("standardValues", getString(R.string.StandardsString)).split(",");
        // Fields i*3+1 to i*3+3 skip the leading blank, so standard 2 reads fields 7, 8 and 9. The
        // stored string needs at least 16 fields, or this throws.
        for (int i = 0; i < 5; i++) {
            letters[i] = standardSplit[i * 3 + 1];
            ranges[i] = standardSplit[i * 3 + 2];
            values[i] = standardSplit[i * 3 + 3];
        }
        // The default splits into a blank, 85, 75, 60, 50 and a blank, and i + 1 picks out the
        // four numbers.
        String[] rangeSplit = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
        for (int i = 0; i < 4; i++) {
            gradeSymbols[i] = rangeSplit[i + 1];
        }
        palette = new int[]{getColor(R.color.GradeScaleColor1), getColor(R.color.GradeScaleColor2),
                getColor(R.color.GradeScaleColor3), getColor(R.color.GradeScaleColor4),
                getColor(R.color.GradeScaleColor5), getColor(R.color.MIColor), getColor(R.color.ABSENTColor),
                getColor(R.color.EXColor), getColor(R.color.LightGrey), getColor(R.color.BlankColor)};
        // The default is built from the first five palette colours in the same blank-padded
        // layout. Opaque colours are negative as signed ints, and parseInt reads them through the
        // minus sign; a non-numeric entry throws NumberFormatException.
        String[] colorSplit = prefs.getString("gradeRangeColors", " ," + palette[0] + "," + palette[1] + ","
                + palette[2] + "," + palette[3] + "," + palette[4] + ", ").split(",");
        for (int i = 0; i < 5; i++) {
            gradeRangeColors[i] = Integer.parseInt(colorSplit[i + 1]);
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
        getSupportActionBar().setTitle(getString(R.string.CustomizeGradeTitle));
        rootLayout.addView(toolBar);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);

        mainLayout.addView(headerView(getString(R.string.Standards)));
        standardsLayout = new LinearLayout(this);
        standardsLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(standardsLayout);
        // standardsLayout must exist before this call, because refreshList rebuilds its children.
        refreshList();

        // Band i holds the percents from gradeSymbols[i] up to the band above; the last band is
        // everything below gradeSymbols[3].
        mainLayout.addView(headerView(getString(R.string.GradeRange)));
        for (int i = 0; i < 5; i++) {
            // Copied into a final local so each click handler keeps its own band number.
            final int index = i;
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);

            colorViews[i] = new TextView(this);
            // A square swatch of padding * 6 per side, so 60 px when scale is 2.0.
            colorViews[i].setLayoutParams(new LinearLayout.LayoutParams(padding * 6, padding * 6));
            colorViews[i].setBackgroundColor(gradeRangeColors[i]);
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker(index);
                }
            });

            symbolViews[i] = rowText("");
            // Zero width with weight 1 lets the label take the rest of the row beside the swatch.
            symbolViews[i].setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Only bands 0 to 3 get an editor, because band 4 has no lower limit of its own.
            if (i < 4) {
                symbolViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = index;
                        EditText input = new EditText(SettingsGradeSymbols.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setText(gradeSymbols[index]);
                        new AlertDialog.Builder(SettingsGradeSymbols.this)
                                .setTitle(getString(R.string.LowerPercentLimit))
                                .setView(input)
                                .setPositiveButton(getString(R.string.Save), new GradeSymbolClickListener(SettingsGradeSymbols.this, input, index))
                                .setNegativeButton(getString(R.string.Cancel), new DismissKeyboardListener(SettingsGradeSymbols.this, input))
                                .show();
                    }
                });
            }
            row.addView(colorViews[i]);
            row.addView(symbolViews[i]);
            mainLayout.addView(row);
        }
        // Four calls fill all five labels, since refreshSymbolView(3) also writes the last band.
        for (int i = 0; i < 4; i++) {
            refreshSymbolView(i);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mainLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }

    /**
     * Section heading in the accent colour, with extra space above.
     */
    public TextView headerView(String text) {
        TextView header = new TextView(this);
        header.setText(text);
        header.setTextSize(14);
        header.setPadding(0, padding * 3, 0, padding);
        header.setTextColor(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor));
        return header;
    }

    public TextView rowText(String text) {
        TextView rowText = new TextView(this);
        rowText.setText(text);
        // Phones get 16 sp text and other device types 18 sp; deviceType must not be null.
        rowText.setTextSize(deviceType.equals("phone") ? 16 : 18);
        rowText.setPadding(padding * 2, padding * 2, padding, padding * 2);
        rowText.setTextColor(darkMode ? Color.rgb(245, 245, 245) : Color.rgb(30, 30, 30));
        return rowText;
    }

    /** Redraws the five standards rows; a tap edits one of them. */
    public void refreshList() {
        // Clearing first keeps repeated calls from stacking a second set of rows.
        standardsLayout.removeAllViews();
        for (int i = 0; i < 5; i++) {
            final int index = i;
            // With name A, symbol 4 and percent 90, the row reads A  (4)  90%.
            TextView row = rowText(letters[i] + "  (" + ranges[i] + ")  " + values[i] + "%");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout fields = new LinearLayout(SettingsGradeSymbols.this);
                    fields.setOrientation(LinearLayout.VERTICAL);
                    fields.setPadding(padding * 4, padding, padding * 4, 0);
                    EditText letterField = new EditText(SettingsGradeSymbols.this);
                    letterField.setHint(getString(R.string.Name));
                    letterField.setText(letters[index]);
                    EditText rangeField = new EditText(SettingsGradeSymbols.this);
                    rangeField.setHint(getString(R.string.Symbol));
                    rangeField.setText(ranges[index]);
                    EditText valueField = new EditText(SettingsGradeSymbols.this);
                    valueField.setHint(getString(R.string.Percent));
                    valueField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    valueField.setText(values[index]);
                    fields.addView(letterField);
                    fields.addView(rangeField);
                    fields.addView(valueField);
                    // Save goes to GradeSymbolsSaveListener with all three fields and the index;
                    // Cancel gets only the name field.
                    new AlertDialog.Builder(SettingsGradeSymbols.this)
                            .setTitle(getString(R.string.Standards))
                            .setView(fields)
                            .setPositiveButton(getString(R.string.Save), new GradeSymbolsSaveListener(SettingsGradeSymbols.this, letterField, index, rangeField, valueField))
                            .setNegativeButton(getString(R.string.Cancel), new GradeSymbolsDismissListener(SettingsGradeSymbols.this, letterField))
                            .show();
                }
            });
            standardsLayout.addView(row);
        }
    }

    /** Shows the range of band index; the band below reads its upper end from this one. */
    public void refreshSymbolView(int index) {
        // With gradeSymbols[0] at 85 the label reads ≥ 85%, and with gradeSymbols[3] at 50 the
        // last band reads < 50%.
        symbolViews[index].setText("\u2265 " + gradeSymbols[index] + "%");
        if (index == 3)
            symbolViews[4].setText("< " + gradeSymbols[3] + "%");
    }

    /**
     * Shows the ten palette colours as a two-by-five grid. The dialog has no buttons, so leaving
     * without a pick keeps the old colour.
     */
    public void showColorPicker(final int index) {
        // Created before the swatches so each click handler can dismiss this same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LinearLayout swatches = new LinearLayout(this);
        swatches.setOrientation(LinearLayout.VERTICAL);
        swatches.setPadding(padding * 4, padding * 4, padding * 4, padding * 4);
        for (int row = 0; row < 2; row++) {
            LinearLayout swatchRow = new LinearLayout(this);
            for (int column = 0; column < 5; column++) {
                // row * 5 + column walks palette indexes 0 to 9, so the second row starts at 5.
                final int color = palette[row * 5 + column];
                TextView swatch = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding * 8, padding * 8);
                params.setMargins(padding, padding, padding, padding);
                swatch.setLayoutParams(params);
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gradeRangeColors[index] = color;
                        colorViews[index].setBackgroundColor(color);
                        // saveSymbols rewrites all three keys, so the standards and limits are
                        // saved again along with the colour.
                        saveSymbols();
                        dialog.dismiss();
                    }
                });
                swatchRow.addView(swatch);
            }
            swatches.addView(swatchRow);
        }
        dialog.setView(swatches);
        dialog.show();
    }

    /** Writes the standards, the four lowest percents and the five colours. */
    public void saveSymbols() {
        // With five standards this builds a blank, fifteen fields and a trailing blank, the layout
        // onCreate reads. A comma inside any name, symbol or percent would add fields and shift
        // every later index.
        String standardString = " ,";
        for (int i = 0; i < 5; i++) {
            standardString += letters[i] + "," + ranges[i] + "," + values[i] + ",";
        }
        prefsEditor.putString("standardValues", standardString + " ");
        String rangeString = " ,";
        for (int i = 0; i < 4; i++) {
            rangeString += gradeSymbols[i] + ",";
        }
        // Four limits between the blanks, matching the default format read in onCreate.
        prefsEditor.putString("gradeRangeValues", rangeString + " ");
        String colorString = " ,";
        for (int i = 0; i < 5; i++) {
            colorString += gradeRangeColors[i] + ",";
        }
        prefsEditor.putString("gradeRangeColors", colorString + " ");
        // One commit stores all three keys at once.
        prefsEditor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This screen saves nothing when it closes; the back arrow only finishes it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
