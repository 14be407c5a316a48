/*
 * Builds a two-section screen in code for linking and unlinking Dropbox and Google Drive. Dropbox
 * state is settled in onResume, which runs after onCreate, so the views exist by then. A stored
 * token, or one just returned by the Dropbox sign-in flow, yields a client, a Sign out label and a
 * CloudAccountCheck task; the button then either starts sign-in or runs CloudAccountUpdate. Drive
 * state is the credential's selected account name, loaded from preferences. Its button opens the
 * chooser, handled in onActivityResult, or forgets the name, and showDriveAccount redraws either
 * way.
 */
package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.DriveScopes;
import com.revenuecat.purchases.Purchases;

import java.util.Arrays;

/**
 * Links and unlinks the cloud accounts that backups go to: Dropbox ("dropboxToken") and Google
 * Drive ("driveAccountName"). As on the sign-in screen, a fresh Dropbox link ties the purchases to
 * the Dropbox account in the "Google" market, and unlinking detaches them.
 */
public class SettingsCloudAccount extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public String deviceType;
    public String market;
    public boolean darkMode;
    public int padding;

    /**
     * Built in onResume whenever a token is known, and set back to null by CloudAccountUpdate
     * after revoking.
     */
    public DbxClientV2 dropboxClient;
    /**
     * Null means Dropbox is not linked; both the button handler and onResume branch on it.
     */
    public String dropboxToken;
    public TextView dropboxButton;
    public TextView dropboxAccountView;

    public GoogleAccountCredential driveCredential;
    public TextView driveButton;
    public TextView driveAccountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        padding = (int) (5 * scale);

        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Requests the full Drive scope. The selected account name, null when unlinked, is the
        // only link state this screen keeps for Drive.
        driveCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(DriveScopes.DRIVE))
                .setBackOff(new ExponentialBackOff());
        driveCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));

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
        getSupportActionBar().setTitle(getString(R.string.CloudOptions));
        rootLayout.addView(toolBar);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);

        mainLayout.addView(rowText(getString(R.string.Dropbox), 20));
        dropboxButton = buttonText();
        // dropboxToken is set in onResume, so the choice reflects the state at the last resume.
        dropboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropboxToken == null) {
                    // Leaves the app for Dropbox sign-in. On return, onResume runs again and
                    // collects the token through Auth.getOAuth2Token.
                    Auth.startOAuth2Authentication(SettingsCloudAccount.this, "YOUR_DROPBOX_APP_KEY");
                } else {
                    // Unlinking calls Dropbox over the network, so it runs in a background task
                    // rather than on the UI thread.
                    new CloudAccountUpdate().execute("hi", null, null);
                }
            }
        });
        dropboxAccountView = rowText("", 16);
        mainLayout.addView(dropboxButton);
        mainLayout.addView(dropboxAccountView);

        mainLayout.addView(rowText(getString(R.string.DriveTitle), 20));
        driveButton = buttonText();
        // The chosen Drive account comes back in onActivityResult with request code 1000.
        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driveCredential.getSelectedAccountName() == null) {
                    startActivityForResult(driveCredential.newChooseAccountIntent(), 1000);
                } else {
                    // Signing out of Drive only forgets the name locally; no call is made to
                    // Google here.
                    prefsEditor.remove("driveAccountName");
                    prefsEditor.commit();
                    driveCredential.setSelectedAccountName(null);
                    showDriveAccount();
                }
            }
        });
        driveAccountView = rowText("", 16);
        mainLayout.addView(driveButton);
        mainLayout.addView(driveAccountView);
        // Draws the Drive section once from the restored name; the Dropbox section waits for
        // onResume.
        showDriveAccount();

        rootLayout.addView(mainLayout);
        setContentView(rootLayout);
    }

    public TextView rowText(String text, int size) {
        TextView rowText = new TextView(this);
        rowText.setText(text);
        rowText.setTextSize(size);
        // Unlike the rowText on the other settings screens, this one doubles the top padding to
        // space the two sections apart.
        rowText.setPadding(padding, padding * 2, padding, padding);
        rowText.setTextColor(darkMode ? Color.rgb(245, 245, 245) : Color.rgb(30, 30, 30));
        return rowText;
    }

    /**
     * A plain TextView in the accent colour that acts as a button. Its text is set by the Dropbox
     * and Drive state code.
     */
    public TextView buttonText() {
        TextView button = new TextView(this);
        button.setTextSize(18);
        button.setPadding(padding * 2, padding, padding, padding);
        button.setTextColor(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor));
        return button;
    }

    /**
     * Both labels follow only from the credential's selected name, so call this after every change
     * to it.
     */
    public void showDriveAccount() {
        if (driveCredential.getSelectedAccountName() == null) {
            driveButton.setText(getString(R.string.LinkDriveAccount));
            driveAccountView.setText("");
        } else {
            driveButton.setText(getString(R.string.SignOut));
            driveAccountView.setText(getString(R.string.LinkedToDrive) + "\n" + driveCredential.getSelectedAccountName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored token wins; the sign-in flow's result is read only when none is stored.
        dropboxToken = prefs.getString("dropboxToken", null);
        // True only when the token arrived from the sign-in flow during this resume, so the
        // purchase identity is tied once per link, not on every resume.
        boolean newLink = false;
        if (dropboxToken == null) {
            dropboxToken = Auth.getOAuth2Token();
            if (dropboxToken != null) {
                // Storing the token means later resumes take the stored branch above and never
                // read the flow's result again.
                prefsEditor.putString("dropboxToken", dropboxToken);
                prefsEditor.commit();
                newLink = true;
            }
        }
        if (dropboxToken != null) {
            // A new client is made on every resume that has a token; the string is the client
            // identifier sent to Dropbox.
            dropboxClient = new DbxClientV2(new DbxRequestConfig("TeacherAidePro3"), dropboxToken);
            dropboxButton.setText(getString(R.string.SignOut));
            new CloudAccountCheck(newLink).execute("hi", null, null);
        } else {
            dropboxButton.setText(getString(R.string.LogInToDropbox));
            // Clears any email left over from an earlier link.
            dropboxAccountView.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same pattern as the Gmail screen's chooser: only request 1000 with an OK result and a
        // non-null name is stored.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                prefsEditor.putString("driveAccountName", accountName);
                prefsEditor.commit();
                driveCredential.setSelectedAccountName(accountName);
                showDriveAccount();
            }
        }
    }

    /**
     * Reads the Dropbox account's email off the main thread. After a fresh link in the "Google"
     * market it also ties the purchases to the Dropbox account id and restores them.
     */
    public class CloudAccountCheck extends AsyncTask<String, Integer, String> {
        public final SettingsCloudAccount owner = SettingsCloudAccount.this;
        public final boolean newLink;
        /**
         * Empty until doInBackground fills it; onPostExecute always shows whatever it holds.
         */
        public String accountEmail = "";

        public CloudAccountCheck(boolean newLink) {
            this.newLink = newLink;
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // Runs on a worker thread, since getCurrentAccount is a network request.
                accountEmail = dropboxClient.users().getCurrentAccount().getEmail();
                if (newLink && market.equals("Google")) {
                    String accountId = dropboxClient.users().getCurrentAccount().getAccountId();
                    // identify is skipped when the purchase user id already equals the Dropbox
                    // account id, so relinking the same account keeps the current identity.
                    if (!Purchases.getSharedInstance().getAppUserID().equals(accountId)) {
                        Purchases.getSharedInstance().identify(accountId);
                    }
                    // The restore runs whether or not identify ran, and CloudPremiumCheckListener
                    // receives this task.
                    Purchases.getSharedInstance().restorePurchases(new CloudPremiumCheckListener(this));
                }
            } catch (DbxException exc) {
                // On a Dropbox error the view still shows the linked heading, with the no-account
                // text on the next line in place of an email.
                accountEmail = getString(R.string.NoAccountSelected);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the view can be touched here.
            dropboxAccountView.setText(getString(R.string.LinkedToDropbox) + "\n" + accountEmail);
        }
    }

    /**
     * Unlinks Dropbox: the token is cleared here first, then revoked; in the "Google" market the
     * purchases are detached from the Dropbox id and restored. Errors are logged and dropped.
     */
    public class CloudAccountUpdate extends AsyncTask<String, Integer, String> {
        public final SettingsCloudAccount owner = SettingsCloudAccount.this;

        @Override
        public String doInBackground(String... params) {
            try {
                // Because these steps come before tokenRevoke, the token is forgotten even when
                // revoking throws. In that case the client stays set and the purchase steps are
                // skipped, but onPostExecute still resets the views.
                dropboxToken = null;
                prefsEditor.remove("dropboxToken");
                prefsEditor.commit();
                dropboxClient.auth().tokenRevoke();
                dropboxClient = null;
                // Clears the Dropbox SDK's last sign-in result, so the next onResume's
                // Auth.getOAuth2Token call does not bring the revoked token back.
                AuthActivity.result = null;
                if (market.equals("Google")) {
                    // reset switches purchases to a fresh anonymous user id before the restore
                    // below.
                    Purchases.getSharedInstance().reset();
                    Purchases.getSharedInstance().restorePurchases(new CloudPremiumUpdateListener(this));
                }
            } catch (Exception exc) {
                // Any failure, including one from the Purchases calls, is logged under the tag
                // "CC2", and the task carries on to onPostExecute.
                Log.e("CC2", exc.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs after doInBackground whether or not it failed, so the screen always shows the
            // unlinked state.
            dropboxButton.setText(getString(R.string.LogInToDropbox));
            dropboxAccountView.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
