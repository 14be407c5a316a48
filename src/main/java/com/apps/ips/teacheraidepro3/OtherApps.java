/*
 * Shows a scrolling list of companion apps under a toolbar with a back arrow, and opens the store
 * page of whichever app is tapped. onCreate reads market, deviceType and darkMode from the
 * starting intent and builds every view in code, so this activity has no layout file. Each row's
 * click listener keeps its own package name and turns it into a store link whose scheme depends on
 * market. packageNames and the appNames and appDetails arrays built in onCreate are read by the
 * same index, so all three must keep the same length and order.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The companion apps, each opening its page in the store of the market the app came from.
 */
public class OtherApps extends AppCompatActivity {

    public String market;
    public String deviceType;
    public boolean darkMode;
    public int padding;

    /**
     * Row i shows appNames[i] and appDetails[i] and links to packageNames[i], so adding an app
     * means adding it to all three arrays at the same position.
     */
    public String[] packageNames = {"com.apps.ips.classplanner2", "com.apps.ips.rubricscorer2",
            "com.apps.ips.teachernotes3", "com.apps.ips.classcalendar"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The extras must be present; a missing "deviceType" leaves it null, and the text size
        // check in the loop calls equals on it.
        market = extras.getString("market");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        // The starters pass no scale, so the display's own density is used.
        padding = (int) (5 * getResources().getDisplayMetrics().density);

        // The theme is picked from the darkMode extra so that the colours set below and the theme
        // agree.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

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
            // The flag is OR-ed into the current flags so the other system UI flags stay set, and
            // it switches the status bar icons to dark so they show on the light toolbar colour.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(abIndicator);
        getSupportActionBar().setTitle(getString(R.string.MenuOtherApps));
        rootLayout.addView(toolBar);

        String[] appNames = {getString(R.string.ClassPlannerApp), getString(R.string.RubricScorerApp),
                getString(R.string.TeacherNotesApp), getString(R.string.ClassCalendarApp)};
        String[] appDetails = {getString(R.string.TryOutClassPlanner), getString(R.string.TryOutRubricScorer),
                getString(R.string.TryOutTeacherNotes), getString(R.string.TryOutClassCalendar)};

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        for (int i = 0; i < packageNames.length; i++) {
            // A final copy per pass, because the anonymous listener captures a value and not the
            // loop index.
            final String packageName = packageNames[i];
            TextView appView = new TextView(this);
            appView.setText(appNames[i] + "\n" + appDetails[i]);
            // Any deviceType other than "phone", tablets included, gets the larger 18sp text.
            appView.setTextSize(deviceType.equals("phone") ? 16 : 18);
            appView.setPadding(padding, padding * 3, padding, padding * 3);
            appView.setTextColor(darkMode ? Color.rgb(245, 245, 245) : Color.rgb(30, 30, 30));
            appView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri;
                    switch (market) {
                        case "SS":
                            uri = "samsungapps://ProductDetail/" + packageName;
                            break;
                        case "Amazon":
                            uri = "amzn://apps/android?p=" + packageName;
                            break;
                        default:
                            uri = "market://details?id=" + packageName;
                    }
                    try {
                        // ACTION_VIEW on the link lets the system pick the store app that handles
                        // the scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    } catch (ActivityNotFoundException e) {
                        // No store app on this device can open the link.
                    }
                }
            });
            mainLayout.addView(appView);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mainLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow reports android.R.id.home; finishing returns to the screen that
        // started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
