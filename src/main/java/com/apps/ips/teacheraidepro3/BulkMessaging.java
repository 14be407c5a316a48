/*
 * Lets the user pick recipient roles and classes for the current term, then gathers the matching
 * email addresses from stored preferences and hands them to an email app. onCreate reads the year,
 * term, scale, device type and theme from the launching intent, loads class names and builds the
 * whole layout in code. Its pick dialogs share the classChoices and recipientChoices arrays with
 * listener objects. The Send menu item checks the choices, walks the students of each chosen class
 * and the advisor list, keeps addresses that pass isValidEmail, and starts an ACTION_SEND intent
 * with them as BCC or CC. The BCC choice is saved to the "UserDB" preferences.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.BulkMessagingCancelListener;
import app.listeners.BulkMessagingChoiceListener;
import app.listeners.BulkMessagingHideListener;
import app.listeners.BulkMessagingRecipientChoiceListener;
import app.listeners.BulkMessagingRecipientsTextListener;
import app.listeners.BulkMessagingSelectionListener;
import app.listeners.BulkMessagingSeparatorListener;
import app.listeners.DialogBuilderUtil;
import app.listeners.IndexMath;
import app.listeners.LayoutSizer;
import app.listeners.PreferenceSplitter;
import app.listeners.PreferenceSplitter2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BulkMessaging extends AppCompatActivity {

    public boolean darkMode = false;
    /**
     * Labels for the class pick dialog. onCreate fills only indexes below classCount; the
     * remaining slots stay null.
     */
    public String[] classNames = new String[20];
    /**
     * Ticks for Students, Parents and Advisors, in that order. The same array goes to each
     * recipient dialog, so earlier ticks show again when it reopens, and the Send check reads it
     * directly.
     */
    public boolean[] recipientChoices = new boolean[3];
    /**
     * Tick state parallel to classNames. The Send handler reads only the first classCount entries,
     * both to check for an empty choice and to pick which classes to collect from.
     */
    public boolean[] classChoices = new boolean[20];
    /**
     * Output slot of isValidEmail. Every call overwrites it, so callers must read it immediately
     * after calling.
     */
    public boolean emailValid;
    public boolean bccEnabled;
    public int textSize;
    public int screenWidth;
    public int screenWidthDp;
    public int padding;
    public float scale;
    /**
     * Tracks whether the help overlay is showing, so the Help menu item toggles between creating
     * it and hiding it.
     */
    public boolean helpShown = false;
    public boolean noClassSelected;
    public boolean noRecipientSelected;
    /**
     * Rebuilt from empty on each send. Each accepted address is followed by emailSeparator, so the
     * string always ends with a separator.
     */
    public String emailList;
    /**
     * These three flags, not recipientChoices, decide which address fields the send loop collects.
     */
    public boolean sendToStudents;
    public boolean sendToParents;
    public boolean sendToAdvisors;
    public int currentYear;
    public int currentTerm;
    /**
     * Number of addresses accepted into emailList on the last send. It is shown in the toast and
     * can count the same address more than once.
     */
    public int emailCount;
    public int classCount;
    public CheckBox bccCheckBox;
    public TextView selectClassesView;
    public TextView selectRecipientsView;
    public String gmailUserName;
    public String emailSeparator;
    public TextView separatorLabelView;
    public TextView separatorValueView;
    public LinearLayout emailOptionsLayout;
    public LinearLayout separatorRow;
    public LinearLayout bccRow;
    public LinearLayout helpLayout;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    public String deviceType;


    public void isValidEmail(String email) {
        emailValid = false;
        String eMailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputString = email;
        Pattern pattern = Pattern.compile(eMailPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputString);

        if (matcher.matches())
        {
            emailValid = true;
        }
    }

    /**
     * Builds and shows a modal dialog whose only button is Dismiss. The button's empty handler
     * just lets the dialog close.
     */
    public void showAlert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogBuilderUtil.applyDialogSettings(builder, title, message, false).setNegativeButton(getString(R.string.Dismiss),
                (dialog, id) -> {});
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    public final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TypedValue typedValue2 = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue2, true);

        // Every stored value read here (class names, student rows, advisors, BCC choice,
        // separator) comes from this one private preferences file. The editor is kept so the BCC
        // listener can write back.
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        bccEnabled = preferences.getBoolean("bccEnabled",true);
        gmailUserName = preferences.getString("GmailUserName","");
        String gmailPassword = preferences.getString("GmailPassword","");
        // Get all feature information
        Bundle bundle = getIntent().getExtras();
        currentYear = bundle.getInt("currentYear");
        currentTerm = bundle.getInt("currentTerm");
        scale = bundle.getFloat("scale");
        textSize = 16;
        deviceType = bundle.getString("deviceType");
        darkMode = bundle.getBoolean("darkMode");
        // Called after super.onCreate but before any view is built, so every widget created below
        // picks up the chosen theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }



        // Any device type other than the two tablet values is locked to portrait.
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // For Classes
        classCount = preferences.getInt("visibleClasses", 10);
        // Converts 5 dp to pixels with the scale passed in by the caller. With scale 2.0 it gives
        // 10 px.
        padding = (int) (5f*scale);
        emailSeparator = preferences.getString("emailSeparator",";");
        // Get class names
        String classNameHeader = "cn";
        String classNameString = " ,,,,,,,,,,,,,,,,,,,,, ";
        String delimiter1 = ",";
        // The class-name entry is keyed by year and term. For example, year 5 and term 2 give
        // 5*100+2 = 502. The default string of blanks separated by commas supplies empty slots
        // when nothing is stored.
        String[] split1 = PreferenceSplitter.getSplitPreference(classNameHeader,
                (currentYear * 100) + currentTerm,
                preferences,
                classNameString,
                delimiter1);

        // Element 0 of the split is a header slot, so class i reads element i+1. A blank or
        // missing element becomes "Period" plus i+1; for example, class index 2 becomes "Period
        // 3".
        for (int i = 0; i < classCount; i++) {
            if (split1.length > i+1) {
                if (split1[i + 1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    // Stored names encode a literal comma as "*!", which keeps the comma-delimited
                    // storage intact. For example, "Math*!A" is shown as "Math,A".
                    classNames[i] = (split1[i + 1]).replace("*!", ",");
                }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        PackageManager pm = getPackageManager();


        boolean isPhone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);


        // Get the device size in dp
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();


        Display D = display;
        D.getSize(size);
        screenWidth = size.x;
        // Width in dp drives the layout tiers below. For example, 2560 px at scale 2.0 gives 1280
        // dp.
        screenWidthDp = (int)(screenWidth / scale);

        // And build the activity screen

        ScrollView masterScrollView = new ScrollView(this);
        LinearLayout masterLayout = new LinearLayout(this);
        masterLayout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            masterLayout.setBackgroundColor(Color.BLACK);
        } else {
            masterLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

        LinearLayout subLayout = new LinearLayout(this);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        subLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        subLayout.setPadding(padding * 2, 0, padding * 2, 0);

        // Wide screens get large side margins that centre the content. Above 1000 dp each side
        // takes a quarter of the pixel width (640 px on a 2560 px screen). Between 721 and 1000 dp
        // each side takes a tenth. Narrower screens keep the 2*padding set just above.
        if (screenWidthDp > 1000) {
            subLayout.setPadding(screenWidth / 4, padding, screenWidth / 4, padding);

        } else if (screenWidthDp > 720) {

            subLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
        }

        // The Toolbar

        Toolbar toolBar = new Toolbar(this);
        // The code-built toolbar becomes the action bar. getSupportActionBar therefore returns
        // non-null below, and the menu methods inflate into this toolbar.
        getDelegate().setSupportActionBar(toolBar);
        Drawable arrow = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolBar.setBackgroundColor(Color.BLACK);
            toolBar.setTitleTextColor(Color.WHITE);
            arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolBar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolBar.setTitleTextColor(Color.DKGRAY);
            arrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(arrow);
        masterLayout.addView(toolBar);

        // Make sure the overflow menu is dark
        Drawable drawable = toolBar.getOverflowIcon();
        // The overflow icon is mutated before tinting so the change does not spread to other users
        // of the same drawable. It is tinted dark gray in both themes.
        if (drawable != null) {
            drawable.mutate().setTint(Color.DKGRAY);
            toolBar.setOverflowIcon(drawable);
        }

        // And set the status bar color

        if (darkMode) {
            final int flags =
                    getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            // In light mode the light-status-bar flag is added, so the system draws dark icons on
            // the pale status bar colour.
            final int flags =
                    getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }

        // Header width is the screen width less 50 dp, rounded. For example, 1080 px at scale 2.0
        // gives (int)(1080 - 100 + 0.5) = 980.
        int textViewWidth = (int) (screenWidth - 50 * scale + 0.5f);
        int miniPadding = (int) (5 * scale);

        // Recipients Header
        LinearLayout recipientsHeaderLayout = new LinearLayout(this);
        recipientsHeaderLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutSizer.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, recipientsHeaderLayout);
        int selectButtonWidth = (int)(200 * scale);
        TextView recipientsHeader = new TextView(this);
        recipientsHeader.setWidth(textViewWidth);
        recipientsHeader.setText("\n" + getString(R.string.RecipientsHeader));
        recipientsHeader.setTextSize(textSize);
        recipientsHeader.setBackgroundResource(R.drawable.bottom_line);
        if (darkMode) {
            recipientsHeader.setTextColor(Color.rgb(220,220,220));
        } else {
            recipientsHeader.setTextColor(Color.rgb(54,54,54));
        }
        recipientsHeader.setTypeface(null, Typeface.BOLD);

        LinearLayout recipientsSubRowLayout = new LinearLayout(this);
        recipientsSubRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        recipientsSubRowLayout.setPadding(miniPadding, miniPadding, miniPadding, miniPadding);

        selectRecipientsView = new TextView(this);
        selectRecipientsView.setText(getString(R.string.Select));
        selectRecipientsView.setMinWidth(selectButtonWidth);
        selectRecipientsView.setTextColor(getColor(R.color.UAColor));
        selectRecipientsView.setPadding(miniPadding, 2 * miniPadding, miniPadding, 2 * miniPadding);
        selectRecipientsView.setTextSize(18);
        selectRecipientsView.setBackgroundResource(typedValue2.resourceId);
        // Opens a three-item multi-choice dialog bound to recipientChoices. Tick changes go to the
        // choice listener, Select to the recipients-text listener, and Cancel to the shared cancel
        // listener, all given this activity.
        selectRecipientsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String TITLE = getString(R.string.SelectRecipients);
                final String[] LIST = new String[3];
                LIST[0] = getString(R.string.Students); LIST[1] = getString(R.string.Parents); LIST[2] = getString(R.string.Advisors);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BulkMessaging.this);
                dialogBuilder.setTitle(TITLE);
                dialogBuilder.setMultiChoiceItems(LIST, recipientChoices, new BulkMessagingRecipientChoiceListener(BulkMessaging.this));

                dialogBuilder.setPositiveButton(getString(R.string.Select), new BulkMessagingRecipientsTextListener(BulkMessaging.this));

                dialogBuilder.setNegativeButton(getString(R.string.Cancel), new BulkMessagingCancelListener(BulkMessaging.this));
                dialogBuilder.show();

            }
        });

        recipientsSubRowLayout.addView(selectRecipientsView);

        // Class Header
        TextView classesHeader = new TextView(this);
        classesHeader.setWidth(textViewWidth);
        classesHeader.setText("\n" + getString(R.string.ClassesHeader));
        classesHeader.setTextSize(textSize);
        classesHeader.setBackgroundResource(R.drawable.bottom_line);
        if (darkMode) {
            classesHeader.setTextColor(Color.rgb(220,220,220));
        } else {
            classesHeader.setTextColor(Color.rgb(54,54,54));
        }
        classesHeader.setTypeface(null, Typeface.BOLD);

        LinearLayout classesSubRowLayout = new LinearLayout(this);
        classesSubRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        classesSubRowLayout.setPadding(miniPadding, miniPadding, miniPadding, miniPadding);

        selectClassesView = new TextView(this);
        selectClassesView.setText(getString(R.string.Select));
        selectClassesView.setMinWidth(selectButtonWidth);
        selectClassesView.setTextColor(getColor(R.color.UAColor));
        selectClassesView.setPadding(miniPadding, 2 * miniPadding, miniPadding, 2 * miniPadding);
        selectClassesView.setTextSize(18);
        selectClassesView.setBackgroundResource(typedValue2.resourceId);
        selectClassesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String TITLE = getString(R.string.SelectRecipients);
                // Copies just the first classCount names, so the dialog never shows the null slots
                // beyond classCount.
                final String[] LIST = new String[classCount];
                for (int i = 0; i < classCount; i++) {
                    LIST[i] = classNames[i];
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BulkMessaging.this);
                dialogBuilder.setTitle(TITLE);
                // classChoices is shared with the dialog and the choice listener. The selection
                // listener also gets the same label array that the dialog shows.
                dialogBuilder.setMultiChoiceItems(LIST, classChoices, new BulkMessagingChoiceListener(BulkMessaging.this));

                dialogBuilder.setPositiveButton(getString(R.string.Select), new BulkMessagingSelectionListener(BulkMessaging.this, LIST));

                dialogBuilder.setNegativeButton(getString(R.string.Cancel), new BulkMessagingCancelListener(BulkMessaging.this));
                dialogBuilder.show();

            }
        });

        classesSubRowLayout.addView(selectClassesView);


        // Email Header
        TextView emailHeader = new TextView(this);
        emailHeader.setWidth(textViewWidth);
        emailHeader.setText("\n" + getString(R.string.EmailOptions));
        emailHeader.setTextSize(textSize);
        emailHeader.setBackgroundResource(R.drawable.bottom_line);
        if (darkMode) {
            emailHeader.setTextColor(Color.rgb(220,220,220));
        } else {
            emailHeader.setTextColor(Color.rgb(54,54,54));
        }
        emailHeader.setTypeface(null, Typeface.BOLD);


        bccRow = new LinearLayout(this);
        bccRow.setOrientation(LinearLayout.HORIZONTAL);

        bccCheckBox = new CheckBox(this);
        // Each toggle is written with commit, which stores it synchronously, so the choice
        // survives leaving the screen.
        bccCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bccEnabled = b;
                preferencesEditor.putBoolean("bccEnabled",bccEnabled);
                preferencesEditor.commit();
            }
        });
        TextView bccLabel = new TextView(this);
        bccLabel.setTextSize(16);
        if (darkMode) {
            bccLabel.setTextColor(Color.rgb(200,200,200));
        } else {
            bccLabel.setTextColor(Color.rgb(60,60,60));
        }

        bccLabel.setText(getString(R.string.UseBCC));

        bccRow.addView(bccCheckBox);
        bccRow.addView(bccLabel);
        // The listener is attached before setChecked. If the stored value is true, the box changes
        // from unchecked, the listener fires, and it writes the same value back.
        bccCheckBox.setChecked(bccEnabled);

        separatorRow = new LinearLayout(this);
        separatorRow.setOrientation(LinearLayout.HORIZONTAL);
        separatorRow.setPadding(miniPadding, miniPadding, miniPadding, miniPadding);

        separatorValueView = new TextView(this);
        // Shows the current separator padded with spaces so the single character makes a usable
        // tap target.
        separatorValueView.setText("  "+emailSeparator+" ");
        separatorValueView.setTextSize(20);

        if (darkMode) {
            separatorValueView.setBackgroundColor(getColor(R.color.ToolBarColorDark));
        } else {
            separatorValueView.setBackgroundColor(getColor(R.color.ToolBarColor));
        }

        separatorValueView.setTextColor(Color.WHITE);
        // Offers comma or semicolon. The chosen item index goes to the separator listener, which
        // receives this activity.
        separatorValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] LIST = new String[2];
                LIST[0] = getString(R.string.UseComma); LIST[1] = getString(R.string.UseSemicolon);
                AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
                builder.setTitle(getString(R.string.SelectOption));
                builder.setItems(LIST, new BulkMessagingSeparatorListener(BulkMessaging.this));
                builder.show();

            }
        });

        separatorLabelView = new TextView(this);
        separatorLabelView.setText(getString(R.string.EmailSeparator));
        separatorLabelView.setPadding(miniPadding,0,0,0);
        if (darkMode) {
            separatorLabelView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            separatorLabelView.setTextColor(Color.rgb(60, 60, 60));
        }
        separatorLabelView.setTextSize(16);

        separatorRow.addView(separatorValueView);
        separatorRow.addView(separatorLabelView);


        emailOptionsLayout = new LinearLayout(this);
        emailOptionsLayout.setOrientation(LinearLayout.VERTICAL);

        emailOptionsLayout.setPadding(3*miniPadding,0,0,0);
        emailOptionsLayout.addView(bccRow);
        emailOptionsLayout.addView(separatorRow);



        LinearLayout buttonRowLayout = new LinearLayout(this);
        buttonRowLayout.setOrientation(LinearLayout.VERTICAL);
        buttonRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        // And assemble the screen


        recipientsHeaderLayout.addView(recipientsHeader);
        // The scroll view holds one vertical column: the recipients header and button, the classes
        // header and button, then the email-options header and its BCC and separator rows. The
        // column sits inside the padded subLayout, below the toolbar.
        recipientsHeaderLayout.addView(recipientsSubRowLayout);

        recipientsHeaderLayout.addView(classesHeader);
        recipientsHeaderLayout.addView(classesSubRowLayout);

        recipientsHeaderLayout.addView(emailHeader);
        buttonRowLayout.addView(emailOptionsLayout);
        recipientsHeaderLayout.addView(buttonRowLayout);

        masterScrollView.addView(recipientsHeaderLayout);

        subLayout.addView(masterScrollView);

        masterLayout.addView(subLayout);

        setContentView(masterLayout);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bulk_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id) {
            case R.id.Help:
                // The first press builds a full-screen overlay and lays it over the existing
                // content. The next press only hides it.
                if (helpShown == false) {
                    helpShown = true;
                    LinearLayout.LayoutParams layoutParametersMainWindow =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    helpLayout = new LinearLayout(this);
                    helpLayout.setOrientation(LinearLayout.VERTICAL);
                    helpLayout.setPadding(padding * 6, padding, padding, padding);
                    helpLayout.setBackgroundColor(getColor(R.color.TipScreenColor));
                    // Tapping anywhere on the overlay is handled by the hide listener, which
                    // receives this activity.
                    helpLayout.setOnClickListener(new BulkMessagingHideListener(BulkMessaging.this));

                    int helpPadding = (int) (10 * scale);
                    TextView helpText = new TextView(BulkMessaging.this);
                    helpText.setText(getString(R.string.BulkMessagesHelpText));
                    helpText.setTextColor(Color.WHITE);

                    // Help text padding follows the same width tiers as the main layout. The large
                    // top padding (ten times helpPadding) pushes the text down.
                    if (screenWidthDp > 1000) {
                        helpText.setTextSize(16);
                        helpText.setPadding(screenWidth / 5, helpPadding * 10, screenWidth / 5, helpPadding);
                    } else if (screenWidthDp > 720) {
                        helpText.setTextSize(16);
                        helpText.setPadding(screenWidth / 10, helpPadding * 10, screenWidth / 10, helpPadding);
                    } else {
                        helpText.setTextSize(14);
                        helpText.setPadding(helpPadding, helpPadding * 10, helpPadding, helpPadding);
                    }

                    helpLayout.addView(helpText);

                    // addContentView stacks the overlay above the view set in onCreate instead of
                    // replacing it.
                    addContentView(helpLayout, layoutParametersMainWindow);
                }
                else {
                    // The overlay is only hidden, not removed. Pressing Help again builds and adds
                    // a fresh one on top of it.
                    helpLayout.setVisibility(View.GONE);
                    helpShown = false;
                }
                break;
            case R.id.SendMessage:
                // Checks that at least one class and at least one role are ticked. Only the first
                // classCount class entries count.
                noClassSelected = true;
                for (int i = 0; i < classCount; i++) {
                    if (classChoices[i] == true) {
                        noClassSelected = false;
                    }
                }
                noRecipientSelected = true;
                for (int i = 0; i < 3; i++) {
                    if (recipientChoices[i] == true)
                        noRecipientSelected = false;
                }

                // Chooses the alert: missing classes only, missing roles only, or both messages
                // joined by a blank line. Nothing is sent in any of these cases.
                if ((noClassSelected == true) || (noRecipientSelected == true)) {
                    if ((noClassSelected == true) && (noRecipientSelected == false)) {
                        showAlert(getString(R.string.Alert), getString(R.string.Select1Class));

                    }
                    else if ((noClassSelected == false) && (noRecipientSelected == true)) {
                        showAlert(getString(R.string.Alert), getString(R.string.PleaseSelectRecipient));

                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.Select1Class)+"\n\n"+getString(R.string.PleaseSelectRecipient));
                    }


                } else {

                    emailCount = 0;
                    emailList = "";
                    // Create the email list
                    if ((sendToStudents == true) || (sendToParents == true))    {
                        for (int i = 0; i < classCount; i++) {
                            if (classChoices[i] == true) {
                                int classIdNumber = (IndexMath.linearIndex(currentTerm, 100, currentYear * 10000, i));
                                String studentListHeaderString = "classStudentNames";
                                String studentListBlankString = " , ";
                                String delimiter = ",";
                                // Loads the roster of this class, keyed by the number IndexMath
                                // computes from the term, the year and the class index. The
                                // default string gives a two-element array when nothing is stored.
                                String[] studentInfo = PreferenceSplitter.getSplitPreference(studentListHeaderString, classIdNumber, preferences, studentListBlankString, delimiter);

                                // get student rows
                                int numberOfStudentsPlusOne = studentInfo.length - 2; //how many rows of student info (extra header +1)
                                int numberOfStudents = numberOfStudentsPlusOne / 4;

                                for (int j = 0; j < numberOfStudents; j++) {
                                    int currentRowIndex = 0;
                                    currentRowIndex = (j * 4);
                                    // Student j uses elements 4j+1 to 4j+4: two name parts, an id,
                                    // then the status. Only rows whose status is exactly "active"
                                    // are collected.
                                    String currentStatus = studentInfo[currentRowIndex + 4]; //status
                                    if (currentStatus.equals("active")) {

                                        // The personal-record key is "year", the year and the two
                                        // name parts. PreferenceSplitter2 then combines it with
                                        // the student id.
                                        StringBuilder currentStudentStringHeader = new StringBuilder("year").append(currentYear)
                                                .append(studentInfo[currentRowIndex + 1]).append(studentInfo[currentRowIndex + 2]);
                                        String currentStudentIdNumber = studentInfo[currentRowIndex + 3];
                                        // Get the personal info for the student
                                        String student1InfoArrayString = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, "; // Base array
                                        String student1delimiter1 = ",";

                                        String[] split1 = PreferenceSplitter2.splitPreference(currentStudentStringHeader, currentStudentIdNumber, preferences, student1InfoArrayString, student1delimiter1);
                                        String email = "";
                                        // Add emails based on recipient choice
                                        if (sendToStudents) {
                                            // An address that fails the pattern, including an
                                            // empty one, is skipped without a message, so
                                            // emailCount can be lower than the number of students.
                                            email = split1[8];
                                            isValidEmail(email);
                                            if (emailValid) {
                                                emailList = emailList + email;
                                                emailList = emailList + emailSeparator;
                                                emailCount++;
                                            }
                                        }
                                        if (sendToParents) {
                                            // Both parent slots are checked on their own, so a
                                            // student can add zero, one or two parent addresses.
                                            email = split1[18];
                                            isValidEmail(email);
                                            if (emailValid) {
                                                emailList = emailList + email;
                                                emailList = emailList + emailSeparator;
                                                emailCount++;
                                            }

                                            email = split1[24];
                                            isValidEmail(email);
                                            if (emailValid) {
                                                emailList = emailList + email;
                                                emailList = emailList + emailSeparator;
                                                emailCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Now see if you want to add the advisors

                    if (sendToAdvisors) {
                        // With no stored list, the default splits to fewer than three elements,
                        // which gives a count of 0.
                        String advisors = preferences.getString("advisors"," , ");
                        String[] split1 = advisors.split(",");
                        int numberAdvisorsPlusOne = split1.length - 2;
                        // The advisor list uses the same layout as the rosters: one header
                        // element, then four elements per advisor. For example, 10 elements give 2
                        // advisors.
                        int numberAdvisors = numberAdvisorsPlusOne/4;

                        for (int i = 0; i < numberAdvisors; i++) {
                            // The email is the third element of each advisor's group. For example,
                            // advisor 0 reads element 3 and advisor 1 reads element 7.
                            int listIndex = (i * 4) + 3;
                            String email = split1[listIndex];
                            isValidEmail(email);
                            if (emailValid) {
                                emailList = emailList + email;
                                emailList = emailList + emailSeparator;
                                emailCount++;
                            }
                        }
                    }


                    try {
                        // Splits the collected string on commas to make the address array given to
                        // the intent.
                        String[] split1 = emailList.split(",");

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // The To field holds only the stored user name. The collected addresses
                        // travel in BCC or CC.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{gmailUserName});

                        // Reads the checkbox itself, not bccEnabled. The toast shows how many
                        // addresses were added.
                        if (bccCheckBox.isChecked() == true) {
                            emailIntent.putExtra(Intent.EXTRA_BCC, split1);
                            showToast(emailCount+" "+ getString(R.string.EmailToBCC));
                        } else {
                            emailIntent.putExtra(Intent.EXTRA_CC, split1);
                            showToast(emailCount+" "+ getString(R.string.EmailToCC));

                        }
                        emailIntent.setType("plain/text");
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        showToast("Feature not available until email account set up on device");
                    }

                }
                break;
            case android.R.id.home:
                // The toolbar's back arrow closes the screen.
                finish();
                break;
        }



        // Every branch falls through to the superclass, so even handled items are passed on to it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Both icons get the same tint rule as the toolbar arrow: white in dark mode, dark gray
        // otherwise. The icons come from the inflated menu.
        MenuItem item1 = menu.findItem(R.id.SendMessage);
        MenuItem item2 = menu.findItem(R.id.Help);
        if (darkMode) {
            item1.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item2.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        } else {
            item1.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item2.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);

        }
        return super.onPrepareOptionsMenu(menu);
    }
}
