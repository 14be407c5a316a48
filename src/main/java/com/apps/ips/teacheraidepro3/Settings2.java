/*
 * Builds a settings menu in code. Each entry is a clickable row with a circular coloured icon, a
 * bold-sized header and a grey detail line, and tapping a row starts another settings activity
 * with values copied from this one. onCreate reads sizing and state from the launching intent's
 * extras and the dark-mode flag from the UserDB preferences, applies the matching theme, builds
 * every row, and then arranges them. Screens wider than 580 dp get rounded cards holding
 * two-column rows; narrower screens get bordered vertical sections. checkPlayServices and the
 * market extra decide whether some rows appear, and onStart rebuilds the screen when the stored
 * dark-mode flag no longer matches the one the views were built with.
 */
package com.apps.ips.teacheraidepro3;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The public fields below are filled once in onCreate. The click listeners read them later and
 * copy them into the intents of the screens they open, so the values a screen receives are
 * whatever these fields hold at tap time.
 */
public class Settings2 extends AppCompatActivity
{
    /**
     * Top-level vertical container: the toolbar is its first child and the scroll view its second,
     * and it is what setContentView finally shows.
     */
    public LinearLayout rootLayout;
    /**
     * Multiplier from dp-style units to pixels, since screenWidthDp divides by it and every
     * spacing is multiplied by it. If the extra is missing, getFloat returns 0: all derived sizes
     * become 0, and screenWidth / scale becomes positive infinity, which the int cast turns into
     * Integer.MAX_VALUE, so the wide layout is chosen.
     */
    public float scale;
    /**
     * Snapshot of the stored dark-mode preference taken in onCreate; onStart compares the stored
     * value against this snapshot to decide whether to rebuild the activity.
     */
    public boolean darkMode = false;
    /**
     * fontSize is fixed at 12 in onCreate, so headers use 16 sp and details 14 sp. screenWidth is
     * in pixels and screenWidthDp is derived from it. baseSpacing is 5 * scale, truncated to whole
     * pixels.
     */
    public int fontSize, screenWidth, screenWidthDp, baseSpacing;
    /**
     * Private preferences file named UserDB; only the darkMode key is read here, once in onCreate
     * and again in every onStart.
     */
    public SharedPreferences preferences;
    /**
     * Both come from the intent and are forwarded to sub-screens. deviceType is compared with
     * equals against the tablet strings and market against "Google", so both extras must be
     * present or those calls throw.
     */
    public String market, deviceType;
    /**
     * Overwritten in onCreate by getInt, which yields 0 when the extra is absent. It is forwarded
     * to the display, term, backup and CSV export screens.
     */
    public int currentYear = 0;
    /**
     * Read from the intent like currentYear but forwarded only to the CSV export screen.
     */
    public int currentTerm = 0;

    /**
     * Returns true only when Google Play services reports ConnectionResult.SUCCESS for this
     * context; any other status code, such as missing, disabled or out of date, gives false. The
     * caller uses this to decide whether the Google Classroom and bulk email rows are added to the
     * layout at all.
     */
    public final boolean checkPlayServices()
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // isGooglePlayServicesAvailable returns a status code rather than throwing, so the
        // comparison below is the only check needed.
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS)
        {
            googleAPI.isUserResolvableError(result);
            return false;
        }

        return true;
    }

    /**
     * Builds the whole screen in a fixed order: read extras and preferences, pick the theme, set
     * up toolbar and status bar, measure the screen, build all nineteen rows, recolour headers,
     * then place the rows in one of two layouts. Rows must exist before either layout branch runs,
     * because both branches only attach views already built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // MODE_PRIVATE keeps the file readable by this app only; the same preferences object is
        // reused in onStart.
        preferences = getSharedPreferences("UserDB",MODE_PRIVATE);
        // The launching intent must carry an extras bundle. getExtras returns null when there are
        // none, and the getFloat call below would then throw.
        Bundle extras = getIntent().getExtras();
        // Read before any size is computed, because baseSpacing, the row heights and the screen
        // width in dp all depend on it.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        // Fixed rather than read from the intent; the subscription screen is the only one that
        // receives it as an extra.
        fontSize = 12;
        market = extras.getString("market");
        // getInt returns 0 for a missing key, so both of these fall back to 0 silently.
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        // Defaults to light mode when the key has never been written.
        darkMode = preferences.getBoolean("darkMode",false);
        // Example: scale 2.0 gives 10 px, and scale 1.5 gives 7 px because the cast drops the
        // fraction. The icon insets and the section title paddings are multiples of this value.
        baseSpacing = (int)(5.0f * scale);

        // Applying theme depending on what the user selected
        if(darkMode)
        {
            // The theme is set before any view is created and before selectableItemBackground is
            // resolved below, so the row ripple backgrounds come from whichever theme is chosen
            // here.
            setTheme(R.style.AppThemeDark);
        }
        else
        {
            setTheme(R.style.AppTheme);
        }
        // Any deviceType other than the two tablet strings, including an unrecognised one, locks
        // the screen to portrait. Tablets keep the default orientation and can therefore reach the
        // wide layout in landscape.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Background colour matches the toolbar colour of each mode so the area around the toolbar
        // looks continuous.
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode)
        {
            rootLayout.setBackgroundColor(Color.BLACK);
        }
        else
        {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // Toolbar Setup
        Toolbar toolbar = new Toolbar(this);
        // Must come before the getSupportActionBar calls below, which rely on this toolbar being
        // the activity's action bar.
        setSupportActionBar(toolbar);

        // Custom Colors For Toolbar Items
        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode)
        {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY multiplies the arrow's pixels by the given colour, so the arrow takes on
            // the same colour as the title text in each mode.
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // Configure Menu Options
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Replaces the default up arrow with the tinted drawable. Pressing it reaches
        // onOptionsItemSelected as android.R.id.home, which closes the screen.
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(getString(R.string.MenuSettings));

        // Added before the scroll view, so the toolbar stays fixed at the top while only the
        // settings content scrolls.
        rootLayout.addView(toolbar);

        // Make the status bar the toolbar color and make icons dark
        if(!darkMode)
        {
            // The current flags are read and OR-ed so that other system UI flags already on the
            // window are kept. The light-status-bar bit makes the status icons dark enough to show
            // against the light toolbar colour.
            View view = getWindow().getDecorView();
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        else
        {
            // The flags are written back as read, so the light-status-bar bit is not added and the
            // status icons keep their default style against the black bar.
            View view = getWindow().getDecorView();
            int flags = view.getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Get the screen width
        Point size = new Point();
        // Fills size with the default display's dimensions in pixels; only the width is used.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // Example: 1080 px at scale 2.625 gives 411 dp, which selects the stacked layout. 1600 px
        // at scale 2.0 gives 800 dp, which selects the card layout with side padding.
        screenWidthDp = (int)(screenWidth / scale);

        // A ScrollView takes a single direct child, so every section goes into contentLayout and
        // only contentLayout is added to it.
        ScrollView sv = new ScrollView(this);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Above 720 dp the content is narrowed by a tenth of the screen on each side. For example,
        // 1600 px gives 160 px per side and leaves 1280 px for the cards.
        if(screenWidthDp > 720)
        {
            int sidePadding = screenWidth / 10;
            contentLayout.setPadding(sidePadding,0,sidePadding,0);
            // With both flags off, children, including the cards' elevation shadows, can draw into
            // the side padding instead of being cut off at its edge.
            contentLayout.setClipToPadding(false);
            contentLayout.setClipChildren(false);
        }

        TypedValue outValue = new TypedValue();
        // Resolves the theme's pressed-state background to a resource id once. Every row below
        // passes that id to setBackgroundResource, so each row gets its own drawable instance with
        // touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // At scale 2.0: BOX_HEIGHT is 140 px, ICON_SPACE 60 px, ICON_SIZE 70 px and SPACE 10 px.
        // BOX_HEIGHT equals the row height each row is built with; the wide layout reapplies it
        // together with the cell width.
        final int BOX_HEIGHT = (int)(5*14*scale);
        // The cast happens before the multiplication by 6, so ICON_SPACE always equals baseSpacing
        // * 6. At scale 1.5 this gives 42 px rather than 45, and the section title left padding
        // below uses the same product, which lines titles up with the icons.
        final int ICON_SPACE = (int)(5*scale) * 6;
        final int ICON_SIZE = (int)(5*7*scale);
        // Same value as baseSpacing; the text paddings use multiples of it.
        final int SPACE = (int)(5*scale);

        // Bulk email item
        LinearLayout emailSettingsLinearLayout = new LinearLayout(this);
        // Every row follows this pattern: a horizontal, vertically centred, clickable LinearLayout
        // with the resolved ripple background, full parent width and a fixed height of 14 * 5 *
        // scale, holding an icon view and then a vertical text column.
        emailSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        emailSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        emailSettingsLinearLayout.setClickable(true);
        emailSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        emailSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));

        // The icon is composed by hand. A square bitmap of ICON_SIZE is filled with the row
        // colour, the vector icon is drawn inset on it, and the bitmap is wrapped in a circular
        // RoundedBitmapDrawable, giving a coloured disc with the glyph centred in it.
        Drawable emailIconDrawable = getDrawable(R.drawable.vector_email);
        emailIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // ARGB_8888 keeps an alpha channel, so the pixels cut off by the circular mask later stay
        // transparent; drawColor then fills the whole square with the row colour.
        Bitmap emailBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas emailCanvas = new Canvas(emailBitmapDrawable);
        emailCanvas.drawColor(Color.rgb(23, 90, 226));
        // The icon is inset by (baseSpacing * 3) / 2 on every side. At scale 2.0 that is 15 px, so
        // a 40 by 40 px glyph sits centred in the 70 px disc. Integer division rounds the inset
        // down, for example 7 * 3 / 2 = 10.
        emailIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        // The drawable paints into the bitmap only once, here. Later colour or state changes to
        // emailIconDrawable would not reach the row icon.
        emailIconDrawable.draw(emailCanvas);
        RoundedBitmapDrawable emailIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(),
                emailBitmapDrawable);
        // Circular mode sets the corner radius to half of the shorter side, and because the bitmap
        // is square the result is a full disc.
        emailIconRoundedBitmap.setCircular(true);

        ImageView emailSettingsIcon = new ImageView(this);
        emailSettingsIcon.setImageDrawable(emailIconRoundedBitmap);
        // Horizontal padding of ICON_SPACE on both sides makes the icon view ICON_SIZE + 2 *
        // ICON_SPACE wide, which is 190 px at scale 2.0 before the text column starts.
        emailSettingsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);

        LinearLayout emailTextLayout = new LinearLayout(this);
        emailTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        emailTextLayout.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT width makes the column take whatever the icon leaves, and MATCH_PARENT
        // height together with CENTER_VERTICAL gravity centres the two text lines inside the row.
        emailTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView emailSettingsTextHeader = new TextView(this);
        emailSettingsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        // No text colour is set on this header here; the dark/light recolouring block further down
        // gives it one.
        emailSettingsTextHeader.setTextSize(fontSize + 4);
        emailSettingsTextHeader.setText(getString(R.string.BulkEmailSettings));
        TextView emailSettingsTextDetails = new TextView(this);
        emailSettingsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        // The same mid-grey detail colour is used on every row in both modes; only the headers
        // change colour with the theme.
        emailSettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        emailSettingsTextDetails.setTextSize(fontSize + 2);
        emailSettingsTextDetails.setText(getString(R.string.SettingsMessagingDetails));
        // The listener reads the activity fields when tapped, not when created, so it forwards the
        // values the fields hold at that moment.
        emailSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The bulk email screen receives scale, deviceType, market and darkMode, but not
                // the year or term.
                Intent intent = new Intent(Settings2.this, SettingsBulkEmailOptions.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        emailTextLayout.addView(emailSettingsTextHeader);
        emailTextLayout.addView(emailSettingsTextDetails);

        // The icon is added before the text column so it sits at the leading edge of the row.
        emailSettingsLinearLayout.addView(emailSettingsIcon);
        emailSettingsLinearLayout.addView(emailTextLayout);

        // Display options item
        LinearLayout displaySettingsLinearLayout = new LinearLayout(this);
        displaySettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        displaySettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        displaySettingsLinearLayout.setClickable(true);
        displaySettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        displaySettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // Display options are the only personalize row whose screen receives currentYear along
        // with market.
        displaySettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Settings2.this, SettingsDisplayOptions.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        // Text column for the display-options row, built like the other rows' text columns.
        LinearLayout themeLayout = new LinearLayout(this);
        themeLayout.setGravity(Gravity.CENTER_VERTICAL);
        themeLayout.setOrientation(LinearLayout.VERTICAL);
        themeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Drawable displayIconDrawable = getDrawable(R.drawable.l_action_display);
        displayIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap displayBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas displayCanvas = new Canvas(displayBitmapDrawable);
        // The disc colour is the only visual difference between this icon and the others; the
        // inset and size are the shared values.
        displayCanvas.drawColor(Color.rgb(21, 163, 159));
        displayIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        displayIconDrawable.draw(displayCanvas);
        RoundedBitmapDrawable displayIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(),
                displayBitmapDrawable);
        displayIconRoundedBitmap.setCircular(true);
        ImageView displaySettingsIcon = new ImageView(this);
        displaySettingsIcon.setImageDrawable(displayIconRoundedBitmap);
        displaySettingsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        TextView displaySettingsTextHeader = new TextView(this);
        displaySettingsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        // This colour and the same assignment on the other rows are replaced by the dark/light
        // header block further down, which sets every header it lists.
        displaySettingsTextHeader.setTextColor(Color.rgb(60, 60, 60));
        displaySettingsTextHeader.setTextSize(fontSize + 4);
        displaySettingsTextHeader.setText(getString(R.string.UIDisplayOptions));
        TextView displaySettingsTextDetails = new TextView(this);
        displaySettingsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        displaySettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        displaySettingsTextDetails.setTextSize(fontSize + 2);
        displaySettingsTextDetails.setText(getString(R.string.SettingsDisplayDetails));
        themeLayout.addView(displaySettingsTextHeader);
        themeLayout.addView(displaySettingsTextDetails);
        displaySettingsLinearLayout.addView(displaySettingsIcon);
        displaySettingsLinearLayout.addView(themeLayout);

        // Row for the random options. It gets no section comment of its own, but it is built
        // exactly like the rows around it.
        LinearLayout randomSettingsLinearLayout = new LinearLayout(this);
        randomSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        randomSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        randomSettingsLinearLayout.setClickable(true);
        randomSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        randomSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        randomSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The random options screen receives scale, deviceType, market and darkMode, but
                // no year or term.
                Intent intent = new Intent(Settings2.this, SettingsRandomOptions.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        LinearLayout randomTextLayout = new LinearLayout(this);
        randomTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        randomTextLayout.setOrientation(LinearLayout.VERTICAL);
        randomTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Drawable randomIconDrawable = getDrawable(R.drawable.vector_dice);
        randomIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap randomBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas randomCanvas = new Canvas(randomBitmapDrawable);
        randomCanvas.drawColor(Color.rgb(62, 0, 179));
        randomIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        randomIconDrawable.draw(randomCanvas);
        RoundedBitmapDrawable randomIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(),
                randomBitmapDrawable);
        randomIconRoundedBitmap.setCircular(true);
        ImageView randomSettingsIcon = new ImageView(this);
        randomSettingsIcon.setImageDrawable(randomIconRoundedBitmap);
        randomSettingsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        TextView randomSettingsTextHeader = new TextView(this);
        randomSettingsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        randomSettingsTextHeader.setTextColor(Color.rgb(60, 60, 60));
        randomSettingsTextHeader.setTextSize(fontSize + 4);
        randomSettingsTextHeader.setText(getString(R.string.RandomSettings));
        TextView randomSettingsTextDetails = new TextView(this);
        randomSettingsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        randomSettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        randomSettingsTextDetails.setTextSize(fontSize + 2);
        randomSettingsTextDetails.setText(getString(R.string.SettingsRandomDetails));
        randomTextLayout.addView(randomSettingsTextHeader);
        randomTextLayout.addView(randomSettingsTextDetails);
        randomSettingsLinearLayout.addView(randomSettingsIcon);
        randomSettingsLinearLayout.addView(randomTextLayout);

        // Term names item
        LinearLayout termSettingsLinearLayout = new LinearLayout(this);
        termSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        termSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        termSettingsLinearLayout.setClickable(true);
        termSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        termSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // In this row the text column and its texts are built before the icon; the add calls at
        // the end still put the icon first.
        LinearLayout termTextLayout = new LinearLayout(this);
        termTextLayout.setOrientation(LinearLayout.VERTICAL);
        termTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        termTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView termSettingsTextHeader = new TextView(this);
        termSettingsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        termSettingsTextHeader.setTextColor(Color.rgb(60, 60, 60));
        termSettingsTextHeader.setTextSize(fontSize + 4);
        termSettingsTextHeader.setText(getString(R.string.TermSettings));
        TextView termSettingsTextDetails = new TextView(this);
        termSettingsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        termSettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        termSettingsTextDetails.setTextSize(fontSize + 2);
        termSettingsTextDetails.setText(getString(R.string.SettingsTermDetails));

        Drawable termIconDrawable = getDrawable(R.drawable.vector_label);
        termIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap termBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas termCanvas = new Canvas(termBitmapDrawable);
        // The same disc colour is used for the platform row's icon further down.
        termCanvas.drawColor(Color.rgb(177, 42, 224));
        termIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        termIconDrawable.draw(termCanvas);
        RoundedBitmapDrawable termIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(),
                termBitmapDrawable);
        termIconRoundedBitmap.setCircular(true);
        ImageView termSettingsIcon = new ImageView(this);
        termSettingsIcon.setImageDrawable(termIconRoundedBitmap);
        termSettingsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        termSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The term names screen receives currentYear but not market, unlike the display
                // options screen.
                Intent intent = new Intent(Settings2.this, SettingsTermNames.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        termTextLayout.addView(termSettingsTextHeader);
        termTextLayout.addView(termSettingsTextDetails);
        termSettingsLinearLayout.addView(termSettingsIcon);
        termSettingsLinearLayout.addView(termTextLayout);

        // Attendance codes item
        LinearLayout attendanceSettingsLinearLayout = new LinearLayout(this);
        attendanceSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        attendanceSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        attendanceSettingsLinearLayout.setClickable(true);
        attendanceSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        attendanceSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        LinearLayout attendanceTextLayout = new LinearLayout(this);
        attendanceTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        attendanceTextLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView attendanceSettingsTextHeader = new TextView(this);
        attendanceSettingsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        attendanceSettingsTextHeader.setTextColor(Color.rgb(60, 60, 60));
        attendanceSettingsTextHeader.setTextSize(fontSize + 4);
        attendanceSettingsTextHeader.setText(getString(R.string.CustomizeAttendanceButttonText));
        TextView attendanceSettingsTextDetails = new TextView(this);
        attendanceSettingsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        attendanceSettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        attendanceSettingsTextDetails.setTextSize(fontSize + 2);
        attendanceSettingsTextDetails.setText(getString(R.string.SettingsAttendanceDetails));
        Drawable attendanceIconDrawable = getDrawable(R.drawable.vector_check);
        attendanceIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap attendanceBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas attendanceCanvas = new Canvas(attendanceBitmapDrawable);
        // The quick notes row reuses this disc colour.
        attendanceCanvas.drawColor(Color.rgb(24, 143, 70));
        attendanceIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        attendanceIconDrawable.draw(attendanceCanvas);
        RoundedBitmapDrawable attendanceIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(),
                attendanceBitmapDrawable);
        attendanceIconRoundedBitmap.setCircular(true);
        ImageView attendanceSettingsIcon = new ImageView(this);
        attendanceSettingsIcon.setImageDrawable(attendanceIconRoundedBitmap);
        attendanceSettingsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        attendanceSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The attendance screen gets only scale, deviceType and darkMode.
                Intent intent = new Intent(Settings2.this, SettingsAttendance.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        attendanceTextLayout.addView(attendanceSettingsTextHeader);
        attendanceTextLayout.addView(attendanceSettingsTextDetails);
        attendanceSettingsLinearLayout.addView(attendanceSettingsIcon);
        attendanceSettingsLinearLayout.addView(attendanceTextLayout);

        // Cloud account item
        LinearLayout cloudSettingsLinearLayout = new LinearLayout(this);
        cloudSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        cloudSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        cloudSettingsLinearLayout.setClickable(true);
        cloudSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        cloudSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        LinearLayout cloudTextLayout = new LinearLayout(this);
        cloudTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        cloudTextLayout.setOrientation(LinearLayout.VERTICAL);
        cloudTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView cloudSettingsTextHeader = new TextView(this);
        cloudSettingsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        cloudSettingsTextHeader.setTextColor(Color.rgb(60, 60, 60));
        cloudSettingsTextHeader.setTextSize(fontSize + 4);
        cloudSettingsTextHeader.setText(getString(R.string.CloudOptions));
        TextView cloudSettingsTextDetails = new TextView(this);
        cloudSettingsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        cloudSettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        cloudSettingsTextDetails.setTextSize(fontSize + 2);
        cloudSettingsTextDetails.setText(getString(R.string.SettingsCloudDetails));
        Drawable cloudIconDrawable = getDrawable(R.drawable.vector_cloud);
        cloudIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap cloudBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas cloudCanvas = new Canvas(cloudBitmapDrawable);
        cloudCanvas.drawColor(Color.rgb(140, 140, 140));
        cloudIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        cloudIconDrawable.draw(cloudCanvas);
        RoundedBitmapDrawable cloudIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(),
                cloudBitmapDrawable);
        cloudIconRoundedBitmap.setCircular(true);
        ImageView cloudSettingsIcon = new ImageView(this);
        cloudSettingsIcon.setImageDrawable(cloudIconRoundedBitmap);
        cloudSettingsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);

        cloudSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cloud account screen receives market along with scale, deviceType and
                // darkMode.
                Intent intent = new Intent(Settings2.this, SettingsCloudAccount.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        cloudTextLayout.addView(cloudSettingsTextHeader);
        cloudTextLayout.addView(cloudSettingsTextDetails);
        cloudSettingsLinearLayout.addView(cloudSettingsIcon);
        cloudSettingsLinearLayout.addView(cloudTextLayout);

        // Support multiple platforms item
        LinearLayout platformSettingsLinearLayout = new LinearLayout(this);
        platformSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        platformSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        platformSettingsLinearLayout.setClickable(true);
        platformSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // The background is set after the layout params here, unlike in most rows; the two calls
        // do not depend on each other, so the order has no effect.
        platformSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        LinearLayout platformTextLayout = new LinearLayout(this);
        platformTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        platformTextLayout.setOrientation(LinearLayout.VERTICAL);
        platformTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView platformSettingsTextHeader = new TextView(this);
        // The text in this row is indented by SPACE * 2, one SPACE less than every other row's
        // text.
        platformSettingsTextHeader.setPadding(SPACE * 2, 0, SPACE, 0);
        // This header gets no colour here and is not in the dark/light recolouring block, so it
        // keeps the theme's default text colour.
        platformSettingsTextHeader.setTextSize(fontSize + 4);
        platformSettingsTextHeader.setText(getString(R.string.SupportMultiplePlatforms));
        TextView platformSettingsTextDetails = new TextView(this);
        platformSettingsTextDetails.setPadding(SPACE * 2, 0, SPACE, 0);
        platformSettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        platformSettingsTextDetails.setTextSize(fontSize + 2);
        platformSettingsTextDetails.setText(getString(R.string.SettingsPlatformDetails));
        // The gradeSymbols-named locals belong to the platform row; the grade symbols row builds
        // its own icon later under gradeMapping names.
        Drawable gradeSymbolsIconDrawable = getDrawable(R.drawable.vector_apps);
        gradeSymbolsIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap gradeSymbolsBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas gradeSymbolsCanvas = new Canvas(gradeSymbolsBitmapDrawable);
        gradeSymbolsCanvas.drawColor(Color.rgb(177, 42, 224));
        gradeSymbolsIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        gradeSymbolsIconDrawable.draw(gradeSymbolsCanvas);
        RoundedBitmapDrawable gradeSymbolsIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), gradeSymbolsBitmapDrawable);
        gradeSymbolsIconRoundedBitmap.setCircular(true);
        ImageView supportMultiplePlatformsIcon = new ImageView(this);
        supportMultiplePlatformsIcon.setImageDrawable(gradeSymbolsIconRoundedBitmap);
        supportMultiplePlatformsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);

        platformSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The sign-in screen receives scale, darkMode and market, but not deviceType.
                Intent intent = new Intent(Settings2.this, SettingsSignIn.class);
                intent.putExtra("scale", scale);
                intent.putExtra("darkMode", darkMode);
                intent.putExtra("market", market);
                startActivity(intent);
            }
        });
        platformTextLayout.addView(platformSettingsTextHeader);
        platformTextLayout.addView(platformSettingsTextDetails);
        platformSettingsLinearLayout.addView(supportMultiplePlatformsIcon);
        platformSettingsLinearLayout.addView(platformTextLayout);

        // Google Classroom item
        LinearLayout classroomSettingsLinearLayout = new LinearLayout(this);
        classroomSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        classroomSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        classroomSettingsLinearLayout.setClickable(true);
        classroomSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        classroomSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        LinearLayout classroomSettingsTitleMessages = new LinearLayout(this);
        classroomSettingsTitleMessages.setGravity(Gravity.CENTER_VERTICAL);
        classroomSettingsTitleMessages.setOrientation(LinearLayout.VERTICAL);
        classroomSettingsTitleMessages.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView classroomSettingsTextHeader = new TextView(this);
        classroomSettingsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        classroomSettingsTextHeader.setTextColor(Color.rgb(60, 60, 60));
        classroomSettingsTextHeader.setTextSize(fontSize + 4);
        // The title is a string literal instead of a getString resource, so it shows the same text
        // in every locale.
        classroomSettingsTextHeader.setText("Google Classroom");
        TextView classroomSettingsTextDetails = new TextView(this);
        classroomSettingsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        classroomSettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        classroomSettingsTextDetails.setTextSize(fontSize + 2);
        classroomSettingsTextDetails.setText(getString(R.string.SettingsClassroomDetails));
        Drawable classroomIconDrawable = getDrawable(R.drawable.vector_classroom);
        classroomIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap classroomBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas classroomCanvas = new Canvas(classroomBitmapDrawable);
        classroomCanvas.drawColor(Color.rgb(26, 193, 66));
        classroomIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        classroomIconDrawable.draw(classroomCanvas);
        RoundedBitmapDrawable classroomIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), classroomBitmapDrawable);
        classroomIconRoundedBitmap.setCircular(true);
        ImageView classroomSettingsIcon = new ImageView(this);
        classroomSettingsIcon.setImageDrawable(classroomIconRoundedBitmap);
        classroomSettingsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);

        classroomSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The Google Classroom screen gets scale, deviceType and darkMode.
                Intent intent = new Intent(Settings2.this, SettingsGoogleClassroom.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        classroomSettingsTitleMessages.addView(classroomSettingsTextHeader);
        classroomSettingsTitleMessages.addView(classroomSettingsTextDetails);
        classroomSettingsLinearLayout.addView(classroomSettingsIcon);
        classroomSettingsLinearLayout.addView(classroomSettingsTitleMessages);

        // Grade symbols item
        LinearLayout gradeSymbolsLinearLayout = new LinearLayout(this);
        gradeSymbolsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        gradeSymbolsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        gradeSymbolsLinearLayout.setClickable(true);
        gradeSymbolsLinearLayout.setBackgroundResource(outValue.resourceId);
        gradeSymbolsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        LinearLayout gradeMappingLinearLayout = new LinearLayout(this);
        gradeMappingLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        gradeMappingLinearLayout.setOrientation(LinearLayout.VERTICAL);
        gradeMappingLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView customizeGradeTextHeader = new TextView(this);
        customizeGradeTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        customizeGradeTextHeader.setTextColor(Color.rgb(60, 60, 60));
        customizeGradeTextHeader.setTextSize(fontSize + 4);
        customizeGradeTextHeader.setText(getString(R.string.CustomizeGradeTitle));
        TextView customizeGradeTextDetails = new TextView(this);
        customizeGradeTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        customizeGradeTextDetails.setTextColor(Color.rgb(120, 120, 120));
        customizeGradeTextDetails.setTextSize(fontSize + 2);
        customizeGradeTextDetails.setText(getString(R.string.SettingsGradesDetails));
        // Grade Symbols Icon
        Drawable gradeMappingIconDrawable = getDrawable(R.drawable.l_action_grade);
        gradeMappingIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap gradeMappingBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas gradeCanvas = new Canvas(gradeMappingBitmapDrawable);
        // The advisor row reuses this disc colour.
        gradeCanvas.drawColor(Color.rgb(234, 64, 122));
        gradeMappingIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        gradeMappingIconDrawable.draw(gradeCanvas);
        RoundedBitmapDrawable gradeMappingIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), gradeMappingBitmapDrawable);
        gradeMappingIconRoundedBitmap.setCircular(true);
        ImageView gradeMappingIcon = new ImageView(this);
        gradeMappingIcon.setImageDrawable(gradeMappingIconRoundedBitmap);
        gradeMappingIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);

        gradeSymbolsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The grade symbols screen receives scale, deviceType and darkMode only.
                Intent intent = new Intent(Settings2.this, SettingsGradeSymbols.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        gradeMappingLinearLayout.addView(customizeGradeTextHeader);
        gradeMappingLinearLayout.addView(customizeGradeTextDetails);
        gradeSymbolsLinearLayout.addView(gradeMappingIcon);
        gradeSymbolsLinearLayout.addView(gradeMappingLinearLayout);

        // Quick notes item
        LinearLayout quickNotesLinearLayout = new LinearLayout(this);
        quickNotesLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        quickNotesLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesLinearLayout.setClickable(true);
        quickNotesLinearLayout.setBackgroundResource(outValue.resourceId);
        quickNotesLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // Quick Notes Icon
        Drawable quickNotesIconDrawable = getDrawable(R.drawable.vector_ic_customnote);
        quickNotesIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap quickNotesBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas quickNotesCanvas = new Canvas(quickNotesBitmapDrawable);
        quickNotesCanvas.drawColor(Color.rgb(24, 143, 70));
        quickNotesIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        quickNotesIconDrawable.draw(quickNotesCanvas);
        RoundedBitmapDrawable quickNotesIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), quickNotesBitmapDrawable);
        quickNotesIconRoundedBitmap.setCircular(true);
        ImageView quickNotesIcon = new ImageView(this);
        quickNotesIcon.setImageDrawable(quickNotesIconRoundedBitmap);
        quickNotesIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        // Text for Quick Notes Setting
        LinearLayout quickNotesTextLayout = new LinearLayout(this);
        quickNotesTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesTextLayout.setOrientation(LinearLayout.VERTICAL);
        quickNotesTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView quickNotesHeader = new TextView(this);
        quickNotesHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        quickNotesHeader.setTextColor(Color.rgb(60, 60, 60));
        quickNotesHeader.setTextSize(fontSize + 4);
        quickNotesHeader.setText(getString(R.string.QuickNotes));
        TextView quickNotesDetails = new TextView(this);
        quickNotesDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        quickNotesDetails.setTextColor(Color.rgb(120, 120, 120));
        quickNotesDetails.setTextSize(fontSize + 2);
        quickNotesDetails.setText(getString(R.string.SettingsQuickNotesDetails));

        quickNotesLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The quick notes screen gets scale, deviceType and darkMode.
                Intent intent = new Intent(Settings2.this, SettingsQuickNotes.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        quickNotesTextLayout.addView(quickNotesHeader);
        quickNotesTextLayout.addView(quickNotesDetails);
        quickNotesLinearLayout.addView(quickNotesIcon);
        quickNotesLinearLayout.addView(quickNotesTextLayout);

        // Customize PDF Header item
        LinearLayout pdfSettingsLinearLayout = new LinearLayout(this);
        pdfSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        pdfSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        pdfSettingsLinearLayout.setClickable(true);
        pdfSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        pdfSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // PDF Header Icon
        Drawable pdfHeaderIconDrawable = getDrawable(R.drawable.l_action_pdf);
        pdfHeaderIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap pdfHeaderBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas pdfHeaderCanvas = new Canvas(pdfHeaderBitmapDrawable);
        pdfHeaderCanvas.drawColor(Color.rgb(117, 42, 224));
        pdfHeaderIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        pdfHeaderIconDrawable.draw(pdfHeaderCanvas);
        RoundedBitmapDrawable pdfHeaderIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), pdfHeaderBitmapDrawable);
        pdfHeaderIconRoundedBitmap.setCircular(true);
        ImageView pdfHeaderIcon = new ImageView(this);
        pdfHeaderIcon.setImageDrawable(pdfHeaderIconRoundedBitmap);
        pdfHeaderIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        // Text for PDF Header Setting
        LinearLayout pdfHeaderTextLayout = new LinearLayout(this);
        pdfHeaderTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        pdfHeaderTextLayout.setOrientation(LinearLayout.VERTICAL);
        pdfHeaderTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView pdfHeaderHeader = new TextView(this);
        pdfHeaderHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        pdfHeaderHeader.setTextColor(Color.rgb(60, 60, 60));
        pdfHeaderHeader.setTextSize(fontSize + 4);
        pdfHeaderHeader.setText(getString(R.string.PDFHeader));
        TextView pdfHeaderDetails = new TextView(this);
        pdfHeaderDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        pdfHeaderDetails.setTextColor(Color.rgb(120, 120, 120));
        pdfHeaderDetails.setTextSize(fontSize + 2);
        pdfHeaderDetails.setText(getString(R.string.SettingsPDFHeaderDetails));
        pdfSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The PDF header screen receives only scale and darkMode; it is the only screen
                // here without deviceType except the sign-in, other apps and social screens.
                Intent intent = new Intent(Settings2.this, SettingsPDFHeader.class);
                intent.putExtra("scale", scale);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        pdfHeaderTextLayout.addView(pdfHeaderHeader);
        pdfHeaderTextLayout.addView(pdfHeaderDetails);
        pdfSettingsLinearLayout.addView(pdfHeaderIcon);
        pdfSettingsLinearLayout.addView(pdfHeaderTextLayout);

        // Advisor info item
        LinearLayout advisorSettingsLinearLayout = new LinearLayout(this);
        advisorSettingsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        advisorSettingsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorSettingsLinearLayout.setClickable(true);
        advisorSettingsLinearLayout.setBackgroundResource(outValue.resourceId);
        advisorSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // Advisor Icon
        Drawable advisorSymbolsIconDrawable = getDrawable(R.drawable.vector_advisor);
        advisorSymbolsIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap advisorSymbolsBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas advisorSymbolsCanvas = new Canvas(advisorSymbolsBitmapDrawable);
        advisorSymbolsCanvas.drawColor(Color.rgb(234, 64, 122));
        advisorSymbolsIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        advisorSymbolsIconDrawable.draw(advisorSymbolsCanvas);
        RoundedBitmapDrawable adivsorSymbolsIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), advisorSymbolsBitmapDrawable);
        adivsorSymbolsIconRoundedBitmap.setCircular(true);
        ImageView advisorSymbolsIcon = new ImageView(this);
        advisorSymbolsIcon.setImageDrawable(adivsorSymbolsIconRoundedBitmap);
        advisorSymbolsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        // Text for Advisor Setting
        LinearLayout advisorTextLayout = new LinearLayout(this);
        advisorTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorTextLayout.setOrientation(LinearLayout.VERTICAL);
        advisorTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView advisorSymbolsHeader = new TextView(this);
        advisorSymbolsHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        advisorSymbolsHeader.setTextColor(Color.rgb(60, 60, 60));
        advisorSymbolsHeader.setTextSize(fontSize + 4);
        advisorSymbolsHeader.setText(getString(R.string.AdvisorInfo));
        TextView advisorSymbolsDetails = new TextView(this);
        advisorSymbolsDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        advisorSymbolsDetails.setTextColor(Color.rgb(120, 120, 120));
        advisorSymbolsDetails.setTextSize(fontSize + 2);
        advisorSymbolsDetails.setText(getString(R.string.SettingsAdvisorsDetails));
        advisorSettingsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The advisors screen receives scale, deviceType and darkMode.
                Intent intent = new Intent(Settings2.this, SettingsAdvisors.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        advisorTextLayout.addView(advisorSymbolsHeader);
        advisorTextLayout.addView(advisorSymbolsDetails);
        advisorSettingsLinearLayout.addView(advisorSymbolsIcon);
        advisorSettingsLinearLayout.addView(advisorTextLayout);

        /*
            [ < ] Subscription
        */
        LinearLayout subscriptionLinearLayout = new LinearLayout(this);
        subscriptionLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        subscriptionLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        subscriptionLinearLayout.setClickable(true);
        subscriptionLinearLayout.setBackgroundResource(outValue.resourceId);
        subscriptionLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // Subscription Icon
        Drawable subscriptionIconDrawable = getDrawable(R.drawable.vector_money);
        subscriptionIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap subscriptionBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas subscriptionCanvas = new Canvas(subscriptionBitmapDrawable);
        subscriptionCanvas.drawColor(Color.rgb(30, 128, 240));
        // This icon is inset by baseSpacing instead of (baseSpacing * 3) / 2. At scale 2.0 the
        // glyph is 50 px inside the 70 px disc instead of 40 px, so it looks larger than the
        // others.
        subscriptionIconDrawable.setBounds(baseSpacing,
                baseSpacing,
                ICON_SIZE - ((baseSpacing)),
                ICON_SIZE - ((baseSpacing))
        );
        subscriptionIconDrawable.draw(subscriptionCanvas);
        RoundedBitmapDrawable subscriptionIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), subscriptionBitmapDrawable);
        subscriptionIconRoundedBitmap.setCircular(true);
        ImageView subscriptionIcon = new ImageView(this);
        subscriptionIcon.setImageDrawable(subscriptionIconRoundedBitmap);
        subscriptionIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        // Text for Subscription Setting
        LinearLayout subscriptionTextLayout = new LinearLayout(this);
        subscriptionTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        subscriptionTextLayout.setOrientation(LinearLayout.VERTICAL);
        subscriptionTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView subscriptionSettingsHeader = new TextView(this);
        subscriptionSettingsHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        subscriptionSettingsHeader.setTextColor(Color.rgb(60, 60, 60));
        subscriptionSettingsHeader.setTextSize(fontSize + 4);
        subscriptionSettingsHeader.setText(getString(R.string.Subscription));
        TextView subscriptionSettingsDetails = new TextView(this);
        subscriptionSettingsDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        subscriptionSettingsDetails.setTextColor(Color.rgb(120, 120, 120));
        subscriptionSettingsDetails.setTextSize(fontSize + 2);
        subscriptionSettingsDetails.setText(getString(R.string.SettingsSubscriptionDetails));
        subscriptionLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The subscription screen is the only target that also receives fontSize, here
                // always 12.
                Intent intent = new Intent(Settings2.this, SettingsSubscription.class);
                intent.putExtra("scale", scale);
                intent.putExtra("fontSize", fontSize);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        subscriptionTextLayout.addView(subscriptionSettingsHeader);
        subscriptionTextLayout.addView(subscriptionSettingsDetails);
        subscriptionLinearLayout.addView(subscriptionIcon);
        subscriptionLinearLayout.addView(subscriptionTextLayout);

        /*
            Backup and Restore
        */
        LinearLayout backupRestoreLinearLayout = new LinearLayout(this);
        backupRestoreLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        backupRestoreLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        backupRestoreLinearLayout.setClickable(true);
        backupRestoreLinearLayout.setBackgroundResource(outValue.resourceId);
        backupRestoreLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // Backup and Restore Icon
        Drawable backupRestoreIconDrawable = getDrawable(R.drawable.vector_storage);
        backupRestoreIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap backupRestoreBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas backupRestoreCanvas = new Canvas(backupRestoreBitmapDrawable);
        backupRestoreCanvas.drawColor(Color.rgb(97, 173, 15));
        backupRestoreIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        backupRestoreIconDrawable.draw(backupRestoreCanvas);
        RoundedBitmapDrawable backupRestoreIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), backupRestoreBitmapDrawable);
        backupRestoreIconRoundedBitmap.setCircular(true);
        ImageView backupRestoreIcon = new ImageView(this);
        backupRestoreIcon.setImageDrawable(backupRestoreIconRoundedBitmap);
        backupRestoreIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        // Text for Backup Restore Setting
        LinearLayout backupRestoreTextLayout = new LinearLayout(this);
        backupRestoreTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        backupRestoreTextLayout.setOrientation(LinearLayout.VERTICAL);
        backupRestoreTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView backupRestoreHeader = new TextView(this);
        backupRestoreHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        backupRestoreHeader.setTextColor(Color.rgb(60, 60, 60));
        backupRestoreHeader.setTextSize(fontSize + 4);
        backupRestoreHeader.setText(getString(R.string.BackupRestore));
        TextView backupRestoreDetails = new TextView(this);
        backupRestoreDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        backupRestoreDetails.setTextColor(Color.rgb(120, 120, 120));
        backupRestoreDetails.setTextSize(fontSize + 2);
        backupRestoreDetails.setText(getString(R.string.SettingsBackupDetails));
        backupRestoreLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The backup screen receives both currentYear and market.
                Intent intent = new Intent(Settings2.this, SettingsBackupRestore.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("market", market);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        backupRestoreTextLayout.addView(backupRestoreHeader);
        backupRestoreTextLayout.addView(backupRestoreDetails);
        backupRestoreLinearLayout.addView(backupRestoreIcon);
        backupRestoreLinearLayout.addView(backupRestoreTextLayout);

        /*
            App files folder
        */
        LinearLayout folderStatusLinearLayout = new LinearLayout(this);
        folderStatusLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        folderStatusLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        folderStatusLinearLayout.setClickable(true);
        folderStatusLinearLayout.setBackgroundResource(outValue.resourceId);
        folderStatusLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // Folder Status Icon
        Drawable folderStatusIconDrawable = getDrawable(R.drawable.vector_folder);
        folderStatusIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap folderStatusBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas folderStatusCanvas = new Canvas(folderStatusBitmapDrawable);
        folderStatusCanvas.drawColor(Color.rgb(32, 120, 111));
        folderStatusIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        folderStatusIconDrawable.draw(folderStatusCanvas);
        RoundedBitmapDrawable folderStatusIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), folderStatusBitmapDrawable);
        folderStatusIconRoundedBitmap.setCircular(true);
        ImageView folderStatusIcon = new ImageView(this);
        folderStatusIcon.setImageDrawable(folderStatusIconRoundedBitmap);
        folderStatusIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        // Text for Folder Status Setting
        LinearLayout folderStatusTextLayout = new LinearLayout(this);
        folderStatusTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        folderStatusTextLayout.setOrientation(LinearLayout.VERTICAL);
        folderStatusTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView folderStatusHeader = new TextView(this);
        folderStatusHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        folderStatusHeader.setTextColor(Color.rgb(60, 60, 60));
        folderStatusHeader.setTextSize(fontSize + 4);
        folderStatusHeader.setText(getString(R.string.TitleAppFiles));
        TextView folderStatusDetails = new TextView(this);
        folderStatusDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        folderStatusDetails.setTextColor(Color.rgb(120, 120, 120));
        folderStatusDetails.setTextSize(fontSize + 2);
        folderStatusDetails.setText(getString(R.string.SettingsFolderDetails));
        folderStatusLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The folder status screen gets scale, deviceType and darkMode.
                Intent intent = new Intent(Settings2.this, SettingsFolderStats.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        folderStatusTextLayout.addView(folderStatusHeader);
        folderStatusTextLayout.addView(folderStatusDetails);
        folderStatusLinearLayout.addView(folderStatusIcon);
        folderStatusLinearLayout.addView(folderStatusTextLayout);

        /*
            [ < ] Export CSV options
        */
        LinearLayout csvExportLinearLayout = new LinearLayout(this);
        csvExportLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        csvExportLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        csvExportLinearLayout.setClickable(true);
        csvExportLinearLayout.setBackgroundResource(outValue.resourceId);
        csvExportLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        LinearLayout customizeCsvLayout = new LinearLayout(this);
        customizeCsvLayout.setGravity(Gravity.CENTER_VERTICAL);
        customizeCsvLayout.setOrientation(LinearLayout.VERTICAL);
        customizeCsvLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView customizeCsvTextHeader = new TextView(this);
        customizeCsvTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        customizeCsvTextHeader.setTextColor(Color.rgb(60, 60, 60));
        customizeCsvTextHeader.setTextSize(fontSize + 4);
        customizeCsvTextHeader.setText(getString(R.string.ExportCSV));
        TextView customizeCsvTextDetails = new TextView(this);
        customizeCsvTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        customizeCsvTextDetails.setTextColor(Color.rgb(120, 120, 120));
        customizeCsvTextDetails.setTextSize(fontSize + 2);
        customizeCsvTextDetails.setText(getString(R.string.SettingsCSVDetails));
        Drawable csvExportIconDrawable = getDrawable(R.drawable.vector_export);
        csvExportIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap csvExportBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas csvExportCanvas = new Canvas(csvExportBitmapDrawable);
        // Each row's disc colour is fixed here and does not change with dark mode.
        csvExportCanvas.drawColor(Color.rgb(252, 104, 16));
        csvExportIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        csvExportIconDrawable.draw(csvExportCanvas);
        RoundedBitmapDrawable csvExportIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), csvExportBitmapDrawable);
        csvExportIconRoundedBitmap.setCircular(true);
        ImageView csvExportIcon = new ImageView(this);
        csvExportIcon.setImageDrawable(csvExportIconRoundedBitmap);
        csvExportIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        csvExportLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The CSV export screen is the only target that receives currentTerm, along with
                // currentYear and market.
                Intent intent = new Intent(Settings2.this, SettingsCSVExport.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("currentTerm", currentTerm);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        customizeCsvLayout.addView(customizeCsvTextHeader);
        customizeCsvLayout.addView(customizeCsvTextDetails);
        csvExportLinearLayout.addView(csvExportIcon);
        csvExportLinearLayout.addView(customizeCsvLayout);

        /*
            [ < ] Security
        */
        LinearLayout securityLinearLayout = new LinearLayout(this);
        securityLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        securityLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        securityLinearLayout.setClickable(true);
        securityLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        // As in the platform row, the background is set after the layout params; the order of the
        // two calls does not matter.
        securityLinearLayout.setBackgroundResource(outValue.resourceId);
        // Security Icon
        Drawable securityIconDrawable = getDrawable(R.drawable.vector_key);
        securityIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap securityBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas securityCanvas = new Canvas(securityBitmapDrawable);
        securityCanvas.drawColor(Color.rgb(253, 150, 31));
        securityIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        securityIconDrawable.draw(securityCanvas);
        RoundedBitmapDrawable securityIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(),
                securityBitmapDrawable);
        securityIconRoundedBitmap.setCircular(true);
        ImageView securitySettingsIcon = new ImageView(this);
        securitySettingsIcon.setImageDrawable(securityIconRoundedBitmap);
        securitySettingsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);
        // Text for Security Setting
        LinearLayout securityTextLayout = new LinearLayout(this);
        securityTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        securityTextLayout.setOrientation(LinearLayout.VERTICAL);
        securityTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView securitySettingsTextHeader = new TextView(this);
        securitySettingsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        securitySettingsTextHeader.setTextColor(Color.rgb(60, 60, 60));
        securitySettingsTextHeader.setTextSize(fontSize + 4);
        securitySettingsTextHeader.setText(getString(R.string.Security));
        TextView securitySettingsTextDetails = new TextView(this);
        securitySettingsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        securitySettingsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        securitySettingsTextDetails.setTextSize(fontSize + 2);
        securitySettingsTextDetails.setText(getString(R.string.SettingsSecurityDetails));
        securityLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The security screen gets scale, deviceType and darkMode.
                Intent intent = new Intent(Settings2.this, SettingsSecurity.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        securityTextLayout.addView(securitySettingsTextHeader);
        securityTextLayout.addView(securitySettingsTextDetails);
        securityLinearLayout.addView(securitySettingsIcon);
        securityLinearLayout.addView(securityTextLayout);

        // Other apps item
        LinearLayout otherAppsLinearLayout = new LinearLayout(this);
        otherAppsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        otherAppsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        otherAppsLinearLayout.setClickable(true);
        otherAppsLinearLayout.setBackgroundResource(outValue.resourceId);
        otherAppsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        LinearLayout otherAppsTitleMessages = new LinearLayout(this);
        otherAppsTitleMessages.setGravity(Gravity.CENTER_VERTICAL);
        otherAppsTitleMessages.setOrientation(LinearLayout.VERTICAL);
        otherAppsTitleMessages.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView otherAppsTextHeader = new TextView(this);
        otherAppsTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        otherAppsTextHeader.setTextColor(Color.rgb(60, 60, 60));
        otherAppsTextHeader.setTextSize(fontSize + 4);
        otherAppsTextHeader.setText(getString(R.string.MenuOtherApps));
        TextView otherAppsTextDetails = new TextView(this);
        otherAppsTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        otherAppsTextDetails.setTextColor(Color.rgb(120, 120, 120));
        otherAppsTextDetails.setTextSize(fontSize + 2);
        otherAppsTextDetails.setText(getString(R.string.SettingsAppsDetails));
        // The same vector_apps drawable as the platform row, drawn on a different disc colour;
        // getDrawable returns a separate instance for each, so the two tints do not interfere.
        Drawable otherAppsIconDrawable = getDrawable(R.drawable.vector_apps);
        otherAppsIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap otherAppsBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas otherAppsCanvas = new Canvas(otherAppsBitmapDrawable);
        otherAppsCanvas.drawColor(Color.rgb(29, 49, 138));
        otherAppsIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        otherAppsIconDrawable.draw(otherAppsCanvas);
        RoundedBitmapDrawable otherAppsIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), otherAppsBitmapDrawable);
        otherAppsIconRoundedBitmap.setCircular(true);
        ImageView otherAppsIcon = new ImageView(this);
        otherAppsIcon.setImageDrawable(otherAppsIconRoundedBitmap);
        otherAppsIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);

        otherAppsLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Other apps and social media receive no scale extra, only market, deviceType and
                // darkMode.
                Intent intent = new Intent(Settings2.this, OtherApps.class);
                intent.putExtra("market", market);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        otherAppsTitleMessages.addView(otherAppsTextHeader);
        otherAppsTitleMessages.addView(otherAppsTextDetails);
        otherAppsLinearLayout.addView(otherAppsIcon);
        otherAppsLinearLayout.addView(otherAppsTitleMessages);

        // Social media item
        LinearLayout socialLinearLayout = new LinearLayout(this);
        socialLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        socialLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        socialLinearLayout.setClickable(true);
        socialLinearLayout.setBackgroundResource(outValue.resourceId);
        socialLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(5*14*scale)));
        LinearLayout socialTextMessages = new LinearLayout(this);
        socialTextMessages.setGravity(Gravity.CENTER_VERTICAL);
        socialTextMessages.setOrientation(LinearLayout.VERTICAL);
        socialTextMessages.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView socialTextHeader = new TextView(this);
        socialTextHeader.setPadding(SPACE * 3, 0, SPACE, 0);
        socialTextHeader.setTextColor(Color.rgb(60, 60, 60));
        socialTextHeader.setTextSize(fontSize + 4);
        socialTextHeader.setText(getString(R.string.SocialMedia));
        TextView socialTextDetails = new TextView(this);
        socialTextDetails.setPadding(SPACE * 3, 0, SPACE, 0);
        socialTextDetails.setTextColor(Color.rgb(120, 120, 120));
        socialTextDetails.setTextSize(fontSize + 2);
        socialTextDetails.setText(getString(R.string.SettingsSocialDetails));
        Drawable socialIconDrawable = getDrawable(R.drawable.vector_social_help);
        socialIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap socialBitmapDrawable = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas socialCanvas = new Canvas(socialBitmapDrawable);
        socialCanvas.drawColor(Color.rgb(142, 149, 209));
        socialIconDrawable.setBounds((baseSpacing * 3) / 2,
                (baseSpacing * 3) / 2,
                ICON_SIZE - ((baseSpacing * 3) / 2),
                ICON_SIZE - ((baseSpacing * 3) / 2)
        );
        socialIconDrawable.draw(socialCanvas);
        RoundedBitmapDrawable socialIconRoundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), socialBitmapDrawable);
        socialIconRoundedBitmap.setCircular(true);
        ImageView socialIcon = new ImageView(this);
        socialIcon.setImageDrawable(socialIconRoundedBitmap);
        socialIcon.setPadding(ICON_SPACE,SPACE,ICON_SPACE,SPACE);

        socialLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The social media screen gets market, deviceType and darkMode, again without
                // scale.
                Intent intent = new Intent(Settings2.this, SocialMedia.class);
                intent.putExtra("market", market);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        socialTextMessages.addView(socialTextHeader);
        socialTextMessages.addView(socialTextDetails);
        socialLinearLayout.addView(socialIcon);
        socialLinearLayout.addView(socialTextMessages);

        // Change the header text color for dark mode
        if (darkMode)
        {
            // Every item header except the platform one is given a colour here, overriding any
            // colour set when the rows were built. Dark mode uses the light grey 230 and light
            // mode the dark grey 60.
            subscriptionSettingsHeader.setTextColor(Color.rgb(230,230,230));
            backupRestoreHeader.setTextColor(Color.rgb(230,230,230));
            customizeCsvTextHeader.setTextColor(Color.rgb(230,230,230));
            folderStatusHeader.setTextColor(Color.rgb(230,230,230));
            securitySettingsTextHeader.setTextColor(Color.rgb(230,230,230));

            displaySettingsTextHeader.setTextColor(Color.rgb(230,230,230));
            termSettingsTextHeader.setTextColor(Color.rgb(230,230,230));
            attendanceSettingsTextHeader.setTextColor(Color.rgb(230,230,230));
            customizeGradeTextHeader.setTextColor(Color.rgb(230,230,230));
            pdfHeaderHeader.setTextColor(Color.rgb(230,230,230));
            quickNotesHeader.setTextColor(Color.rgb(230, 230, 230));
            advisorSymbolsHeader.setTextColor(Color.rgb(230,230,230));
            randomSettingsTextHeader.setTextColor(Color.rgb(230, 230, 230));

            classroomSettingsTextHeader.setTextColor(Color.rgb(230,230,230));
            emailSettingsTextHeader.setTextColor(Color.rgb(230,230,230));
            cloudSettingsTextHeader.setTextColor(Color.rgb(230,230,230));

            socialTextHeader.setTextColor(Color.rgb(230,230,230));
            otherAppsTextHeader.setTextColor(Color.rgb(230,230,230));
        }
        // Change the header text color for light mode
        else
        {
            // Most of these repeat the colour the row already set. The email and cloud headers get
            // their only colour here.
            subscriptionSettingsHeader.setTextColor(Color.rgb(60,60,60));
            backupRestoreHeader.setTextColor(Color.rgb(60,60,60));
            customizeCsvTextHeader.setTextColor(Color.rgb(60,60,60));
            folderStatusHeader.setTextColor(Color.rgb(60,60,60));
            securitySettingsTextHeader.setTextColor(Color.rgb(60,60,60));

            displaySettingsTextHeader.setTextColor(Color.rgb(60,60,60));
            termSettingsTextHeader.setTextColor(Color.rgb(60,60,60));
            attendanceSettingsTextHeader.setTextColor(Color.rgb(60,60,60));
            customizeGradeTextHeader.setTextColor(Color.rgb(60,60,60));
            pdfHeaderHeader.setTextColor(Color.rgb(60,60,60));
            quickNotesHeader.setTextColor(Color.rgb(60, 60, 60));
            advisorSymbolsHeader.setTextColor(Color.rgb(60,60,60));
            randomSettingsTextHeader.setTextColor(Color.rgb(60, 60, 60));

            classroomSettingsTextHeader.setTextColor(Color.rgb(60,60,60));
            emailSettingsTextHeader.setTextColor(Color.rgb(60,60,60));
            cloudSettingsTextHeader.setTextColor(Color.rgb(60,60,60));

            socialTextHeader.setTextColor(Color.rgb(60,60,60));
            otherAppsTextHeader.setTextColor(Color.rgb(60,60,60));
        }

        // This vertical instance is used only by the stacked layout. The card layout replaces it
        // with a new horizontal one before use, so this first instance never appears on screen
        // there.
        LinearLayout tempChildLayout = new LinearLayout(this);
        tempChildLayout.setOrientation(LinearLayout.VERTICAL);

        // Design the layout using tables for large tablets
        if(screenWidthDp > 580)
        {
            // Width of the left cell in each two-column row. At 600 dp and scale 2.0 (1200 px) it
            // is 600 px, exactly half. Above 720 dp it becomes 8/20 of the full width: 1600 px
            // gives 640 px out of the 1280 px left after padding, so both cells are equal.
            int cellWidth = screenWidth / 2;
            // Narrower cells on wider screens
            if (screenWidthDp > 720)
            {
                cellWidth = (screenWidth * 8) / 20;
            }

            // Create the subscription table
            LinearLayout subscriptionTableRow = new LinearLayout(this);
            // Each card is a vertical LinearLayout with a rounded background, a bold title and
            // then its rows, and is placed in contentLayout between spacers.
            subscriptionTableRow.setOrientation(LinearLayout.VERTICAL);

            // Now add the rounded rect background for this table
            subscriptionTableRow.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if(darkMode)
            {
                // Multiplying the white rounded drawable by grey (30, 30, 30) turns the card into
                // that dark grey in dark mode; light mode keeps the drawable's own colour.
                subscriptionTableRow.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            // Elevation is in pixels and gives the card its shadow; the unclipped padding set
            // earlier keeps the shadow visible at the sides.
            subscriptionTableRow.setElevation(10.0f);

            TextView subscriptionRowHeader = new TextView(this);
            subscriptionRowHeader.setText(getString(R.string.Subscription));
            subscriptionRowHeader.setTypeface(null, Typeface.BOLD);
            subscriptionRowHeader.setTextSize(14.0f);
            if(darkMode)
            {
                subscriptionRowHeader.setTextColor(Color.WHITE);
            }
            else
            {
                subscriptionRowHeader.setTextColor(Color.rgb(30,30,30));
            }
            // The left padding of baseSpacing * 6 equals ICON_SPACE, so the card title starts at
            // the same x as the icon discs below it.
            subscriptionRowHeader.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);
            subscriptionTableRow.addView(subscriptionRowHeader);

            subscriptionTableRow.addView(subscriptionLinearLayout);
            // The subscription row sits alone in its card with cellWidth, so it fills only the
            // left half and the right half stays empty. setLayoutParams after addView still works
            // because these are LinearLayout params.
            subscriptionLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));

            // THIS NEW TABLE IS FOR APP DATA
            // ****** ****** ****** ******
            // This material is for the second table
            LinearLayout appDataTableRow = new LinearLayout(this);
            appDataTableRow.setOrientation(LinearLayout.VERTICAL);

            // Now add the rounded rect for this table as well
            appDataTableRow.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if(darkMode)
            {
                appDataTableRow.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            appDataTableRow.setElevation(10.0f);

            // TITLE FOR APP DATA SETTINGS
            TextView appDataSettingsTableRow = new TextView(this);
            appDataSettingsTableRow.setText(getString(R.string.AppData));
            appDataSettingsTableRow.setTypeface(null, Typeface.BOLD);
            appDataSettingsTableRow.setTextSize(14.0f);
            if(darkMode)
            {
                appDataSettingsTableRow.setTextColor(Color.WHITE);
            }
            else
            {
                appDataSettingsTableRow.setTextColor(Color.rgb(30,30,30));
            }
            appDataSettingsTableRow.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);
            appDataTableRow.addView(appDataSettingsTableRow);

            // First row is backup row and csv export row
            LinearLayout appDataRow = new LinearLayout(this);
            appDataRow.setOrientation(LinearLayout.HORIZONTAL);
            appDataRow.addView(backupRestoreLinearLayout);
            appDataRow.addView(csvExportLinearLayout);
            // In each two-cell row the left row gets cellWidth and BOX_HEIGHT, and the right row
            // keeps the MATCH_PARENT width from construction, so it takes whatever width the left
            // cell leaves.
            backupRestoreLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            appDataTableRow.addView(appDataRow);

            // Then the folder status and security row
            LinearLayout folderStatusRow = new LinearLayout(this);
            folderStatusRow.setOrientation(LinearLayout.HORIZONTAL);
            folderStatusRow.addView(folderStatusLinearLayout);
            folderStatusLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            folderStatusRow.addView(securityLinearLayout);
            // Security gets cellWidth explicitly as well, so both cells in this row have the same
            // fixed width.
            securityLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            appDataTableRow.addView(folderStatusRow);

            // THIS NEW TABLE IS FOR PERSONALIZE OPTIONS
            // ****** ****** ****** ******

            // This material is for the third table
            LinearLayout personalizeTableRow = new LinearLayout(this);
            personalizeTableRow.setOrientation(LinearLayout.VERTICAL);

            // Now add the rounded rect for this table as well
            personalizeTableRow.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if(darkMode)
            {
                personalizeTableRow.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            personalizeTableRow.setElevation(10.0f);

            // TITLE FOR PERSONALIZE SETTINGS
            TextView miscSettingsTableRow = new TextView(this);
            miscSettingsTableRow.setText(getString(R.string.PersonalizeOptions));
            miscSettingsTableRow.setTypeface(null, Typeface.BOLD);
            miscSettingsTableRow.setTextSize(14.0f);
            if(darkMode)
            {
                miscSettingsTableRow.setTextColor(Color.WHITE);
            }
            else
            {
                miscSettingsTableRow.setTextColor(Color.rgb(30,30,30));
            }
            miscSettingsTableRow.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);

            // First row is term row and pdf header row (temp child layout holds the row)
            tempChildLayout = new LinearLayout(this);
            tempChildLayout.setOrientation(LinearLayout.HORIZONTAL);
            tempChildLayout.addView(termSettingsLinearLayout);
            termSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            tempChildLayout.addView(pdfSettingsLinearLayout);

            // Then the attendance and grade row
            LinearLayout attendanceGradeRow = new LinearLayout(this);
            attendanceGradeRow.setOrientation(LinearLayout.HORIZONTAL);
            attendanceGradeRow.addView(attendanceSettingsLinearLayout);
            attendanceSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            attendanceGradeRow.addView(gradeSymbolsLinearLayout);

            // Quick notes and advisors row
            LinearLayout quickNotesAdvisorRow = new LinearLayout(this);
            quickNotesAdvisorRow.setOrientation(LinearLayout.HORIZONTAL);
            quickNotesAdvisorRow.addView(quickNotesLinearLayout);
            quickNotesLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            quickNotesAdvisorRow.addView(advisorSettingsLinearLayout);

            // Display and random options row
            LinearLayout themeRandomRow = new LinearLayout(this);
            themeRandomRow.setOrientation(LinearLayout.HORIZONTAL);
            themeRandomRow.addView(displaySettingsLinearLayout);
            displaySettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            themeRandomRow.addView(randomSettingsLinearLayout);

            // The card's display order differs from the build order: term and PDF first, then
            // display and random, attendance and grades, and quick notes and advisors.
            personalizeTableRow.addView(miscSettingsTableRow);
            personalizeTableRow.addView(tempChildLayout);
            personalizeTableRow.addView(themeRandomRow);
            personalizeTableRow.addView(attendanceGradeRow);
            personalizeTableRow.addView(quickNotesAdvisorRow);


            // THIS NEW TABLE IS FOR LINKED ACCOUNTS
            // ****** ****** ****** ******
            // This material is for the fourth table
            LinearLayout linkedAccountsTableRow = new LinearLayout(this);
            linkedAccountsTableRow.setOrientation(LinearLayout.VERTICAL);

            // Now add the rounded rect for this table as well
            linkedAccountsTableRow.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if(darkMode)
            {
                linkedAccountsTableRow.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            linkedAccountsTableRow.setElevation(10.0f);

            // TITLE FOR LINKED ACCOUNTS
            TextView linkedAccountSettings = new TextView(this);
            linkedAccountSettings.setText(getString(R.string.Linkedaccounts));
            linkedAccountSettings.setTypeface(null, Typeface.BOLD);
            linkedAccountSettings.setTextSize(14.0f);
            if(darkMode)
            {
                linkedAccountSettings.setTextColor(Color.WHITE);
            }
            else
            {
                linkedAccountSettings.setTextColor(Color.rgb(30,30,30));
            }
            linkedAccountSettings.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);

            // First row is bulk email row and classroom row
            LinearLayout linkedAccountRow = new LinearLayout(this);
            linkedAccountRow.setOrientation(LinearLayout.HORIZONTAL);
            linkedAccountRow.addView(emailSettingsLinearLayout);
            emailSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            linkedAccountRow.addView(classroomSettingsLinearLayout);

            // Then the cloud row, with the platforms item on the Google market
            LinearLayout linkedAccountRow2 = new LinearLayout(this);
            linkedAccountRow2.setOrientation(LinearLayout.HORIZONTAL);
            linkedAccountRow2.addView(cloudSettingsLinearLayout);
            cloudSettingsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            // market must be non-null here. For any value other than "Google" the second row holds
            // only the cloud cell on the left.
            if(market.equals("Google"))
            {
                linkedAccountRow2.addView(platformSettingsLinearLayout);
            }

            linkedAccountsTableRow.addView(linkedAccountSettings);
            // When Play services are unavailable the email and Classroom row is left out entirely,
            // and the card shows just its title and the cloud row.
            if(checkPlayServices()) {
                linkedAccountsTableRow.addView(linkedAccountRow);
            }
            linkedAccountsTableRow.addView(linkedAccountRow2);

            // THIS NEW TABLE IS FOR MISCELLANEOUS
            // ****** ****** ****** ******

            // This material is for the fifth table
            LinearLayout miscellaneousTableRow = new LinearLayout(this);
            miscellaneousTableRow.setOrientation(LinearLayout.VERTICAL);

            // Now add the rounded rect for this table as well
            miscellaneousTableRow.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if(darkMode)
            {
                miscellaneousTableRow.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            miscellaneousTableRow.setElevation(10.0f);

            // TITLE FOR APP MISCELLANEOUS SETTINGS
            TextView miscellaneousTableTitle = new TextView(this);
            miscellaneousTableTitle.setText(getString(R.string.Miscellaneous));
            miscellaneousTableTitle.setTypeface(null, Typeface.BOLD);
            miscellaneousTableTitle.setTextSize(14.0f);
            if(darkMode)
            {
                miscellaneousTableTitle.setTextColor(Color.WHITE);
            }
            else
            {
                miscellaneousTableTitle.setTextColor(Color.rgb(30,30,30));
            }
            miscellaneousTableTitle.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);

            // Row with social media and other apps
            LinearLayout miscellaneousRow = new LinearLayout(this);
            miscellaneousRow.setOrientation(LinearLayout.HORIZONTAL);
            miscellaneousRow.addView(socialLinearLayout);
            socialLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, BOX_HEIGHT));
            miscellaneousRow.addView(otherAppsLinearLayout);
            miscellaneousTableRow.addView(miscellaneousTableTitle);
            miscellaneousTableRow.addView(miscellaneousRow);

            // Adding spaces to separate the tables
            TextView spaceView = new TextView(this);
            // Empty TextViews act as vertical gaps between cards. Their height follows the line
            // height of a 6 sp font, so the gap scales with the user's font size.
            spaceView.setText("");
            spaceView.setTextSize(6.0f);
            contentLayout.addView(spaceView);

            contentLayout.addView(subscriptionTableRow);

            spaceView = new TextView(this);
            spaceView.setText("");
            spaceView.setTextSize(6.0f);
            contentLayout.addView(spaceView);

            contentLayout.addView(appDataTableRow);

            spaceView = new TextView(this);
            spaceView.setText("");
            spaceView.setTextSize(6.0f);
            contentLayout.addView(spaceView);

            contentLayout.addView(personalizeTableRow);

            spaceView = new TextView(this);
            spaceView.setText("");
            spaceView.setTextSize(6.0f);
            contentLayout.addView(spaceView);

            contentLayout.addView(linkedAccountsTableRow);

            spaceView = new TextView(this);
            spaceView.setText("");
            spaceView.setTextSize(6.0f);
            contentLayout.addView(spaceView);

            contentLayout.addView(miscellaneousTableRow);

            spaceView = new TextView(this);
            spaceView.setText("");
            // The last spacer uses 20 sp, leaving a larger gap under the final card.
            spaceView.setTextSize(20.0f);
            contentLayout.addView(spaceView);

            // contentLayout is the single child the ScrollView allows, and the scroll view joins
            // rootLayout after the toolbar.
            sv.addView(contentLayout);
            rootLayout.addView(sv);
        }
        else
        {
            // In the stacked layout the subscription row sits in its own bordered block with no
            // title, at the top of the list.
            LinearLayout tempSubscriptionLayout = new LinearLayout(this);
            tempSubscriptionLayout.setBackgroundResource(R.drawable.top_bottom_border);
            tempSubscriptionLayout.addView(subscriptionLinearLayout);
            tempChildLayout.addView(tempSubscriptionLayout);

            // SMALL TABLETS AND PHONES
            // APP DATA SETTINGS
            // ****** ****** ****** ******

            // Create a table for the app data options
            LinearLayout appDataLayout = new LinearLayout(this);
            appDataLayout.setOrientation(LinearLayout.VERTICAL);
            // The stacked layout uses bordered sections instead of the rounded, elevated cards of
            // the wide layout.
            appDataLayout.setBackgroundResource(R.drawable.top_bottom_border);

            // TITLE FOR APP DATA SETTINGS
            TextView appDataSettingsSmall = new TextView(this);
            appDataSettingsSmall.setText(getString(R.string.AppData));
            appDataSettingsSmall.setTypeface(null, Typeface.BOLD);
            appDataSettingsSmall.setTextSize(14.0f);
            if(darkMode)
            {
                appDataSettingsSmall.setTextColor(Color.WHITE);
            }
            else
            {
                // Section titles use ToolBarColor in light mode here, while the wide layout uses a
                // near-black grey for its card titles.
                appDataSettingsSmall.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
            }
            appDataSettingsSmall.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);

            // The text columns get an explicit transparent background, so only the row's ripple
            // background is drawn behind the text.
            backupRestoreTextLayout.setBackgroundColor(Color.TRANSPARENT);
            customizeCsvLayout.setBackgroundColor(Color.TRANSPARENT);
            folderStatusTextLayout.setBackgroundColor(Color.TRANSPARENT);
            securityTextLayout.setBackgroundColor(Color.TRANSPARENT);

            appDataLayout.addView(appDataSettingsSmall);
            // Items are stacked one per line at full width, because their original MATCH_PARENT
            // params are left in place in this branch.
            appDataLayout.addView(backupRestoreLinearLayout);
            appDataLayout.addView(csvExportLinearLayout);
            appDataLayout.addView(folderStatusLinearLayout);
            appDataLayout.addView(securityLinearLayout);
            tempChildLayout.addView(appDataLayout);

            // PERSONALIZE SETTINGS
            // ****** ****** ****** ******

            // Create a table for the personalize options
            LinearLayout personalizeLayout = new LinearLayout(this);
            personalizeLayout.setOrientation(LinearLayout.VERTICAL);
            personalizeLayout.setBackgroundResource(R.drawable.top_bottom_border);

            // TITLE FOR PERSONALIZE SETTINGS
            TextView personalizeSettings = new TextView(this);
            personalizeSettings.setText(getString(R.string.PersonalizeOptions));
            personalizeSettings.setTypeface(null, Typeface.BOLD);
            personalizeSettings.setTextSize(14.0f);
            if(darkMode)
            {
                personalizeSettings.setTextColor(Color.WHITE);
            }
            else
            {
                personalizeSettings.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
            }
            personalizeSettings.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);

            attendanceTextLayout.setBackgroundColor(Color.TRANSPARENT);
            termTextLayout.setBackgroundColor(Color.TRANSPARENT);
            gradeMappingLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            quickNotesTextLayout.setBackgroundColor(Color.TRANSPARENT);
            advisorTextLayout.setBackgroundColor(Color.TRANSPARENT);
            randomTextLayout.setBackgroundColor(Color.TRANSPARENT);
            themeLayout.setBackgroundColor(Color.TRANSPARENT);

            personalizeLayout.addView(personalizeSettings);
            // Stacked order: display, term, attendance, grades, PDF, quick notes, advisors,
            // random.
            personalizeLayout.addView(displaySettingsLinearLayout);
            personalizeLayout.addView(termSettingsLinearLayout);
            personalizeLayout.addView(attendanceSettingsLinearLayout);
            personalizeLayout.addView(gradeSymbolsLinearLayout);
            personalizeLayout.addView(pdfSettingsLinearLayout);
            personalizeLayout.addView(quickNotesLinearLayout);
            personalizeLayout.addView(advisorSettingsLinearLayout);
            personalizeLayout.addView(randomSettingsLinearLayout);
            tempChildLayout.addView(personalizeLayout);

            // Creates Linked Accounts
            LinearLayout linkedAccountsSmall = new LinearLayout(this);
            linkedAccountsSmall.setOrientation(LinearLayout.VERTICAL);
            linkedAccountsSmall.setBackgroundResource(R.drawable.top_bottom_border);

            // Creates the Linked Accounts Title
            TextView linkedAccountSettingsSmall = new TextView(this);
            linkedAccountSettingsSmall.setText(getString(R.string.Linkedaccounts));
            linkedAccountSettingsSmall.setTypeface(null, Typeface.BOLD);
            linkedAccountSettingsSmall.setTextSize(14.0f);
            if(darkMode)
            {
                linkedAccountSettingsSmall.setTextColor(Color.WHITE);
            }
            else
            {
                linkedAccountSettingsSmall.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
            }
            linkedAccountSettingsSmall.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);

            classroomSettingsTitleMessages.setBackgroundColor(Color.TRANSPARENT);
            emailTextLayout.setBackgroundColor(Color.TRANSPARENT);

            linkedAccountsSmall.addView(linkedAccountSettingsSmall);
            // The same Play services gate as the wide layout, but here Classroom comes before
            // email; each checkPlayServices call queries the service again.
            if(checkPlayServices()) {
                linkedAccountsSmall.addView(classroomSettingsLinearLayout);
                linkedAccountsSmall.addView(emailSettingsLinearLayout);
            }
            linkedAccountsSmall.addView(cloudSettingsLinearLayout);
            // The platform row follows cloud only when market is exactly "Google".
            if(market.equals("Google"))
            {
                linkedAccountsSmall.addView(platformSettingsLinearLayout);
            }
            tempChildLayout.addView(linkedAccountsSmall);

            // MISCELLANEOUS SETTINGS
            // ****** ****** ****** ******

            // TITLE FOR APP MISC SETTINGS
            TextView miscSettingsSmall = new TextView(this);
            miscSettingsSmall.setText(getString(R.string.Miscellaneous));
            miscSettingsSmall.setTypeface(null, Typeface.BOLD);
            miscSettingsSmall.setTextSize(14.0f);
            if(darkMode)
            {
                miscSettingsSmall.setTextColor(Color.WHITE);
            }
            else
            {
                miscSettingsSmall.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
            }
            miscSettingsSmall.setPadding(baseSpacing * 6,baseSpacing * 2,baseSpacing,baseSpacing * 2);

            // setBackgroundColor replaces the ripple drawable assigned when the social row was
            // built, so in this layout that row has a plain transparent background.
            socialLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            socialTextMessages.setBackgroundColor(Color.TRANSPARENT);

            // The miscellaneous title and its two rows go straight into tempChildLayout with no
            // bordered section around them.
            tempChildLayout.addView(miscSettingsSmall);
            tempChildLayout.addView(socialLinearLayout);
            tempChildLayout.addView(otherAppsLinearLayout);
            // Only after tempChildLayout holds every section is it added to contentLayout, and
            // then to the scroll view and root.
            contentLayout.addView(tempChildLayout);

            sv.addView(contentLayout);
            rootLayout.addView(sv);
        }

        // Show the view.
        setContentView(rootLayout);
    }

    /**
     * Inflates menu_blank into the toolbar; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The home case is the up arrow set in onCreate. It finishes the activity and then still falls
     * through to the superclass, as does every other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and every time the screen returns to the foreground. On first start the
     * stored flag equals the snapshot and nothing happens. If the stored darkMode value has
     * changed while this screen was stopped, recreate rebuilds it, and onCreate then applies the
     * new theme and colours.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Check if the dark theme has changed
        boolean tempDarkMode = preferences.getBoolean("darkMode",false);
        if (darkMode != tempDarkMode)
        {
            recreate();
        }
    }
}
