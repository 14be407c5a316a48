/*
 * Builds a settings screen entirely in code with two tappable rows: the Gmail account used for
 * sending, and the WhatsApp country code. onCreate reads the caller's display extras and the
 * "UserDB" preferences, applies the theme, then stacks a toolbar and rows made by headerView and
 * rowText. Tapping the account row opens the Google account chooser, and onActivityResult saves
 * and shows the pick. Tapping the code row opens a phone-number dialog whose Save button is
 * handled by WhatsAppCodeListener.
 */
package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.GmailScopes;

import java.util.Arrays;

import app.listeners.HideKeyboardDialogListener;
import app.listeners.WhatsAppCodeListener;

/**
 * The Gmail account that bulk messages are sent from ("GmailAccountName", read by ViewAssignment)
 * and the country code put before WhatsApp numbers ("whatsAppCode"; empty means the code of the
 * device's region).
 */
public class SettingsBulkEmailOptions extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Display density factor from the caller. Every spacing here is a multiple of padding, which
     * is 5 * scale, so a scale of 2.0 gives 10 px.
     */
    public float scale;
    public String deviceType;
    public String market;
    public boolean darkMode;
    public int padding;

    /**
     * Asks only for the Gmail send scope. On this screen it is used just to build the account
     * chooser intent and to hold the picked name.
     */
    public GoogleAccountCredential credential;
    public TextView gmailAccountView;
    /**
     * The code shown in the row, without the plus sign; it falls back to the device region's code
     * when nothing is stored.
     */
    public String whatsAppCode;
    public TextView whatsAppCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The caller must supply these extras. With no extras at all, getExtras returns null and
        // the next line throws.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        padding = (int) (5 * scale);

        // The theme is set before any view is created, so the views built below pick up its
        // attributes.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(GmailScopes.GMAIL_SEND))
                .setBackOff(new ExponentialBackOff());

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
            // OR-ing keeps the other system UI flags and asks for dark status bar icons on the
            // light bar.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(abIndicator);
        getSupportActionBar().setTitle(getString(R.string.BulkEmailSettings));
        rootLayout.addView(toolBar);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);

        mainLayout.addView(headerView(getString(R.string.GmailAccount)));
        mainLayout.addView(rowText(getString(R.string.BulkEmailDescription), 14));
        // Shows the stored account name, or the placeholder text when none has been chosen yet.
        gmailAccountView = rowText(prefs.getString("GmailAccountName", getString(R.string.NoAccountSelected)), 18);
        // The chosen account comes back in onActivityResult with request code 1000.
        gmailAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        });
        mainLayout.addView(gmailAccountView);

        mainLayout.addView(headerView(getString(R.string.WhatsApp)));
        mainLayout.addView(rowText(getString(R.string.WhatsAppCodeDescription), 14));
        whatsAppCode = prefs.getString("whatsAppCode", "");
        // Only the shown value falls back to the region; the stored preference stays empty until
        // the user saves one.
        if (whatsAppCode.equals(""))
            whatsAppCode = getCountryCode(getResources().getConfiguration().locale.getCountry());
        whatsAppCodeView = rowText("+" + whatsAppCode, 18);
        whatsAppCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText input = new EditText(SettingsBulkEmailOptions.this);
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                // The field starts from the stored value, not the displayed fallback, so with
                // nothing stored it opens empty.
                input.setText(prefs.getString("whatsAppCode", ""));
                new AlertDialog.Builder(SettingsBulkEmailOptions.this)
                        .setTitle(getString(R.string.WhatsApp))
                        .setView(input)
                        .setPositiveButton(getString(R.string.Save), new WhatsAppCodeListener(SettingsBulkEmailOptions.this, input))
                        .setNegativeButton(getString(R.string.Cancel), new HideKeyboardDialogListener(SettingsBulkEmailOptions.this, input))
                        .show();
            }
        });
        mainLayout.addView(whatsAppCodeView);

        rootLayout.addView(mainLayout);
        setContentView(rootLayout);
    }

    /**
     * Section heading drawn in the toolbar colour for the current mode, with extra space above to
     * separate sections.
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
     * setTextSize with a bare number uses sp units, so a size of 14 gives a 14 sp label.
     */
    public TextView rowText(String text, int size) {
        TextView rowText = new TextView(this);
        rowText.setText(text);
        rowText.setTextSize(size);
        rowText.setPadding(padding, padding, padding, padding);
        rowText.setTextColor(darkMode ? Color.rgb(245, 245, 245) : Color.rgb(30, 30, 30));
        return rowText;
    }

    /** The dialling code of a two-letter region, from the table SMSIntentView keeps. */
    public String getCountryCode(String country) {
        return new SMSIntentView().getCountryCode(country);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's own request code with an OK result counts; a cancelled chooser leaves
        // the stored account and the label unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                prefsEditor.putString("GmailAccountName", accountName);
                // commit writes synchronously, so the new name is on disk before this returns.
                prefsEditor.commit();
                // Keeps the credential in step with the stored name for the rest of this screen's
                // life.
                credential.setSelectedAccountName(accountName);
                gmailAccountView.setText(accountName);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen, and the item still goes to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
