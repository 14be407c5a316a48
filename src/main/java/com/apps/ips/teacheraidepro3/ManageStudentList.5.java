package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import app.listeners.LayoutSizer;
import app.listeners.ManageStudentListDismissListener;
import app.listeners.ManageStudentListStoreListener;
import java.util.Arrays;
import java.util.Locale;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen for the year's master student list beside the current class list. It has a search filter,
 * a visible-class count slider, and a floating menu for adding or importing students. It also
 * receives EasyPermissions results.
 */
public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public static final String [] driveScopes={"https://www.googleapis.com/auth/drive"};
    public int dpUnit, labelTextSize, fetchIndex, currentClass, activeIndex, lastIndex;
    /**
     * activeFirstNames holds 200 entries, the same as maxStudents.
     */
    public String[] firstNamesBuffer = new String[2000], activeNamesBuffer = new String[2000], classNamesBuffer = new String[2000], activeFirstNames = new String[200], termNames, classroomIds;
    public boolean darkMode = false, hasPendingChanges, addButtonVisible = false;
    public LinearLayout masterListLayout, bottomLayout, classListLayout, addStudentRow, buttonLayout, footerLayout, classroomMenu, actionLayout, addButtonLayout;
    public TextView countText, importClassroomLabel, studentCountLabel, classCountLabel, classNameLabel, emptyMessage, visibleClassesLabel, emptyMessageView;
    public SeekBar visibleClassesSeekBar;
    public EditText nameInput;
    public GoogleAccountCredential classroomCredential;
    public FloatingActionButton addButton, fabImportClassroom, fabImportSheets;
    public String market, deviceType, courseName;
    public int currentYear, currentTerm, periodCount, layoutThreshold, screenWidthDp;
    public GoogleAccountCredential accountCredential;
    public String pendingAccount;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public Animation fadeInAnimation, closeFab1Anim, openFab2Anim, closeFab2Anim;
    public TypedValue selectableBackground;
    public float density;
    public int maxStudents = 200, courseCount, cellRenderedCount;
    /**
     * Course ids for import. The direct import path fills only index 0.
     */
    public String[] classKeys = new String[100];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(R.layout.layout_loading_dialog);
        dialogBuilder.create();
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        closeFab1Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
        openFab2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_open);
        closeFab2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_close);

        accountCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(classLabels)).setBackOff(new ExponentialBackOff());
        // Both credentials retry failed calls with exponential backoff. This one uses the scope in
        // driveScopes.
        classroomCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(driveScopes)).setBackOff(new ExponentialBackOff());

        Bundle b = getIntent().getExtras();
        // A missing year or term falls back to 0.
        currentYear = b.getInt("currentYear", 0);
        currentTerm = b.getInt("currentTerm", 0);
        deviceType = b.getString("deviceType");
        pendingAccount = b.getString("yearName");
        market = b.getString("market");
        darkMode = b.getBoolean("darkMode", darkMode);

        // currentClass defaults to 0 and the visible class count to 10 when nothing is stored.
        currentClass = prefs.getInt("currentPeriod", 0);
        periodCount = prefs.getInt("visibleClasses", 10);

        // The launching intent must carry extras. deviceType and market are compared with equals()
        // with no null check. Every device type other than the two tablet values is locked to
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The theme is chosen before any view below is built, so those views take the dark or
        // light style.
        if(darkMode){
            setTheme(R.style.AppThemeDark);
        }else {
            setTheme(R.style.AppTheme);
        }

        density = getResources().getDisplayMetrics().density;
        // One dpUnit is 5 dp in pixels. At density 2.75 it is 13 px after truncation.
        dpUnit = (int)(density*5);

        // Kept ahead of view construction, which reads termNames[currentTerm] for the term header.
        // currentTerm must index into termNames.
        loadData();
        prefs.getInt("visibleClasses", 10);

        Display display = getWindowManager().getDefaultDisplay();
        Point dimentions = new Point();
        display.getSize(dimentions);
        // lastIndex holds the screen width in pixels and layoutThreshold the height.
        lastIndex = dimentions.x;
        layoutThreshold = dimentions.y;
        float dp = lastIndex/density;
        // For example, 1080 px at density 2.75 gives 392 dp, which falls in the narrowest (<450)
        // branch of every size check below.
        screenWidthDp = (int)dp;

        final FrameLayout fullScreen = new FrameLayout(this);

        bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode) {
            bottomLayout.setBackgroundColor(Color.BLACK);
        }else{
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }

        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        final LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setGravity(Gravity.CENTER_HORIZONTAL);
        layout2.setPadding(dpUnit,dpUnit*2,dpUnit,dpUnit);
        layout2.setClipToPadding(false);

        LinearLayout googleClassroomLayout = new LinearLayout(this);
        googleClassroomLayout.setOrientation(LinearLayout.VERTICAL);
        googleClassroomLayout.setGravity(Gravity.CENTER);

        LinearLayout googleClassroomButton = new LinearLayout(this);
        googleClassroomButton.setGravity(Gravity.CENTER_VERTICAL);
        googleClassroomButton.setOrientation(LinearLayout.HORIZONTAL);
        // Fixed width of 250 dp whatever the screen size.
        googleClassroomButton.setLayoutParams(new LinearLayout.LayoutParams((int)(density*250),ViewGroup.LayoutParams.WRAP_CONTENT));
        googleClassroomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens without a network connection; a toast explains why.
                if (isNetworkConnected(ManageStudentList.this)){
                    // A null account name means no account has been chosen, so the settings screen
                    // opens instead.
                    if (accountCredential.getSelectedAccountName() != null){
                        Intent importClassrooms = new Intent(ManageStudentList.this, ManageClassroom.class);
                        importClassrooms.putExtra("scale", density);
                        importClassrooms.putExtra("deviceType", deviceType);
                        importClassrooms.putExtra("darkMode", darkMode);
                        importClassrooms.putExtra("currentYear", currentYear);
                        importClassrooms.putExtra("currentTerm", currentTerm);
                        importClassrooms.putExtra("currentClass", currentClass);
                        startActivity(importClassrooms);
                    } else {
                        //No account selected yet: open the Google Classroom settings
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleClassroom.class);
                        intent.putExtra("scale",density);
                        intent.putExtra("deviceType",deviceType);
                        intent.putExtra("darkMode",darkMode);
                        startActivity(intent);
                    }
                } else {
                    showToast(ManageStudentList.this,"No network connection available.");
                }
            }
        });


        ImageView googleClassroomIcon = new ImageView(this);
        googleClassroomIcon.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        googleClassroomIcon.setImageDrawable(getDrawable(R.drawable.icon_classroom));
        TextView googleClassroomLabel = new TextView(this);
        googleClassroomLabel.setText(getString(R.string.ManageGoogleClassroom));
        googleClassroomLabel.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        googleClassroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode){
            googleClassroomLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            googleClassroomLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        googleClassroomButton.addView(googleClassroomIcon);
        googleClassroomButton.addView(googleClassroomLabel);

        googleClassroomLayout.addView(googleClassroomButton);

        // Side padding scales with width: a tenth below 450 dp, a fifth below 700 dp, a quarter
        // above. A 1080 px phone gets 108 px on each side.
        int rowPadding;
        if (screenWidthDp<450){
            rowPadding = lastIndex/10;
            labelTextSize = 14;
        } else if (screenWidthDp <700) {
            rowPadding = lastIndex/5;
            labelTextSize = 16;
        } else {
            rowPadding = lastIndex/4;
            labelTextSize = 16;
        }
        LinearLayout visibleClassesLayout = new LinearLayout(this);
        visibleClassesLayout.setOrientation(LinearLayout.HORIZONTAL);
        visibleClassesLayout.setPadding(rowPadding,dpUnit,rowPadding,dpUnit*3);
        visibleClassesLayout.setGravity(Gravity.CENTER);

        visibleClassesLabel = new TextView(this);
        visibleClassesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode){
            visibleClassesLabel.setTextColor(Color.WHITE);
        } else {
            visibleClassesLabel.setTextColor(Color.rgb(30,30,30));
        }
        visibleClassesLabel.setText(periodCount+" "+getString(R.string.VisibleClasses));

        LinearLayout seekLayout = new LinearLayout(this);
        seekLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        visibleClassesSeekBar = new SeekBar(this);
        //Set the max progress of the meter
        visibleClassesSeekBar.setMax(19);
        //Set the height and weight of the SeekBar widget (and not the container)
        visibleClassesSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //Set min width of seekbar
        visibleClassesSeekBar.setMinimumWidth(300);

        // The progress is set before the listener is attached, so loading the stored count does
        // not mark hasPendingChanges.
        visibleClassesSeekBar.setProgress(periodCount-1);
        visibleClassesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adding 1 means the count can never be 0. A user move to progress 4 shows 5
                // classes and marks the screen as having unsaved changes.
                periodCount = progress+1;
                visibleClassesLabel.setText(periodCount+" "+getString(R.string.VisibleClasses));
                hasPendingChanges = true;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        visibleClassesLayout.addView(visibleClassesLabel);
        seekLayout.addView(visibleClassesSeekBar);
        visibleClassesLayout.addView(seekLayout);

        // This uses the same breakpoints as listColumnWidth, so the search field lines up with the
        // master list column.
        int filterPadding;
        if (screenWidthDp<450){
            filterPadding = lastIndex/2;
        } else if (screenWidthDp <900) {
            filterPadding = lastIndex * 2/5;
        } else {
            filterPadding = lastIndex/4;
        }

        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.setGravity(Gravity.CENTER);
        searchLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode){
            // MULTIPLY over the white rounded rectangle gives it exactly the filter color.
            searchLayout.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
        } else{
            searchLayout.getBackground().setColorFilter(Color.rgb(245,245,245), PorterDuff.Mode.MULTIPLY);
        }
        searchLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView searchIcon = new ImageView(this);
        searchIcon.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        searchIcon.setImageDrawable(getDrawable(R.drawable.vector_search));
        searchIcon.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        if (darkMode){
            searchIcon.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            searchIcon.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        ImageView cancelIcon = new ImageView(this);
        cancelIcon.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        cancelIcon.setImageDrawable(getDrawable(R.drawable.vector_cancel));
        if (darkMode){
            cancelIcon.setColorFilter(Color.rgb(180,180,180), PorterDuff.Mode.MULTIPLY);
        } else {
            cancelIcon.setColorFilter(Color.rgb(80,80,80), PorterDuff.Mode.MULTIPLY);
        }
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.setText("");
            }
        });

        nameInput = new EditText(this);
        nameInput.setBackgroundResource(android.R.color.transparent);
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        nameInput.setHint(getString(R.string.SearchStudents));
        // 16 dpUnits (80 dp) are left for the search and cancel icons. Example: a 540 px column
        // with dpUnit 13 leaves 332 px for the text.
        nameInput.setWidth(filterPadding-dpUnit*16);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.addTextChangedListener(new TextWatcher() {

            // Filtering runs on every edit, with the text lowercased in the default locale. The
            // cancel icon shows only while the field has text.
            public void afterTextChanged(Editable s) {filterStudents(nameInput.getText().toString().toLowerCase(Locale.getDefault()));if (s.length()>0){cancelIcon.setVisibility(View.VISIBLE);} else {cancelIcon.setVisibility(View.INVISIBLE);}}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        searchLayout.addView(searchIcon);
        searchLayout.addView(nameInput);
        searchLayout.addView(cancelIcon);

        // Starts hidden because the field starts empty.
        cancelIcon.setVisibility(View.INVISIBLE);

        LinearLayout listsLayout = new LinearLayout(this);
        listsLayout.setOrientation(LinearLayout.HORIZONTAL);
        listsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listsLayout.setPadding(dpUnit,dpUnit*2,0,dpUnit*2);
        listsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        listsLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode){
            listsLayout.getBackground().setColorFilter(Color.rgb(30,30,30), PorterDuff.Mode.MULTIPLY);
        }
        listsLayout.setElevation(5);

        // Below 450 dp each list takes half the width, so the two columns plus the 1 px divider
        // span the screen.
        int listColumnWidth;
        if (screenWidthDp <450){
            listColumnWidth = (int)(lastIndex/2);
        } else if (screenWidthDp <900){
            listColumnWidth = (int)(lastIndex*2/5);
        } else {
            listColumnWidth = (int)(lastIndex/4);
        }

        LinearLayout masterListLayoutFull = new LinearLayout(this);
        masterListLayoutFull.setOrientation(LinearLayout.VERTICAL);
        LayoutSizer.setSize(listColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT, masterListLayoutFull);
        masterListLayoutFull.setPadding(0,0,dpUnit,0);
        // Header rows are 50 dp tall, in pixels.
        int listHeight = (int)(50*density);
        LinearLayout hiddenStudentInfoLayout = new LinearLayout(this);
        hiddenStudentInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        hiddenStudentInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView masterListTitle = new TextView(this);
        masterListTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        masterListTitle.setGravity(Gravity.CENTER_VERTICAL);
        masterListTitle.setSingleLine(false);
        masterListTitle.setMaxLines(2);
        masterListTitle.setPadding(dpUnit*2,dpUnit,dpUnit,dpUnit);
        masterListTitle.setHeight(listHeight);
        // Leaves 9 dpUnits beside the title for the overflow icon.
        masterListTitle.setWidth(listColumnWidth-dpUnit*9);
        masterListTitle.setText(String.format(getResources().getString(R.string.YearMasterTitle), pendingAccount));
        if (darkMode){
            masterListTitle.setTextColor(Color.WHITE);
        } else {
            masterListTitle.setTextColor(Color.rgb(60,60,60));
        }

        ImageView moreView = new ImageView(this);
        moreView.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        moreView.setClickable(true);
        moreView.setBackgroundResource(selectableBackground.resourceId);
        moreView.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if (darkMode){
            moreView.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            moreView.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                masterListOptionsPopup(moreView);
            }
        });

        hiddenStudentInfoLayout.addView(masterListTitle);
        hiddenStudentInfoLayout.addView(moreView);

        studentCountLabel = new TextView(this);
        studentCountLabel.setGravity(Gravity.CENTER);
        studentCountLabel.setPadding(dpUnit,0,dpUnit,dpUnit*3);
        if (darkMode){
            studentCountLabel.setTextColor(Color.rgb(220,220,220));
        } else {
            studentCountLabel.setTextColor(Color.rgb(90,90,90));
        }
        studentCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        ScrollView masterListScrollView = new ScrollView(this);

        masterListLayout = new LinearLayout(this);
        masterListLayout.setOrientation(LinearLayout.VERTICAL);

        masterListScrollView.addView(masterListLayout);
        masterListLayoutFull.addView(searchLayout);
        masterListLayoutFull.addView(hiddenStudentInfoLayout);
        masterListLayoutFull.addView(studentCountLabel);
        masterListLayoutFull.addView(masterListScrollView);

        int classListColumnWidth;
        if (screenWidthDp <450){
            classListColumnWidth = (int)(lastIndex/2);
        } else if (screenWidthDp <900){
            classListColumnWidth = (int)(lastIndex*2/5);
        } else {
            classListColumnWidth = (int)(lastIndex/4);
        }

        LinearLayout classListLayoutFull = new LinearLayout(this);
        classListLayoutFull.setOrientation(LinearLayout.VERTICAL);
        classListLayoutFull.setLayoutParams(new LinearLayout.LayoutParams(classListColumnWidth,ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout classListSubTitle = new LinearLayout(this);
        classListSubTitle.setOrientation(LinearLayout.HORIZONTAL);
        classListSubTitle.setGravity(Gravity.CENTER_VERTICAL);

        int classNameLayoutHeight = (int)(45*density);

        TextView classSemesterTextView = new TextView(this);
        classSemesterTextView.setGravity(Gravity.CENTER_VERTICAL);
        classSemesterTextView.setMaxLines(2);
        classSemesterTextView.setText(termNames[currentTerm]);
        classSemesterTextView.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        classSemesterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classSemesterTextView.setHeight(classNameLayoutHeight);
        if (darkMode){
            classSemesterTextView.setTextColor(Color.rgb(240,240,240));
        } else {
            classSemesterTextView.setTextColor(Color.rgb(30,30,30));
        }

        classNameLabel = new TextView(this);
        classNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classNameLabel.setWidth(listColumnWidth-dpUnit*9);
        classNameLabel.setGravity(Gravity.CENTER_VERTICAL);
        classNameLabel.setSingleLine(false);
        classNameLabel.setMaxLines(2);
        classNameLabel.setHeight(listHeight);
        classNameLabel.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);
        if (darkMode){
            classNameLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
        } else {
            classNameLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        }
        classNameLabel.setClickable(true);
        classNameLabel.setBackgroundResource(selectableBackground.resourceId);
        classNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classNameLabel);
            }
        });

        ImageView moreClassButton = new ImageView(this);
        moreClassButton.setPadding(dpUnit*2,dpUnit*2,dpUnit*2,dpUnit*2);
        moreClassButton.setClickable(true);
        moreClassButton.setBackgroundResource(selectableBackground.resourceId);
        moreClassButton.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if (darkMode){
            moreClassButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            moreClassButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        moreClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classMorePopup(moreClassButton);
            }
        });

        classListSubTitle.addView(classNameLabel);
        classListSubTitle.addView(moreClassButton);

        classCountLabel = new TextView(this);
        classCountLabel.setGravity(Gravity.CENTER);
        classCountLabel.setPadding(dpUnit,0,dpUnit,dpUnit*3);
        if (darkMode){
            classCountLabel.setTextColor(Color.rgb(220,220,220));
        } else {
            classCountLabel.setTextColor(Color.rgb(90,90,90));
        }
        classCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        classListLayoutFull.addView(classSemesterTextView);
        classListLayoutFull.addView(classListSubTitle);
        classListLayoutFull.addView(classCountLabel);

        ScrollView classListScrollView = new ScrollView(this);

        classListLayout = new LinearLayout(this);
        classListLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutSizer.setSize(classListColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT, classListLayout);

        classListScrollView.addView(classListLayout);
        classListLayoutFull.addView(classListScrollView);

        if (screenWidthDp<900){
            classListLayout.setPadding(0,0,0,dpUnit*10);
        }

        LinearLayout borderLine = new LinearLayout(this);
        if (darkMode) {
            borderLine.setBackgroundColor(Color.rgb(200,200,200));
        } else {
            borderLine.setBackgroundColor(Color.rgb(30,30,30));
        }
        // A 1 px line the full height of the lists separates the two columns.
        borderLine.setLayoutParams(new LinearLayout.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));

        listsLayout.addView(masterListLayoutFull);
        listsLayout.addView(borderLine);
        listsLayout.addView(classListLayoutFull);

        emptyMessageView = new TextView(this);
        emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        emptyMessageView.setText(getString(R.string.NoMatchingStudentsFound));
        emptyMessageView.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);

        final Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode){
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        toolbar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        bottomLayout.addView(toolbar);
        if (!darkMode) {
            // On the light bar the LIGHT_STATUS_BAR flag gives dark status icons. Dark mode writes
            // back the existing flags unchanged.
            int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);

        }

        if (isClassroomAvailable()){
            layout2.addView(googleClassroomLayout);

        }

        layout2.addView(visibleClassesLayout);
        TextView separator = new TextView(this);
        separator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        separator.setText(" ");
        layout2.addView(separator);
        layout2.addView(listsLayout);

        addStudentRow = new LinearLayout(this);
        addStudentRow.setOrientation(LinearLayout.HORIZONTAL);

        // Clipping is off so the floating button's shadow and its scale animations can draw past
        // this row and its padding.
        addStudentRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        //Wider screens get more room around the floating buttons
        if (screenWidthDp > 720){
            addStudentRow.setPadding(dpUnit, dpUnit, dpUnit*5, dpUnit*6);
        } else {
            addStudentRow.setPadding(dpUnit, dpUnit, dpUnit*3, dpUnit*3);
        }
        addStudentRow.setClipChildren(false);
        addStudentRow.setClipToPadding(false);
        //Create floating action button
        addButton = new FloatingActionButton(this);

        final Drawable addButtonIcon = getDrawable(R.drawable.vector_add);
        if (darkMode){
            addButtonIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            addButtonIcon.setColorFilter(ContextCompat.getColor(this,R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }

        addButton.setImageDrawable(addButtonIcon);
        if (darkMode){
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70,70)));
        } else {
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //First tap opens the floating menu, second tap adds a student
                if (!addButtonVisible){
                    addButtonVisible = true;
                    // Enabling the overlay's clicks lets a tap outside the buttons close the menu.
                    // The import rows also become clickable only while the menu is open.
                    addButtonLayout.setClickable(true);
                    if (darkMode){
                        addButtonLayout.setBackgroundColor(getColor(R.color.FloatingScreenColorDark));
                    } else {
                        addButtonLayout.setBackgroundColor(getColor(R.color.FloatingScreenColor));
                    }
                    final Drawable xButtonIcon = getDrawable(R.drawable.vector_add);

                    xButtonIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    addButton.setImageDrawable(xButtonIcon);
                    if (darkMode){
                        addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ToolBarColorDark)));
                    } else {
                        addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.fabRed)));
                    }

                    footerLayout.setClickable(true);
                    // The add-student label beside the button is GONE until the menu opens.
                    emptyMessage.setVisibility(View.VISIBLE);
                    actionLayout.startAnimation(fadeInAnimation);
                    // The classroom row takes clicks and animates in only when
                    // isClassroomAvailable() is true. Otherwise it stays invisible and inert.
                    if (isClassroomAvailable()){
                        buttonLayout.setClickable(true);
                        classroomMenu.startAnimation(openFab2Anim);
                    }

                } else {
                    openAddStudent();
                }
            }
        });

        emptyMessage = new TextView(this);
        emptyMessage.setText(getString(R.string.NewStudent));
        emptyMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyMessage.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode){
            emptyMessage.setTextColor(Color.rgb(230,230,230));
        } else {
            emptyMessage.setTextColor(Color.rgb(30,30,30));
        }
        emptyMessage.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);

        // Tapping the label row adds a student directly, without the open-menu step.
        addStudentRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAddStudent();
            }
        });

        TextView padding1 = new TextView(this);
        padding1.setText("");
        padding1.setPadding(0, 0, dpUnit*5, 0);

        addStudentRow.addView(emptyMessage);
        addStudentRow.addView(padding1);
        addStudentRow.addView(addButton);

        LinearLayout secondLayout = new LinearLayout(this);
        secondLayout.setOrientation(LinearLayout.HORIZONTAL);

        secondLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        secondLayout.addView(addStudentRow);

        // This one Drawable instance is given to both mini buttons, so the tint set here applies
        // to both.
        Drawable importIcon = getDrawable(R.drawable.vector_import);

        if (darkMode){
            importIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            importIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        buttonLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp > 720){
            buttonLayout.setPadding(dpUnit, dpUnit, dpUnit*6, dpUnit*4);
        } else {
            // Integer math: with dpUnit 13 the right padding is 13*9/2 = 58 px.
            buttonLayout.setPadding(dpUnit, 0, dpUnit*9/2, dpUnit*4);
        }
        buttonLayout.setClipToPadding(false);
        buttonLayout.setClipChildren(false);

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFabMenu();
                // The menu closes before any network check, so it is already closed if the alert
                // or another screen appears.
                if (isNetworkConnected(ManageStudentList.this)) {
                    if (accountCredential.getSelectedAccountName() != null){
                        //A class without a linked classroom loads the course list first
                        if (classroomIds[currentClass].equals("")){
                            courseCount = 0;

                            new CourseLoadTask().execute("hi", null, null);
                        } else {
                            // Only one course is imported here: its id goes in slot 0 and
                            // fetchIndex starts from 0.
                            fetchIndex = 0;
                            classKeys[0] = classroomIds[currentClass];
                            courseName = courseName.trim();
                            new StudentImportTask().execute("hi", null, null);
                        }
                    } else {
                        //No account selected yet: open the Google Classroom settings
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleClassroom.class);
                        intent.putExtra("scale",density);
                        intent.putExtra("deviceType",deviceType);
                        intent.putExtra("darkMode",darkMode);
                        startActivity(intent);
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.no_network));
                }
            }
        });

        classroomMenu = new LinearLayout(this);
        classroomMenu.setOrientation(LinearLayout.HORIZONTAL);

        classroomMenu.setGravity(Gravity.BOTTOM | Gravity.END);

        classroomMenu.addView(buttonLayout);

        fabImportClassroom = new FloatingActionButton(this);

        if (darkMode){
            fabImportClassroom.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        } else {
            fabImportClassroom.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        fabImportClassroom.setImageDrawable(importIcon);

        fabImportClassroom.setSize(FloatingActionButton.SIZE_MINI);

        // Not clickable, so a tap on the mini button falls through to buttonLayout, whose listener
        // does the import.
        fabImportClassroom.setClickable(false);

        importClassroomLabel = new TextView(this);
        importClassroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        importClassroomLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode){
            importClassroomLabel.setTextColor(Color.rgb(230,230,230));
        } else {
            importClassroomLabel.setTextColor(Color.rgb(30,30,30));
        }
        importClassroomLabel.setText(getString(R.string.ImportFromGoogleClassroom));
        // Labels are capped at two thirds of the screen width, so long translations wrap instead
        // of pushing the button off screen.
        importClassroomLabel.setMaxWidth(lastIndex*2/3);
        importClassroomLabel.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);

        TextView padding2 = new TextView(this);
        padding2.setText("");
        padding2.setPadding(0, 0, dpUnit*6, 0);

        buttonLayout.addView(importClassroomLabel);
        buttonLayout.addView(padding2);
        buttonLayout.addView(fabImportClassroom);

        footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);

        footerLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp > 720){
            footerLayout.setPadding(dpUnit, dpUnit, dpUnit*6, dpUnit*4);
        } else {
            footerLayout.setPadding(dpUnit, 0, dpUnit*9/2, dpUnit*4);
        }

        footerLayout.setClipToPadding(false);
        footerLayout.setClipChildren(false);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu closes first here as well, before either the store prompt or the import
                // screen opens.
                closeFabMenu();

                //Amazon builds need the Zoho Sheet app for importing
                boolean zohoDefaultDetected = false;
                try {
                    // This throws NameNotFoundException when the named package is not installed,
                    // and the flag then stays false.
                    getPackageManager().getApplicationInfo("com.zoho.sheet.android", 0);
                    zohoDefaultDetected = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Only this market value, and only without that app, gets the store prompt. Every
                // other case opens the import screen.
                if (market.equals("Amazon") && !zohoDefaultDetected){
                    AlertDialog.Builder builder6;
                    builder6 = new AlertDialog.Builder(ManageStudentList.this);
                    builder6.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ZohoSheetMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.GetZohoSheetsApp),new ManageStudentListStoreListener(ManageStudentList.this))
                            .setNegativeButton(getString(R.string.Dismiss),new ManageStudentListDismissListener(ManageStudentList.this));
                    AlertDialog dialog6 = builder6.create();
                    dialog6.show();
                } else {

                    Intent importSpreadsheet = new Intent(ManageStudentList.this, ImportCSVView.class);
                    importSpreadsheet.putExtra("scale", density);
                    importSpreadsheet.putExtra("deviceType", deviceType);
                    importSpreadsheet.putExtra("market", market);
                    importSpreadsheet.putExtra("darkMode", darkMode);
                    importSpreadsheet.putExtra("fromAnotherApp", false);
                    importSpreadsheet.putExtra("otherAppData", "");

                    startActivity(importSpreadsheet);
                }
            }
        });

        actionLayout = new LinearLayout(this);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);

        actionLayout.setGravity(Gravity.BOTTOM | Gravity.END);

        actionLayout.addView(footerLayout);


        fabImportSheets = new FloatingActionButton(this);

        if (darkMode){
            fabImportSheets.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        } else {
            fabImportSheets.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        fabImportSheets.setImageDrawable(importIcon);

        fabImportSheets.setSize(FloatingActionButton.SIZE_MINI);

        // Not clickable for the same reason: the tap goes to footerLayout's listener.
        fabImportSheets.setClickable(false);

        countText = new TextView(this);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode){
            countText.setTextColor(Color.rgb(230,230,230));
        } else {
            countText.setTextColor(Color.rgb(30,30,30));
        }
        // The label depends on market. Any other market value leaves countText empty.
        if (market.equals("Google") || market.equals("SS")) {
            countText.setText(getString(R.string.ImportFromGoogleSheets));
        } else if (market.equals("Amazon")){
            countText.setText(getString(R.string.TitleImportCSV));
        }
        countText.setMaxWidth(lastIndex*2/3);
        countText.setPadding(dpUnit,dpUnit,dpUnit,dpUnit);

        TextView padding3 = new TextView(this);
        padding3.setText("");
        padding3.setPadding(0, 0, dpUnit*6, 0);

        footerLayout.addView(countText);
        footerLayout.addView(padding3);
        footerLayout.addView(fabImportSheets);

        addButtonLayout = new LinearLayout(this);
        addButtonLayout.setOrientation(LinearLayout.VERTICAL);
        addButtonLayout.setGravity(Gravity.BOTTOM | Gravity.END);

        addButtonLayout.setClipToPadding(false);
        addButtonLayout.setClipChildren(false);


        // Closes the menu only when it is open. Because the overlay is non-clickable while closed,
        // this normally runs only in the open state.
        addButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addButtonVisible){
                    addButtonVisible = false;
                    closeFabMenu();
                }
            }
        });
        // Must stay after setOnClickListener, which turns clickability back on. While the menu is
        // closed the overlay then takes no touches, so taps reach the lists underneath it.
        addButtonLayout.setClickable(false);

        addButtonLayout.addView(classroomMenu);
        addButtonLayout.addView(actionLayout);
        addButtonLayout.addView(secondLayout);

        // Both import rows are INVISIBLE, so they keep their layout space, and stay hidden until
        // the add button's first tap. The label is GONE and takes none.
        classroomMenu.setVisibility(View.INVISIBLE);
        actionLayout.setVisibility(View.INVISIBLE);
        emptyMessage.setVisibility(View.GONE);

        bottomLayout.addView(layout2);
        fullScreen.addView(bottomLayout);

        //ADD THE FLOATING MENU LAST! so that it goes "on top"
        fullScreen.addView(addButtonLayout);

        // Both lists are filled before setContentView, so the first frame already shows them.
        displayMasterList();
        displayClassList();

        setContentView(fullScreen);
        // Keeps the keyboard closed on entry even though the search field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


}
