/*
 * Builds a display-settings screen entirely in code. It reads starting values from the "UserDB"
 * shared preferences and from the launching intent's extras, and writes the user's choices back to
 * the same preferences. onCreate stacks a toolbar over a scrollable column of rows, and the popup
 * menus and most switches commit their own key at once and redraw the name or date preview through
 * updateNameExample or updateDateExample. The name-order, student-number, scroll-view and
 * reverse-order values are also written by savePreferences when leaving by back or the home arrow.
 * onStart gives the dark-mode switch its state with listenerEnabled off, so only a user change
 * restarts the activity under the other theme.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;

import app.listeners.SeatingChartRenderer;

/**
 * The public fields are shared between onCreate and the anonymous listeners it creates, so every
 * widget field must be assigned in onCreate before any listener or helper that reads it can run.
 */
public class SettingsDisplayOptions extends AppCompatActivity
{	public int spacing;
	public int screenWidth;
	/**
	 * Screen width in dp; the thresholds 800 and 450 choose both the text size and the column
	 * widths in onCreate.
	 */
	public int screenWidthDp;
	public TextView dateFormatView;
	public TextView dateExampleView;
	public TextView secondaryDataView;
	public TextView namePreview;
	public TextView namePreviewExtra;
	public SwitchCompat firstNameFirstSwitch;
	public SwitchCompat studentNumbersSwitch;
	public SwitchCompat showCommentsSwitch;
	public SwitchCompat scrollViewSwitch;
	public SwitchCompat reverseOrderSwitch;
	public LinearLayout reverseOrderRow;
	public SwitchCompat darkModeSwitch;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public boolean firstNameFirst;
	public boolean showComments;
	public boolean studentNumbers;
	public boolean darkMode = false;
	public boolean useScrollView;
	public boolean reverseOrder;
	/**
	 * Gate for the dark-mode switch listener; it stays false through onCreate and is set true only
	 * at the end of onStart.
	 */
	public boolean listenerEnabled = false;
	public int currentYear;
	public float scale;
	public int textSize;
	/**
	 * Fields 1 and 2 of the comma-separated custom titles stored for the current year; they serve
	 * both as menu items and as preview text.
	 */
	public String customTitle1;
	public String customTitle2;
	/**
	 * One of "id", "name", "custom1" or "custom2"; updateNameExample and the secondary-data label
	 * branch on exactly these keys.
	 */
	public String secondaryData;
	/**
	 * One of "western", "hebrew", "persian" or "islamic", as written by the date-format popup.
	 */
	public String dateDisplayFormat = "western";
	public String deviceType;
	
	@SuppressLint("ClickableViewAccessibility") @Override  
    public void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);
        
		// Resolves the theme's selectable-item background so that the clickable rows and text
		// views below show touch feedback; only its resourceId is used later.
		TypedValue typedValue = new TypedValue();
	    getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
	    
    	//get shared preferences
    	prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    	// One editor is kept for the whole activity, and every handler commits through it
    	// synchronously.
    	prefsEditor = prefs.edit();
    	
    	//get bundles
		Bundle bundle = this.getIntent().getExtras();
	    // The extras bundle must be present; scale is the density used for every dp-to-pixel
	    // conversion in this class.
	    scale = bundle.getFloat("scale");
	    // deviceType must not be null, because the orientation check calls equals on it; only
	    // "ltablet" and "mtablet" keep rotation.
	    deviceType = bundle.getString("deviceType");
	    bundle.getString("market");  
	    currentYear = bundle.getInt("currentYear");
	    
	    // The theme is chosen from the stored flag and set before setContentView, so the views
	    // built below use it; changing it needs the restart done by the dark-mode listener.
	    darkMode = prefs.getBoolean("darkMode", false);
	    if (darkMode)
	    	setTheme(R.style.AppThemeDark);
	    else
	    	setTheme(R.style.AppTheme);
	    
	    //only tablets may rotate
		if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	    prefs.getInt("visibleClasses", 10);
	    firstNameFirst=prefs.getBoolean("firstNameFirst", true);
	    studentNumbers = prefs.getBoolean("studentNumbers", false);
	    dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
	    secondaryData = prefs.getString("secondaryData", "id");
	    showComments = prefs.getBoolean("showComments", true);
	    String customTitles = prefs.getString("customTitles" + currentYear, getString(R.string.CustomStudent));
	    // Indexes 1 and 2 are read, so the stored or default string must hold at least three
	    // comma-separated fields, or an ArrayIndexOutOfBoundsException is thrown here.
	    String[] tempStr = customTitles.split(",");
	    customTitle1 = tempStr[1];
	    customTitle2 = tempStr[2];
	    
	    //set dimensions		
		this.spacing = (int) (5.0f * this.scale);		
		// getSize reports the usable display size in pixels, and only its x value is kept.
		Display dm = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		dm.getSize(size);
		this.screenWidth = size.x;
		// Example: 1080 px at scale 2.625 gives (int) 411.4 = 411 dp, which is the narrow case
		// with text size 14.
		this.screenWidthDp = (int) (this.screenWidth / this.scale);
		//set text size based on screen width
		if (this.screenWidthDp > 800)
			this.textSize = 16;
		else if (this.screenWidthDp > 450)
			this.textSize = 14;
		else
			this.textSize = 14;
		
		// Defaults to true, so the comments and reverse-order rows are shown when nothing has been
		// stored yet.
		useScrollView = prefs.getBoolean("useScrollView", true);
		reverseOrder = prefs.getBoolean("reverseOrder", false);
		 
		// The scroll view holds contentLayout, and layoutMain holds the toolbar above the scroll
		// view, which keeps the toolbar fixed while the rows scroll.
		final ScrollView scrollView = new ScrollView(SettingsDisplayOptions.this);
		scrollView.setScrollbarFadingEnabled(false);
		
		LinearLayout layoutMain = new LinearLayout(SettingsDisplayOptions.this);
		layoutMain.setOrientation(LinearLayout.VERTICAL);
		layoutMain.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	    if (darkMode)
	    	layoutMain.setBackgroundColor(Color.BLACK);
	    else
	    	layoutMain.setBackgroundColor(getColor(R.color.ToolBarColor2));
		
    	//get toolbar
		Toolbar myToolbar = new Toolbar(this);
		// Once the toolbar is installed as the action bar, getSupportActionBar returns it, and its
		// home arrow arrives in onOptionsItemSelected as android.R.id.home.
		getDelegate().setSupportActionBar(myToolbar);
		Drawable leftArrowDrawable = getDrawable(R.drawable.vector_arrow_back);
		if (darkMode)
        {	myToolbar.setBackgroundColor(Color.BLACK);
        	myToolbar.setTitleTextColor(Color.WHITE);
        	// MULTIPLY tints the arrow drawable toward white in dark mode and toward dark gray
        	// otherwise.
        	leftArrowDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {	myToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
        	myToolbar.setTitleTextColor(Color.DKGRAY);
        	leftArrowDrawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(leftArrowDrawable);
        getSupportActionBar().setTitle(getString(R.string.UIDisplayOptions));
                		
        layoutMain.addView(myToolbar);
	   
        LinearLayout contentLayout = new LinearLayout(SettingsDisplayOptions.this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding((int)(2 * spacing), 0, (int)(2 * spacing), 0);
		
		layoutMain.addView(scrollView);
		
		if (!darkMode)
		{   //use dark status bar icons on the light status bar
        	// The light-status-bar flag is ORed into the existing flags so the status bar icons
        	// turn dark over the light toolbar colour without clearing other bits.
        	int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
        	flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // use | to add View.SYSTEM_UI_LIGHT_STATUS_BAR to the current flag
        	getWindow().getDecorView().setSystemUiVisibility(flags); 
        	getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));    
		}
        else
        {	int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
        	getWindow().getDecorView().setSystemUiVisibility(flags); 
        	getWindow().setStatusBarColor(Color.BLACK);   
        }
		
        //determine widths of items
        int totalWidth;
        int rightColumnWidth;
        // Example for the narrow case at 1080 px and scale 2.625: spacing is 13, totalWidth is
        // 1080 - 52 = 1028, and rightColumnWidth is (int)(0.55 * 1080) = 594.
        if (screenWidthDp > 800)
        {	//wide screens
        	totalWidth = screenWidth / 2;
        	rightColumnWidth = (int)(0.3 * screenWidth);
        }
        else if (screenWidthDp > 450)
        {	//medium screens
        	totalWidth = (int) (screenWidth * 0.8);
        	rightColumnWidth = (int)(0.5 * screenWidth);
        }
        else
        {	//narrow screens
        	totalWidth = (int) (screenWidth - 4 * spacing);
        	rightColumnWidth = (int)(0.55 * screenWidth);
        }    
        
		// Equal to spacing; fifteenDP is three times the truncated value, so at scale 2.625 it is
		// 39 rather than (int) 39.375.
		int fiveDP = (int) (5 * scale);
		int fifteenDP = 3 * fiveDP;
		
		//DARK MODE ROW
		LinearLayout darkModeRow = new LinearLayout(SettingsDisplayOptions.this);
		darkModeRow.setOrientation(LinearLayout.HORIZONTAL);
		darkModeRow.setPadding(spacing, spacing, spacing, spacing * 3);
		
		TextView darkModeLable = new TextView(SettingsDisplayOptions.this);
		darkModeLable.setWidth(rightColumnWidth);
		darkModeLable.setText(getString(R.string.DarkMode));
		darkModeLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2);
		darkModeLable.setPadding(3 * spacing, spacing, spacing, spacing);
		if (this.darkMode)
			darkModeLable.setTextColor(Color.WHITE);
		else
		    darkModeLable.setTextColor(Color.rgb(30, 30, 30));
		
		darkModeSwitch = new SwitchCompat(SettingsDisplayOptions.this);
		// On a user change it persists the pending values, commits the new flag, and relaunches
		// with the same intent, so the new instance gets the same extras and applies the other
		// theme in onCreate.
		darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{	@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{	if (listenerEnabled)
				{	darkMode = isChecked;
					savePreferences();
					prefsEditor.putBoolean("darkMode", darkMode);
					prefsEditor.commit();
					
					//must restart activity for changes to take effect
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			}
		});
		
		darkModeRow.addView(darkModeLable);
		darkModeRow.addView(darkModeSwitch);
		
		//FIRST NAME FIRST COLUMN
		LinearLayout firstNameFirstColumn = new LinearLayout(SettingsDisplayOptions.this);
		firstNameFirstColumn.setOrientation(LinearLayout.VERTICAL);
		// The settings column is totalWidth pixels wide and is centred horizontally by
		// contentLayout's gravity.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(totalWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		firstNameFirstColumn.setLayoutParams(layoutParams);
		//add label
		TextView labelSelectNameCapInstructions = new TextView(SettingsDisplayOptions.this);
		labelSelectNameCapInstructions.setText(getString(R.string.SelectNameCapitalization));
		labelSelectNameCapInstructions.setTextSize(textSize);
		labelSelectNameCapInstructions.setTypeface(null, Typeface.BOLD);
		labelSelectNameCapInstructions.setPadding(fiveDP, fiveDP, fiveDP, fifteenDP);
		if (darkMode)
			labelSelectNameCapInstructions.setTextColor(Color.rgb(230, 230, 230));
		else
		   labelSelectNameCapInstructions.setTextColor(Color.rgb(54, 54, 54));
		
		//name preview
		int examplePreviewWidth = (int) (scale * 200.0f + 0.5f);
		// Both preview lines are 200 dp wide, rounded to pixels: at scale 2.625 this is (int)
		// 525.5 = 525.
		namePreview = new TextView(SettingsDisplayOptions.this);
		if (darkMode)
			namePreview.setTextColor(Color.rgb(230, 230, 230));
		else
		   namePreview.setTextColor(Color.rgb(30, 30, 30));
		namePreview.setGravity(Gravity.CENTER);
		namePreview.setWidth(examplePreviewWidth);
		namePreview.setTextSize(textSize + 2);
		namePreviewExtra = new TextView(SettingsDisplayOptions.this);
		if (darkMode)
			namePreviewExtra.setTextColor(Color.rgb(230, 230, 230));
		else
			namePreviewExtra.setTextColor(Color.rgb(30, 30, 30));
		namePreviewExtra.setGravity(Gravity.CENTER);
		namePreviewExtra.setWidth(examplePreviewWidth);
		namePreviewExtra.setPadding((int)(spacing * 2.0f), 0, 0, 0);
		namePreviewExtra.setTextSize(textSize);
		// Called only after both preview views, secondaryData and the custom titles are set,
		// because updateNameExample reads all of them.
		updateNameExample();
		
		//STUDENT NUMBER ROW
		LinearLayout studentNumbersRow = new LinearLayout(SettingsDisplayOptions.this);
		studentNumbersRow.setOrientation(LinearLayout.HORIZONTAL);
		studentNumbersRow.setGravity(Gravity.CENTER_VERTICAL);
		studentNumbersRow.setPadding(3 * fiveDP, fiveDP, fiveDP, fiveDP);
		studentNumbersRow.setClickable(true);
		studentNumbersRow.setBackgroundResource(typedValue.resourceId);
		// A tap anywhere on the row flips the flag and pushes it into the switch; the switch's
		// change listener then commits the value and redraws the preview.
		studentNumbersRow.setOnClickListener(new View.OnClickListener()
		{	@Override
			public void onClick(View v)
			{	if (studentNumbers)
					studentNumbers = false;
				else
					studentNumbers = true;
				studentNumbersSwitch.setChecked(studentNumbers);
			}
		});
		//add label
		TextView labelStudentNumbers = new TextView(SettingsDisplayOptions.this);
		labelStudentNumbers.setTextSize(textSize);
		labelStudentNumbers.setWidth(rightColumnWidth);
		labelStudentNumbers.setText(getString(R.string.LabelStudentNumbers));
		if (darkMode)
			labelStudentNumbers.setTextColor(Color.rgb(220, 220, 220));
		else
		   labelStudentNumbers.setTextColor(Color.rgb(30, 30, 30));
		// This later call replaces the size set above, so the label shows at textSize + 2.
		labelStudentNumbers.setTextSize(textSize + 2);
		
		studentNumbersSwitch = new SwitchCompat(SettingsDisplayOptions.this);
		studentNumbersSwitch.setChecked(studentNumbers);
		studentNumbersSwitch.setTextSize(textSize + 4);
		// Commits the flag at once and redraws the preview, which adds or drops the "1. " prefix.
		studentNumbersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{	@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{	if (isChecked)
					studentNumbers = true;
				else
					studentNumbers = false;
				prefsEditor.putBoolean("studentNumbers", studentNumbers);
				prefsEditor.commit();
				updateNameExample();
			}
		});
		
		studentNumbersRow.addView(labelStudentNumbers);
		studentNumbersRow.addView(studentNumbersSwitch);
		
		//FIRST NAME ROW
		LinearLayout firstNameRow = new LinearLayout(SettingsDisplayOptions.this);
		firstNameRow.setOrientation(LinearLayout.HORIZONTAL);
		firstNameRow.setGravity(Gravity.CENTER_VERTICAL);
		firstNameRow.setPadding(3 * fiveDP, fiveDP, fiveDP, fiveDP);
		firstNameRow.setClickable(true);
		firstNameRow.setBackgroundResource(typedValue.resourceId);
		// The row toggles the name order the same way as the student-number row, through the
		// switch and its listener.
		firstNameRow.setOnClickListener(new View.OnClickListener()
		{	@Override
			public void onClick(View v)
			{	if (firstNameFirst)
					firstNameFirst = false;
				else
					firstNameFirst = true;
				firstNameFirstSwitch.setChecked(firstNameFirst);
			}
		});
		//add label
		TextView labelSwitchFirstNameFirst = new TextView(SettingsDisplayOptions.this);
		labelSwitchFirstNameFirst.setTextSize(textSize);
		labelSwitchFirstNameFirst.setWidth(rightColumnWidth);
		labelSwitchFirstNameFirst.setText(getString(R.string.LabelFirstNameFirst));
		if (darkMode)
			labelSwitchFirstNameFirst.setTextColor(Color.rgb(220, 220, 220));
		else
		   labelSwitchFirstNameFirst.setTextColor(Color.rgb(30, 30, 30));
		labelSwitchFirstNameFirst.setTextSize(textSize + 2);
		
		firstNameFirstSwitch = new SwitchCompat(SettingsDisplayOptions.this);
		firstNameFirstSwitch.setChecked(firstNameFirst);
		firstNameFirstSwitch.setTextSize(textSize + 4);
		// Commits the name order at once and redraws the preview as either "First Last" or "Last,
		// First".
		firstNameFirstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{	@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{	if (isChecked)
					firstNameFirst = true;
				else
					firstNameFirst = false;
				prefsEditor.putBoolean("firstNameFirst", firstNameFirst);
				prefsEditor.commit();
				updateNameExample();
			}
		});
		
		firstNameRow.addView(labelSwitchFirstNameFirst);
		firstNameRow.addView(firstNameFirstSwitch);
		
		//SHOW SECONDARY DATA BUTTON
		LinearLayout secondaryDataRow = new LinearLayout(SettingsDisplayOptions.this);
		secondaryDataRow.setOrientation(LinearLayout.HORIZONTAL);
		secondaryDataRow.setGravity(Gravity.CENTER_VERTICAL);
		secondaryDataRow.setPadding(3 * fiveDP, fiveDP, fiveDP, fiveDP);
		
		//add SHOW label
		TextView labelShowSecondaryData = new TextView(SettingsDisplayOptions.this);
		labelShowSecondaryData.setTextSize(textSize);
		labelShowSecondaryData.setWidth(rightColumnWidth);
		labelShowSecondaryData.setText(getString(R.string.SecondaryData));
		if (darkMode)
			labelShowSecondaryData.setTextColor(Color.rgb(220, 220, 220));
		else
		    labelShowSecondaryData.setTextColor(Color.rgb(30, 30, 30));
		labelShowSecondaryData.setTextSize(textSize + 2);
		
		secondaryDataView = new TextView(SettingsDisplayOptions.this);
		secondaryDataView.setTextSize(textSize);
		secondaryDataView.setWidth(rightColumnWidth);
		secondaryDataView.setPadding(spacing, spacing, spacing, spacing);
		if (darkMode)
			secondaryDataView.setTextColor(getColor(R.color.ToolBarColorDark));
		else
		    secondaryDataView.setTextColor(getColor(R.color.ToolBarColor));
		secondaryDataView.setTextSize(textSize + 2);
		secondaryDataView.setBackgroundResource(typedValue.resourceId);
		// Opens the secondary-data popup anchored to this view; the chosen key is committed there.
		secondaryDataView.setOnClickListener(new View.OnClickListener()
		{	@Override
			public void onClick(View v)
			{	selectSecondaryData(secondaryDataView);					
			}
		});
		
		secondaryDataRow.addView(labelShowSecondaryData);
		// After the row is built, the label is filled from the stored key; any value other than
		// the four known keys leaves it blank.
		secondaryDataRow.addView(secondaryDataView);
		
		//show the stored secondary data choice
		if (secondaryData.equals("id"))
			secondaryDataView.setText(getString(R.string.StudentID));
		else if (secondaryData.equals("name"))
			secondaryDataView.setText(getString(R.string.Name));
		else if (secondaryData.equals("custom1"))
			secondaryDataView.setText(customTitle1);
		else if (secondaryData.equals("custom2"))
			secondaryDataView.setText(customTitle2);
		
		//SHOW COMMENTS ROW
		final LinearLayout showCommentsRow = new LinearLayout(SettingsDisplayOptions.this);
		showCommentsRow.setOrientation(LinearLayout.HORIZONTAL);
		showCommentsRow.setGravity(Gravity.CENTER_VERTICAL);
		showCommentsRow.setPadding(3 * fiveDP, fiveDP, fiveDP, fiveDP);
		showCommentsRow.setClickable(true);
		showCommentsRow.setBackgroundResource(typedValue.resourceId);
		showCommentsRow.setOnClickListener(new View.OnClickListener()
		{	@Override
			public void onClick(View v)
			{	if (showComments)
					showComments = false;
				else
					showComments = true;
				showCommentsSwitch.setChecked(showComments);
			}
		});
		//add label
		TextView labelSwitchShowComments = new TextView(SettingsDisplayOptions.this);
		labelSwitchShowComments.setTextSize(textSize);
		labelSwitchShowComments.setWidth(rightColumnWidth);
		labelSwitchShowComments.setText(getString(R.string.ShowAttendanceComments));
		if (darkMode)
			labelSwitchShowComments.setTextColor(Color.rgb(220, 220, 220));
		else
		   labelSwitchShowComments.setTextColor(Color.rgb(30, 30, 30));
		labelSwitchShowComments.setTextSize(textSize + 2);
		
		showCommentsSwitch = new SwitchCompat(SettingsDisplayOptions.this);
		showCommentsSwitch.setChecked(showComments);
		showCommentsSwitch.setTextSize(textSize + 4);
		// Commits the comments flag at once; unlike the name switches, it does not redraw any
		// preview.
		showCommentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{	@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{	if (isChecked)
					showComments = true;
				else
					showComments = false;
				prefsEditor.putBoolean("showComments", showComments);
				prefsEditor.commit();
			}
		});
		
		showCommentsRow.addView(labelSwitchShowComments);
		showCommentsRow.addView(showCommentsSwitch);
		
		//DATE DISPLAY ROW
		LinearLayout dateDisplayRow = new LinearLayout(SettingsDisplayOptions.this);
		dateDisplayRow.setOrientation(LinearLayout.HORIZONTAL);
		dateDisplayRow.setGravity(Gravity.CENTER_VERTICAL);
		dateDisplayRow.setPadding(3 * fiveDP, fiveDP, fiveDP, fiveDP);
		
		//add SELECT DATE FORMAT label
		TextView labelSelectDateDisplayFormat = new TextView(SettingsDisplayOptions.this);
		labelSelectDateDisplayFormat.setTextSize(textSize);
		labelSelectDateDisplayFormat.setWidth(rightColumnWidth);
		labelSelectDateDisplayFormat.setText(getString(R.string.DateDisplayFormat));
		if (darkMode)
			labelSelectDateDisplayFormat.setTextColor(Color.rgb(220, 220, 220));
		else
		   labelSelectDateDisplayFormat.setTextColor(Color.rgb(30, 30, 30));
		labelSelectDateDisplayFormat.setTextSize(textSize + 2);
		
		dateFormatView = new TextView(SettingsDisplayOptions.this);
		dateFormatView.setTextSize(textSize);
		dateFormatView.setWidth(rightColumnWidth);
		if (darkMode)
			dateFormatView.setTextColor(getColor(R.color.ToolBarColorDark));
		else
		    dateFormatView.setTextColor(getColor(R.color.ToolBarColor));
		dateFormatView.setTextSize(textSize + 2);
		dateFormatView.setPadding(spacing, spacing, spacing, spacing);
		// Every value other than western, persian and islamic, including "hebrew", falls into the
		// last branch and shows the Hebrew label.
		if (this.dateDisplayFormat.equals("western"))
			dateFormatView.setText(getString(R.string.WesternCalendar));
		else if (this.dateDisplayFormat.equals("persian"))
			dateFormatView.setText(getString(R.string.PersianCalendar));
		else if (this.dateDisplayFormat.equals("islamic"))
			dateFormatView.setText(getString(R.string.IslamicCalendar));
		else
			dateFormatView.setText(getString(R.string.HebrewCalendar));
		
		dateExampleView = new TextView(SettingsDisplayOptions.this);
		dateExampleView.setTextSize(textSize);
		dateExampleView.setWidth(rightColumnWidth);
		dateExampleView.setPadding(spacing, 0, (int) (spacing * 2.0f), 0);
		if (darkMode)
			dateExampleView.setTextColor(Color.rgb(200, 200, 200));
		else
		   dateExampleView.setTextColor(Color.rgb(60, 60, 60));
		
		// The format name and today's example sit in one vertical block, and a tap anywhere on the
		// block opens the format popup.
		LinearLayout dateFormatLayout = new LinearLayout(SettingsDisplayOptions.this);
		dateFormatLayout.setOrientation(LinearLayout.VERTICAL);
		dateFormatLayout.setBackgroundResource(typedValue.resourceId);
		dateFormatLayout.setOnClickListener(new View.OnClickListener()
		{	@Override
			public void onClick(View v)
			{	selectDateDisplayFormat(dateFormatView);					
			}
		});		
		dateFormatLayout.addView(dateFormatView);
		dateFormatLayout.addView(dateExampleView);
		
		dateDisplayRow.addView(labelSelectDateDisplayFormat);
		dateDisplayRow.addView(dateFormatLayout);		
		// Needs dateExampleView, which was created just above.
		updateDateExample();
		
		//SHOW SCROLL VIEW ROW
		LinearLayout scrollViewRow = new LinearLayout(SettingsDisplayOptions.this);
		scrollViewRow.setOrientation(LinearLayout.HORIZONTAL);
		scrollViewRow.setGravity(Gravity.CENTER_VERTICAL);
		scrollViewRow.setPadding(3 * fiveDP, 2 * fiveDP, fiveDP, 2 * fiveDP);
		//add label
		TextView labelSwitchScrollViewText = new TextView(SettingsDisplayOptions.this);
		labelSwitchScrollViewText.setTextSize(textSize);
		labelSwitchScrollViewText.setWidth(rightColumnWidth);
		labelSwitchScrollViewText.setText(getString(R.string.ScrollViewText));
		if (darkMode)
			labelSwitchScrollViewText.setTextColor(Color.rgb(220, 220, 220));
		else
		   labelSwitchScrollViewText.setTextColor(Color.rgb(30, 30, 30));
		labelSwitchScrollViewText.setTextSize(textSize + 2);
		
		scrollViewSwitch = new SwitchCompat(SettingsDisplayOptions.this);
		scrollViewSwitch.setChecked(useScrollView);
		// A click listener, not a checked-change listener, is used here, so only user clicks
		// change the visibility of the two dependent rows. It reads reverseOrderRow, which is
		// assigned later in onCreate, and a click can only come after that.
		scrollViewSwitch.setOnClickListener(new View.OnClickListener()
		{	@Override
			public void onClick(View v)
			{	if (scrollViewSwitch.isChecked())
				{	showCommentsRow.setVisibility(View.VISIBLE);
					reverseOrderRow.setVisibility(View.VISIBLE);
				}
				else
				{	showCommentsRow.setVisibility(View.GONE);
					reverseOrderRow.setVisibility(View.GONE);
				}
			}
		});
		scrollViewRow.addView(labelSwitchScrollViewText);
		scrollViewRow.addView(scrollViewSwitch);
		
		//REVERSE ORDER ROW
		reverseOrderRow = new LinearLayout(SettingsDisplayOptions.this);
		reverseOrderRow.setOrientation(LinearLayout.HORIZONTAL);
		reverseOrderRow.setGravity(Gravity.CENTER_VERTICAL);
		reverseOrderRow.setPadding(3 * fiveDP, fiveDP, fiveDP, fiveDP);
		//add label
		TextView labelReverseOrderText = new TextView(SettingsDisplayOptions.this);
		labelReverseOrderText.setTextSize(textSize);
		labelReverseOrderText.setWidth(rightColumnWidth);
		labelReverseOrderText.setText(getString(R.string.ReverseOrderText));
		if (darkMode)
			labelReverseOrderText.setTextColor(Color.rgb(220, 220, 220));
		else
		   labelReverseOrderText.setTextColor(Color.rgb(30, 30, 30));
		labelReverseOrderText.setTextSize(textSize + 2);
		
		// This switch has no listener. Its state reaches preferences only through savePreferences,
		// when leaving by back or by the toolbar home arrow, or when dark mode restarts the activity.
		reverseOrderSwitch = new SwitchCompat(SettingsDisplayOptions.this);
		reverseOrderSwitch.setChecked(reverseOrder);
		reverseOrderRow.addView(labelReverseOrderText);
		reverseOrderRow.addView(reverseOrderSwitch);
		
		//ADD VIEWS
		firstNameFirstColumn.addView(darkModeRow);
		firstNameFirstColumn.addView(labelSelectNameCapInstructions);
		firstNameFirstColumn.addView(namePreview);
		firstNameFirstColumn.addView(namePreviewExtra);
		firstNameFirstColumn.addView(studentNumbersRow);
		firstNameFirstColumn.addView(firstNameRow);
		firstNameFirstColumn.addView(secondaryDataRow);
		firstNameFirstColumn.addView(dateDisplayRow);
		firstNameFirstColumn.addView(scrollViewRow);
		firstNameFirstColumn.addView(showCommentsRow);
		firstNameFirstColumn.addView(reverseOrderRow);
		
		contentLayout.addView(firstNameFirstColumn); 
		
		scrollView.addView(contentLayout);
		// The dependent rows start out matching the stored useScrollView value, following the same
		// rule as the switch's click listener.
		if (scrollViewSwitch.isChecked())
		{	showCommentsRow.setVisibility(View.VISIBLE);
			reverseOrderRow.setVisibility(View.VISIBLE);
		}
		else
		{	showCommentsRow.setVisibility(View.GONE);
			reverseOrderRow.setVisibility(View.GONE);
		}
		
		// The content view is set last, after the theme and the whole view tree are ready.
		setContentView(layoutMain);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {   getMenuInflater().inflate(R.menu.menu_blank, menu);   
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   // The home arrow saves and finishes just as back does, then still passes the item to the
	   // superclass.
	   switch (item.getItemId()) {
	      case android.R.id.home:
				savePreferences();
				finish();
	      }
	   return super.onOptionsItemSelected(item);
	}
	 /**
	  * Runs after onCreate and again each time the activity returns to the foreground, so this is
	  * where the dark-mode switch first takes its stored state.
	  */
	 @Override
	 public void onStart()
     {	super.onStart();
     	//keep the listener from restarting the activity while the stored state is restored
     	listenerEnabled = false;
     	darkModeSwitch.setChecked(darkMode);
     	listenerEnabled = true;
	 }
	@Override
	public void onBackPressed()
	{	savePreferences();
		finish();
	}
	/**
	 * Writes four values in one synchronous commit. The name-order and student-number flags repeat
	 * what their switches already committed, while the scroll-view and reverse-order values are
	 * read straight from their switches and are stored only here.
	 */
	public void savePreferences()
	{	prefsEditor.putBoolean("firstNameFirst", firstNameFirst);
		prefsEditor.putBoolean("studentNumbers", studentNumbers);
		prefsEditor.putBoolean("useScrollView", scrollViewSwitch.isChecked());
		prefsEditor.putBoolean("reverseOrder", reverseOrderSwitch.isChecked());
		prefsEditor.commit();
	}
	public void updateDateExample()
	{	SeatingChartRenderer app = new SeatingChartRenderer();
		long milliSeconds = System.currentTimeMillis();
		
		dateExampleView.setText(app.formatDayOfWeek(this, milliSeconds) + ", " + app.formatMonthName(this, milliSeconds) + " " + app.formatDayOfMonth(this, milliSeconds));
	}
	/**
	 * The preview text is chosen from studentNumbers, firstNameFirst and secondaryData. Example:
	 * numbers on, last name first and key "id" give "1. " + last + ", " + first, with a fixed
	 * sample string on the second line. For "name" the two names are split over the two lines, and
	 * an unknown key leaves both lines unchanged.
	 */
	public void updateNameExample()
	{	String newLine = "";
		if(studentNumbers)
			newLine = "1. ";
		if (firstNameFirst)
		{	if (secondaryData.equals("id"))
			{	namePreview.setText(newLine + getString(R.string.FirstNameExample) + " " + getString(R.string.LastNameExample));
				namePreviewExtra.setText("37543346");
			}	
			else if (secondaryData.equals("name"))
			{	namePreview.setText(newLine + getString(R.string.FirstNameExample));				
				namePreviewExtra.setText(getString(R.string.LastNameExample));
			}	
			else if (secondaryData.equals("custom1"))
			{	namePreview.setText(newLine + getString(R.string.FirstNameExample) + " " + getString(R.string.LastNameExample));
				namePreviewExtra.setText(customTitle1);
			}
			else if (secondaryData.equals("custom2"))
			{	namePreview.setText(newLine + getString(R.string.FirstNameExample) + " " + getString(R.string.LastNameExample));
				namePreviewExtra.setText(customTitle2);
			}
		}
		else //last name first
		{	if (secondaryData.equals("id"))
			{	namePreview.setText(newLine + getString(R.string.LastNameExample) + ", " + getString(R.string.FirstNameExample));
				namePreviewExtra.setText("37543346");
			}
			else if (secondaryData.equals("name"))
			{	namePreview.setText(newLine + getString(R.string.LastNameExample));
				namePreviewExtra.setText(getString(R.string.FirstNameExample));
			}
			else if (secondaryData.equals("custom1"))
			{	namePreview.setText(newLine + getString(R.string.LastNameExample) + " " + getString(R.string.FirstNameExample));
				namePreviewExtra.setText(customTitle1);
			}
			else if (secondaryData.equals("custom2"))
			{	namePreview.setText(newLine + getString(R.string.LastNameExample) + " " + getString(R.string.FirstNameExample));
				namePreviewExtra.setText(customTitle2);
			}
		}
	}
	 public void selectDateDisplayFormat(View button)
	 {		
		// The popup is anchored to the view that was tapped.
		PopupMenu popupMenu = new PopupMenu(SettingsDisplayOptions.this, button);
					
		//for backward compatibility - leave out the islamic calendar below API 26
		if (Build.VERSION.SDK_INT >= 26)
		{
			// Menu item ids are array indexes: 0 western, 1 hebrew, 2 persian, 3 islamic. Below
			// API 26 only ids 0 to 2 are added, so the islamic branch cannot be reached there.
			String[] dates = {getString(R.string.WesternCalendar), getString(R.string.HebrewCalendar), getString(R.string.PersianCalendar), getString(R.string.IslamicCalendar)};								
			for (int i = 0; i < dates.length; i++)
				popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, dates[i]);
		}
		else
		{
			String[] dates = {getString(R.string.WesternCalendar), getString(R.string.HebrewCalendar), getString(R.string.PersianCalendar)};								
			for (int i = 0; i < dates.length; i++)
				popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, dates[i]);
		}
		
		// Each id test is separate, and exactly one of them matches an added item; the listener
		// then commits the key and refreshes the date example.
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		 {	@Override
            public boolean onMenuItemClick(MenuItem item) 
             {	if (item.getItemId() == 0)				
	             {	dateDisplayFormat = "western";
	             	dateFormatView.setText(getString(R.string.WesternCalendar));
	             }
	            if (item.getItemId() == 1)				
	            {	dateDisplayFormat = "hebrew";
	             	dateFormatView.setText(getString(R.string.HebrewCalendar));
	            }
	            if (item.getItemId() == 2)				
	            {	dateDisplayFormat = "persian";
	             	dateFormatView.setText(getString(R.string.PersianCalendar));
	            }
	            if (item.getItemId() == 3)				
	            {	dateDisplayFormat = "islamic";
	             	dateFormatView.setText(getString(R.string.IslamicCalendar));
	            }
	            	
				prefsEditor.putString("dateDisplayFormat", dateDisplayFormat);
				prefsEditor.commit();
				// Runs after the commit, so the example is rebuilt with the newly committed format
				// already in preferences.
				updateDateExample();
				return true;
	         }
	     });
			 
		popupMenu.show();
	 }
	 public void selectSecondaryData(View button)
	 {		
		// The four items take ids 0 to 3, mapped to "id", "name", "custom1" and "custom2". The
		// menu shows the two-line name wording, while the row label shows the plain Name string.
		PopupMenu popupMenu = new PopupMenu(SettingsDisplayOptions.this, button);
					
		String[] dates = {getString(R.string.StudentID), getString(R.string.NameSplitOn2Lines), customTitle1, customTitle2};								
		for (int i = 0; i < dates.length; i++)
			popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, dates[i]);
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		 {	@Override
           public boolean onMenuItemClick(MenuItem item) 
            {	if (item.getItemId() == 0)				
	            {	secondaryData = "id";
	            	secondaryDataView.setText(getString(R.string.StudentID));
	            }
	           if (item.getItemId() == 1)				
	           {	secondaryData = "name";
	            	secondaryDataView.setText(getString(R.string.Name));
	           }
	           if (item.getItemId() == 2)				
	           {	secondaryData = "custom1";
	            	secondaryDataView.setText(customTitle1);
	           }
	           if (item.getItemId() == 3)				
	           {	secondaryData = "custom2";
	            	secondaryDataView.setText(customTitle2);
	           }
	           	
				// Commits the chosen key and redraws the name preview so that its second line
				// follows the new choice.
				prefsEditor.putString("secondaryData", secondaryData);
				prefsEditor.commit();
				updateNameExample();
				return true;
	         }
	     });
			 
		popupMenu.show();
	 }	
}
