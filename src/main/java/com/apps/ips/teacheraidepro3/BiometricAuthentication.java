/*
 * Gates the app behind a biometric or device-credential check. onCreate builds a themed screen
 * with a message and two hidden buttons, then starts a BiometricPrompt right away. The prompt's
 * callbacks run on a single-thread executor. Success finishes this activity, while errors are
 * posted back through a Handler to reveal the retry and exit buttons. Retry calls authenticate
 * again on the same prompt object, exit closes the whole task, and back presses are ignored. The
 * executor is kept in a field so onDestroy can shut it down.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BiometricAuthentication extends AppCompatActivity
{

    /**
     * Display scale passed in by the caller, used to turn fixed sizes into pixels.
     */
    public float scale;
    public int padding;
    /**
     * Read once from the launching intent; it picks the theme, backgrounds and text colors.
     */
    public boolean darkMode = false;
    public BiometricPrompt biometricPrompt;
    /**
     * Held only so onDestroy can shut down the executor that the prompt callbacks run on.
     */
    private ExecutorService authExecutor;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // The launching intent must supply these extras. A missing scale reads as 0, which makes
        // every padding 0. For a scale of 2.0 the padding is 10 px, so the message gets 40 px of
        // space below it.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        darkMode = extras.getBoolean("darkMode");

        padding = (int) (5 * scale);

        // The theme is set before any views are created so that they are built with it.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            ll.setBackgroundColor(Color.BLACK);

        Toolbar toolbar = new Toolbar(this);

        // The toolbar must be installed as the action bar before getSupportActionBar is used
        // below.
        getDelegate().setSupportActionBar(toolbar);

        if (darkMode)
        {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
        } else
        {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.SecurityOptions));

        ll.addView(toolbar);
        if (!darkMode)
        {
            //light status bar icons
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= 0x00002000;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            //change status bar color
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else
        {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            //change status bar color
            getWindow().setStatusBarColor(Color.BLACK);
        }

        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.VERTICAL);
        ll2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextView tocenter = new TextView(this);

        tocenter.setText(getString(R.string.AuthentiationMessage));
        if (darkMode)
            tocenter.setTextColor(Color.rgb(235, 235, 235));
        else tocenter.setTextColor(Color.rgb(30, 30, 30));
        tocenter.setTextSize(18);
        tocenter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tocenter.setPadding(padding, padding, padding, 4 * padding);


        TextView tryagain = new TextView(this);
        tryagain.setTextColor(Color.rgb(30, 30, 30));
        tryagain.setTextSize(20);
        tryagain.setText(getString(R.string.TryAgain).toUpperCase());
        if (darkMode)
            tryagain.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        else tryagain.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        tryagain.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tryagain.setPadding(padding, 2 * padding, padding, 2 * padding);
        tryagain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The retry prompt is rebuilt on each tap and, unlike the first prompt, leaves
                // confirmation at its default.
                BiometricPrompt.PromptInfo.Builder promtpinfo_builder = new BiometricPrompt.PromptInfo.Builder();
                promtpinfo_builder.setTitle(getString(R.string.AuthenticationTitle));
                promtpinfo_builder.setDescription(getString(R.string.AuthentiationMessage));
                // Allowing the device credential lets the user fall back to a PIN, pattern or
                // password instead of a biometric.
                promtpinfo_builder.setDeviceCredentialAllowed(true);
                BiometricPrompt.PromptInfo promptInfo = promtpinfo_builder.build();

                biometricPrompt.authenticate(promptInfo);
            }
        });

        TextView exitapp = new TextView(this);
        exitapp.setTextColor(Color.rgb(30, 30, 30));
        exitapp.setTextSize(20);
        exitapp.setText(getString(R.string.Exit).toUpperCase());
        exitapp.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        exitapp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        exitapp.setPadding(padding, 2 * padding, padding, 2 * padding);
        exitapp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes this activity and every activity below it in the same task, so the user
                // leaves the app rather than just this screen.
                finishAffinity();
            }
        });

        ll2.addView(tocenter);
        ll2.addView(tryagain);
        ll2.addView(exitapp);
        ll.addView(ll2);
        // Both buttons start hidden and appear only after the prompt reports an error.
        tryagain.setVisibility(View.GONE);
        exitapp.setVisibility(View.GONE);

        BiometricPrompt.PromptInfo.Builder promtpinfo_builder = new BiometricPrompt.PromptInfo.Builder();
        promtpinfo_builder.setTitle(getString(R.string.AuthenticationTitle));
        promtpinfo_builder.setDescription(getString(R.string.AuthentiationMessage));
        promtpinfo_builder.setDeviceCredentialAllowed(true);
        // With confirmation off, a passive biometric such as face unlock can succeed without an
        // extra tap.
        promtpinfo_builder.setConfirmationRequired(false);
        BiometricPrompt.PromptInfo promptInfo = promtpinfo_builder.build();
        // Created on the UI thread, so it posts to the main looper. The callbacks run on the
        // executor thread and need it to touch views.
        Handler bgHandler = new Handler();
        ExecutorService newExecutor = Executors.newSingleThreadExecutor();
        // The same executor serves both the first prompt and every retry, since retries reuse this
        // BiometricPrompt.
        authExecutor = newExecutor;
        biometricPrompt = new BiometricPrompt(BiometricAuthentication.this, newExecutor, new BiometricPrompt.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
            {
                bgHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Every error except a negative-button press reveals the retry and exit
                        // options. A negative-button press changes nothing on screen.
                        switch (errorCode)
                        {
                            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                                break;
                            case BiometricPrompt.ERROR_USER_CANCELED:
                            default:
                                tryagain.setVisibility(View.VISIBLE);
                                exitapp.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
            {
                // Success only closes this screen; the result object is not inspected.
                finish();
            }

            // A rejected attempt leaves the prompt open for another try, so nothing needs to
            // change here.
            @Override
            public void onAuthenticationFailed()
            {
            }
        });

        setContentView(ll);

        // The prompt is shown right after the content is set, so authentication is requested as
        // soon as the screen opens.
        biometricPrompt.authenticate(promptInfo);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Shutdown lets the executor thread end once any queued callbacks have run.
        if (authExecutor != null)
            authExecutor.shutdown();
    }

    /**
     * Left empty so the back key does not dismiss this screen.
     */
    @Override
    public void onBackPressed()
    {
    }
}
