/*
 * Shows one student's contact record as cards: student contact details, optional info and up to
 * two parents. Buttons on the cards open the dialer, SMS, WhatsApp, email or a map app. onCreate
 * builds every view once and keeps each in a field. onResume then loads the class roster and the
 * selected record from SharedPreferences, writes the values into those views, re-attaches only the
 * cards and rows that have data for the current screen width, and greys out buttons with nothing
 * to act on. The record is found through studentString, which the edit result, the student popup
 * and restored state replace before that same reload sequence runs again.
 */
package com.apps.ips.teacheraidepro3;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.listeners.HideOverlayListener;
import app.listeners.TabletDismissListener;
import app.listeners.ViewStudentTabletConfirmListener;
import app.listeners.ViewStudentTabletDismissListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity keeps all its state in fields. Each view is stored in a field so that
 * loadStudentFields, rebuildLayout and updateButtonStates can refill, re-attach and recolor the
 * same objects instead of creating new ones. Every view must therefore exist before those methods
 * run, which is why onCreate and buildContactRows build everything first.
 */
public class ViewStudentTablet extends AppCompatActivity {

    /**
     * Opened on the "UserDB" file in onCreate. Student records, class rosters, custom field titles
     * and the saved WhatsApp country code are all read through it.
     */
    public SharedPreferences prefs;
    /**
     * mode comes from the launching intent. Only the value "view" reads the term, class and class
     * name extras, loads a class roster and makes the student name open the roster popup. In any
     * other mode className is never assigned, yet it is still passed to the toolbar title.
     */
    public String mode = "", deviceType, className;

    /**
     * Fields of the record on screen, filled by loadStudentFields from fixed positions in the
     * comma-separated preference value. An empty string means the field was left blank.
     * rebuildLayout and updateButtonStates test these fields with equals("") to hide rows and
     * disable buttons, so none of them may be null once a record is loaded.
     */
    public String studentFirstName, studentLastName, studentPhone, studentEmail, parent1Phone, parent1AltPhone, parent1Name, parent1Email,
            parent2Phone, parent2AltPhone, parent2Name, parent2Email, birthDate, advisorName, studentId, studentAddress, customInfo1, customInfo2;
    /**
     * studentCount is how many roster entries loadClassRoster parsed, and selectedStudent is the
     * roster index picked in the popup or restored from saved state. The size fields are pixels
     * derived from scale in onCreate. textSizeBase is a dp text size, and screenDpWidth is the
     * value that chooses between the narrow and wide layouts.
     */
    public int studentCount, selectedStudent, currentYear, currentTerm, currentClass, textSizeBase, screenWidth, padding, photoSize, photoHeight, screenDpWidth;
    /**
     * Key suffix of the record on screen: loadStudentFields reads the preference named "year" +
     * currentYear + studentString. For a roster entry it is first name, last name and ID joined
     * with no separator, so Sam, Doe and 7 give "SamDoe7".
     */
    public String studentString;
    /**
     * Parallel roster arrays indexed by popup item id. Only indexes below studentCount belong to
     * the current roster; later slots keep older values or null. Each array is sized for 200
     * students.
     */
    public String[] firstNames = new String[200], lastNames = new String[200], studentIds = new String[200], studentClasses = new String[200],
            studentFullNames = new String[200];
    /**
     * Text views built once in onCreate and only refilled afterwards. The spacer views hold a
     * single space at 10 dp, so they add fixed vertical gaps between cards.
     */
    public TextView studentNameView, idView, primaryPhoneView, initialsView, spacerTop, spacerBeforeContact, spacerBeforeParent1, spacerBeforeParent2, spacerBottom,
            advisorView, advisorHeaderView, birthDateView, customValue1View, customValue2View, parent1NameView, parent1PhoneView, parent1AltPhoneView, parent1EmailView,
            parent2NameView, parent2PhoneView, parent2AltPhoneView, parent2EmailView, customLabel1View, customLabel2View, addressView, emailView, birthDateLabel;
    public ImageView photoView;
    public FrameLayout photoFrame;
    /**
     * The four cards and the rows inside them are emptied and re-attached by rebuildLayout on
     * every reload, so a row shown for one student can be absent for the next.
     */
    public LinearLayout studentNameContainer, mainColumn, contentColumn, detailsColumn, parent1Card, parent2Card, photoColumn, infoCard, contactCard,
            primaryPhoneRow, emailRow, addressRow, outerRow, parent1PhoneRow, parent1AltPhoneRow, tipOverlay, parent1NameRow,
            parent2NameRow, parent2PhoneRow, parent2AltPhoneRow, parent1EmailRow, parent2EmailRow;
    public ScrollView detailsScroll, mainScroll;
    /**
     * Icon-over-label buttons created by buildContactRows. updateButtonStates enables or disables
     * each one and tints the matching icon and label from the two field lists declared next.
     */
    public LinearLayout contactButtonRow, callButton, textButton, emailButton, mapButton, parent1ButtonRow, parent1CallButton, parent1TextButton, parent1EmailButton,
            parent2ButtonRow, parent2CallButton, parent2TextButton, parent2EmailButton;
    public ImageView callIcon, textIcon, emailIcon, mapIcon, parent1CallIcon, parent1TextIcon, parent1EmailIcon, parent2CallIcon, parent2TextIcon, parent2EmailIcon;
    public TextView callLabel, textLabel, emailLabel, mapLabel, parent1CallLabel, parent1TextLabel, parent1EmailLabel, parent2CallLabel, parent2TextLabel, parent2EmailLabel;

    /**
     * Display density passed in by the caller. Every dp value in this class is multiplied by it;
     * for example padding = 5 * scale, so a scale of 3.0 gives 15 px.
     */
    public float scale;
    /**
     * Grey tint multiplied into the static row icons for phone, email and address.
     */
    public int iconTint = Color.rgb(120,120,120);
    public String[] customTitles = new String[2]; //0 = first title, 1 = second title
    /**
     * hasWhatsApp is probed once in onCreate and decides between the SMS/WhatsApp popups and the
     * direct SMS intent or call dialog. tipShown keeps a second help overlay from being stacked
     * while it is true. darkMode comes from the intent and picks every color in the class.
     */
    public boolean hasWhatsApp = false, tipShown, darkMode = false;

    /**
     * Slides and fades the photo as detailsScroll moves, giving a parallax effect. It reads
     * detailsScroll and photoView straight from the activity, so both must exist before it is
     * registered.
     */
    public class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Captured once when the listener is constructed, so photoHeight must already be set by
         * then. onCreate sets photoHeight before it registers the listener.
         */
        public int maxScroll = photoHeight;
        @Override public void onScrollChanged() {
            int scrollY = detailsScroll.getScrollY();
            // The offset is clamped to 0..maxScroll so overscroll never gives a negative shift or
            // an alpha below zero. With maxScroll 360 and scrollY 180, the photo moves down 90 px
            // (integer division by 2) and its alpha becomes 1 - 0.5 = 0.5. At 360 or more it is
            // fully transparent.
            scrollY = Math.max(scrollY, 0);
            scrollY = Math.min(scrollY, maxScroll);
            photoView.setTranslationY(scrollY / 2);
            float alpha = (float) scrollY / (float) maxScroll;
            photoView.setAlpha(1.0f - alpha);
        }
    }

    /**
     * Builds the whole view tree once: it reads the intent extras, sizes everything from the
     * screen width, creates every card, row and button, installs the content view and fills the
     * fields once. It does not attach the card contents. onResume, which always follows, calls
     * rebuildLayout to choose them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefs.edit();

        //Set volume control stream type to media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Check for WhatsApp
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // reaching the next line means WhatsApp is installed. The result is taken once per
            // activity creation and is not refreshed if WhatsApp is installed later.
            getPackageManager().getApplicationInfo("com.whatsapp", 0 );
            hasWhatsApp = true;
        } catch( PackageManager.NameNotFoundException e ) {
            hasWhatsApp = false;
        }

        //Check for Google Voice app (the result is not used)
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.googlevoice", 0 );
        } catch( PackageManager.NameNotFoundException e ) {
        }

        //Resolve the ripple background used on clickable views
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable-item background. Its resourceId is reused below as the
        // ripple background of the name container, the phone views and the clickable rows.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        //Get the info from the previous activity
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras with at least mode and deviceType, because both
        // are compared with equals right away.
        selectedStudent = extras.getInt("i");
        scale = extras.getFloat("scale");
        // Base text size in dp. Headings add 2, 4 or 10 to it.
        textSizeBase = 13;
        deviceType = extras.getString("deviceType");
        currentYear = extras.getInt("currentYear");
        studentString = extras.getString("studentString");
        mode = extras.getString("mode");
        // Term, class and class name are read only in view mode. In other modes currentTerm and
        // currentClass stay 0, and those zeros are what the edit button forwards.
        if (mode.equals("view")) {
            currentTerm = extras.getInt("currentTerm");
            currentClass = extras.getInt("currentClass");
            className = extras.getString("className");
        }

        // The theme is chosen from the intent extra before any view is created, so the widgets
        // built below resolve their styling from the chosen theme.
        darkMode = extras.getBoolean("darkMode");
        if (darkMode) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);

        //Set orientation to portrait for handsets, but leave auto-rotation enabled for tablets
        if ((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet"))) {
            // Only deviceType values "ltablet" and "mtablet" keep rotation; every other value
            // locks the screen to portrait.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        padding = (int)(5f * scale);

        //Find out geometry of the screen
        Point outSize = new Point();
        // Pixel width of the display; screenDpWidth is derived from it and drives every layout
        // branch. For example, 1080 px at scale 3.0 gives 360 dp and the narrow path, while 2560
        // px at 2.0 gives 1280 dp and the wide path.
        getWindowManager().getDefaultDisplay().getSize(outSize);
        screenWidth = outSize.x;

        //Get the screen width in DP
        screenDpWidth = (int)((screenWidth / scale));

        // Outer vertical scroller, used only when screenDpWidth is 800 or less. Wider screens put
        // outerRow directly in mainColumn and scroll only the details side.
        mainScroll = new ScrollView(this);

        // Scroller for the details side on wide screens. fillViewport lets a short column still
        // stretch to full height.
        detailsScroll = new ScrollView(this);
        detailsScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        detailsScroll.setFillViewport(true);
        detailsScroll.setScrollbarFadingEnabled(true);

        // Horizontal container. rebuildLayout fills it with the photo column plus detailsScroll on
        // wide screens, or with contentColumn alone on narrow ones.
        outerRow = new LinearLayout(this);
        outerRow.setOrientation(LinearLayout.HORIZONTAL);
        outerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        mainColumn = new LinearLayout(this);
        mainColumn.setOrientation(LinearLayout.VERTICAL);
        if(darkMode) mainColumn.setBackgroundColor(Color.BLACK);
        else mainColumn.setBackgroundColor(ContextCompat.getColor( this , R.color.ToolBarColor2));

        // Set the Toolbar
        Toolbar mToolBar = new Toolbar(this);

        // Must come before the getSupportActionBar calls below, which configure this toolbar
        // through the action bar wrapper.
        setSupportActionBar(mToolBar);

        // The back arrow is tinted with MULTIPLY so the vector shows white in dark mode and dark
        // grey otherwise, matching the title color.
        Drawable upArrow = this.getDrawable(R.drawable.vector_arrow_back);

        if(darkMode) {
            mToolBar.setBackgroundColor(Color.BLACK);
            mToolBar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            mToolBar.setBackgroundColor(ContextCompat.getColor( this , R.color.ToolBarColor2));
            mToolBar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        //Set icons and text colors
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(className);

        mainColumn.addView(mToolBar);

        //Make status bar the same colors as the toolbar
        Window window;
        // In light mode the light-status-bar flag makes the status icons dark over the light
        // toolbar color. In dark mode the flags are written back unchanged and the bar is painted
        // black.
        if (!darkMode) {
            window = this.getWindow();
            int flags = window.getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(ContextCompat.getColor( this , R.color.ToolBarColor2));

        }
        else {
            window = this.getWindow();
            int flags = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.BLACK);
        }

        contentColumn = new LinearLayout(this);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        // Elevation is added to contentColumn only above 900 dp wide.
        if (screenDpWidth > 900) contentColumn.setElevation(8f);

        // Card width is a fraction of the pixel width: 50% above 800 dp, 90% above 450 dp, and 95%
        // otherwise. At 1080 px and 360 dp that gives 1026 px. The same thresholds decide whether
        // outerRow is wrapped in mainScroll or added directly.
        int cardWidth;
        if (screenDpWidth > 800) {
            cardWidth = (int)(screenWidth * 0.5);
            mainColumn.addView(outerRow);
        }
        else if (screenDpWidth > 450) {
            cardWidth = (int)(screenWidth * 0.9);
            mainScroll.addView(outerRow);
            mainColumn.addView(mainScroll);
        }
        else {
            cardWidth = (int)(screenWidth * 0.95);
            mainScroll.addView(outerRow);
            mainColumn.addView(mainScroll);
        }

        // All four cards share the rounded white background. In dark mode, MULTIPLY with
        // rgb(30,30,30) darkens it to near black. Each card keeps the fixed cardWidth chosen
        // above.
        infoCard = new LinearLayout(this);
        infoCard.setOrientation(LinearLayout.VERTICAL);
        infoCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) infoCard.getBackground().setColorFilter(Color.rgb(30, 30, 30), android.graphics.PorterDuff.Mode.MULTIPLY);
        infoCard.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        infoCard.setElevation(5f);
        infoCard.setClipToPadding(false);
        infoCard.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);

        contactCard = new LinearLayout(this);
        contactCard.setOrientation(LinearLayout.VERTICAL);
        contactCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) contactCard.getBackground().setColorFilter(Color.rgb(30, 30, 30), android.graphics.PorterDuff.Mode.MULTIPLY);
        contactCard.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        contactCard.setElevation(5f);
        contactCard.setClipToPadding(false);
        contactCard.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);

        parent1Card = new LinearLayout(this);
        parent1Card.setOrientation(LinearLayout.VERTICAL);
        parent1Card.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) parent1Card.getBackground().setColorFilter(Color.rgb(30, 30, 30), android.graphics.PorterDuff.Mode.MULTIPLY);
        parent1Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        parent1Card.setElevation(5f);
        parent1Card.setClipToPadding(false);
        parent1Card.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);

        parent2Card = new LinearLayout(this);
        parent2Card.setOrientation(LinearLayout.VERTICAL);
        parent2Card.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) parent2Card.getBackground().setColorFilter(Color.rgb(30, 30, 30), android.graphics.PorterDuff.Mode.MULTIPLY);
        parent2Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        parent2Card.setElevation(5f);
        parent2Card.setClipToPadding(false);
        parent2Card.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);

        // Above 600 dp, this replaces the padding set above with 10 dp on the sides and 20 dp on
        // top and bottom, for all four cards.
        int cardPadding = (int)(10f * scale);
        if(screenDpWidth > 600) {
            infoCard.setPadding(cardPadding, cardPadding * 2, cardPadding, cardPadding * 2);
            contactCard.setPadding(cardPadding, cardPadding * 2, cardPadding, cardPadding * 2);
            parent1Card.setPadding(cardPadding, cardPadding * 2, cardPadding, cardPadding * 2);
            parent2Card.setPadding(cardPadding, cardPadding * 2, cardPadding, cardPadding * 2);
        }

        // Holds the stacked cards. rebuildLayout later resets its width to two thirds of the
        // screen on the wide layout or to the full width on the narrow one.
        detailsColumn = new LinearLayout(this);
        detailsColumn.setOrientation(LinearLayout.VERTICAL);
        detailsColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        detailsColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));

        // Column widths in pixels. Below 900 dp they are fractions of 90% of the width. At 1080 px
        // and scale 3.0: emailWidth 972, phoneWidth 432 (4/9), phone2Width 216 (2/9), col2Width
        // 648, nameWidth 648 + 150 = 798, col1Width 972 - 150 = 822. Adding 0.5 rounds before the
        // int cast.
        int col1Width, col2Width, emailWidth, phoneWidth, phone2Width, nameWidth, advisorWidth, rowHeight, spaceHeight, imageWidth;
        if (screenDpWidth < 900) {
            emailWidth = (int)(screenWidth * 0.9);

            advisorWidth = (int)(screenWidth * 0.9 / 2.0);

            phoneWidth = (int)((screenWidth * 0.9 * 4.0 / 9.0) + 0.5);        //Phone row 1 = 4/9
            phone2Width = (int)((screenWidth * 0.9 * 2.0 / 9.0) + 0.5);   //Phone row 2 = 2/9

            nameWidth = (int)((screenWidth * 0.9 * 2.0 / 3.0) + (scale * 50f) + 0.5);                //Name row = 2/3 + 50
            col2Width = (int)((screenWidth * 0.9 * 2.0 / 3.0) + 0.5);
            col1Width = (int)((screenWidth * 0.9) - (50f * scale) + 0.5);

        }
        else {
            // The wide branch uses integer division of screenWidth before adding. At 2560 px and
            // scale 2.0: col1Width 1280 - 100 = 1180, emailWidth 1706, advisorWidth 853,
            // phoneWidth 100 + 426 = 526, phone2Width 426, col2Width 853, nameWidth 100 + 853 =
            // 953.
            col1Width = (int)((float)(screenWidth / 2) - (50f * scale) + 0.5f);
            emailWidth = screenWidth * 2 / 3;
            advisorWidth = screenWidth / 3;
            phoneWidth = (int)((50f * scale) + (screenWidth / 6) + 0.5f);
            phone2Width = (int)((screenWidth / 6) + 0.5f);
            col2Width = (int)((screenWidth / 3) + 0.5f);
            nameWidth = (int)((scale * 50f) + (screenWidth / 3) + 0.5f);
        }

        // rowHeight is 30 dp and spaceHeight 40 dp. imageWidth is the 2 dp padding used around the
        // header SMS icon.
        rowHeight = (int)(30 * scale + 0.5f);
        spaceHeight = (int)(40 * scale + 0.5f);
        imageWidth = (int)(2 * scale + 0.5f);

        // Below 900 dp the photo is 120 dp with 40 dp initials; wider screens get a 150 dp photo
        // with 25 dp initials. photoHeight equals photoSize and is also the distance over which
        // the parallax effect runs.
        int initialsSize;
        if (screenDpWidth < 900) {
            photoSize = (int)(120 * scale);
            initialsSize = 40;
        }
        else {
            photoSize = (int)(150 * scale);
            initialsSize = 25;
        }

        photoHeight = photoSize;

        // photoView and initialsView are stacked in this frame. When no photo file loads, the
        // circle is plain grey and initialsView draws the letters on top of it.
        photoFrame = new FrameLayout(this);
        photoFrame.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoHeight));

        photoColumn = new LinearLayout(this);
        photoColumn.setOrientation(LinearLayout.VERTICAL);
        // Starts at twice the photo size in height. The wide layout later replaces these params
        // with one third of the screen width and full height.
        photoColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(2 * photoSize)));
        photoColumn.setGravity(Gravity.CENTER);
        if(darkMode) photoColumn.setBackgroundColor(Color.BLACK);
        else photoColumn.setBackgroundColor(Color.rgb(242,242,242));

        photoView = new ImageView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        initialsView = new TextView(this);
        initialsView.setTextColor(Color.WHITE);
        initialsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, initialsSize);
        initialsView.setGravity(Gravity.CENTER);
        initialsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        photoFrame.addView(photoView);
        photoFrame.addView(initialsView);

        //------------------------------------------------------------------------------------------
        // TOP ROW
        final ImageView headerSmsIcon = new ImageView(this);
        headerSmsIcon.setImageResource(R.drawable.vector_sms);
        if (darkMode) headerSmsIcon.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else headerSmsIcon.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        headerSmsIcon.setPadding(imageWidth, imageWidth, imageWidth, imageWidth);

        // With WhatsApp installed, a popup offers SMS or WhatsApp. Otherwise a plain-text
        // ACTION_SEND carrying the number in an "address" extra goes to the default SMS app. The
        // number field is read at tap time, so the icon always targets the record currently
        // loaded.
        headerSmsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showSmsMenu(headerSmsIcon, studentPhone);
                }
                else { // Standard device
                    // getDefaultSmsPackage can return null. In that case the intent is left
                    // untargeted and the system picks a handler.
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", studentPhone);
                    sendIntent.setType("text/plain");
                    if (myPackage != null) sendIntent.setPackage(myPackage);
                    startActivity(sendIntent);
                }
            }
        });

        final ImageView headerEmailIconView = new ImageView(this);
        headerEmailIconView.setImageResource(R.drawable.vector_email);
        headerEmailIconView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        headerEmailIconView.setPadding(padding, padding, padding * 4, padding);

        final ImageView headerPhoneIconView = new ImageView(this);
        headerPhoneIconView.setImageResource(R.drawable.vector_phone);
        headerPhoneIconView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        headerPhoneIconView.setPadding(padding, padding, padding * 4, padding);

        LinearLayout photoAndNameColumn = new LinearLayout(this);
        photoAndNameColumn.setOrientation(LinearLayout.VERTICAL);
        photoAndNameColumn.setGravity(Gravity.CENTER);

        LinearLayout nameColumn = new LinearLayout(this);
        nameColumn.setOrientation(LinearLayout.VERTICAL);
        nameColumn.setGravity(Gravity.CENTER);
        nameColumn.setPadding(0, padding * 3, 0, 0);
        nameColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        // A 280 dp container for the name and ID. In view mode tapping it opens the roster popup;
        // in other modes it is not clickable.
        studentNameContainer = new LinearLayout(this);
        studentNameContainer.setOrientation(LinearLayout.VERTICAL);
        studentNameContainer.setGravity(Gravity.CENTER);
        studentNameContainer.setLayoutParams(new LinearLayout.LayoutParams((int)(280 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        studentNameContainer.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        // In view mode, allow user to select student from dropdown list
        if (mode.equals("view")) {
            studentNameContainer.setClickable(true);
            studentNameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectStudentPopup(studentNameView);
                }
            });
        } else studentNameContainer.setClickable(false);

        studentNameView = new TextView(this);
        studentNameView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        studentNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 10);

        // The name uses the accent toolbar color only in view mode, where it can be tapped.
        // Otherwise it is near-black, or near-white in dark mode.
        if (mode.equals("view")) {
            if (darkMode) studentNameView.setTextColor(ContextCompat.getColor( this , R.color.ToolBarColorDark));
            else studentNameView.setTextColor(ContextCompat.getColor( this , R.color.ToolBarColor));
        }
        else {
            if (darkMode) studentNameView.setTextColor(Color.rgb(230, 230, 230));
            else studentNameView.setTextColor(Color.rgb(30, 30, 30));
        }

        studentNameView.setPadding(padding, 0, padding, 0);
        studentNameView.setSingleLine(false);
        studentNameView.setEllipsize(TextUtils.TruncateAt.END);
        studentNameView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        // The ID text is filled by loadStudentFields and set again after each reload.
        idView = new TextView(this);
        idView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        if (darkMode) idView.setTextColor(Color.rgb(210, 210, 210));
        else idView.setTextColor(Color.rgb(50, 50, 50));
        idView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        idView.setPadding(padding, 0, padding, padding * 3);

        studentNameContainer.addView(studentNameView);
        studentNameContainer.addView(idView);

        nameColumn.addView(studentNameContainer);

        photoAndNameColumn.addView(photoFrame);
        photoAndNameColumn.addView(nameColumn);

        photoColumn.addView(photoAndNameColumn);

        //------------------------------------------------------------------------------------------
        // SECOND ROW
        birthDateLabel = new TextView(this);
        // The label/value pairs for birth date, custom fields and advisor are built here.
        // rebuildLayout adds a pair to infoCard only when its value is non-empty.
        birthDateLabel.setWidth(col1Width);
        birthDateLabel.setText(getString(R.string.DateOfBirth));
        birthDateLabel.setTextSize(textSizeBase);
        if (darkMode) birthDateLabel.setTextColor(Color.rgb(230, 230, 230));
        else birthDateLabel.setTextColor(Color.rgb(30, 30, 30));
        birthDateLabel.setHeight(spaceHeight);
        birthDateLabel.setPadding(padding, 0, 0, 0);
        birthDateLabel.setGravity(Gravity.BOTTOM);

        birthDateView = new TextView(this);
        birthDateView.setTextSize(textSizeBase + 4);
        if (darkMode) birthDateView.setTextColor(Color.rgb(200, 200, 200));
        else birthDateView.setTextColor(Color.rgb(100, 100, 100));
        birthDateView.setWidth(col2Width);
        birthDateView.setPadding(padding + padding, 0, 0, padding * 2);

        primaryPhoneRow = new LinearLayout(this);
        primaryPhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        primaryPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        primaryPhoneRow.setPadding(0, padding, 0, padding);
        primaryPhoneRow.setGravity(Gravity.CENTER_VERTICAL);

        primaryPhoneView = new TextView(this);
        primaryPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        primaryPhoneView.setWidth(col2Width);
        primaryPhoneView.setHeight(rowHeight);
        primaryPhoneView.setGravity(Gravity.CENTER_VERTICAL);
        if (darkMode) primaryPhoneView.setTextColor(Color.rgb(230, 230, 230));
        else primaryPhoneView.setTextColor(Color.rgb(30, 30, 30));
        primaryPhoneView.setPadding(padding, 0, 0, 0);
        primaryPhoneView.setClickable(true);
        primaryPhoneView.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        // The number is reduced to digits before dialing or WhatsApp; for example "+1 (555)
        // 010-2000" becomes "15550102000". Without WhatsApp, a confirmation dialog comes first.
        primaryPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showPhoneMenu(view, studentPhone.replaceAll("[\\D]", ""));
                }
                else { // Standard device
                    confirmCall(studentFirstName + " " + studentLastName, studentPhone.replaceAll("[\\D]", ""));
                }
            }
        });

        primaryPhoneRow.addView(headerPhoneIconView);
        primaryPhoneRow.addView(primaryPhoneView);
        primaryPhoneRow.addView(headerSmsIcon);

        //---------------------------------------------APPEARS THIRD-------------------------------
        emailRow = new LinearLayout(this);
        // The whole row is the tap target. emailView is set non-clickable, so a tap on the text
        // falls through to the row's listener.
        emailRow.setOrientation(LinearLayout.HORIZONTAL);
        emailRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        emailRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        emailRow.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked
        emailRow.setPadding(0, padding, 0, padding);

        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(ViewStudentTablet.this, studentFirstName + " " + studentLastName, studentEmail);
            }
        });

        emailView = new TextView(this);
        emailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        emailView.setHeight(rowHeight);
        if (darkMode) emailView.setTextColor(Color.rgb(230, 230, 230));
        else emailView.setTextColor(Color.rgb(30, 30, 30));
        emailView.setSingleLine(true);
        emailView.setPadding(padding, 0, 0, 0);
        emailView.setGravity(Gravity.START);
        emailView.setClickable(false);

        emailRow.addView(headerEmailIconView);
        emailRow.addView(emailView);

        addressRow = new LinearLayout(this);
        addressRow.setOrientation(LinearLayout.HORIZONTAL);
        addressRow.setGravity(Gravity.CENTER_VERTICAL);
        addressRow.setClickable(true);
        addressRow.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        addressView = new TextView(this);
        addressView.setMaxLines(2);
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        if (darkMode) addressView.setTextColor(Color.rgb(230, 230, 230));
        else addressView.setTextColor(Color.rgb(30, 30, 30));
        addressView.setWidth(col2Width);
        addressView.setHeight((rowHeight * 2));
        addressView.setGravity(Gravity.CENTER_VERTICAL);
        addressView.setPadding(padding, 0, 0, 0);

        ImageView addressIconView = new ImageView(this);
        addressIconView.setImageResource(R.drawable.vector_gps_place);
        addressIconView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        addressIconView.setPadding(padding, padding, padding * 4, padding);

        addressRow.addView(addressIconView);
        addressRow.addView(addressView);

        addressRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    // Opens any map app through a geo URI. The address is URI-encoded, so "1 Main
                    // St, Town" becomes "1%20Main%20St%2C%20Town". If no app handles it, the
                    // exception is swallowed and nothing happens.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(studentAddress)));
                    startActivity(intent);
                }
                catch (Exception ignored) {}
            }
        });
        // -----------------------------------------------------------------------------------------
        //Custom info 1
        customLabel1View = new TextView(this);
        // The label text is not set here. onStart sets it from the saved custom titles each time
        // the activity starts.
        customLabel1View.setWidth(col1Width);
        customLabel1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        customLabel1View.setPadding(padding, 0, 0, 0);
        if (darkMode) customLabel1View.setTextColor(Color.rgb(230, 230, 230));
        else customLabel1View.setTextColor(Color.rgb(30, 30, 30));
        customLabel1View.setGravity(Gravity.BOTTOM);

        customValue1View = new TextView(this);
        customValue1View.setSingleLine(true);
        customValue1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        if (darkMode) customValue1View.setTextColor(Color.rgb(200, 200, 200));
        else customValue1View.setTextColor(Color.rgb(100, 100, 100));
        customValue1View.setGravity(Gravity.CENTER_VERTICAL);
        customValue1View.setPadding(padding + padding, 0, 0, padding * 2);

        //Custom info 2
        customLabel2View = new TextView(this);
        customLabel2View.setWidth(col1Width);
        customLabel2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        customLabel2View.setPadding(padding, 0, 0, 0);
        if (darkMode) customLabel2View.setTextColor(Color.rgb(230, 230, 230));
        else customLabel2View.setTextColor(Color.rgb(30, 30, 30));
        customLabel2View.setGravity(Gravity.BOTTOM);

        customValue2View = new TextView(this);
        customValue2View.setSingleLine(true);
        customValue2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        if (darkMode) customValue2View.setTextColor(Color.rgb(200, 200, 200));
        else customValue2View.setTextColor(Color.rgb(100, 100, 100));
        customValue2View.setGravity(Gravity.CENTER_VERTICAL);
        customValue2View.setPadding(padding + padding, 0, 0, padding * 2);

        //Advisor
        advisorHeaderView = new TextView(this);
        advisorHeaderView.setWidth(col1Width);
        advisorHeaderView.setText(getString(R.string.AdvisorHeader));
        advisorHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        advisorHeaderView.setPadding(padding, 0, 0, 0);
        if (darkMode) advisorHeaderView.setTextColor(Color.rgb(230, 230, 230));
        else advisorHeaderView.setTextColor(Color.rgb(30, 30, 30));
        advisorHeaderView.setGravity(Gravity.BOTTOM);

        advisorView = new TextView(this);
        if (darkMode) advisorView.setTextColor(Color.rgb(200, 200, 200));
        else advisorView.setTextColor(Color.rgb(100, 100, 100));
        advisorView.setWidth(advisorWidth);
        advisorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        advisorView.setPadding(padding + padding, 0, 0, 0);

        //Space between name and contact info
        spacerTop = new TextView(this);
        // Spacers are single spaces at 10 dp. They are fields because the same objects are
        // re-added on every rebuild.
        spacerTop.setText(" ");
        spacerTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        spacerTop.setWidth(col1Width);

        //Space between contact info and student info
        spacerBeforeContact = new TextView(this);
        spacerBeforeContact.setText(" ");
        spacerBeforeContact.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        spacerBeforeContact.setWidth(col1Width);

        //Space between student info and parent 1 info

        spacerBeforeParent1 = new TextView(this);
        spacerBeforeParent1.setText(" ");
        spacerBeforeParent1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        spacerBeforeParent1.setWidth(col1Width);

        //Space between parent 1 info and parent 2 info
        spacerBeforeParent2 = new TextView(this);
        spacerBeforeParent2.setText(" ");
        spacerBeforeParent2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        spacerBeforeParent2.setWidth(col1Width);

        //Space at bottom
        spacerBottom = new TextView(this);
        spacerBottom.setText(" ");
        spacerBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        spacerBottom.setWidth(col1Width);

        // The parent SMS icons follow the same WhatsApp-or-SMS rule as the student header icon.
        // Each reads its own number field at tap time.
        final ImageView parent1SmsIconView = new ImageView(this);
        parent1SmsIconView.setImageResource(R.drawable.vector_sms);
        if (darkMode) parent1SmsIconView.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else parent1SmsIconView.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        parent1SmsIconView.setPadding(padding, padding, padding * 4, padding);

        parent1SmsIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showSmsMenu(parent1SmsIconView, parent1Phone);
                }
                else { // Standard device
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1Phone);
                    sendIntent.setType("text/plain");
                    if (myPackage != null) sendIntent.setPackage(myPackage);
                    startActivity(sendIntent);
                }
            }
        });

        final ImageView parent1PhoneIconView = new ImageView(this);
        parent1PhoneIconView.setImageResource(R.drawable.vector_phone);
        parent1PhoneIconView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        parent1PhoneIconView.setPadding(padding, padding, padding * 4, padding);

        // The blank icon stands in the alternate-number row where the primary row has a phone
        // icon, so both numbers start at the same position.
        final ImageView parent1BlankIconView = new ImageView(this);
        parent1BlankIconView.setImageResource(R.drawable.blank_grey);
        parent1BlankIconView.setPadding(padding, padding, padding * 4, padding);

        final ImageView parent1AltSmsIconView = new ImageView(this);
        parent1AltSmsIconView.setImageResource(R.drawable.vector_sms);
        if (darkMode) parent1AltSmsIconView.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else parent1AltSmsIconView.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        parent1AltSmsIconView.setPadding(padding, padding, padding * 4, padding);

        parent1AltSmsIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showSmsMenu(parent1AltSmsIconView, parent1AltPhone);
                }
                else { // Standard device
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1AltPhone);
                    sendIntent.setType("text/plain");
                    if (myPackage != null) sendIntent.setPackage(myPackage);
                    startActivity(sendIntent);
                }
            }
        });

        final ImageView parent1EmailIconView = new ImageView(this);
        parent1EmailIconView.setImageResource(R.drawable.vector_email);
        parent1EmailIconView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        parent1EmailIconView.setPadding(padding, padding, padding * 4, padding);

        // Parent 1 row 1 - Name
        parent1NameRow = new LinearLayout(this);
        // Each parent card is built from four rows: name, primary phone, alternate phone and
        // email. rebuildLayout adds the phone and email rows only when their values are non-empty.
        parent1NameRow.setOrientation(LinearLayout.HORIZONTAL);
        parent1NameRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,spaceHeight));

        parent1NameView = new TextView(this);
        parent1NameView.setWidth(nameWidth);
        parent1NameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        if (darkMode) parent1NameView.setTextColor(Color.rgb(200, 200, 200));
        else parent1NameView.setTextColor(Color.rgb(60, 60, 60));
        parent1NameView.setTypeface(null, Typeface.BOLD);
        parent1NameView.setGravity(Gravity.CENTER);
        parent1NameView.setHeight(spaceHeight * 2);
        parent1NameView.setGravity(Gravity.START);
        parent1NameRow.addView(parent1NameView);

        // Parent 1 row 2 - Primary phone number
        parent1PhoneRow = new LinearLayout(this);
        parent1PhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        // Row height is fixed at rowHeight, so the number, caption and SMS icon share one 30 dp
        // line.
        LinearLayout.LayoutParams layoutParams21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,rowHeight);
        parent1PhoneRow.setLayoutParams(layoutParams21);

        parent1PhoneView = new TextView(this);
        parent1PhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        if (darkMode) parent1PhoneView.setTextColor(Color.rgb(230, 230, 230));
        else parent1PhoneView.setTextColor(Color.rgb(30, 30, 30));
        parent1PhoneView.setWidth(phoneWidth);
        parent1PhoneView.setHeight(rowHeight);
        parent1PhoneView.setPadding(padding, 0, 0, 0);
        parent1PhoneView.setClickable(true);
        parent1PhoneView.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        parent1PhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showPhoneMenu(view, parent1Phone.replaceAll("[\\D]", ""));
                }
                else { // Standard device
                    confirmCall(parent1Name, parent1Phone.replaceAll("[\\D]", ""));
                }
            }
        });

        // A small caption after the number; the two leading spaces separate it from the number
        // text.
        TextView phoneLabel21 = new TextView(this);
        phoneLabel21.setWidth(phone2Width);
        phoneLabel21.setText("  " + getString(R.string.PrimaryPhoneText));
        phoneLabel21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        if (darkMode) phoneLabel21.setTextColor(Color.rgb(180, 180, 180));
        else phoneLabel21.setTextColor(Color.rgb(100, 100, 100));

        parent1PhoneRow.addView(parent1PhoneIconView);
        parent1PhoneRow.addView(parent1PhoneView);
        parent1PhoneRow.addView(phoneLabel21);
        parent1PhoneRow.addView(parent1SmsIconView);

        // Parent 1 row 3 - Alternate phone number
        parent1AltPhoneRow = new LinearLayout(this);
        parent1AltPhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams31 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,rowHeight);
        parent1AltPhoneRow.setLayoutParams(layoutParams31);

        parent1AltPhoneView = new TextView(this);
        parent1AltPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        if (darkMode) parent1AltPhoneView.setTextColor(Color.rgb(230, 230, 230));
        else parent1AltPhoneView.setTextColor(Color.rgb(30, 30, 30));
        parent1AltPhoneView.setWidth(phoneWidth);
        parent1AltPhoneView.setHeight(rowHeight);
        parent1AltPhoneView.setPadding(padding, 0, 0, 0);
        parent1AltPhoneView.setClickable(true);
        parent1AltPhoneView.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        parent1AltPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showPhoneMenu(view, parent1AltPhone.replaceAll("[\\D]", ""));
                }
                else { // Standard device
                    confirmCall(parent1Name, parent1AltPhone.replaceAll("[\\D]", ""));
                }
            }
        });

        TextView phoneLabel31 = new TextView(this);
        phoneLabel31.setWidth(phone2Width);
        phoneLabel31.setText("  " + getString(R.string.AlternatePhoneText));
        phoneLabel31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        if (darkMode) phoneLabel31.setTextColor(Color.rgb(180, 180, 180));
        else phoneLabel31.setTextColor(Color.rgb(100, 100, 100));

        // Order inside the row: spacer icon, number, caption, then the SMS icon for that same
        // number.
        parent1AltPhoneRow.addView(parent1BlankIconView);
        parent1AltPhoneRow.addView(parent1AltPhoneView);
        parent1AltPhoneRow.addView(phoneLabel31);
        parent1AltPhoneRow.addView(parent1AltSmsIconView);

        // Parent 1 row 4 - Email address
        parent1EmailRow = new LinearLayout(this);

        parent1EmailView = new TextView(this);
        if (darkMode) parent1EmailView.setTextColor(Color.rgb(230, 230, 230));
        else parent1EmailView.setTextColor(Color.rgb(30, 30, 30));
        parent1EmailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent1EmailView.setWidth(emailWidth);
        parent1EmailView.setHeight(rowHeight);
        parent1EmailView.setPadding(padding, 0, 0, 0);
        parent1EmailView.setGravity(Gravity.CENTER_VERTICAL);
        parent1EmailView.setClickable(false);
        parent1EmailView.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        // The listener is on the row rather than on parent1EmailView, which is non-clickable, so a
        // tap anywhere on the row opens the email chooser.
        parent1EmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(ViewStudentTablet.this, parent1Name, parent1Email);
            }
        });

        parent1EmailRow.addView(parent1EmailIconView);
        parent1EmailRow.addView(parent1EmailView);
        //----------------------------------------------------------------------------------------

        // Parent 2 row 1 - Name
        parent2NameRow = new LinearLayout(this);
        // Parent 2 mirrors parent 1 row for row, bound to the parent2 fields.
        parent2NameRow.setOrientation(LinearLayout.HORIZONTAL);
        parent2NameRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,spaceHeight));

        parent2NameView = new TextView(this);
        parent2NameView.setWidth(nameWidth);
        parent2NameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        if (darkMode) parent2NameView.setTextColor(Color.rgb(200, 200, 200));
        else parent2NameView.setTextColor(Color.rgb(60, 60, 60));
        parent2NameView.setTypeface(null, Typeface.BOLD);
        parent2NameView.setHeight(spaceHeight * 2);
        parent2NameView.setGravity(Gravity.START);
        parent2NameRow.addView(parent2NameView);

        final ImageView parent2SmsIconView = new ImageView(this);
        parent2SmsIconView.setImageResource(R.drawable.vector_sms);
        if (darkMode) parent2SmsIconView.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else parent2SmsIconView.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        parent2SmsIconView.setPadding(padding, padding, padding * 4, padding);

        parent2SmsIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showSmsMenu(parent2SmsIconView, parent2Phone);
                }
                else { // Standard device
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2Phone);
                    sendIntent.setType("text/plain");
                    if (myPackage != null) sendIntent.setPackage(myPackage);
                    startActivity(sendIntent);
                }
            }
        });

        final ImageView parent2AltSmsIconView = new ImageView(this);
        parent2AltSmsIconView.setImageResource(R.drawable.vector_sms);
        if (darkMode) parent2AltSmsIconView.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else parent2AltSmsIconView.setColorFilter(ContextCompat.getColor( this , R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        parent2AltSmsIconView.setPadding(padding, padding, padding * 4, padding);

        parent2AltSmsIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showSmsMenu(parent2AltSmsIconView, parent2AltPhone);
                }
                else { // Standard device
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2AltPhone);
                    sendIntent.setType("text/plain");
                    if (myPackage != null) sendIntent.setPackage(myPackage);
                    startActivity(sendIntent);
                }
            }
        });

        // Parent 2 row 2 - Primary phone number
        parent2PhoneRow = new LinearLayout(this);
        parent2PhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,rowHeight);
        parent2PhoneRow.setLayoutParams(layoutParams2);

        final ImageView parent2PhoneIconView = new ImageView(this);
        parent2PhoneIconView.setImageResource(R.drawable.vector_phone);
        parent2PhoneIconView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        parent2PhoneIconView.setPadding(padding, padding, padding * 4, padding);

        parent2PhoneView = new TextView(this);
        parent2PhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        if (darkMode) parent2PhoneView.setTextColor(Color.rgb(230, 230, 230));
        else parent2PhoneView.setTextColor(Color.rgb(30, 30, 30));
        parent2PhoneView.setWidth(phoneWidth);
        parent2PhoneView.setHeight(rowHeight);
        parent2PhoneView.setPadding(padding, 0, 0, 0);
        parent2PhoneView.setClickable(true);
        parent2PhoneView.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        parent2PhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showPhoneMenu(view, parent2Phone.replaceAll("[\\D]", ""));
                }
                else { // Standard device
                    confirmCall(parent2Name, parent2Phone.replaceAll("[\\D]", ""));
                }
            }
        });

        TextView phoneLabel2 = new TextView(this);
        phoneLabel2.setWidth(phone2Width);
        phoneLabel2.setText("  " + getString(R.string.PrimaryPhoneText));
        phoneLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        if (darkMode) phoneLabel2.setTextColor(Color.rgb(180, 180, 180));
        else phoneLabel2.setTextColor(Color.rgb(100, 100, 100));

        parent2PhoneRow.addView(parent2PhoneIconView);
        parent2PhoneRow.addView(parent2PhoneView);
        parent2PhoneRow.addView(phoneLabel2);
        parent2PhoneRow.addView(parent2SmsIconView);

        // Parent 2 row 3 - Alternate phone number
        parent2AltPhoneRow = new LinearLayout(this);
        parent2AltPhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,rowHeight);
        parent2AltPhoneRow.setLayoutParams(layoutParams3);

        final ImageView parent2BlankIconView = new ImageView(this);
        parent2BlankIconView.setImageResource(R.drawable.blank_grey);
        parent2BlankIconView.setPadding(padding, padding, padding * 4, padding);

        parent2AltPhoneView = new TextView(this);
        parent2AltPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        if (darkMode) parent2AltPhoneView.setTextColor(Color.rgb(230, 230, 230));
        else parent2AltPhoneView.setTextColor(Color.rgb(30, 30, 30));
        parent2AltPhoneView.setWidth(phoneWidth);
        parent2AltPhoneView.setHeight(rowHeight);
        parent2AltPhoneView.setPadding(padding, 0, 0, 0);
        parent2AltPhoneView.setClickable(true);
        parent2AltPhoneView.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        parent2AltPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showPhoneMenu(view, parent2AltPhone.replaceAll("[\\D]", ""));
                }
                else { // Standard device
                    confirmCall(parent2Name, parent2AltPhone.replaceAll("[\\D]", ""));
                }
            }
        });

        TextView phoneLabel3 = new TextView(this);
        phoneLabel3.setWidth(phone2Width);
        phoneLabel3.setText("  " + getString(R.string.AlternatePhoneText));
        phoneLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        if (darkMode) phoneLabel3.setTextColor(Color.rgb(180, 180, 180));
        else phoneLabel3.setTextColor(Color.rgb(100, 100, 100));

        parent2AltPhoneRow.addView(parent2BlankIconView);
        parent2AltPhoneRow.addView(parent2AltPhoneView);
        parent2AltPhoneRow.addView(phoneLabel3);
        parent2AltPhoneRow.addView(parent2AltSmsIconView);

        // Parent 2 row 4 - Email address
        parent2EmailRow = new LinearLayout(this);

        final ImageView parent2EmailIconView = new ImageView(this);
        parent2EmailIconView.setImageResource(R.drawable.vector_email);
        parent2EmailIconView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        parent2EmailIconView.setPadding(padding, padding, padding * 4, padding);

        parent2EmailView = new TextView(this);
        if (darkMode) parent2EmailView.setTextColor(Color.rgb(230, 230, 230));
        else parent2EmailView.setTextColor(Color.rgb(30, 30, 30));
        parent2EmailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent2EmailView.setWidth(emailWidth);
        parent2EmailView.setHeight(rowHeight);
        parent2EmailView.setPadding(padding, 0, 0, 0);
        parent2EmailView.setGravity(Gravity.CENTER_VERTICAL);
        parent2EmailView.setClickable(false);
        parent2EmailView.setBackgroundResource(outValue.resourceId); //Do ripple effect when clicked

        parent2EmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(ViewStudentTablet.this, parent2Name, parent2Email);
            }
        });

        parent2EmailRow.addView(parent2EmailIconView);
        parent2EmailRow.addView(parent2EmailView);

        //------------------- THE FAB BUTTON

        LinearLayout editButtonRow = new LinearLayout(this);
        // The edit button floats at the bottom end over the scrolling content. Clipping is turned
        // off on its wrappers so the button's elevation shadow can draw outside their bounds.
        editButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        editButtonRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // The margin is a multiple of padding: 5 times on the right and 6 times at the bottom
        // above 720 dp, 3 times each otherwise.
        if (screenDpWidth > 720) editButtonRow.setPadding(padding, padding, padding * 5, padding * 6);
        else editButtonRow.setPadding(padding, padding, padding * 3, padding * 3);
        editButtonRow.setClipChildren(false);
        editButtonRow.setClipToPadding(false);

        // An extended FAB with icon and text. The icon drawable is tinted directly before setIcon,
        // white in dark mode and the red color otherwise.
        ExtendedFloatingActionButton editButton = new ExtendedFloatingActionButton(this);
        Drawable drawable = getDrawable(R.drawable.vector_edit);

        if (darkMode) {
            editButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            editButton.setTextColor(Color.WHITE);
        }
        else {
            editButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            drawable.setColorFilter(ContextCompat.getColor( this , R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            editButton.setTextColor(ContextCompat.getColor( this , R.color.fabRed));
        }
        editButton.setIcon(drawable);
        editButton.setText(getString(R.string.Edit));

        //Listener for editButton
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens EditStudent for the current record, passing its key as loadNameString with
                // newStudent false. The result returns to onActivityResult under request code
                // 1000.
                Intent intent = new Intent(ViewStudentTablet.this, EditStudent.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("currentTerm", currentTerm);
                intent.putExtra("currentClass", currentClass);
                intent.putExtra("darkMode", darkMode);
                intent.putExtra("newStudent", false);
                intent.putExtra("loadNameString", studentString);
                startActivityForResult(intent, 1000);
            }
        });

        editButtonRow.addView(editButton);

        LinearLayout editButtonMargin = new LinearLayout(this);
        editButtonMargin.setOrientation(LinearLayout.HORIZONTAL);
        editButtonMargin.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        editButtonMargin.addView(editButtonRow);

        // Fills the frame with end and bottom gravity so the button sits in the lower trailing
        // corner.
        LinearLayout fabHolder = new LinearLayout(this);
        fabHolder.setOrientation(LinearLayout.VERTICAL);
        fabHolder.setGravity(Gravity.END | Gravity.BOTTOM);
        fabHolder.setClipToPadding(false);
        fabHolder.setClipChildren(false);
        fabHolder.addView(editButtonMargin);

        //---------------------------------------------------------------------------------------------------

        FrameLayout mainLayout = new FrameLayout(this);
        // mainLayout is a FrameLayout, so fabHolder, added second, is drawn above mainColumn.
        mainLayout.addView(mainColumn);
        mainLayout.addView(fabHolder);

        // The button rows must exist before onResume runs rebuildLayout and updateButtonStates,
        // which attach and recolor them.
        buildContactRows();

        // From here on the activity's content view is mainLayout. The card contents are still
        // detached and are added by rebuildLayout.
        setContentView(mainLayout);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Fills the views once here. onResume reloads the roster and record again before the
        // screen is shown.
        loadStudentFields();

        studentNameView.setText(studentFirstName + " " + studentLastName);

        // The parallax listener is registered only below 900 dp wide and follows detailsScroll.
        if (screenDpWidth < 900) detailsScroll.getViewTreeObserver().addOnScrollChangedListener(new ScrollParallaxListener());
    }

    /**
     * Creates the student contact button row and one button row per parent, storing every button,
     * icon and label in a field. Each button is 80 x 40 dp with an icon above a 13 dp label. The
     * listeners read the phone and email fields when tapped, so the rows stay valid after the
     * record changes.
     */
    public void buildContactRows() {

        int buttonButtonWidth = (int)(80f * scale);
        int buttonButtonHeight = (int)(scale * 40f);

        // CONTACT BUTTON ROW

        contactButtonRow = new LinearLayout(this);
        // Student row: call, text, email and map buttons in that order. Parents get only the first
        // three.
        contactButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        contactButtonRow.setPadding(padding, padding, padding, padding * 2);
        contactButtonRow.setGravity(Gravity.CENTER);

        // * Call *
        callButton = new LinearLayout(this);
        callButton.setOrientation(LinearLayout.VERTICAL);
        callButton.setGravity(Gravity.CENTER);
        callButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        // Calls use the digits-only number, through the WhatsApp popup when installed and the
        // confirmation dialog otherwise.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showPhoneMenu(view, studentPhone.replaceAll("[\\D]", ""));
                }
                else { // Standard device
                    confirmCall(studentFirstName + " " + studentLastName, studentPhone.replaceAll("[\\D]", ""));
                }
            }
        });

        callIcon = new ImageView(this);
        callIcon.setImageResource(R.drawable.vector_phone);

        callLabel = new TextView(this);
        callLabel.setText(getString(R.string.Call));
        callLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        callLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        callLabel.setGravity(Gravity.CENTER);

        callButton.addView(callIcon);
        callButton.addView(callLabel);

        // * SMS *
        textButton = new LinearLayout(this);
        textButton.setOrientation(LinearLayout.VERTICAL);
        textButton.setGravity(Gravity.CENTER);
        textButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showSmsMenu(textButton, studentPhone);
                }
                else { // Standard device
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", studentPhone);
                    sendIntent.setType("text/plain");
                    if (myPackage != null) sendIntent.setPackage(myPackage);
                    startActivity(sendIntent);
                }
            }
        });

        textIcon = new ImageView(this);
        textIcon.setImageResource(R.drawable.vector_messaging);

        textLabel = new TextView(this);
        textLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textLabel.setText(getString(R.string.Text));
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textLabel.setGravity(Gravity.CENTER);

        textButton.addView(textIcon);
        textButton.addView(textLabel);

        // * Email *
        emailButton = new LinearLayout(this);
        emailButton.setOrientation(LinearLayout.VERTICAL);
        emailButton.setGravity(Gravity.CENTER);
        emailButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(ViewStudentTablet.this, studentFirstName + " " + studentLastName, studentEmail);
            }
        });

        emailIcon = new ImageView(this);
        emailIcon.setImageResource(R.drawable.vector_email);

        emailLabel = new TextView(this);
        emailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emailLabel.setText(getString(R.string.Email));
        emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        emailLabel.setGravity(Gravity.CENTER);

        emailButton.addView(emailIcon);
        emailButton.addView(emailLabel);

        // * Map *
        mapButton = new LinearLayout(this);
        mapButton.setOrientation(LinearLayout.VERTICAL);
        mapButton.setGravity(Gravity.CENTER);
        mapButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(studentAddress)));
                    startActivity(intent);
                }
                catch (Exception ignored) {}
            }
        });

        mapIcon = new ImageView(this);
        mapIcon.setImageResource(R.drawable.vector_gps_place);

        mapLabel = new TextView(this);
        mapLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        mapLabel.setText(getString(R.string.Address));
        mapLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mapLabel.setGravity(Gravity.CENTER);

        mapButton.addView(mapIcon);
        mapButton.addView(mapLabel);

        contactButtonRow.addView(callButton);
        contactButtonRow.addView(textButton);
        contactButtonRow.addView(emailButton);
        contactButtonRow.addView(mapButton);

        //---------------------------------------------------------------------------------
        // ROW 1 - PARENT 1

        parent1ButtonRow = new LinearLayout(this);
        // The parent 1 row has no map button; parent records hold no address.
        parent1ButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        parent1ButtonRow.setPadding(padding, padding, padding, padding * 2);
        parent1ButtonRow.setGravity(Gravity.CENTER);

        // * Call *
        parent1CallButton = new LinearLayout(this);
        parent1CallButton.setOrientation(LinearLayout.VERTICAL);
        parent1CallButton.setGravity(Gravity.CENTER);
        parent1CallButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        parent1CallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When both of parent 1's numbers exist, a chooser lets the user pick one and
                // dials it directly, without the WhatsApp menu or confirmation. With only one
                // number, that number is used. The else branch takes the alternate as set, which
                // holds because updateButtonStates disables this button when both numbers are
                // empty.
                if (!parent1Phone.equals("") && !parent1AltPhone.equals("")) {
                    showPhoneChooser(0);
                } else {
                    if (!parent1Phone.equals("")) {
                        if (hasWhatsApp) {
                            showPhoneMenu(view, parent1Phone.replaceAll("[\\D]", ""));
                        }
                        else { // Standard device
                            confirmCall(parent1Name, parent1Phone.replaceAll("[\\D]", ""));
                        }
                    }
                    else {
                        if (hasWhatsApp) {
                            showPhoneMenu(view, parent1AltPhone.replaceAll("[\\D]", ""));
                        }
                        else { // Standard device
                            confirmCall(parent1Name, parent1AltPhone.replaceAll("[\\D]", ""));
                        }
                    }
                }
            }
        });

        parent1CallIcon = new ImageView(this);
        parent1CallIcon.setImageResource(R.drawable.vector_phone);

        parent1CallLabel = new TextView(this);
        parent1CallLabel.setText(getString(R.string.Call));
        parent1CallLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1CallLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent1CallLabel.setGravity(Gravity.CENTER);

        parent1CallButton.addView(parent1CallIcon);
        parent1CallButton.addView(parent1CallLabel);

        // * SMS *
        parent1TextButton = new LinearLayout(this);
        parent1TextButton.setOrientation(LinearLayout.VERTICAL);
        parent1TextButton.setGravity(Gravity.CENTER);
        parent1TextButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        parent1TextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showSmsMenu(parent1TextButton, parent1Phone);
                }
                else { // Standard device
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1Phone);
                    sendIntent.setType("text/plain");
                    if (myPackage != null) sendIntent.setPackage(myPackage);
                    startActivity(sendIntent);
                }
            }
        });

        parent1TextIcon = new ImageView(this);
        parent1TextIcon.setImageResource(R.drawable.vector_messaging);

        parent1TextLabel = new TextView(this);
        parent1TextLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1TextLabel.setText(getString(R.string.Text));
        parent1TextLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent1TextLabel.setGravity(Gravity.CENTER);

        parent1TextButton.addView(parent1TextIcon);
        parent1TextButton.addView(parent1TextLabel);

        // * Email *
        parent1EmailButton = new LinearLayout(this);
        parent1EmailButton.setOrientation(LinearLayout.VERTICAL);
        parent1EmailButton.setGravity(Gravity.CENTER);
        parent1EmailButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        parent1EmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(ViewStudentTablet.this, parent1Name, parent1Email);
            }
        });

        parent1EmailIcon = new ImageView(this);
        parent1EmailIcon.setImageResource(R.drawable.vector_email);

        parent1EmailLabel = new TextView(this);
        parent1EmailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1EmailLabel.setText(getString(R.string.Email));
        parent1EmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent1EmailLabel.setGravity(Gravity.CENTER);

        parent1EmailButton.addView(parent1EmailIcon);
        parent1EmailButton.addView(parent1EmailLabel);

        parent1ButtonRow.addView(parent1CallButton);
        parent1ButtonRow.addView(parent1TextButton);
        parent1ButtonRow.addView(parent1EmailButton);

        //---------------------------------------------------------------------------------
        // ROW 1 - PARENT 2

        parent2ButtonRow = new LinearLayout(this);
        parent2ButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        parent2ButtonRow.setPadding(padding, padding, padding, padding * 2);
        parent2ButtonRow.setGravity(Gravity.CENTER);

        // * Call *
        parent2CallButton = new LinearLayout(this);
        parent2CallButton.setOrientation(LinearLayout.VERTICAL);
        parent2CallButton.setGravity(Gravity.CENTER);
        parent2CallButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        // The same decision for parent 2, using chooser index 1.
        parent2CallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!parent2Phone.equals("") && !parent2AltPhone.equals("")) {
                    showPhoneChooser(1);
                } else {
                    if (!parent2Phone.equals("")) {
                        if (hasWhatsApp) {
                            showPhoneMenu(view, parent2Phone.replaceAll("[\\D]", ""));
                        }
                        else { // Standard device
                            confirmCall(parent2Name, parent2Phone.replaceAll("[\\D]", ""));
                        }
                    }
                    else {
                        if (hasWhatsApp) {
                            showPhoneMenu(view, parent2AltPhone.replaceAll("[\\D]", ""));
                        }
                        else { // Standard device
                            confirmCall(parent2Name, parent2AltPhone.replaceAll("[\\D]", ""));
                        }
                    }
                }
            }
        });

        parent2CallIcon = new ImageView(this);
        parent2CallIcon.setImageResource(R.drawable.vector_phone);

        parent2CallLabel = new TextView(this);
        parent2CallLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2CallLabel.setText(getString(R.string.Call));
        parent2CallLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent2CallLabel.setGravity(Gravity.CENTER);

        parent2CallButton.addView(parent2CallIcon);
        parent2CallButton.addView(parent2CallLabel);

        // * SMS *
        parent2TextButton = new LinearLayout(this);
        parent2TextButton.setOrientation(LinearLayout.VERTICAL);
        parent2TextButton.setGravity(Gravity.CENTER);
        parent2TextButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        parent2TextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWhatsApp) {
                    showSmsMenu(parent2TextButton, parent2Phone);
                }
                else { // Standard device
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2Phone);
                    sendIntent.setType("text/plain");
                    if (myPackage != null) sendIntent.setPackage(myPackage);
                    startActivity(sendIntent);
                }
            }
        });

        parent2TextIcon = new ImageView(this);
        parent2TextIcon.setImageResource(R.drawable.vector_messaging);

        parent2TextLabel = new TextView(this);
        parent2TextLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2TextLabel.setText(getString(R.string.Text));
        parent2TextLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent2TextLabel.setGravity(Gravity.CENTER);

        parent2TextButton.addView(parent2TextIcon);
        parent2TextButton.addView(parent2TextLabel);

        // * Email *
        parent2EmailButton = new LinearLayout(this);
        parent2EmailButton.setOrientation(LinearLayout.VERTICAL);
        parent2EmailButton.setGravity(Gravity.CENTER);
        parent2EmailButton.setLayoutParams(new LinearLayout.LayoutParams(buttonButtonWidth, buttonButtonHeight));
        parent2EmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(ViewStudentTablet.this, parent2Name, parent2Email);
            }
        });

        parent2EmailIcon = new ImageView(this);
        parent2EmailIcon.setImageResource(R.drawable.vector_email);

        parent2EmailLabel = new TextView(this);
        parent2EmailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2EmailLabel.setText(getString(R.string.Email));
        parent2EmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent2EmailLabel.setGravity(Gravity.CENTER);

        parent2EmailButton.addView(parent2EmailIcon);
        parent2EmailButton.addView(parent2EmailLabel);

        parent2ButtonRow.addView(parent2CallButton);
        parent2ButtonRow.addView(parent2TextButton);
        parent2ButtonRow.addView(parent2EmailButton);

    }

    //---------------------------------------------------------------------------------------------
    // OPEN AN EMAIL CHOOSER FOR THE GIVEN ADDRESS
    public static void sendEmail(ViewStudentTablet activity, String name, String address) {
        // Builds an email intent with the address in EXTRA_EMAIL and always shows a chooser,
        // titled with two string resources around the name. The method is static and takes the
        // activity explicitly, so anonymous listeners pass ViewStudentTablet.this.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.setType("text/html");
        activity.startActivity(Intent.createChooser(intent,
                activity.getString(R.string.EmailHeader) + " " + name + " " + activity.getString(R.string.WithText)));
    }

    //---------------------------------------------------------------------------------------------
    // OPEN THE DIALER, OR SHOW AN ALERT WHEN NO DIALER IS AVAILABLE
    public static void dialNumber(ViewStudentTablet activity, String number) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        // When no activity can handle it, an alert with a dismiss button is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException exception) {
            String title = activity.getString(R.string.Alert);
            String message = activity.getString(R.string.NoPhoneAvailable);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(activity.getString(R.string.Dismiss), new TabletDismissListener(activity));
            builder.show();
        }
    }

    //---------------------------------------------------------------------------------------------
    // DIALOG TO CONFIRM CALL
    public void confirmCall (String name, final String number) {

        // Asks before calling. OK hands the number to ViewStudentTabletConfirmListener and Cancel
        // goes to ViewStudentTabletDismissListener. The dialog is cancelable, so back or a tap
        // outside also closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.Call) + " " + name).setCancelable(true)
                .setPositiveButton(getString(R.string.OK), new ViewStudentTabletConfirmListener(this, number))
                .setNegativeButton(getString(R.string.Cancel), new ViewStudentTabletDismissListener(this));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //---------------------------------------------------------------------------------------------
    // POP-UP OFFERING THE PHONE NUMBER WHETHER USING A STANDARD OR WHATSAPP-ENABLED DEVICE
    public void showPhoneMenu(View v, final String number) {

        // Popup with item ids 0 (phone) and 1 (WhatsApp); the ids, not list positions, pick the
        // action. Every caller in this class opens it only when hasWhatsApp is true, so both items
        // apply.
        PopupMenu popup = new PopupMenu(this, v);

        String[] menuItems = new String[2];

        menuItems[0] = getString(R.string.Phone);

        menuItems[1] = getString(R.string.WhatsApp);

        for (int j = 0; j < 2; j++) {
            popup.getMenu().add(Menu.NONE, j, Menu.NONE, menuItems[j]);
        }

        popup.setOnMenuItemClickListener
                (
                        new PopupMenu.OnMenuItemClickListener() {
                            @SuppressWarnings("SpellCheckingInspection")
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Dials the digits-only number passed in by the caller.
                                if (item.getItemId() == 0) {
                                    dialNumber(ViewStudentTablet.this, number);
                                }

                                //WhatsApp
                                if (item.getItemId() == 1) {
                                    // The country of the current configuration locale is the
                                    // fallback source of the dialing prefix.
                                    String country = getResources().getConfiguration().locale.getCountry();
                                    Intent sendIntent = new Intent("android.intent.action.SENDTO");
                                    ComponentName cn = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
                                    sendIntent.setComponent(cn);
                                    sendIntent.setPackage("com.whatsapp");
                                    sendIntent.setType("text/plain");

                                    //Format the text message for WhatsApp
                                    String newNumber = number.replaceAll("[\\D]","");
                                    if (newNumber.startsWith("0")) { newNumber = newNumber.substring(1); }
                                    // A code saved under "whatsAppCode" takes priority over the
                                    // locale lookup; an empty string means no code is saved.
                                    String code = prefs.getString("whatsAppCode", "");
                                    if (code.equals("")) code = countryCodeFor(country);
                                    // The full JID is sent in a "jid" extra to the WhatsApp
                                    // Conversation component named above.
                                    newNumber = code + newNumber + "@s.whatsapp.net";
                                    sendIntent.putExtra("jid", newNumber);
                                    startActivity(sendIntent);
                                }

                                return true;
                            }
                        }
                );
        popup.show();
    }

    /**
     * Finds the dialing prefix for a two-letter country code. It builds a map from a flat array of
     * alternating code and prefix entries, so "US" maps to "1" and "GB" to "44". The map is
     * rebuilt on every call. The lookup is case-sensitive and returns null for a country not in
     * the table.
     */
    public String countryCodeFor(String country) { //Country is 2-letter ISO code
        final String[] COUNTRY_CODES = {
                "AF", "93",
                "AE", "971",
                "AL", "355",
                "AN", "599",
                "AS", "1",
                "AD", "376",
                "AO", "244",
                "AI", "1",
                "AG", "1",
                "AR", "54",
                "AM", "374",
                "AW", "297",
                "AU", "61",
                "AT", "43",
                "AZ", "994",
                "BS", "1",
                "BH", "973",
                "BF", "226",
                "BI", "257",
                "BD", "880",
                "BB", "1",
                "BY", "375",
                "BE", "32",
                "BZ", "501",
                "BJ", "229",
                "BM", "1",
                "BT", "975",
                "BA", "387",
                "BW", "267",
                "BR", "55",
                "BG", "359",
                "BO", "591",
                "BL", "590",
                "BN", "673",
                "CC", "61",
                "CD","243",
                "CI","225",
                "KH","855",
                "CM","237",
                "CA","1",
                "CV","238",
                "KY","345",
                "CF","236",
                "CH","41",
                "CL","56",
                "CN","86",
                "CX","61",
                "CO","57",
                "KM","269",
                "CG","242",
                "CK","682",
                "CR","506",
                "CU","53",
                "CY","537",
                "CZ","420",
                "DE","49",
                "DK","45",
                "DJ","253",
                "DM","1",
                "DO","1",
                "DZ","213",
                "EC","593",
                "EG","20",
                "ER","291",
                "EE","372",
                "ES","34",
                "ET","251",
                "FM","691",
                "FK","500",
                "FO","298",
                "FJ","679",
                "FI","358",
                "FR","33",
                "GB","44",
                "GF","594",
                "GA","241",
                "GS","500",
                "GM","220",
                "GE","995",
                "GH","233",
                "GI","350",
                "GQ","240",
                "GR","30",
                "GG","44",
                "GL","299",
                "GD","1",
                "GP","590",
                "GU","1",
                "GT","502",
                "GN","224",
                "GW","245",
                "GY","595",
                "HT","509",
                "HR","385",
                "HN","504",
                "HU","36",
                "HK","852",
                "IR","98",
                "IM","44",
                "IL","972",
                "IO","246",
                "IS","354",
                "IN","91",
                "ID","62",
                "IQ","964",
                "IE","353",
                "IT","39",
                "JM","1",
                "JP","81",
                "JO","962",
                "JE","44",
                "KP","850",
                "KR","82",
                "KZ","77",
                "KE","254",
                "KI","686",
                "KW","965",
                "KG","996",
                "KN","1",
                "LC","1",
                "LV","371",
                "LB","961",
                "LK","94",
                "LS","266",
                "LR","231",
                "LI","423",
                "LT","370",
                "LU","352",
                "LA","856",
                "LY","218",
                "MO","853",
                "MK","389",
                "MG","261",
                "MW","265",
                "MY","60",
                "MV","960",
                "ML","223",
                "MT","356",
                "MH","692",
                "MQ","596",
                "MR","222",
                "MU","230",
                "MX","52",
                "MC","377",
                "MN","976",
                "ME","382",
                "MP","1",
                "MS","1",
                "MA","212",
                "MM","95",
                "MF","590",
                "MD","373",
                "MZ","258",
                "NA","264",
                "NR","674",
                "NP","977",
                "NL","31",
                "NC","687",
                "NZ","64",
                "NI","505",
                "NE","227",
                "NG","234",
                "NU","683",
                "NF","672",
                "NO","47",
                "OM","968",
                "PK","92",
                "PM","508",
                "PW","680",
                "PF","689",
                "PA","507",
                "PG","675",
                "PY","595",
                "PE","51",
                "PH","63",
                "PL","48",
                "PN","872",
                "PT","351",
                "PR","1",
                "PS","970",
                "QA","974",
                "RO","40",
                "RE","262",
                "RS","381",
                "RU","7",
                "RW","250",
                "SM","378",
                "SA","966",
                "SN","221",
                "SC","248",
                "SL","232",
                "SG","65",
                "SK","421",
                "SI","386",
                "SB","677",
                "SH","290",
                "SD","249",
                "SR","597",
                "SZ","268",
                "SE","46",
                "SV","503",
                "ST","239",
                "SO","252",
                "SJ","47",
                "SY","963",
                "TW","886",
                "TZ","255",
                "TL","670",
                "TD","235",
                "TJ","992",
                "TH","66",
                "TG","228",
                "TK","690",
                "TO","676",
                "TT","1",
                "TN","216",
                "TR","90",
                "TM","993",
                "TC","1",
                "TV","688",
                "UG","256",
                "UA","380",
                "US","1",
                "UY","598",
                "UZ","998",
                "VA","379",
                "VE","58",
                "VN","84",
                "VG","1",
                "VI","1",
                "VC","1",
                "VU","678",
                "WS","685",
                "WF","681",
                "YE","967",
                "YT","262",
                "ZA","27",
                "ZM","260",
                "ZW","263",
        };

        Map<String, String>  COUNTRY_CODE_MAP = new HashMap<>();

        // Half the array length is the pair count; index 2i is the key and 2i+1 its value. An
        // odd-length array would leave its last element unread.
        for (int i = 0; i < (COUNTRY_CODES.length / 2); i++) {
            COUNTRY_CODE_MAP.put(COUNTRY_CODES[2 * i], COUNTRY_CODES[(2 * i) + 1]);
        }

        // HashMap.get returns null when the key is missing; that value is returned unchanged.
        return COUNTRY_CODE_MAP.get(country);
    }

    //---------------------------------------------------------------------------------------------
    // PHONE CHOOSER DIALOG FOR PARENTS
    public void showPhoneChooser(final int parentIndex) { //0 -> parent 1, 1 -> parent 2

        // Lists one parent's two numbers as dialog items, and the tapped position (0 primary, 1
        // alternate) picks which field to dial. Callers use it only when both numbers are
        // non-empty. Numbers are dialed as stored, without removing non-digits.
        String[] numbers = new String[2];

        if (parentIndex == 0) {
            numbers[0] = parent1Phone;
            numbers[1] = parent1AltPhone;
        }
        else {
            numbers[0] = parent2Phone;
            numbers[1] = parent2AltPhone;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ChoosePhoneNumber));
        // The title and the two raw numbers are the only content; there are no buttons, and
        // choosing an item closes the dialog.
        builder.setItems(numbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (parentIndex == 0) dialNumber(ViewStudentTablet.this, parent1Phone);
                    else dialNumber(ViewStudentTablet.this, parent2Phone);
                }

                if (which == 1) {
                    if (parentIndex == 0) dialNumber(ViewStudentTablet.this, parent1AltPhone);
                    else dialNumber(ViewStudentTablet.this, parent2AltPhone);
                }
            }
        });
        builder.create().show();
    }

    //---------------------------------------------------------------------------------------------
    // POP-UP OFFERING SMS OR WHATSAPP FOR THE NUMBER
    public void showSmsMenu(View v, final String number) {

        // Same structure as showPhoneMenu, but item 0 sends an SMS instead of dialing.
        PopupMenu popup = new PopupMenu(this, v);

        String[] menuItems = new String[2];

        menuItems[0] = getString(R.string.SMS);

        menuItems[1] = getString(R.string.WhatsApp);

        for (int j = 0; j < 2; j++) {
            popup.getMenu().add(Menu.NONE, j, Menu.NONE, menuItems[j]);
        }

        // removeItem works by id, so id 1, the WhatsApp entry, is what gets removed.
        if (!hasWhatsApp) { //Remove the WhatsApp option when WhatsApp is not installed
            popup.getMenu().removeItem(1);
        }

        popup.setOnMenuItemClickListener
                (
                        new PopupMenu.OnMenuItemClickListener() {
                            @SuppressWarnings("SpellCheckingInspection")
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                //SMS
                                if (item.getItemId() == 0) {
                                    // Targets the default SMS app when one is reported; otherwise
                                    // the system chooses a handler.
                                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.putExtra("address", number);
                                    sendIntent.setData(Uri.parse("smsto:" + number));
                                    sendIntent.setType("text/plain");
                                    if (myPackage != null) {
                                        sendIntent.setPackage(myPackage);
                                    }
                                    startActivity(sendIntent);
                                }

                                //WhatsApp
                                if (item.getItemId() == 1) {
                                    String country = getResources().getConfiguration().locale.getCountry();
                                    Intent sendIntent = new Intent("android.intent.action.SENDTO");
                                    ComponentName cn = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
                                    sendIntent.setComponent(cn);
                                    sendIntent.setPackage("com.whatsapp");
                                    sendIntent.setType("text/plain");

                                    //Format the text message for WhatsApp
                                    String newNumber = number.replaceAll("[\\D]","");
                                    if (newNumber.startsWith("0")) { newNumber = newNumber.substring(1); }
                                    String code = prefs.getString("whatsAppCode", "");
                                    if (code.equals("")) code = countryCodeFor(country);
                                    newNumber = code + newNumber + "@s.whatsapp.net";
                                    sendIntent.putExtra("jid", newNumber);
                                    startActivity(sendIntent);
                                }

                                return true;
                            }
                        }
                );
        popup.show();
    }

    //---------------------------------------------------------------------

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Only request 1000, the edit screen, is handled, and only on RESULT_OK; a cancelled edit
        // leaves the record untouched. The returned studentString becomes the new key, and the
        // roster, fields, layout and buttons reload in the same order onResume uses.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) { // Edit Student
            if(resultCode == RESULT_OK) {
                studentString = data.getStringExtra("studentString");

                // onResume runs again after this method returns, repeating the reload with the
                // same key.
                loadClassRoster();
                loadStudentFields();
                rebuildLayout();
                updateButtonStates();
                studentNameView.setText(studentFirstName + " " + studentLastName);
                idView.setText(studentId);
            }
        }
    }


    //---------------------------------------------------------------------------------------------
    // POP-UP TO LET USER SELECT STUDENT
    public void selectStudentPopup (View v) {
        // Lists the roster loaded by loadClassRoster, using each array index as the item id, so an
        // id maps straight back to studentFullNames. An empty roster shows an empty popup.
        PopupMenu popup = new PopupMenu(this, v);

        // Only the first studentCount slots are listed.
        for (int j = 0; j < studentCount; j++) {
            popup.getMenu().add(Menu.NONE, j, Menu.NONE, firstNames[j] + " " + lastNames[j]);
        }

        popup.setOnMenuItemClickListener
                (
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Picking a student replaces the record key and reruns the reload
                                // sequence. selectedStudent is kept so onSaveInstanceState can
                                // store it.
                                selectedStudent = item.getItemId();
                                studentString = studentFullNames[selectedStudent];
                                loadStudentFields();
                                rebuildLayout();
                                updateButtonStates();
                                // Triggers onPrepareOptionsMenu again.
                                invalidateOptionsMenu();
                                studentNameView.setText(studentFirstName + " " + studentLastName);
                                idView.setText(studentId);
                                return true;
                            }
                        }
                );
        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_student_new, menu);
        return true;
    }

    /**
     * Tints the Help and Share icons to match the toolbar text color for the theme. The inflated
     * menu must define both ids, because findItem results are used without a null check.
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        MenuItem helpItem = menu.findItem(R.id.Help);
        MenuItem shareItem = menu.findItem(R.id.Share);
        if(darkMode) {
            helpItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            shareItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            helpItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            shareItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Back arrow
        if (id == android.R.id.home) {
            // Home only calls finish. The checks below do not match, and the method ends in the
            // superclass call.
            finish();
        }

        if (id == R.id.Help) {
            // The overlay is added on top of the content view, and tipShown stops a second tap
            // from stacking another overlay. HideOverlayListener receives the activity to handle
            // taps on the overlay.
            if (!tipShown) {
                tipShown = true;

                LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams
                        (
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        );

                tipOverlay = new LinearLayout(this);
                tipOverlay.setOrientation(LinearLayout.VERTICAL);
                tipOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
                tipOverlay.setOnClickListener(new HideOverlayListener(this));

                int myMargin = (int)(10f * scale);

                TextView hint = new TextView(this);

                hint.setText(getString(R.string.ViewStudentHints));

                hint.setTextColor(Color.WHITE);

                // Both branches use 16 dp text. Below 500 dp the side padding is small; wider
                // screens indent the hint by a fifth of the width on each side.
                if (screenDpWidth < 500) {
                    hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                    hint.setPadding
                            (
                                    myMargin * 2,
                                    padding * 10,
                                    myMargin * 2,
                                    myMargin
                            );
                }
                else {
                    hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                    hint.setPadding
                            (
                                    screenWidth / 5,
                                    padding * 16,
                                    screenWidth / 5,
                                    myMargin
                            );
                }

                tipOverlay.addView(hint);

                // addContentView places the overlay over mainLayout instead of replacing it.
                addContentView(tipOverlay, tipLayoutParams);
            }
        }

        // --------------------------------------------------------------------

        if (id == R.id.Share) {

            // The share text is built line by line, skipping empty fields. Email lines end with a
            // blank line to separate the student, parent 1 and parent 2 blocks. With only a name
            // and an email, the text is the name, a newline, the email and two newlines.
            String message = studentFirstName + " " + studentLastName + "\n";

            if (!studentId.equals("")) {
                message = message + getString(R.string.IDHeader) + ": " + studentId + "\n";
            }

            if (!studentPhone.equals("")) {
                message = message + studentPhone + "\n";
            }

            if (!studentEmail.equals("")) {
                message = message + studentEmail + "\n\n";
            }

            if (!parent1Name.equals("")) {
                message = message + getString(R.string.Parent1Info) + parent1Name + "\n";
            }

            if (!parent1Phone.equals("")) {
                message = message + parent1Phone + "\n";
            }

            if (!parent1AltPhone.equals("")) {
                message = message + parent1AltPhone + "\n";
            }

            if (!parent1Email.equals("")) {
                message = message + parent1Email + "\n\n";
            }

            if (!parent2Name.equals("")) {
                message = message + getString(R.string.Parent2Info) + parent2Name + "\n";
            }

            if (!parent2Phone.equals("")) {
                message = message + parent2Phone + "\n";
            }

            if (!parent2AltPhone.equals("")) {
                message = message + parent2AltPhone + "\n";
            }

            if (!parent2Email.equals("")) {
                message = message + parent2Email + "\n\n";
            }

            //Now set the subject line...
            String subject = "Contact Data for " + studentFirstName + " " + studentLastName;

            // Plain text goes through a chooser so any app that accepts text can receive it.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(intent, getString(R.string.ShareContactData)));

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the custom field titles each time the activity starts, so titles changed elsewhere
     * show on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The saved value is comma separated, and positions 1 and 2 are used, so it must hold at
        // least three fields. The default comes from a string resource.
        String s = prefs.getString("customTitles" + currentYear, getString(R.string.CustomStudent));
        String[] temp = s.split(",");
        customTitles[0] = temp[1];
        customTitles[1] = temp[2];
        customLabel1View.setText(customTitles[0]);
        customLabel2View.setText(customTitles[1]);
    }

    /**
     * Runs after onCreate and after returning from any other screen, always in this order: the
     * roster first for the popup, then the record, then the layout that depends on which fields
     * are empty, then the button states. The name and ID are set last from the loaded fields.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadClassRoster();
        loadStudentFields();
        rebuildLayout();
        updateButtonStates();

        studentNameView.setText(studentFirstName + " " + studentLastName);
        idView.setText(studentId);
    }

    /**
     * Restores the selected index and record key saved by onSaveInstanceState and reruns the
     * reload sequence. It runs between onStart and onResume, and onResume then reloads again with
     * the restored key.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            selectedStudent = savedInstanceState.getInt("selectedStudent");
            studentString = savedInstanceState.getString("selectedStudentString");
            loadClassRoster();
            loadStudentFields();
            rebuildLayout();
            updateButtonStates();
            invalidateOptionsMenu();
            studentNameView.setText(studentFirstName + " " + studentLastName);
        }
    }

    /**
     * Only the index and record key are saved; everything else is rebuilt from preferences.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedStudent", selectedStudent);
        outState.putString("selectedStudentString", studentString);
    }

    // Enable or disable contact buttons as required
    public void updateButtonStates() {
        // Enables and tints each contact button from the loaded fields: grey rgb(160,160,160) when
        // the field is empty, the theme's toolbar color when it is set. The student phone controls
        // both the call and the text button.
        if (studentPhone.equals("")) {
            callButton.setEnabled(false);
            if (darkMode) {
                callIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                callLabel.setTextColor(Color.rgb(160,160,160));
            }
            else {
                callIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                callLabel.setTextColor(Color.rgb(160,160,160));
            }
            textButton.setEnabled(false);

            if (darkMode) {
                textIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                textLabel.setTextColor(Color.rgb(160,160,160));
            }
            else {
                textIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                textLabel.setTextColor(Color.rgb(160,160,160));
            }
        }
        else {
            callButton.setEnabled(true);
            textButton.setEnabled(true);

            if (darkMode) {
                callIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                callLabel.setTextColor(getColor( R.color.ToolBarColorDark));
                textIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                textLabel.setTextColor(getColor( R.color.ToolBarColorDark));
            }
            else {
                callIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                callLabel.setTextColor(getColor( R.color.ToolBarColor));
                textIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                textLabel.setTextColor(getColor( R.color.ToolBarColor));
            }
        }

        if (studentEmail.equals("")) {
            emailButton.setEnabled(false);

            if (darkMode) {
                emailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                emailLabel.setTextColor(Color.rgb(160,160,160));
            }
            else {
                emailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                emailLabel.setTextColor(Color.rgb(160,160,160));
            }

        }
        else {
            emailButton.setEnabled(true);

            if (darkMode) {
                emailIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                emailLabel.setTextColor(getColor( R.color.ToolBarColorDark));
            }
            else {
                emailIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                emailLabel.setTextColor(getColor( R.color.ToolBarColor));
            }
        }

        if (studentAddress.equals("")) {
            mapButton.setEnabled(false);

            if (darkMode) {
                mapIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                mapLabel.setTextColor(Color.rgb(160,160,160));
            }
            else {
                mapIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                mapLabel.setTextColor(Color.rgb(160,160,160));
            }
        }
        else {
            mapButton.setEnabled(true);

            if (darkMode) {
                mapIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                mapLabel.setTextColor(getColor( R.color.ToolBarColorDark));
            }
            else {
                mapIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                mapLabel.setTextColor(getColor( R.color.ToolBarColor));
            }
        }

        // A parent's call and text buttons stay enabled when either of that parent's numbers is
        // set.
        if (parent1Phone.equals("") && parent1AltPhone.equals("")) {
            parent1CallButton.setEnabled(false);

            if (darkMode) {
                parent1CallIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent1CallLabel.setTextColor(Color.rgb(160,160,160));
                // The text button is disabled together with the call button, in both theme
                // branches.
                parent1TextButton.setEnabled(false);
                parent1TextIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent1TextLabel.setTextColor(Color.rgb(160,160,160));
            }
            else {
                parent1CallIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent1CallLabel.setTextColor(Color.rgb(160,160,160));
                parent1TextButton.setEnabled(false);
                parent1TextIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent1TextLabel.setTextColor(Color.rgb(160,160,160));
            }

        }
        else {
            parent1CallButton.setEnabled(true);
            parent1TextButton.setEnabled(true);

            if (darkMode) {
                parent1CallIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent1CallLabel.setTextColor(getColor( R.color.ToolBarColorDark));
                parent1TextIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent1TextLabel.setTextColor(getColor( R.color.ToolBarColorDark));
            }
            else {
                parent1CallIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent1CallLabel.setTextColor(getColor( R.color.ToolBarColor));
                parent1TextIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent1TextLabel.setTextColor(getColor( R.color.ToolBarColor));
            }
        }

        if (parent1Email.equals("")) {
            parent1EmailButton.setEnabled(false);

            if (darkMode) {
                parent1EmailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent1EmailLabel.setTextColor(Color.rgb(160,160,160));
            }
            else {
                parent1EmailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent1EmailLabel.setTextColor(Color.rgb(160,160,160));
            }

        }
        else {
            parent1EmailButton.setEnabled(true);

            if (darkMode) {
                parent1EmailIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent1EmailLabel.setTextColor(getColor( R.color.ToolBarColorDark));
            }
            else {
                parent1EmailIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent1EmailLabel.setTextColor(getColor( R.color.ToolBarColor));
            }
        }

        if (parent2Phone.equals("") && parent2AltPhone.equals("")) {
            parent2CallButton.setEnabled(false);

            if (darkMode) {
                parent2CallIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent2CallLabel.setTextColor(Color.rgb(160,160,160));
                parent2TextButton.setEnabled(false);
                parent2TextIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent2TextLabel.setTextColor(Color.rgb(160,160,160));
            }
            else {
                parent2CallIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent2CallLabel.setTextColor(Color.rgb(160,160,160));
                parent2TextButton.setEnabled(false);
                parent2TextIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent2TextLabel.setTextColor(Color.rgb(160,160,160));
            }

        }
        else {
            parent2CallButton.setEnabled(true);
            parent2TextButton.setEnabled(true);

            if (darkMode) {
                parent2CallIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent2CallLabel.setTextColor(getColor( R.color.ToolBarColorDark));
                parent2TextIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent2TextLabel.setTextColor(getColor( R.color.ToolBarColorDark));
            }
            else {
                parent2CallIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent2CallLabel.setTextColor(getColor( R.color.ToolBarColor));
                parent2TextIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent2TextLabel.setTextColor(getColor( R.color.ToolBarColor));
            }
        }

        if (parent2Email.equals("")) {
            parent2EmailButton.setEnabled(false);

            if (darkMode) {
                parent2EmailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent2EmailLabel.setTextColor(Color.rgb(160,160,160));
            }
            else {
                parent2EmailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
                parent2EmailLabel.setTextColor(Color.rgb(160,160,160));
            }

        }
        else {
            parent2EmailButton.setEnabled(true);

            if (darkMode) {
                parent2EmailIcon.setColorFilter(getColor( R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent2EmailLabel.setTextColor(getColor( R.color.ToolBarColorDark));
            }
            else {
                parent2EmailIcon.setColorFilter(getColor( R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent2EmailLabel.setTextColor(getColor( R.color.ToolBarColor));
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // GET MEMBER INFO FROM PREFERENCES
    public void loadStudentFields() {

        // Reads the record stored under "year" + currentYear + studentString. A missing record
        // falls back to the default string, whose fields are mostly blank. Positions are fixed, so
        // the stored string must keep this order.
        String[] data = prefs.getString("year" + currentYear + studentString, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");

        // Index 0 is not read. Positions 1-3 are first name, last name and ID, 7-9 the student
        // phone, email and address, 10 the advisor, 15-18 parent 1, and 21-24 parent 2. The fieldN
        // locals are read but never displayed.
        studentFirstName = data[1]; studentLastName = data[2]; studentId = data[3]; String field4 = data[4]; String field5 = data[5]; String field6 = data[6]; studentPhone = data[7]; studentEmail = data[8];
        // Commas inside an address are stored as "!*" because a comma separates fields; "1 Main
        // St!* Town" displays as "1 Main St, Town".
        studentAddress = data[9].replace("!*", ","); advisorName = data[10]; String field11 = data[11]; String field12 = data[12]; String field13 = data[13]; String field14 = data[14]; parent1Name = data[15]; parent1Phone = data[16];
        parent1AltPhone = data[17]; parent1Email = data[18]; String field19 = data[19]; String field20 = data[20]; parent2Name = data[21]; parent2Phone = data[22]; parent2AltPhone = data[23]; parent2Email = data[24];
        String field25 = data[25]; String field26 = data[26];

        // String.split drops trailing empty fields, so the array can be shorter. Custom info and
        // birth date are read only when the array is long enough; otherwise they are treated as
        // blank.
        if (data.length > 28) customInfo1 = data[27];
        else                  customInfo1 = "";

        if (data.length > 29) customInfo2 = data[28];
        else                  customInfo2 = "";

        if (data.length > 30) birthDate = data[29];
        else                  birthDate = "";


        //Now apply the data to the view fields
        idView.setText(studentId);
        // The phone text is formatted for the default locale's country, while the raw value stays
        // in studentPhone for dialing and WhatsApp.
        primaryPhoneView.setText(PhoneNumberUtils.formatNumber(studentPhone,Locale.getDefault().getCountry()));

        emailView.setText(studentEmail);

        advisorView.setText(advisorName);

        addressView.setText(studentAddress);

        // An empty birth date clears the view, so a value from a previously shown student does not
        // linger.
        if (birthDate.equals("")) {
            birthDateView.setText("");
        }
        else {
            // Stored dates use yyyy-MM-dd and are shown as d MMM yyyy in the default locale, so
            // "2010-03-07" shows as "7 Mar 2010" in English. A value that fails to parse shows
            // nothing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = sdf.parse(birthDate);
                sdf = new SimpleDateFormat("d MMM yyyy");
                birthDateView.setText(sdf.format(date));
            }
            catch (Exception exception) {
                birthDateView.setText("");
            }
        }

        customValue1View.setText(customInfo1);
        customValue2View.setText(customInfo2);

        // Parent names get a heading prefix from a string resource, so the heading appears even
        // when the name is empty. rebuildLayout hides the whole card only when all four parent
        // fields are empty.
        parent1NameView.setText("  " + getString(R.string.Parent1Info) + " - " + parent1Name);
        parent1PhoneView.setText(PhoneNumberUtils.formatNumber(parent1Phone,Locale.getDefault().getCountry()));
        parent1AltPhoneView.setText(PhoneNumberUtils.formatNumber(parent1AltPhone,Locale.getDefault().getCountry()));
        parent1EmailView.setText(parent1Email);

        parent2NameView.setText("  " + getString(R.string.Parent2Info) + " - " + parent2Name);
        parent2PhoneView.setText(PhoneNumberUtils.formatNumber(parent2Phone,Locale.getDefault().getCountry()));
        parent2AltPhoneView.setText(PhoneNumberUtils.formatNumber(parent2AltPhone,Locale.getDefault().getCountry()));
        parent2EmailView.setText(parent2Email);
    }

    // REBUILD THE CURRENTLY VISIBLE LAYOUT
    public void rebuildLayout() {

        // In photo file names, the characters \ / ? : " * > < | are replaced by '-', so a first
        // name "A/B" is looked up as "A-B".
        String firstName = studentFirstName.replaceAll("[\\\\/?:\"*><|]","-");
        String lastName = studentLastName.replaceAll("[\\\\/?:\"*><|]","-");
        String id = studentId.replaceAll("[\\\\/?:\"*><|]","-");

        Drawable mColorDrawable = new ColorDrawable(Color.TRANSPARENT);

        // Fallback image: a photoSize square filled with mid grey, shown as a circle when no photo
        // loads.
        Bitmap bitmap = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(Color.rgb(150, 150, 150));

        mColorDrawable.setBounds(0, 0, photoSize, photoSize);
        mColorDrawable.draw(canvas);

        //Get initials
        String initials = "";
        // Initials are the first character of each non-empty name. An empty first name leaves only
        // the last initial, and two empty names give no text.
        if (studentFirstName.length() > 0) initials = studentFirstName.substring(0, 1);
        if (studentLastName.length() > 0) initials = initials + studentLastName.substring(0, 1);

        // The photo path is Photos/First_Last_ID.jpg under the app's external files directory;
        // Sam, Doe and 7 give Photos/Sam_Doe_7.jpg.
        String path = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + id + ".jpg";

        // The photo is used only when the file exists. Otherwise the grey circle and initials are
        // shown, exactly as when loading fails.
        if (new File(path).exists()) {

            try {
                BitmapDrawable d = new BitmapDrawable(getResources(), path);
                // Center-crops the image to a photoSize square before making it circular. Any
                // exception while loading falls back to the grey circle with initials.
                Bitmap smallBitmap = ThumbnailUtils.extractThumbnail(d.getBitmap(), photoSize, photoSize);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), smallBitmap);
                roundedDrawable.setCircular(true);
                photoView.setImageDrawable(roundedDrawable);

                initialsView.setText("");
            }
            catch (Exception exception) {
                // Clearing or setting initialsView in each branch keeps letters from an earlier
                // student from showing over a real photo.
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                roundedDrawable.setCircular(true);
                photoView.setImageDrawable(roundedDrawable);

                initialsView.setText(initials);
            }
        }
        else {
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedDrawable.setCircular(true);
            photoView.setImageDrawable(roundedDrawable);

            initialsView.setText(initials);
        }

        // Remove all views first then add appropriate ones depending on screen size
        contentColumn.removeAllViews();
        // Every container is emptied first because the same view objects are re-added on each
        // rebuild, and addView throws IllegalStateException for a view that still has a parent.
        infoCard.removeAllViews();
        contactCard.removeAllViews();
        parent1Card.removeAllViews();
        parent2Card.removeAllViews();
        detailsColumn.removeAllViews();
        detailsScroll.removeAllViews();

        // Above 800 dp, the photo column sits on the left at one third of the width and the
        // scrolling details take two thirds. Otherwise everything is stacked in one column inside
        // mainScroll, photo first. Both paths show the contact, info and parent cards in that
        // order.
        if (screenDpWidth > 800) {
            //-------------------------------------------------------------------------------------
            // TABLET LANDSCAPE
            //-------------------------------------------------------------------------------------
            outerRow.removeAllViews();
            // mainScroll is emptied on the wide path as well, so outerRow is free of its old
            // parent if the width category changes.
            mainScroll.removeAllViews();

            detailsColumn.addView(spacerTop);

            //Photo 1/3
            photoColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3, LinearLayout.LayoutParams.MATCH_PARENT));
            // The photo column's params are replaced here, and the narrow path keeps whatever
            // params it last had.
            outerRow.addView(photoColumn);

            //Student Info 2/3
            detailsScroll.addView(contentColumn);
            outerRow.addView(detailsScroll);

            // Contact Info

            contactCard.addView(contactButtonRow);
            // The contact button row is always added to the card. The phone, email and address
            // rows are added only when their values are set.
            if (!studentPhone.equals("")) contactCard.addView(primaryPhoneRow);
            if (!studentEmail.equals("")) contactCard.addView(emailRow);
            if (!studentAddress.equals("")) contactCard.addView(addressRow);

            // The contact card is attached only if at least one of phone, email or address is set;
            // otherwise none of its buttons are shown.
            if (!studentPhone.equals("") || !studentEmail.equals("") || !studentAddress.equals("")) detailsColumn.addView(contactCard);

            // Optional info

            if (!birthDate.equals("")) {
                infoCard.addView(birthDateLabel);
                infoCard.addView(birthDateView);
            }
            if (!customInfo1.equals("")) {
                infoCard.addView(customLabel1View);
                infoCard.addView(customValue1View);
            }
            if (!customInfo2.equals("")) {
                infoCard.addView(customLabel2View);
                infoCard.addView(customValue2View);
            }
            if (!advisorName.equals("")) {
                infoCard.addView(advisorHeaderView);
                infoCard.addView(advisorView);
            }

            // infoCard and its spacer are attached only when at least one of the four optional
            // values is set; otherwise the emptied card stays detached.
            if (!advisorName.equals("") || !customInfo1.equals("") || !customInfo2.equals("") || !birthDate.equals("")) {
                detailsColumn.addView(spacerBeforeContact);
                detailsColumn.addView(infoCard);
            }

            // Parent 1 info

            if (!parent1Name.equals("") || !parent1Phone.equals("") || !parent1AltPhone.equals("") || !parent1Email.equals("")) {
                // A parent card is attached when any of its four fields is set. Its button row and
                // name row then always appear, and the phone and email rows below are added only
                // for values that are set.
                detailsColumn.addView(spacerBeforeParent1);
                detailsColumn.addView(parent1Card);

                parent1Card.addView(parent1ButtonRow);
                parent1Card.addView(parent1NameRow);
            }

            if (!parent1Phone.equals("")) parent1Card.addView(parent1PhoneRow);
            if (!parent1AltPhone.equals("")) parent1Card.addView(parent1AltPhoneRow);
            if (!parent1Email.equals("")) parent1Card.addView(parent1EmailRow);

            // Parent 2 info

            if (!parent2Name.equals("") || !parent2Phone.equals("") || !parent2AltPhone.equals("") || !parent2Email.equals("")) {
                detailsColumn.addView(spacerBeforeParent2);
                detailsColumn.addView(parent2Card);

                parent2Card.addView(parent2ButtonRow);
                parent2Card.addView(parent2NameRow);
            }

            if (!parent2Phone.equals("")) parent2Card.addView(parent2PhoneRow);
            if (!parent2AltPhone.equals("")) parent2Card.addView(parent2AltPhoneRow);
            if (!parent2Email.equals("")) parent2Card.addView(parent2EmailRow);

            detailsColumn.addView(spacerBottom);
            contentColumn.addView(detailsColumn);

            detailsColumn.setGravity(Gravity.CENTER_HORIZONTAL);
            contactCard.setGravity(Gravity.CENTER_HORIZONTAL);

            // The fixed two-thirds width keeps the details beside the one-third photo column.
            detailsColumn.setLayoutParams(new LinearLayout.LayoutParams((screenWidth * 2/3), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        else {
            //-------------------------------------------------------------------------------------
            // PHONE
            //-------------------------------------------------------------------------------------

            detailsColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));

            // Narrow path: outerRow holds only contentColumn, and the photo goes into
            // detailsColumn as its first child. detailsScroll stays empty.
            outerRow.removeAllViews();
            outerRow.addView(contentColumn);

            // photoColumn keeps params with twice the photo height, so the photo and name block
            // take a fixed height at the top.
            detailsColumn.addView(photoColumn);
            detailsColumn.addView(spacerTop);

            // Contact Info

            contactCard.addView(contactButtonRow);
            if (!studentPhone.equals("")) contactCard.addView(primaryPhoneRow);
            if (!studentEmail.equals("")) contactCard.addView(emailRow);
            if (!studentAddress.equals("")) contactCard.addView(addressRow);

            // Optional info

            if (!birthDate.equals("")) {
                infoCard.addView(birthDateLabel);
                infoCard.addView(birthDateView);
            }
            if (!customInfo1.equals("")) {
                infoCard.addView(customLabel1View);
                infoCard.addView(customValue1View);
            }
            if (!customInfo2.equals("")) {
                infoCard.addView(customLabel2View);
                infoCard.addView(customValue2View);
            }
            if (!advisorName.equals("")) {
                infoCard.addView(advisorHeaderView);
                infoCard.addView(advisorView);
            }

            // Same attach conditions as the wide path. The info card's spacer is named
            // spacerBeforeContact but is placed after the contact card.
            if (!studentPhone.equals("") || !studentEmail.equals("") || !studentAddress.equals("")) detailsColumn.addView(contactCard);

            if (!advisorName.equals("") || !customInfo1.equals("") || !customInfo2.equals("") || !birthDate.equals("")) {
                detailsColumn.addView(spacerBeforeContact);
                detailsColumn.addView(infoCard);
            }

            // Parent 1 info

            if (!parent1Name.equals("") || !parent1Phone.equals("") || !parent1AltPhone.equals("") || !parent1Email.equals("")) {
                detailsColumn.addView(spacerBeforeParent1);
                detailsColumn.addView(parent1Card);

                parent1Card.addView(parent1ButtonRow);
                parent1Card.addView(parent1NameRow);
            }

            if (!parent1Phone.equals("")) parent1Card.addView(parent1PhoneRow);
            if (!parent1AltPhone.equals("")) parent1Card.addView(parent1AltPhoneRow);
            if (!parent1Email.equals("")) parent1Card.addView(parent1EmailRow);

            // Parent 2 info

            if (!parent2Name.equals("") || !parent2Phone.equals("") || !parent2AltPhone.equals("") || !parent2Email.equals("")) {
                detailsColumn.addView(spacerBeforeParent2);
                detailsColumn.addView(parent2Card);

                parent2Card.addView(parent2ButtonRow);
                parent2Card.addView(parent2NameRow);
            }

            if (!parent2Phone.equals("")) parent2Card.addView(parent2PhoneRow);
            if (!parent2AltPhone.equals("")) parent2Card.addView(parent2AltPhoneRow);
            if (!parent2Email.equals("")) parent2Card.addView(parent2EmailRow);

            detailsColumn.addView(spacerBottom);
            contentColumn.addView(detailsColumn);
        }
    }

    //---------------------------------------------------------------------------------------------
    // GET LIST OF STUDENTS IN THE CURRENT CLASS

    public void loadClassRoster() {

        // Loads the current class roster, in view mode only; other modes keep whatever the arrays
        // already hold. The key adds year times 10000, term times 100 and the class index, so year
        // 3, term 2 and class 5 give "classStudentNames30205".
        if (mode.equals("view")) {
            int yearX = currentYear * 10000;
            int termX = currentTerm * 100;

            // The default " , " splits into two fields and yields an empty roster.
            String[] data = prefs.getString("classStudentNames" + (termX + yearX + currentClass), " , ").split(",");

            // The stored list has one leading and one trailing field around groups of four: first
            // name, last name, ID and class. Six fields give (6 - 2) / 4 = 1 student, and the
            // integer division ignores any incomplete group.
            studentCount = (data.length - 2)/4;

            for (int j = 0; j < studentCount; j ++) {
                firstNames[j] = data[1 + (4 * j)];
                lastNames[j] = data[2 + (4 * j)];
                studentIds[j] = data[3 + (4 * j)];
                studentClasses[j] = data[4 + (4 * j)];
                // The record key joins first name, last name and ID, the same form
                // loadStudentFields appends to "year" + currentYear.
                studentFullNames[j] = data[1 + (4 * j)] + data[2 + (4 * j)] + data[3 + (4 * j)];
            }
        }

        // Asks the framework to rerun onPrepareOptionsMenu, whether or not a roster was loaded.
        invalidateOptionsMenu();
    }

}
