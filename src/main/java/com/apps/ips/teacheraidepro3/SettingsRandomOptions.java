/*
 * Builds, entirely in code, the settings screen for random student calling: four switch rows and a
 * row that opens the device's text-to-speech settings. onCreate reads scale, deviceType and
 * darkMode from the launching intent and four booleans from the "UserDB" preferences, then builds
 * and nests the views. Each switch's change listener copies its state into the matching boolean
 * field and commits it to preferences straight away, so the screen has nothing to save on exit.
 * The call-one-time switch controls the highlight switch: turning it off unchecks and disables
 * highlighting, and turning it on enables it again. The toolbar arrow finishes the activity
 * through onOptionsItemSelected.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingsRandomOptions extends androidx.appcompat.app.AppCompatActivity {
    public int textSize;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public float scale;
    public int screenWidth, screenHeight;
    /**
     * Each flag mirrors one switch and one preference key of the same name. The listeners keep the
     * flag in step before committing it.
     */
    public boolean randomVoiceEnabled, callOneTime, speakFirstNameOnly, highlightStudents;
    public int padding;
    /**
     * Held in fields so the row click listeners and the call-one-time listener can reach the
     * switches. Those listeners run only after onCreate has finished and assigned every field, so
     * declaring a row before its switch is harmless.
     */
    public androidx.appcompat.widget.SwitchCompat ttsCheckBox, speakFirstNameCheckBox, studentAvailabilityCheckBox, highlightCheckBox;
    public String deviceType;
    /**
     * Gray subtitle under the speech-settings title. It is assigned only in onCreate.
     */
    public TextView deviceSpeechSettingsText;
    public boolean darkMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // background used by the clickable rows (resolved on the theme before it is switched)
        TypedValue outValue = new TypedValue();
        // The resolved resource id is given to every clickable row as its background, so pressing
        // a row shows the theme's touch feedback.
        getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, outValue, true);

        // get settings from the preferences database
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        // create an editor for the database
        preferencesEditor = preferences.edit();


        // The caller must pass these extras. With no extras at all, getExtras returns null and the
        // next line throws a NullPointerException.
        Bundle bundle = getIntent().getExtras();  // receive bundled data from the calling activity
        // scale converts dp to pixels. For example, scale 2.0 gives padding 10 px below.
        scale = bundle.getFloat("scale"); // get screen density
        deviceType = bundle.getString("deviceType"); // get the device type
        String market = bundle.getString("market"); // get the market
        darkMode = bundle.getBoolean("darkMode");

        // The theme is chosen before any view is created, so every widget built below inflates
        // with the dark or light theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // The rows use multiples of this value as padding. At scale 2.0 that is 30 px left, 20 px
        // top and bottom, and 10 px right.
        padding = (int) (5 * scale);

        // Keys that have never been saved default to call-once on, voice on, first-name-only off
        // and highlight off.
        callOneTime = preferences.getBoolean("callOneTime", true);
        speakFirstNameOnly = preferences.getBoolean("speakFirstNameOnly", false);
        randomVoiceEnabled = preferences.getBoolean("randomVoiceEnabled", true);
        highlightStudents = preferences.getBoolean("highlightStudents", false);

        // lock portrait orientation for phones
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // set text size based on device type
        if (deviceType.equals("ltablet")) {
            textSize = preferences.getInt("fontSize", 18);
            textSize = 16;
        } else if (deviceType.equals("mtablet")) {
            textSize = preferences.getInt("fontSize", 16);
            textSize = 14;
        } else {
            // must be a phone or small tablet
            textSize = preferences.getInt("fontSize", 14);
            textSize = 14;
        }

        // get the screen dimensions
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        // getSize fills the point with the display's usable width and height in pixels. These
        // values drive the label widths and the tablet side padding.
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        int textWidth;
        // The label width is fixed so the switches to its right line up in one column. On a 1080
        // px phone that is 756 px. On a large tablet 1600 px wide in portrait it is 960 px, and
        // 2560 px wide in landscape it is 768 px. Any deviceType other than "phone" or "stablet"
        // takes the tablet branch.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            // 70% width for phones
            textWidth = (int) (screenWidth * .70);
        } else {
            // must be a tablet
            if (screenWidth < screenHeight) {
                // if portrait, then 60% width for large tablets, 50% otherwise
                if (deviceType.equals("ltablet"))
                    textWidth = (int) (screenWidth * .60);
                else
                    textWidth = (int) (screenWidth * .50);
            } else {
                // if landscape, then 30% width
                textWidth = (int) (screenWidth * .30);
            }
        }

        // the main layout that will house all the other views
        LinearLayout settingsLayout = new LinearLayout(this);
        settingsLayout.setOrientation(LinearLayout.VERTICAL);
        settingsLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        if (darkMode)
            settingsLayout.setBackgroundColor(Color.BLACK);
        else
            settingsLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        // layout to hold the options - padded on tablets
        LinearLayout optionsLayout = new LinearLayout(this);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);

        // Only tablets get side padding, which narrows the options column. In portrait, 1200 px
        // wide gives 120 px per side. In landscape, 2000 px gives 500 px per side, leaving the
        // middle half for the options.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            if (screenWidth < screenHeight) {
                // portrait
                optionsLayout.setPadding(screenWidth/10, 0, screenWidth/10, 0);
            } else {
                // landscape
                optionsLayout.setPadding(screenWidth/4, padding, screenWidth/4, padding);
            }
        }

        // add a toolbar and use it as the action bar
        Toolbar blankToolBar = new Toolbar(this);
        // The toolbar must be installed as the action bar before the getSupportActionBar calls
        // below, which configure this toolbar.
        setSupportActionBar(blankToolBar);

        // tint the navigation arrow depending on the theme
        Drawable backButton = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            blankToolBar.setBackgroundColor(Color.BLACK);
            blankToolBar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the arrow drawable so it contrasts with the toolbar background.
            backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            blankToolBar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            blankToolBar.setTitleTextColor(Color.DKGRAY);
            backButton.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // add back button and title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backButton);
        getSupportActionBar().setTitle(getString(R.string.RandomSettings));

        // add the toolbar to the main layout
        settingsLayout.addView(blankToolBar);

        if (!darkMode) {
            // light status bar
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // The light-status-bar flag draws dark status icons, so they stay visible on the light
            // toolbar color.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            // dark status bar
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }


        ScrollView outerScrollView = new ScrollView(this);
        outerScrollView.setScrollbarFadingEnabled(false);
        ViewGroup.LayoutParams scrollViewlayout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        outerScrollView.setLayoutParams(scrollViewlayout);
        // fillViewport stretches the content to at least the screen height, so a short list still
        // fills the scroll area.
        outerScrollView.setFillViewport(true);

        padding = (int) (5 * scale);

        // clickable row that toggles the checkbox
        LinearLayout restrictTouchesLayout1 = new LinearLayout(this);
        {
            restrictTouchesLayout1.setOrientation(LinearLayout.HORIZONTAL);
            restrictTouchesLayout1.setGravity(Gravity.CENTER_VERTICAL);
            restrictTouchesLayout1.setPadding(padding * 3, padding * 2, padding * 1, padding * 2);
            restrictTouchesLayout1.setClickable(true);
            restrictTouchesLayout1.setBackgroundResource(outValue.resourceId);

            // setChecked on the switch fires its OnCheckedChangeListener. Tapping anywhere on the
            // row therefore saves the preference exactly as tapping the switch does.
            restrictTouchesLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ttsCheckBox.isChecked())
                        ttsCheckBox.setChecked(false);
                    else
                        ttsCheckBox.setChecked(true);
                }
            });
        }

        // text for the tts checkbox
        TextView ttsCheckBoxText = new TextView(this);
        {
            ttsCheckBoxText.setText(getString(R.string.TTS));
            ttsCheckBoxText.setTextSize(textSize + 3);
            if (darkMode) {
                ttsCheckBoxText.setTextColor(Color.rgb(230, 230, 230));
            } else {
                ttsCheckBoxText.setTextColor(Color.rgb(30, 30, 30));
            }

            // Every label uses the same textWidth, which keeps the switches aligned across rows.
            ttsCheckBoxText.setWidth(textWidth);
        }


        // checkbox to configure the use of text-to-speech
        ttsCheckBox = new androidx.appcompat.widget.SwitchCompat(this);
        {
            // The saved state is applied before the listener is attached, so this initial
            // setChecked does not write to preferences.
            ttsCheckBox.setChecked(randomVoiceEnabled);
            ttsCheckBox.setTextSize(textSize + 2);

            // set the listener for the ttsCheckBox - this updates and saves the status of the checkbox
            ttsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        randomVoiceEnabled = true;
                    } else {
                        randomVoiceEnabled = false;
                    }
                    preferencesEditor.putBoolean("randomVoiceEnabled", randomVoiceEnabled);
                    // commit writes synchronously, so each toggle is stored before the user can
                    // leave the screen.
                    preferencesEditor.commit();
                }
            });
        }

        restrictTouchesLayout1.addView(ttsCheckBoxText);
        restrictTouchesLayout1.addView(ttsCheckBox);


        // clickable row that toggles the checkbox
        LinearLayout restrictTouchesLayout4 = new LinearLayout(this);
        {
            restrictTouchesLayout4.setOrientation(LinearLayout.HORIZONTAL);
            restrictTouchesLayout4.setGravity(Gravity.CENTER_VERTICAL);
            restrictTouchesLayout4.setPadding(padding * 3, padding * 2, padding * 1, padding * 2);
            restrictTouchesLayout4.setClickable(true);
            restrictTouchesLayout4.setBackgroundResource(outValue.resourceId);

            restrictTouchesLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (studentAvailabilityCheckBox.isChecked())
                        studentAvailabilityCheckBox.setChecked(false);
                    else
                        studentAvailabilityCheckBox.setChecked(true);
                }
            });
        }

        // text for the student availability checkbox
        TextView studentAvailabilityCheckBoxText = new TextView(this);
        {
            studentAvailabilityCheckBoxText.setText(getString(R.string.StudentAvailability));
            studentAvailabilityCheckBoxText.setTextSize(textSize + 3);

            if (darkMode) {
                studentAvailabilityCheckBoxText.setTextColor(Color.rgb(230, 230, 230));
            } else {
                studentAvailabilityCheckBoxText.setTextColor(Color.rgb(30, 30, 30));
            }

            studentAvailabilityCheckBoxText.setWidth(textWidth);
        }


        // checkbox to configure the one time calling of the students
        studentAvailabilityCheckBox = new androidx.appcompat.widget.SwitchCompat(this);
        {
            studentAvailabilityCheckBox.setChecked(callOneTime);
            studentAvailabilityCheckBox.setTextSize(textSize + 2);

            // set the listener for the studentAvailabilityCheckBox - this updates and saves the status of the checkbox
            studentAvailabilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning call-once back on only re-enables the highlight switch. It does not
                    // restore a highlight setting that was cleared earlier.
                    if (isChecked) {
                        callOneTime = true;
                        highlightCheckBox.setEnabled(true);
                    } else {
                        callOneTime = false;
                        // Highlighting only applies when each student is called once.
                        // setChecked(false) here also fires the highlight switch's own listener,
                        // which stores false as well. The switch is disabled only after it has
                        // been unchecked.
                        if (highlightCheckBox.isChecked()) {
                            highlightStudents = false;
                            highlightCheckBox.setChecked(false);
                            preferencesEditor.putBoolean("highlightStudents", highlightStudents);
                        }
                        highlightCheckBox.setEnabled(false);
                    }
                    // This single commit also flushes the highlightStudents value put above.
                    preferencesEditor.putBoolean("callOneTime", callOneTime);
                    preferencesEditor.commit();
                }
            });
        }

        restrictTouchesLayout4.addView(studentAvailabilityCheckBoxText);
        restrictTouchesLayout4.addView(studentAvailabilityCheckBox);


        // clickable row that toggles the checkbox
        LinearLayout restrictTouchesLayout5 = new LinearLayout(this);
        {
            restrictTouchesLayout5.setOrientation(LinearLayout.HORIZONTAL);
            restrictTouchesLayout5.setGravity(Gravity.CENTER_VERTICAL);
            restrictTouchesLayout5.setPadding(padding * 3, padding * 2, padding * 1, padding * 2);
            restrictTouchesLayout5.setClickable(true);
            restrictTouchesLayout5.setBackgroundResource(outValue.resourceId);

            restrictTouchesLayout5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (highlightCheckBox.isChecked())
                        highlightCheckBox.setChecked(false);
                    else
                        highlightCheckBox.setChecked(true);
                }
            });
        }

        // text for the highlight checkbox
        TextView highlightCheckBoxText = new TextView(this);
        {
            highlightCheckBoxText.setText(getString(R.string.HighlightCalledStudents));
            highlightCheckBoxText.setTextSize(textSize + 3);

            if (darkMode) {
                highlightCheckBoxText.setTextColor(Color.rgb(230, 230, 230));
            } else {
                highlightCheckBoxText.setTextColor(Color.rgb(30, 30, 30));
            }

            highlightCheckBoxText.setWidth(textWidth);
        }


        // checkbox to configure the highlighting of called students
        highlightCheckBox = new androidx.appcompat.widget.SwitchCompat(this);
        {
            highlightCheckBox.setChecked(highlightStudents);
            highlightCheckBox.setTextSize(textSize + 2);

            // set the listener for the highlightCheckBox - this updates and saves the status of the checkbox
            highlightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        highlightStudents = true;
                    } else {
                        highlightStudents = false;
                    }
                    preferencesEditor.putBoolean("highlightStudents", highlightStudents);
                    preferencesEditor.commit();
                }
            });

            // This applies the same rule at startup: if call-once was saved as off, the highlight
            // switch opens disabled.
            if (!callOneTime)
                highlightCheckBox.setEnabled(false);
        }

        restrictTouchesLayout5.addView(highlightCheckBoxText);
        restrictTouchesLayout5.addView(highlightCheckBox);


        // row holding the speech settings text and icon
        LinearLayout restrictTouchesLayout3 = new LinearLayout(this);
        {
            restrictTouchesLayout3.setOrientation(LinearLayout.HORIZONTAL);
            restrictTouchesLayout3.setGravity(Gravity.CENTER_VERTICAL);
        }


        // Clickable title and subtitle block. The settings icon beside it has its own listener,
        // which opens the same screen.
        LinearLayout settingsTextLayout = new LinearLayout(this);
        {
            settingsTextLayout.setOrientation(LinearLayout.VERTICAL);
            settingsTextLayout.setGravity(Gravity.CENTER_VERTICAL);
            settingsTextLayout.setPadding(padding * 3, padding * 2, padding * 1, padding * 2);
            settingsTextLayout.setClickable(true);
            settingsTextLayout.setBackgroundResource(outValue.resourceId);

            settingsTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action string asks the system to open its text-to-speech settings.
                    // FLAG_ACTIVITY_NEW_TASK launches that screen as a separate task.
                    Intent speech = new Intent();
                    speech.setAction("com.android.settings.TTS_SETTINGS");
                    speech.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(speech);
                }
            });
        }

        TextView ttsSpeechSettingsText = new TextView(this);
        {
            ttsSpeechSettingsText.setText(getString(R.string.LanguageAndSpeed));
            ttsSpeechSettingsText.setWidth(textWidth);
            ttsSpeechSettingsText.setTextSize(textSize + 3);

            if (darkMode) {
                ttsSpeechSettingsText.setTextColor(Color.rgb(230, 230, 230));
            } else {
                ttsSpeechSettingsText.setTextColor(Color.rgb(30, 30, 30));
            }
        }

        // Lighter gray and one size smaller than the title, so it reads as a subtitle.
        deviceSpeechSettingsText = new TextView(this);
        {
            deviceSpeechSettingsText.setText(getString(R.string.DeviceSpeechSettings));
            deviceSpeechSettingsText.setTextSize(textSize + 2);

            if (darkMode) {
                deviceSpeechSettingsText.setTextColor(Color.rgb(180, 180, 180));
            } else {
                deviceSpeechSettingsText.setTextColor(Color.rgb(120, 120, 120));
            }
        }

        // add the text views to the layout
        settingsTextLayout.addView(ttsSpeechSettingsText);
        settingsTextLayout.addView(deviceSpeechSettingsText);


        // the image view to hold the settings icon
        ImageView ttsSpeechSettingsImage = new ImageView(this);
        // The settings icon takes the toolbar accent color, dark or light.
        ttsSpeechSettingsImage.setImageResource(R.drawable.vector_settings);
        if (darkMode)
            ttsSpeechSettingsImage.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else
            ttsSpeechSettingsImage.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        // listener to the settings_icon
        ttsSpeechSettingsImage.setOnClickListener(new View.OnClickListener() {
            // Same intent as tapping the text block, so the icon and the text behave alike.
            @Override
            public void onClick(View v) {
                Intent speech = new Intent();
                speech.setAction("com.android.settings.TTS_SETTINGS");
                speech.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(speech);
            }
        });

        restrictTouchesLayout3.addView(settingsTextLayout);
        restrictTouchesLayout3.addView(ttsSpeechSettingsImage);


        // clickable row that toggles the checkbox
        LinearLayout restrictTouchesLayout2 = new LinearLayout(this);
        {
            restrictTouchesLayout2.setOrientation(LinearLayout.HORIZONTAL);
            restrictTouchesLayout2.setGravity(Gravity.CENTER_VERTICAL);
            restrictTouchesLayout2.setPadding(padding * 3, padding * 2, padding * 1, padding * 2);
            restrictTouchesLayout2.setClickable(true);
            restrictTouchesLayout2.setBackgroundResource(outValue.resourceId);

            restrictTouchesLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (speakFirstNameCheckBox.isChecked())
                        speakFirstNameCheckBox.setChecked(false);
                    else
                        speakFirstNameCheckBox.setChecked(true);
                }
            });
        }

        // text for the speak first name only checkbox
        TextView speakFirstnameOnlyCheckBoxText = new TextView(this);
        {
            speakFirstnameOnlyCheckBoxText.setText(getString(R.string.SpeakFirstNameOnly));
            speakFirstnameOnlyCheckBoxText.setTextSize(textSize + 3);
            speakFirstnameOnlyCheckBoxText.setWidth(textWidth);
            if (darkMode) {
                speakFirstnameOnlyCheckBoxText.setTextColor(Color.rgb(230, 230, 230));
            } else {
                speakFirstnameOnlyCheckBoxText.setTextColor(Color.rgb(30, 30, 30));
            }
        }

        // checkbox to configure whether to speak only first names or not
        speakFirstNameCheckBox = new androidx.appcompat.widget.SwitchCompat(this);
        {
            speakFirstNameCheckBox.setChecked(speakFirstNameOnly);
            speakFirstNameCheckBox.setTextSize(textSize + 2);

            // set the listener for the speakFirstNameCheckBox - this updates and saves the status of the checkbox
            speakFirstNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        speakFirstNameOnly = true;
                    } else {
                        speakFirstNameOnly = false;
                    }
                    preferencesEditor.putBoolean("speakFirstNameOnly", speakFirstNameOnly);
                    preferencesEditor.commit();
                }
            });

            // set the initial value of the checkbox
            speakFirstNameCheckBox.setChecked(speakFirstNameOnly);
        }

        // add the text and checkbox to the horizontal line layout
        restrictTouchesLayout2.addView(speakFirstnameOnlyCheckBoxText);
        restrictTouchesLayout2.addView(speakFirstNameCheckBox);

        // The on-screen order is voice, first name only, call once, highlight, then speech
        // settings. This differs from the order the rows are built in.
        LinearLayout optionsTableLayout = new LinearLayout(this);
        optionsTableLayout.setOrientation(LinearLayout.VERTICAL);
        optionsTableLayout.addView(restrictTouchesLayout1);
        optionsTableLayout.addView(restrictTouchesLayout2);
        optionsTableLayout.addView(restrictTouchesLayout4);
        optionsTableLayout.addView(restrictTouchesLayout5);

        // hide the device tts settings for Amazon devices
        if (!Build.MANUFACTURER.equals("Amazon")) {
            optionsTableLayout.addView(restrictTouchesLayout3);
        }

        optionsLayout.addView(optionsTableLayout);
        outerScrollView.addView(optionsLayout);
        settingsLayout.addView(outerScrollView);
        // Nesting is settingsLayout, then toolbar plus scroll view, then optionsLayout with its
        // tablet padding, then the row list.
        setContentView(settingsLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar back arrow enabled in onCreate. Every setting has
        // already been committed by its listener, so finishing here loses nothing.
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to the previous activity (if there is any)
        }

        return super.onOptionsItemSelected(item);
    }

}
