/*
 * Lets the user sign in to and out of Dropbox, keeping the access token in the "UserDB"
 * preferences. For the Google market, it also ties in-app purchase identity to the Dropbox
 * account. onCreate builds the whole screen in code. onResume decides the signed-in state from the
 * stored token or a fresh sign-in result, builds the client and starts a background task that
 * fills in the account email. The click handler either starts sign-in or runs LogoutTask. The
 * activity and its inner tasks share dropboxToken, dropboxClient and prefsEditor.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.revenuecat.purchases.Purchases;

public class SettingsSignIn extends AppCompatActivity {
    /**
     * Rebuilt in onResume whenever a token exists and read by the tasks on background threads;
     * LogoutTask sets it back to null.
     */
    public DbxClientV2 dropboxClient;
    /**
     * Null means signed out; the click handler branches on this.
     */
    public String dropboxToken;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public TextView signInButton;
    public TextView accountEmailView;
    public LinearLayout layout;
    public float scale;
    public boolean darkMode;
    public int paddingUnit;
    public String market;

    public static final int zero = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    // The same preferences hold both the darkMode flag and the saved dropboxToken.
    prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    TypedValue outValue = new TypedValue();
    getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
    Bundle extras = getIntent().getExtras();
    // The launching intent must carry extras; scale multiplies every size on this screen.
    scale = extras.getFloat("scale");
    // The tasks call market.equals, so a missing "market" extra makes them throw
    // NullPointerException.
    market = extras.getString("market");
    darkMode = prefs.getBoolean("darkMode", false);
    // The cast truncates, e.g. scale 2.625 gives 13.125 and so 13 px.
    paddingUnit = (int)(scale*5.0f);
    if (darkMode)
    {
        setTheme(R.style.AppThemeDark);
    }
    else
    {
        setTheme(R.style.AppTheme);
    }
    Point size=new Point();
    getWindowManager().getDefaultDisplay().getSize(size);
    layout=new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER_HORIZONTAL);
    if (darkMode)
    {
        layout.setBackgroundColor(Color.BLACK);
    }
    else
    {
        layout.setBackgroundColor(getColor(R.color.ToolBarColor2));
    }

    Toolbar toolbar = new Toolbar(this);
    // The toolbar is installed before getSupportActionBar is called, so ab below refers to this
    // toolbar.
    setSupportActionBar(toolbar);
    Drawable icon= getDrawable(R.drawable.vector_arrow_back);

    if (darkMode) {
toolbar.setBackgroundColor(Color.BLACK);
// SRC_ATOP recolors the arrow's opaque pixels to match the title color.
icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
toolbar.setTitleTextColor(Color.WHITE);
}
else
{
toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
toolbar.setTitleTextColor(Color.DKGRAY);
}
toolbar.setTitle("");
    ActionBar ab=getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setHomeButtonEnabled(true);
    ab.setHomeAsUpIndicator(icon);
    layout.addView(toolbar);

    if (!darkMode)
{
    // The light status bar flag turns status bar icons dark so they stay visible on the light
    // toolbar color; the dark branch keeps the existing flags.
    int a = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    getWindow().getDecorView().setSystemUiVisibility(a);
    getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
}
else {
    int a = getWindow().getDecorView().getSystemUiVisibility();
    getWindow().getDecorView().setSystemUiVisibility(a);
    getWindow().setStatusBarColor(Color.BLACK);
}

    TextView descriptionText=new TextView(this);
    descriptionText.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit * 3);
    descriptionText.setText(getString(R.string.SignInDescription));
    descriptionText.setTextSize(16);
    if (darkMode)
    {
        descriptionText.setTextColor(Color.rgb(245,245,245));
    }
    else
    {
        descriptionText.setTextColor(Color.rgb(30,30,30));
    }

    // A TextView used as a button; onResume and LogoutTask switch its text between LogInToDropbox
    // and SignOut.
    signInButton=new TextView(this);
    signInButton.setPadding(paddingUnit ,paddingUnit, paddingUnit, paddingUnit);
    signInButton.setText(getString(R.string.LogInToDropbox));
    signInButton.setTextSize(18);
    if (darkMode)
    {
        signInButton.setTextColor(getColor(R.color.ToolBarColorDark));
    }
    else
    {
        signInButton.setTextColor(getColor(R.color.ToolBarColor));
    }

    // Starts the Dropbox sign-in when signed out, otherwise signs out
    signInButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            if (dropboxToken == null) {
                // Leaves this activity for the Dropbox sign-in; on return onResume picks up the
                // token through Auth.getOAuth2Token.
                Auth.startOAuth2Authentication(SettingsSignIn.this, "YOUR_DROPBOX_APP_KEY");
            } else {
                LogoutTask logout = new LogoutTask();
                // The argument array is ignored by the task.
                logout.execute(new String[]{"hi", null, null});
            }
        }
    });

    // Filled by the email tasks' onPostExecute; it stays empty until a fetch finishes.
    accountEmailView=new TextView(this);
    accountEmailView.setPadding(paddingUnit * 3, paddingUnit, paddingUnit, paddingUnit);
    accountEmailView.setTextSize(16);
    accountEmailView.setText("");
    if (darkMode)
    {
        accountEmailView.setTextColor(Color.rgb(245,245,245));
    }
    else
    {
        accountEmailView.setTextColor(Color.rgb(30,30,30));
    }

    LinearLayout buttonLayout=new LinearLayout(this);
    buttonLayout.setOrientation(LinearLayout.VERTICAL);
    buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    // The column is a fixed 200 × scale px wide, e.g. 400 px at scale 2.
    buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(((int)(200*scale)),
            LinearLayout.LayoutParams.MATCH_PARENT));
    buttonLayout.addView(signInButton);
    buttonLayout.addView(accountEmailView);

        layout.addView(descriptionText);
        layout.addView(buttonLayout);

        setContentView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi=getMenuInflater();
        mi.inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        if (itemId==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A saved token only refreshes the email, while a token that has just come from sign-in is
        // first saved and then runs AccountSyncTask, which also links purchases.
        dropboxToken = prefs.getString("dropboxToken", null);
        if (dropboxToken == null) {
            // Picks up the token handed back by the Dropbox sign-in flow, if any
            dropboxToken = Auth.getOAuth2Token();
            if (dropboxToken != null) {
                prefsEditor.putString("dropboxToken", dropboxToken);
                // commit writes synchronously, so the token is stored before the background task
                // starts.
                prefsEditor.commit();
                DbxRequestConfig dbxRequestConfig = new DbxRequestConfig("ClassPlanner2");
                dropboxClient = new DbxClientV2(dbxRequestConfig, dropboxToken);
                signInButton.setText(getString(R.string.SignOut));
                AccountSyncTask tempAccountSyncTask = new AccountSyncTask();
                tempAccountSyncTask.execute(new String[]{"hi", null, null});
            } else {
                signInButton.setText(getString(R.string.LogInToDropbox));
            }
        } else {
            DbxRequestConfig dbxRequestConfig = new DbxRequestConfig("ClassPlanner2");
            dropboxClient = new DbxClientV2(dbxRequestConfig, dropboxToken);
            EmailFetchTask tempEmailFetchTask = new EmailFetchTask();
            tempEmailFetchTask.execute(new String[]{"hi", null, null});
            signInButton.setText(getString(R.string.SignOut));
        }
    }

    /**
     * Fetches the account email off the main thread and shows it; a DbxException leaves the view
     * blank.
     */
    public class EmailFetchTask extends AsyncTask<String, Integer, String> {

        @Override
        public void onPostExecute(String result) {
            accountEmailView.setText(accountEmail);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String accountEmail = "";

        @Override
        public String doInBackground(String... params) {
            try {
                accountEmail = dropboxClient.users().getCurrentAccount().getEmail();
            } catch (DbxException exc) {
                accountEmail = "";
            }
            // The result is always null; onPostExecute reads the accountEmail field instead.
            return null;
        }
    }

    /**
     * Like EmailFetchTask, but it shows the NoAccountSelected text on failure and, for the Google
     * market, links purchases to the account.
     */
    public class AccountSyncTask extends AsyncTask<String, Integer, String> {
        public final SettingsSignIn owner = SettingsSignIn.this;

        @Override
        public void onPostExecute(String result) {
            accountEmailView.setText(accountEmail);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String accountEmail = "";

        @Override
        public String doInBackground(String... params) {
            try {
                accountEmail = dropboxClient.users().getCurrentAccount().getEmail();
                if (market.equals("Google"))
                {
                    // Links purchases to the Dropbox account id
                    String usernameUID = dropboxClient.users().getCurrentAccount().getAccountId();
    // Calls identify only when the current purchase user differs, so the same account is not
    // identified again on repeat runs.
    if (!Purchases.getSharedInstance().getAppUserID().equals(usernameUID))
    {
        Purchases.getSharedInstance().identify(usernameUID);
    }
                    // The restore result goes to a SignInPremiumCheckListener built with this
                    // task.
                    Purchases.getSharedInstance().restorePurchases(new SignInPremiumCheckListener(this));
                }

            } catch (DbxException exc) {
                accountEmail = getString(R.string.NoAccountSelected);
            }
            return null;
        }
    }

    /**
     * Signs out in order. It clears the token in memory and in preferences first, then revokes it
     * on the server. It drops the client and clears the sign-in result that Auth.getOAuth2Token
     * reads, so the next onResume stays signed out.
     */
    public class LogoutTask extends AsyncTask<String, Integer, String> {
        public final SettingsSignIn owner = SettingsSignIn.this;

        @Override
        public String doInBackground(String... params) {
            Log.e("CC2", "db logout " + market);
            try {
                dropboxToken = null;
                prefsEditor.remove("dropboxToken");
                prefsEditor.commit();
                try {
                    // Has its own catch so a failed revoke still lets the client, sign-in result
                    // and purchase identity be cleared.
                    dropboxClient.auth().tokenRevoke();
                } catch (Exception exc) {
                    Log.e("CC2", exc.toString());
                }
                dropboxClient = null;
                AuthActivity.result = null;
                if (market.equals("Google"))
                {
                    // Resets the purchase identity before restoring, so purchases are checked
                    // without the Dropbox account id.
                    Purchases.getSharedInstance().reset();
                    Purchases.getSharedInstance().restorePurchases(new SignInPremiumUpdateListener(this));
                }
            } catch (Exception exc) {
                // Any other failure is only logged; onPostExecute still resets the screen to
                // signed out.
                Log.e("CC2", exc.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after the background work and returns the views to their
            // signed-out state.
            signInButton.setText(getString(R.string.LogInToDropbox));
            accountEmailView.setText("");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
