/*
 * Lets the user edit twelve attendance codes, each with a symbol, a description, a
 * count-as-absence flag and a color from an eighteen-entry palette, and pick which code is the
 * default. onCreate parses four comma-separated preference strings into parallel arrays indexed by
 * code position. It then builds a fixed default row above a scrolling list of one clickable row
 * per code. Row taps open an edit dialog, swatch taps open a palette dialog, and the default row
 * opens a chooser. The per-row views and arrays are public fields, and the listener classes are
 * handed this activity. saveDefaults and saveColorIndexes write the arrays back in the same layout
 * that onCreate parses.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.listeners.AttendanceDayClickListener;
import app.listeners.AttendanceDefaultListener;
import app.listeners.AttendanceDefaultsListener;
import app.listeners.AttendanceSettingsSaveListener;
import app.listeners.EditCancelListener;
import app.listeners.LayoutSizer;
import app.listeners.PreferenceStringWriter;
import app.listeners.SettingsAttendanceColorListener;
import app.listeners.SettingsAttendanceDismissListener;


public class SettingsAttendance extends AppCompatActivity {
    /**
     * Comes from the launching intent and chooses the theme, toolbar, status bar and text colors.
     */
    public boolean darkMode = false;
    /**
     * Sizes every per-code array when the fields are initialised, so changing it later would not
     * resize them. Several loops below use the literal 12, so the two must agree.
     */
    public int count = 12;
    public TextView[] symbolViews = new TextView[count];
    public TextView[] colorViews = new TextView[count];
    public TextView[] textViews = new TextView[count];
    public ImageView[] imageViews = new ImageView[count];
    public TextView[] emptyViews = new TextView[count];
    public TextView[] spacerViews = new TextView[count];
    /**
     * texts, symbols and countAsAbsence are parallel arrays, and position i in each describes the
     * same code.
     */
    public String[] texts = new String[count];
    public String[] symbols = new String[count];
    public boolean[] countAsAbsence = new boolean[count];
    /**
     * colors is the palette. colorIndexes maps each code position to a palette entry; for example
     * colorIndexes[1] = 0 gives code 1 the first palette color.
     */
    public int[] colors;
    public int[] colorIndexes;
    public float scale;
    public int padding;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    public int screenWidth;
    public int layoutWidth;
    public TextView defaultTextView;
    /**
     * Palette index shown with an "X" in the open color dialog; it is seeded from the row's
     * current color each time the dialog opens.
     */
    public int selectedColorIndex;
    public int textSizeIndex;
    /**
     * Code position of the default attendance value, or -1 when the default is Empty.
     */
    public int defaultIndex;

    /**
     * The initial colorIndexes match the fallback "attendanceColorInt" string in onCreate, so a
     * first run looks the same before and after parsing.
     */
    public SettingsAttendance() {
        colors = new int[] {
                Color.rgb(177, 65, 67),
                Color.rgb(255, 122, 122),
                Color.rgb(233, 30, 99), // Pink
                Color.rgb(255, 87, 34), // Deep Orange
                Color.rgb(255, 152, 0), // Orange
                Color.rgb(255, 193, 7), // Amber
                Color.rgb(205, 220, 57), // Lime
                Color.rgb(139, 195, 74), // Light Green
                Color.rgb(61, 142, 37), // Green
                Color.rgb(0, 150, 136), // Teal
                Color.rgb(0, 188, 212), // Cyan
                Color.rgb(0, 169, 244), // Light Blue
                Color.rgb(33, 150, 243), // Blue
                Color.rgb(58, 79, 146), // Indigo
                Color.rgb(156, 39, 176), // Purple
                Color.rgb(103, 58, 183), // Deep Purple
                Color.rgb(140, 140, 140), // Gray
                Color.rgb(80, 80, 80)
        };
        colorIndexes = new int[] {
                8,0,3,1,5,13,16,17,17,17,17,17
        };
    }
    /**
     * Each string starts with a " ," placeholder field and then adds one entry plus a comma per
     * code. For example, symbols P and A at positions 0 and 1 give " ,P,A,...,". onCreate skips
     * the placeholder by reading element index + 1. commit() writes synchronously before
     * returning.
     */
    public void saveDefaults() {
        String symbolString = " ,";
        String textString = " ,";
        String countString = " ,";
        int index = 0;
        while (index < count) {
            symbolString = symbolString + symbols[index] + ",";
            textString = textString + texts[index] + ",";
            countString = countString + countAsAbsence[index] + ",";
            index ++;
        }
        PreferenceStringWriter.putConcatenated(symbolString, " ", prefsEditor, "defaultAttendanceSymbols");
        PreferenceStringWriter.putConcatenated(textString, " ", prefsEditor, "defaultAttendanceText");
        PreferenceStringWriter.putConcatenated(countString, " ", prefsEditor, "defaultCountAsAbsence");
        prefsEditor.commit();
    }
    /**
     * Unlike saveDefaults there is no leading placeholder, so onCreate reads this string at
     * element index with no offset. The default colors give "8,0,3,1,5,13,16,17,17,17,17,17,".
     */
    public void saveColorIndexes() {
        String indexString = "";
        int index = 0;
        while (index < 12) {
            indexString = indexString + colorIndexes[index] + ",";
            index ++;
        }
        prefsEditor.putString("attendanceColorInt", indexString);
        prefsEditor.commit();
    }
    /**
     * Requires colorViews to be built already, so it is only usable after onCreate's row loop.
     * colorIndexes entries must lie in 0..17 to index the palette.
     */
    public void applyColorBackgrounds() {
        for (int index = 0; index < count; index++) {
            colorViews[index].setBackgroundColor(colors[colorIndexes[index]]);
        }
    }
    /**
     * One listener shared by all twelve rows; it recovers which code was tapped from the row's
     * tag.
     */
    public View.OnClickListener attendanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Rows are tagged 100 + position, so tag 103 edits code 3.
            final int index = ((Integer) v.getTag()) - 100;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsAttendance.this);
            LinearLayout alertLayout = new LinearLayout(SettingsAttendance.this);
            alertLayout.setOrientation(LinearLayout.VERTICAL);
            alertLayout.setPadding(padding * 2, padding, padding * 2, padding);

            // Widths are density-independent sizes converted to pixels; at scale 2 the symbol box
            // is 200 px and the description box 500 px.
            int symbolLength = (int) (100 * scale);
            LinearLayout shortcutKeyLayout = new LinearLayout(SettingsAttendance.this);
            final EditText symbolBox = new EditText(SettingsAttendance.this);
            symbolBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            symbolBox.setText(symbols[index]);
            symbolBox.setHint(getString(R.string.Symbol));
            symbolBox.setWidth(symbolLength);
            InputFilter[] FilterArray = new InputFilter[1];
            // Limits symbols to three characters, which is why the default chooser only needs
            // padding cases for lengths one, two and three.
            FilterArray[0] = new InputFilter.LengthFilter(3);
            symbolBox.setFilters(FilterArray);
            shortcutKeyLayout.addView(symbolBox);

            int textLength = (int) (250 * scale);
            LinearLayout textLayout = new LinearLayout(SettingsAttendance.this);
            final EditText textBox = new EditText(SettingsAttendance.this);
            textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            textBox.setWidth(textLength);
            textBox.setHint(getString(R.string.Description));
            textBox.setText(texts[index]);
            textLayout.addView(textBox);

            LinearLayout innerLayout = new LinearLayout(SettingsAttendance.this);
            innerLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView inputTextView = new TextView(SettingsAttendance.this);
            inputTextView.setText(getString(R.string.CountAsAttendance));
            inputTextView.setPadding(padding, padding, padding * 2, padding);
            inputTextView.setTextSize(18);
            if (darkMode) {
                inputTextView.setTextColor(Color.rgb(230, 230, 230));
            } else {
                inputTextView.setTextColor(Color.rgb(30, 30, 30));
            }
            final SwitchCompat checkBox = new SwitchCompat(SettingsAttendance.this);
            // A new switch starts unchecked, so it only needs setting when the code counts as an
            // absence.
            if (countAsAbsence[index]) {
                checkBox.setChecked(true);
            }
            innerLayout.addView(inputTextView);
            innerLayout.addView(checkBox);

            alertLayout.addView(shortcutKeyLayout);
            alertLayout.addView(textLayout);
            alertLayout.addView(innerLayout);

            alertDialogBuilder.setTitle(getString(R.string.EnterAttendanceSymbolAndDescription));
            alertDialogBuilder.setView(alertLayout);
            // The save listener receives the code position and all three inputs so it can act on
            // that one code. The cancel listener receives only the symbol box.
            alertDialogBuilder.setPositiveButton(getString(R.string.Save), new AttendanceSettingsSaveListener(SettingsAttendance.this, index, symbolBox, textBox, checkBox));
            alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), new EditCancelListener(SettingsAttendance.this, symbolBox));
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();

            // Focus and the forced soft keyboard are requested after show(), so typing starts in
            // the symbol field as soon as the dialog appears.
            symbolBox.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) SettingsAttendance.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Resolves the theme's selectable background so the default row and every code row show
        // touch feedback.
        final TypedValue value = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);

        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        darkMode = bundle.getBoolean("darkMode");
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // A 5 dp unit in pixels, multiplied throughout for margins; at scale 3 it is 15 px.
        padding = (int) (5 * scale);
        defaultIndex = prefs.getInt("defaultAttendanceIntValue", 0);

        // Only "ltablet" and "mtablet" may rotate; every other device type is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Load defaults
        String symbolString = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
        // Element 0 is the placeholder that saveDefaults writes, so each array needs at least 13
        // elements for the loop below.
        String[] symbolArray = symbolString.split(",");
        String textString = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText));
        String[] textArray = textString.split(",");
        String countString = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ");
        String[] countArray = countString.split(",");
        // The color fallback has no placeholder, so it is indexed directly, unlike the other three
        // strings.
        String colorString = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
        String[] colorArray = colorString.split(",");
        int index = 0;
        while (index < count) {
            symbols[index] = symbolArray[index + 1];
            texts[index] = textArray[index + 1];
            // Only the exact text "true" sets the flag; any other value, including the
            // placeholder, counts as false.
            if (countArray[index + 1].equals("true")) {
                countAsAbsence[index] = true;
            } else {
                countAsAbsence[index] = false;
            }
            colorIndexes[index] = Integer.parseInt(colorArray[index]);
            index ++;
        }

        // The hierarchy is linearLayout holding the toolbar, the default row and scrollView, and
        // scrollView holds layout1 with the code rows.
        ScrollView scrollView = new ScrollView(this);

        LinearLayout linearLayout = new LinearLayout(SettingsAttendance.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation (LinearLayout.VERTICAL);

        Toolbar myToolbar = new Toolbar(this);
        // Registering the toolbar as the support action bar makes the home arrow and the options
        // menu appear on it.
        getDelegate().setSupportActionBar(myToolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.CustomizeAttendanceTitle));
        linearLayout.addView(myToolbar);
        // In light mode the light-status-bar flag switches to dark icons on the light bar. The
        // dark branch re-applies the existing flags unchanged and only sets a black bar.
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Add default
        LinearLayout topLayout = new LinearLayout(SettingsAttendance.this);
        topLayout.setBackgroundResource(2131230813);
        // The default row is clickable and shows a label over the current default symbol.
        LinearLayout singleRowLayout = new LinearLayout(SettingsAttendance.this);
        singleRowLayout.setElevation(10);
        singleRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        singleRowLayout.setOrientation(LinearLayout.VERTICAL);
        singleRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        singleRowLayout.setClickable(true);
        singleRowLayout.setBackgroundResource(value.resourceId);
        singleRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads saved preferences instead of the field arrays, so the chooser lists the
                // last saved symbols and texts. The local symbols and count shadow the fields of
                // the same names.
                String symbolString = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
                String[] symbolArray = symbolString.split(",");
                String[] symbols = new String[12];
                int index = 0;
                while (index < 12) {
                    symbols[index] = symbolArray[index + 1];
                    index ++;
                }
                String textString = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText));
                String[] textArray = textString.split(",");
                // The first pass counts non-empty symbols so the list can be sized exactly. One
                // extra slot is kept for "Empty" at position 0, which maps to -1.
                int count = 0;
                index = 0;
                while (index < 12) {
                    if (!symbols[index].equals("")) {
                        count ++;
                    }
                    index ++;
                }
                String[] inputTypeList = new String[count + 1];
                int[] inputTypeIndex = new int[count + 1];
                inputTypeList[0] = "Empty";
                inputTypeIndex[0] = -1;
                index = 0;
                count = 0;
                while (index < 12) {
                    if (!symbols[index].equals("")) {
                        // Pads shorter symbols with spaces so the descriptions roughly line up. A
                        // one-character symbol "A" becomes "(A) " followed by three spaces and
                        // then its text.
                        if (symbols[index].length() == 1) {
                            inputTypeList[count + 1] = "(" + symbols[index] + ") " + "   " + textArray[index + 1];
                        } else if (symbols[index].length() == 2) {
                            inputTypeList[count + 1] = "(" + symbols[index] + ") " + " " + textArray[index + 1];
                        } else {
                            inputTypeList[count + 1] = "(" + symbols[index] + ") " + textArray[index + 1];
                        }
                        // count is incremented before storing the position, so inputTypeIndex[k]
                        // matches inputTypeList[k]. If only codes 0 and 2 have symbols, list items
                        // 1 and 2 map to positions 0 and 2.
                        count ++;
                        inputTypeIndex[count] = index;
                    }
                    index ++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsAttendance.this);
                builder.setTitle(getString(R.string.DefaultAttendanceHeader));
                // The listener receives the list-to-position mapping and the freshly read symbols,
                // so a chosen item can be turned back into a code position.
                builder.setItems(inputTypeList, new AttendanceDefaultListener(SettingsAttendance.this, inputTypeIndex, symbols));
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });
        TextView textView1 = new TextView(SettingsAttendance.this);
        textView1.setText(getString(R.string.DefaultAttendance));
        textView1.setTextSize(18);
        if (darkMode) {
            textView1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            textView1.setTextColor(Color.rgb(30, 30, 30));
        }
        textView1.setPadding(padding * 3, padding * 2, padding, 0);
        textView1.setGravity(Gravity.CENTER);
        defaultTextView = new TextView(SettingsAttendance.this);
        defaultTextView.setGravity(Gravity.CENTER);
        // -1 shows the Empty label. Any other value indexes the loaded symbols array, so it must
        // lie in 0..11.
        if (defaultIndex == -1) {
            defaultTextView.setText(getString(R.string.Empty));
        } else {
            defaultTextView.setText(symbols[defaultIndex]);
        }
        defaultTextView.setPadding(padding * 3, 0, padding, padding * 2);
        if (darkMode) {
            defaultTextView.setTextColor(Color.rgb(180, 180, 180));
        } else {
            defaultTextView.setTextColor(Color.rgb(120, 120, 120));
        }
        defaultTextView.setTextSize(17);
        singleRowLayout.addView(textView1);
        singleRowLayout.addView(defaultTextView);
        topLayout.addView(singleRowLayout);
        linearLayout.addView(topLayout);

        // Add rows
        LinearLayout[] linearLayouts = new LinearLayout[count];
        LinearLayout[] linearLayouts2 = new LinearLayout[count];
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // layoutWidth is the screen width in dp. Below 450 dp the row text is 16 sp, otherwise 17
        // sp.
        layoutWidth = (int) (screenWidth / scale);
        if (layoutWidth < 450) {
            textSizeIndex = 16;
        } else {
            textSizeIndex = 17;
        }
        int p5;
        // padding5g10 is 20 dp rounded and is used as the swatch width. padding5g20 is 10 dp
        // rounded and is used for both spacer columns.
        int padding5g10 = (int) ( 20 * scale + 0.5f);
        int padding5g20 = (int) ( 10 * scale + 0.5f);
        int symbolWidth = (int) (50 * scale);
        int p5LeftRight = (int) (5 * scale);
        int symbolLength;
        // The description width is what remains of the full width below 450 dp, 70% below 700 dp,
        // or 50% otherwise, after the 60 dp symbol column, swatch, 50 dp, two spacers and four 5
        // dp paddings. At scale 2 on a 720 px screen (360 dp) this is 720-120-40-100-40-40 = 380
        // px.
        if (layoutWidth < 450) {
            p5 = (int) ( 60 * scale + 0.5f);
            symbolLength = screenWidth - p5 - padding5g10 - symbolWidth - padding5g20 * 2 - p5LeftRight * 4;
        } else if (layoutWidth < 700) {
            p5 = (int) ( 60 * scale + 0.5f);
            symbolLength = (int) (screenWidth * 0.70 - p5 - padding5g10 - symbolWidth - padding5g20 * 2 - p5LeftRight * 4);
        } else {
            p5 = (int) ( 60 * scale + 0.5f);
            symbolLength = (int) (screenWidth * .5 - p5 - padding5g10 - symbolWidth - padding5g20 * 2 - p5LeftRight * 4);
        }
        int p50 = (int) (50 * scale);
        index = 0;
        while (index < count) {
            linearLayouts[index] = new LinearLayout(SettingsAttendance.this);
            // Each row is a fixed 50 dp high and spans the full width of its column.
            LayoutSizer.setSize(ViewGroup.LayoutParams.MATCH_PARENT, p50, linearLayouts[index]);
            linearLayouts[index].setGravity(Gravity.CENTER);
            linearLayouts[index].setOnClickListener(attendanceClickListener);
            linearLayouts[index].setClickable(true);
            linearLayouts[index].setBackgroundResource(value.resourceId);
            // attendanceClickListener subtracts 100 from this tag to find the code position.
            linearLayouts[index].setTag(100 + index);

            linearLayouts2[index] = new LinearLayout(SettingsAttendance.this);
            linearLayouts2[index].setOrientation(LinearLayout.HORIZONTAL);
            linearLayouts2[index].setGravity(Gravity.CENTER);
            linearLayouts2[index].setPadding(padding * 2, 0, padding * 2, 0);
            linearLayouts2[index].setBackgroundResource(2131230813);

            symbolViews[index] = new TextView(SettingsAttendance.this);
            symbolViews[index].setText(symbols[index]);
            symbolViews[index].setTextSize(textSizeIndex);
            symbolViews[index].setWidth(p5);
            symbolViews[index].setPadding(p5LeftRight * 2, p5LeftRight * 2, p5LeftRight, p5LeftRight * 2);
                textViews[index] = new TextView(SettingsAttendance.this);
            textViews[index].setText(texts[index]);
            textViews[index].setTextSize(textSizeIndex);
            if (darkMode) {
                textViews[index].setTextColor(Color.rgb(230, 230, 230));
            } else {
                textViews[index].setTextColor(Color.BLACK);
            }
            textViews[index].setWidth(symbolLength);
            textViews[index].setPadding(p5LeftRight * 2, p5LeftRight * 2, p5LeftRight, p5LeftRight * 2);

            colorViews[index] = new TextView(SettingsAttendance.this);
            colorViews[index].setText("   ");
            colorViews[index].setTextSize(textSizeIndex);
            colorViews[index].setWidth(padding5g10);
            // A final copy of the loop index, so each swatch's listener remembers its own row
            // after the loop variable moves on.
            final int colorIndex = index;
            colorViews[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the row's current color so the palette opens with it selected.
                    selectedColorIndex = colorIndexes[colorIndex];
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsAttendance.this);
                    LinearLayout innerLayout = new LinearLayout(SettingsAttendance.this);
                    innerLayout.setOrientation(LinearLayout.VERTICAL);
                    innerLayout.setGravity(Gravity.CENTER);
                    innerLayout.setPadding(padding, padding * 3, padding, padding);
                    LinearLayout[] linearLayoutArray = new LinearLayout[3];
                    // Eighteen boxes in three rows of six, with boxIndex = row * 6 + column equal
                    // to the palette index. Row 1, column 2 is box 8, the color commented Green.
                    final TextView[] colorBoxes = new TextView[18];
                    int boxWidth = (int) (30 * scale);
                    int index = 0;
                    while (index < 3) {
                        linearLayoutArray[index] = new LinearLayout(SettingsAttendance.this);
                        linearLayoutArray[index].setOrientation(LinearLayout.HORIZONTAL);
                        linearLayoutArray[index].setGravity(Gravity.CENTER);
                        int index2 = 0;
                        while (index2 < 6) {
                            LinearLayout linearLayout = new LinearLayout(SettingsAttendance.this);
                            linearLayout.setPadding(padding, padding, padding, padding);
                            int boxIndex = (index * 6) + index2;
                            colorBoxes[boxIndex] = new TextView(SettingsAttendance.this);
                            colorBoxes[boxIndex].setWidth(boxWidth);
                            colorBoxes[boxIndex].setHeight(boxWidth);
                            colorBoxes[boxIndex].setTag(boxIndex);
                            colorBoxes[boxIndex].setTextSize(22);
                            colorBoxes[boxIndex].setTextColor(Color.WHITE);
                            colorBoxes[boxIndex].setGravity(Gravity.CENTER);
                            colorBoxes[boxIndex].setBackgroundColor(colors[boxIndex]);
                            if (boxIndex == selectedColorIndex) {
                                colorBoxes[boxIndex].setText("X");
                            }
                            // Each box's listener gets the whole colorBoxes array, so a tap can
                            // act on the other boxes as well as its own.
                            colorBoxes[boxIndex].setOnClickListener(new AttendanceDayClickListener(SettingsAttendance.this, colorBoxes));
                            linearLayout.addView(colorBoxes[boxIndex]);
                            linearLayoutArray[index].addView(linearLayout);
                            index2++;
                        }
                        innerLayout.addView(linearLayoutArray[index]);
                        index++;
                    }
                    // Not cancelable, so the dialog closes only through OK or Cancel. OK receives
                    // the row position of the swatch that was tapped.
                    alertDialogBuilder.setTitle(getString(R.string.SelectAColor))
                            .setView(innerLayout)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK),
                                    new SettingsAttendanceColorListener(SettingsAttendance.this, colorIndex))
                            .setNegativeButton(getString(R.string.Cancel),
                                    new SettingsAttendanceDismissListener(SettingsAttendance.this));
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

            imageViews[index] = new ImageView(SettingsAttendance.this);
            imageViews[index].setImageResource(R.drawable.vector_storage);
            imageViews[index].setPadding(padding * 3, padding, padding * 2, padding);
            // The icon set on the line above is always replaced here. Codes that count as absences
            // show a cancel icon tinted UAColor, and the rest show a check tinted PColor.
            if (countAsAbsence[index]) {
                imageViews[index].setImageResource(R.drawable.vector_cancel);
                imageViews[index].setColorFilter(ContextCompat.getColor(this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
            } else {
                imageViews[index].setImageResource(R.drawable.vector_check);
                imageViews[index].setColorFilter(ContextCompat.getColor(this, R.color.PColor), PorterDuff.Mode.MULTIPLY);
            }

            emptyViews[index] = new TextView(SettingsAttendance.this);
            emptyViews[index].setText("");
            emptyViews[index].setTextSize(textSizeIndex);
            emptyViews[index].setWidth(padding5g20);
            spacerViews[index] = new TextView(SettingsAttendance.this);
            spacerViews[index].setText("");
            spacerViews[index].setTextSize(textSizeIndex);
            spacerViews[index].setWidth(padding5g20);

            // Each row shows, left to right, the color swatch, a spacer, the symbol, a spacer, the
            // description and the status icon.
            linearLayouts2[index].addView(colorViews[index]);
            linearLayouts2[index].addView(emptyViews[index]);
            linearLayouts2[index].addView(symbolViews[index]);
            linearLayouts2[index].addView(spacerViews[index]);
            linearLayouts2[index].addView(textViews[index]);
            linearLayouts2[index].addView(imageViews[index]);
            linearLayouts[index].addView(linearLayouts2[index]);
            index++;
        }
        // Below 750 dp all twelve rows stack in one column. Wider screens put rows 0–5 and 6–11
        // side by side, each column a third of the screen width.
        if (layoutWidth < 750) {
            int index3 = 0;
            while (index3 < 12) {
                layout1.addView(linearLayouts[index3]);
                index3++;
            }
        } else {
            LinearLayout col1 = new LinearLayout(SettingsAttendance.this);
            col1.setOrientation(LinearLayout.VERTICAL);
            col1.setPadding(padding, padding * 2, padding * 3, padding);
            col1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout col2 = new LinearLayout(SettingsAttendance.this);
            col2.setOrientation(LinearLayout.VERTICAL);
            col2.setPadding(padding * 3, padding * 2, padding, padding);
            col2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout colLayout = new LinearLayout(SettingsAttendance.this);
            colLayout.setOrientation(LinearLayout.HORIZONTAL);
            colLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            int index3 =0;
            while (index3 < 6) {
                col1.addView(linearLayouts[index3]);
                col2.addView(linearLayouts[index3 + 6]);
                index3++;
            }
            colLayout.addView(col1);
            colLayout.addView(col2);
            layout1.addView(colLayout);
        }
        // Swatch backgrounds are set only now, once every colorViews entry exists.
        applyColorBackgrounds();
        // Only the code rows scroll; the toolbar and default row stay fixed above them.
        scrollView.addView(layout1);
        linearLayout.addView(scrollView);
        this.setContentView(linearLayout);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_attendance, menu);
        return true;
    }

    /**
     * Home closes the screen. Reset asks for confirmation and passes this activity to
     * AttendanceDefaultsListener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.Reset) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsAttendance.this);
            builder.setMessage(getString(R.string.ResetCustomAttendanceTitle))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ResetTitle), new AttendanceDefaultsListener(this))
                    .setNegativeButton(getString(R.string.Cancel), new SettingsAttendanceDismissListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
        // Every item also goes on to the superclass handler after the branches above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the Reset icon to match the theme each time the menu is prepared.
     * menu_custom_attendance must contain R.id.Reset, or findItem returns null.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.Reset);
        if (darkMode) {
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            item.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
