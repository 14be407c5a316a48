/*
 * Builds a screen in code with a description and one tappable account row for Google Classroom.
 * The credential asks only for read-only course and roster scopes and starts from the stored name.
 * A tap runs chooseAccount, which checks Google Play services before opening the account chooser.
 * onActivityResult passes an accepted name to GoogleClassroomRunnable on the UI thread, and
 * loadAccount is the static helper that writes a name to the credential, the preferences and the
 * row.
 */
package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.ClassroomScopes;

import java.util.Arrays;

import app.listeners.GoogleClassroomRunnable;
import app.listeners.PlayServicesErrorRunnable;

/**
 * Chooses the Google account used for Google Classroom ("classRoomAccountName", read by the main
 * screen and the student list when they build the Classroom service).
 */
public class SettingsGoogleClassroom extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public String deviceType;
    public boolean darkMode;
    public int padding;

    /**
     * Holds the selected Classroom account; it is null until one is stored or chosen.
     */
    public GoogleAccountCredential credential;
    public TextView accountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Unlike the other settings screens, this one reads no market extra.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        padding = (int) (5 * scale);

        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // The two read-only scopes limit tokens from this credential to reading courses and
        // rosters.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
                Arrays.asList(ClassroomScopes.CLASSROOM_COURSES_READONLY, ClassroomScopes.CLASSROOM_ROSTERS_READONLY))
                .setBackOff(new ExponentialBackOff());
        // Null when nothing is stored, so the credential starts with no account.
        credential.setSelectedAccountName(prefs.getString("classRoomAccountName", null));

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
        // Literal title, as on the settings screen.
        getSupportActionBar().setTitle("Google Classroom");
        rootLayout.addView(toolBar);

        TextView descriptionView = new TextView(this);
        descriptionView.setText(getString(R.string.SettingsClassroomDetails) + "\n\n" + getString(R.string.ClassroomAccessRequest));
        descriptionView.setTextSize(14);
        descriptionView.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        descriptionView.setTextColor(darkMode ? Color.rgb(245, 245, 245) : Color.rgb(30, 30, 30));
        rootLayout.addView(descriptionView);

        accountView = new TextView(this);
        // Shows the stored name or, with none, the placeholder text. Tapping it always reopens the
        // chooser, even when an account is already set.
        accountView.setText(prefs.getString("classRoomAccountName", getString(R.string.NoAccountSelected)));
        accountView.setTextSize(18);
        accountView.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        // The accent colour marks the row as tappable.
        accountView.setTextColor(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor));
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAccount();
            }
        });
        rootLayout.addView(accountView);

        setContentView(rootLayout);
    }

    /**
     * Without Play services a resolvable error shows its dialog (request code 1002); otherwise the
     * account chooser opens with request code 1000.
     */
    public void chooseAccount() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS stops here. An error the user cannot resolve ends
        // silently, with no chooser and no message.
        int code = apiAvailability.isGooglePlayServicesAvailable(this);
        if (code != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(code)) {
                // Called from the click handler, which is already on the UI thread, so the
                // runnable runs at once.
                runOnUiThread(new PlayServicesErrorRunnable(this, code));
            }
            return;
        }
        // Reached only when Play services report SUCCESS; the pick comes back to onActivityResult.
        startActivityForResult(credential.newChooseAccountIntent(), 1000);
    }

    /** Stores and shows the chosen Classroom account. */
    public static void loadAccount(SettingsGoogleClassroom classroom, String accountName) {
        // The credential, the stored preference and the label are updated together, so all three
        // name the same account afterwards.
        classroom.credential.setSelectedAccountName(accountName);
        classroom.prefsEditor.putString("classRoomAccountName", accountName);
        // commit writes at once, so the main screen and the student list see the new name the next
        // time they read it.
        classroom.prefsEditor.commit();
        classroom.accountView.setText(accountName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or missing data leaves the current account untouched.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                // onActivityResult already runs on the UI thread, so the runnable executes
                // immediately with this activity and the chosen name.
                runOnUiThread(new GoogleClassroomRunnable(this, accountName));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow finishes the screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
