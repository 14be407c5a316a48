/*
 * Security settings screen where the user turns biometric unlock on or off, stored as
 * "useFingerPrint" in the "UserDB" preferences. onCreate reads scale, deviceType and darkMode from
 * the intent and the saved flag. It builds a toolbar, a message, the switch row and a link to the
 * system security settings. It then asks BiometricManager whether weak biometrics can authenticate
 * and hides rows to match the answer. The switch has no listener: the flag is written only when
 * the user leaves with the device back button or the toolbar arrow. Both handlers read the switch,
 * commit the flag and finish.
 */
package com.apps.ips.teacheraidepro3;

import androidx.biometric.BiometricManager;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class SettingsSecurity extends AppCompatActivity {
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public float scale;
    public String deviceType;
    public boolean useFingerPrint;
    public int padding;
    public BiometricManager biometricHelper;
    /**
     * Read by both exit handlers, so it must be created in onCreate before either can run.
     */
    public androidx.appcompat.widget.SwitchCompat fingerPrintCheckBox;
    public boolean darkMode = false;

    // handle the back button on a device press
    @Override
    public void onBackPressed() {
        if (fingerPrintCheckBox.isChecked()) {
            preferencesEditor.putBoolean("useFingerPrint", true);
        } else {
            preferencesEditor.putBoolean("useFingerPrint", false);
        }
        preferencesEditor.commit();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This manager is queried once, near the end of onCreate, to choose which rows stay
        // visible.
        biometricHelper = BiometricManager.from(this);

        // get settings from the preferences database
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        // create an editor for the database
        preferencesEditor = preferences.edit();


        Bundle bundle = getIntent().getExtras();  // receive bundled data from the calling activity
        scale = bundle.getFloat("scale"); // get screen density
        deviceType = bundle.getString("deviceType"); // get the device type
        darkMode = bundle.getBoolean("darkMode");

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // If nothing has been saved yet, biometric unlock starts off.
        useFingerPrint = preferences.getBoolean("useFingerPrint", false);

        padding = (int) (5 * scale);

        // lock portrait orientation for phones
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // the main layout that will house all the other views
        LinearLayout securityLayout = new LinearLayout(this);
        securityLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            securityLayout.setBackgroundColor(Color.BLACK);
        else
            securityLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        // add a toolbar and use it as the action bar
        Toolbar blankToolBar = new Toolbar(this);
        setSupportActionBar(blankToolBar);

        // tint the navigation arrow depending on the theme
        Drawable backButton = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            blankToolBar.setBackgroundColor(Color.BLACK);
            blankToolBar.setTitleTextColor(Color.WHITE);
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
        getSupportActionBar().setTitle(getString(R.string.SecurityOptions));

        securityLayout.addView(blankToolBar);

        // set the status bar
        if (!darkMode) {
            // light status bar
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            // dark status bar
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // The text for this message is set only in the status switch below. A status without a
        // case leaves it empty.
        final TextView systemSettingsTextView = new TextView(this);

        systemSettingsTextView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        systemSettingsTextView.setTextSize(16);

        if (darkMode) {
            systemSettingsTextView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            systemSettingsTextView.setTextColor(Color.rgb(30, 30, 30));
        }


        systemSettingsTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        securityLayout.addView(systemSettingsTextView);


        // row holding the biometrics checkbox and its text
        final LinearLayout restrictTouchesLayout1 = new LinearLayout(this);
        {
            restrictTouchesLayout1.setOrientation(LinearLayout.HORIZONTAL);
        }

        TextView fingerPrintCheckBoxText = new TextView(this);
        {
            fingerPrintCheckBoxText.setText(getString(R.string.EnableBiomtetrics));
            fingerPrintCheckBoxText.setTextSize(17);

            if (darkMode) {
                fingerPrintCheckBoxText.setTextColor(Color.rgb(180, 180, 180));
            } else {
                fingerPrintCheckBoxText.setTextColor(Color.rgb(80, 80, 80));
            }


            // The width is a fixed 600 px and is not multiplied by scale, unlike the padding.
            fingerPrintCheckBoxText.setWidth(600);
            fingerPrintCheckBoxText.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        }

        fingerPrintCheckBox = new androidx.appcompat.widget.SwitchCompat(this);
        // The switch starts from the saved value. Toggling it changes only the view until one of
        // the exit handlers stores it.
        fingerPrintCheckBox.setChecked(useFingerPrint);

        restrictTouchesLayout1.addView(fingerPrintCheckBoxText);
        restrictTouchesLayout1.addView(fingerPrintCheckBox);
        securityLayout.addView(restrictTouchesLayout1);


        // text to allow for the launching of the system security settings
        TextView systemSettingsText = new TextView(this);
        systemSettingsText.setText(getString(R.string.SecuritySettings));
        systemSettingsText.setGravity(Gravity.CENTER_HORIZONTAL);
        systemSettingsText.setTextSize(20);
        systemSettingsText.setTextColor(getColor(R.color.ToolBarColor));
        systemSettingsText.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        systemSettingsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system security screen, where fingerprints or faces can be enrolled.
                // canAuthenticate is called only in onCreate, so the visible rows stay as they
                // were when the user returns.
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 0);
            }

        });

        securityLayout.addView(systemSettingsText);

        // check whether biometrics can be used (255 = weak biometric authenticators)
        int biometricsStatus = biometricHelper.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);

        // A status with no case changes nothing: the message stays empty, and both the switch row
        // and the settings link remain visible.
        switch (biometricsStatus) {
            // Biometrics can be used: the explanation is shown with the switch, and the settings
            // link is hidden.
            case 0:
                // biometrics available
                systemSettingsTextView.setText(getString(R.string.BiometricSecurityExplained));
                systemSettingsText.setVisibility(View.GONE);
                break;
            // Hardware exists but nothing is enrolled: the switch is hidden, and the settings link
            // stays so the user can enroll.
            case 11:
                // no biometrics enrolled
                systemSettingsTextView.setText(getString(R.string.RegisterBiometric));
                restrictTouchesLayout1.setVisibility(View.GONE);
                break;

            // No hardware: only the message remains, because enrolling would not help.
            case 12:
                // no biometric hardware
                systemSettingsTextView.setText(getString(R.string.NoBiometricHardwarePresent));
                restrictTouchesLayout1.setVisibility(View.GONE);
                systemSettingsText.setVisibility(View.GONE);
                break;
        }


        setContentView(securityLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow saves the same way onBackPressed does, so both exits persist the
        // switch state.
        if (item.getItemId() == android.R.id.home) {
            if (fingerPrintCheckBox.isChecked()) {
                preferencesEditor.putBoolean("useFingerPrint", true);
            } else {
                preferencesEditor.putBoolean("useFingerPrint", false);
            }
            preferencesEditor.commit();
            finish(); // close this activity and return to the previous activity (if there is any)
        }

        return super.onOptionsItemSelected(item);
    }

}
