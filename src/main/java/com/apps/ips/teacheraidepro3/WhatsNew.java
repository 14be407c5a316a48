/*
 * Shows the release notes screen. It reads the device type, scale, dark mode and store from the
 * launching intent, picks the theme and orientation, then builds a toolbar over a scrolling list
 * of up to six bullet rows in code. Each row is filled from a string resource and hidden when that
 * string is empty. A link to the keyboard app's store page is shown unless the store flag equals
 * the excluded value, and the toolbar's up arrow closes the screen.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class WhatsNew extends AppCompatActivity {

    public int screenWidth;
    public int screenHeight;
    public String deviceType;
    public float scale;
    public boolean darkMode;
    public String market;
    /**
     * Fixed at six to match the six WhatsNewLine strings filled in onCreate; the constructor sizes
     * the arrays below from it.
     */
    public int rowCount = 6;

    public LinearLayout [] rowLayouts;

    public TextView [] bulletViews;
    public TextView [] textViews;

    public WhatsNew() {
        darkMode = false;
        rowLayouts = new LinearLayout[rowCount];
        bulletViews = new TextView[rowCount];
        textViews = new TextView[rowCount];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extras must hold non-null deviceType and market, since equals is called on both
        // below.
        Bundle b = intent.getExtras();

        b.getInt("firstRunNumber");
        deviceType = b.getString("deviceType");
        scale = b.getFloat("scale");
        darkMode = b.getBoolean("darkMode");
        market = b.getString("market");

        if (darkMode) {
            // The theme is chosen before any view is created so the views pick up its attributes.
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        //lock down to potrait mode if phone
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            // Only "ltablet" and "mtablet" may rotate; every other device type is held in
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Base spacing unit in pixels, e.g. 10 at scale 2.0; the rows use multiples of it.
        int padding = (int) (5.0F * scale);

        ScrollView scrollView = new ScrollView(this);
        ViewGroup.LayoutParams scrollLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollLayoutParams);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            mainLayout.setBackgroundColor(Color.BLACK);
        else
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        mainLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        Toolbar toolbar = new Toolbar(this);

        setSupportActionBar(toolbar);

        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // The arrow is tinted to match the title, white on black or dark gray on the light
            // bar.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.WhatsNewHeader));

        mainLayout.addView(toolbar);

        if (!darkMode) {
            int newUIFlags = getWindow().getDecorView().getSystemUiVisibility();  // get current flag
            // The light status bar flag makes the status icons dark so they show against the light
            // bar color.
            newUIFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // add LIGHT_STATUS_BAR to flag

            getWindow().getDecorView().setSystemUiVisibility(newUIFlags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else {
            int newUIFlags = getWindow().getDecorView().getSystemUiVisibility();  // get current flag
            // The dark branch keeps the current flags and only sets a black bar.
            getWindow().getDecorView().setSystemUiVisibility(newUIFlags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        LinearLayout whatsNewLayout = new LinearLayout(this);
        whatsNewLayout.setOrientation(LinearLayout.VERTICAL);
        whatsNewLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        int rowWidth = screenWidth;
        // Portrait screens use 90% of the width, e.g. 1080 wide gives 972; landscape uses half,
        // e.g. 2280 gives 1140.
        if (rowWidth < screenHeight)
            rowWidth = (int) (0.9 * rowWidth);
        else
            rowWidth /= 2;

        if (darkMode)
            whatsNewLayout.setBackgroundColor(Color.BLACK);
        else
            whatsNewLayout.setBackgroundColor(Color.WHITE);
        whatsNewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        whatsNewLayout.setElevation(5.0f);

        int fontSize = 18;
        // Text is 15 on phones and small tablets and 18 on other devices.
        if (deviceType.equals("phone") || deviceType.equals("stablet"))
            fontSize = 15;

        for (int i = 0; i < rowCount; i++) {
            rowLayouts[i] = new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            int width = rowWidth;
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayouts[i].setLayoutParams(rowParams);
            rowLayouts[i].setGravity(Gravity.START | Gravity.TOP);
            // The first row's top padding is 4 units instead of 2, e.g. 40 pixels instead of 20 at
            // scale 2.0.
            if (i == 0)
                rowLayouts[i].setPadding(2 * padding, 4 * padding, 2 * padding, 2 * padding);
            else
                rowLayouts[i].setPadding(2 * padding, 2 * padding, 2 * padding, 2 * padding);

            bulletViews[i] = new TextView(this);
            bulletViews[i].setTextSize(fontSize);
            // The bullet is a separate view, so wrapped note text stays in its own column to the
            // right of it.
            bulletViews[i].setText(" \u2022 ");

            textViews[i] = new TextView(this);
            textViews[i].setTextSize(fontSize);

            if (darkMode) {
                bulletViews[i].setTextColor(Color.rgb(210,210,210));
                textViews[i].setTextColor(Color.rgb(210,210,210));
            }
            else {
                bulletViews[i].setTextColor(Color.rgb(60, 60, 60));
                textViews[i].setTextColor(Color.rgb(60, 60, 60));
            }

            rowLayouts[i].addView(bulletViews[i]);
            rowLayouts[i].addView(textViews[i]);

            whatsNewLayout.addView(rowLayouts[i]);
        }

        //Change these as necessary for what is new in the version
        if (!getString(R.string.WhatsNewLine1).equals("")) {
            // The trailing newline adds a blank line under each note.
            textViews[0].setText(getString(R.string.WhatsNewLine1) + "\n");
        }
        else {
            // GONE takes the row out of the layout, so an empty line leaves no gap.
            rowLayouts[0].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine2).equals("")) {
            textViews[1].setText(getString(R.string.WhatsNewLine2) + "\n");
        }
        else {
            rowLayouts[1].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine3).equals("")) {
            textViews[2].setText(getString(R.string.WhatsNewLine3) + "\n");
        }
        else {
            rowLayouts[2].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine4).equals("")) {
            textViews[3].setText(getString(R.string.WhatsNewLine4) + "\n");
        }
        else {
            rowLayouts[3].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine5).equals("")) {
            textViews[4].setText(getString(R.string.WhatsNewLine5) + "\n");
        }
        else {
            rowLayouts[4].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine6).equals("")) {
            textViews[5].setText(getString(R.string.WhatsNewLine6) + "\n");
        }
        else {
            rowLayouts[5].setVisibility(View.GONE);
        }

        TextView downloadGBoardText = new TextView(this);
        downloadGBoardText.setText(getString(R.string.DownloadGBoard));
        downloadGBoardText.setTextSize(20.0f);
        downloadGBoardText.setGravity(Gravity.CENTER);
        downloadGBoardText.setPadding(padding, padding, padding, padding);
        if (darkMode)
            downloadGBoardText.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            downloadGBoardText.setTextColor(getColor(R.color.ToolBarColor));

        downloadGBoardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market: URI is handled by an installed app store; with none present,
                // startActivity throws ActivityNotFoundException and the tap does nothing.
                Uri uri = Uri.parse("market://details?id=com.google.android.inputmethod.latin");
                Intent gBoardIntent = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    startActivity(gBoardIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        // The link is added only when market differs from the excluded value.
        if (!market.equals("Amazon"))
            whatsNewLayout.addView(downloadGBoardText);

        // The scroll view sits under the toolbar, so the toolbar stays fixed while the notes
        // scroll.
        mainLayout.addView(scrollView);
        scrollView.addView(whatsNewLayout);

        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen and returns to the caller.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
