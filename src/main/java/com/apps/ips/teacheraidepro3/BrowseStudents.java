/*
 * Builds a searchable, alphabetized list of every student stored for the current year, read from
 * the "UserDB" preferences as one comma-separated string. During onCreate, each student's name,
 * detail, row views and matching class slot for the current term are loaded into parallel arrays
 * indexed by position. These are bubble-sorted by last name and then first name, and the sorted
 * list is written back if the order changed. filterStudents then rebuilds the visible list from
 * those arrays on every search edit. Tapping a name opens the student's record, and tapping the
 * report icon opens a progress report or shows an alert when the student is in no class this term.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.Collator;
import java.util.Locale;

public class BrowseStudents extends AppCompatActivity {
	/**
	 * classCount limits the class-slot scan in onCreate to slots 0 through 19; studentCount is how
	 * many parsed students fill the parallel arrays, and matchCount is the number shown by the
	 * last filter.
	 */
	public int screenWidth,screenHeight,spacing,classCount=20,studentCount,matchCount,currentTerm,currentYear;
	public float density;
	public boolean darkMode=false;
	public String deviceType,market="Google",yearLabel;
	/**
	 * The parallel arrays below share one index per student, the position after sorting, and have
	 * a fixed capacity of 2000 slots.
	 */
	public String[] firstNames = new String[2000];
	public String[] lastNames = new String[2000];
	public String[] details = new String[2000];
	/**
	 * Holds the lowest class slot whose stored names contain the student this term, or -1 when
	 * none does; reportClickListener branches on it.
	 */
	public int[] classIndices = new int[2000];
	public LinearLayout[] rows = new LinearLayout[2000];
	public LinearLayout[] nameCells = new LinearLayout[2000];
	public TextView[] nameViews=new TextView[2000],detailViews = new TextView[2000];
	public ImageView[]reportIcons = new ImageView[2000];
	public EditText searchField;
	public SharedPreferences.Editor prefsEditor;
	public SharedPreferences prefs;
	public LinearLayout studentListLayout,tipsOverlay;
	public TextView emptyView;
	public TypedValue backgroundValue;
	public boolean tipsVisible = false;

	// strings to perform the filtering by case insensitive search. s has to be lowercase.
	public void filterStudents(String s) {
		// clear the list
		studentListLayout.removeAllViews();
		// The count is reset on every call because it decides whether emptyView is added once the
		// loop ends.
		matchCount=0;
		// check each student if there is a match

		for (int y = 0; y < studentCount; y++) {
			// if match: add the student's row to the list
			if (firstNames[y].toLowerCase(Locale.getDefault()).contains(s)|| lastNames[y].toLowerCase(Locale.getDefault()).contains(s)||details[y].toLowerCase(Locale.getDefault()).contains(s)) {
				// Row text is set here rather than when the row is built because the sort reorders
				// the name arrays after the rows exist, so row y must show the student now stored
				// at index y.
				nameViews[y].setText(lastNames[y] + ", " + firstNames[y]);
				detailViews[y].setText(details[y]);
				// removeAllViews at the start of this method detaches every row first, so adding
				// rows[y] again never finds it already attached; the list keeps sorted array
				// order.
				studentListLayout.addView(rows[y]);
				matchCount += 1;
			}
		}
		// if nothing matches then insert the empty view
		if (matchCount==0) {
			// An empty search string matches every student through contains(""), so emptyView
			// shows only when no stored field holds the typed text or when no students were loaded
			// at all.
			studentListLayout.addView(emptyView);

		}
	}


	public View.OnClickListener reportClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the array index set on the icon in onCreate, so it points to the sorted
			// slot whose row holds this icon.
			int i = (Integer) v.getTag();
			if (classIndices[i] != -1) {
				// there is an option to view a progress report of this student
				Intent intent = new Intent(BrowseStudents.this, ProgressReport.class);

				intent.putExtra("currentStudent", 0);
				intent.putExtra("scale", density);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("market", market);
				intent.putExtra("darkMode",darkMode);

				intent.putExtra("currentYear",currentYear);
				intent.putExtra("currentTerm",currentTerm);
				// Passes the class slot found in the onCreate scan together with the year and
				// term, which were used to build the preference key that matched.
				intent.putExtra("currentClass",classIndices[i]);
				intent.putExtra("mode","Attendance");
				intent.putExtra("isClassView",false);
				// The student is identified to the next screen by first, last and detail
				// concatenated with no separator, the same key format studentClickListener sends.
				intent.putExtra("studentString",firstNames[i] + lastNames[i] + details[i]);
				startActivity(intent);
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(BrowseStudents.this);
				// Reached when classIndices[i] is -1, meaning no class slot 0 through 19 for this
				// year and term lists the student.
				builder.setTitle(getString(R.string.Alert)).setMessage(getString(R.string.NoProgressReportAvailable)).setCancelable(true)
						.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	};

	public View.OnClickListener studentClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The index from the name cell's tag is sent as "i" along with the concatenated
			// identity string, so the next screen gets the sorted position and the name fields.
			int i = (Integer) v.getTag();
			Intent intent = new Intent(BrowseStudents.this, ViewStudentTablet.class);

			intent.putExtra("i", i);
			intent.putExtra("scale",density);
			intent.putExtra("deviceType",deviceType);
			intent.putExtra("currentYear",currentYear);
			intent.putExtra("darkMode",darkMode);
			intent.putExtra("studentString",firstNames[i]+ lastNames[i]+ details[i]);
			intent.putExtra("mode","browse");
			startActivity(intent);
		}
	};
	
	public void showTips() {
		// Sets the toggle state read by onOptionsItemSelected; each call builds a fresh overlay
		// and stacks it on top of the content view.
		tipsVisible=true;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		tipsOverlay = new LinearLayout(this);
		tipsOverlay.setOrientation(LinearLayout.VERTICAL);
		tipsOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.TipScreenColor));
		tipsOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping anywhere on the overlay only hides it; it stays attached to the window.
				tipsOverlay.setVisibility(View.GONE);
				tipsVisible=false;
			}
		});
		// Padding is given in dp-like units: on a density-2 screen tipsPadding is 20 px, so
		// portrait text gets 40 px side padding and 120 px top padding.
		int tipsPadding=(int)(density*10);
		TextView tipText = new TextView(this);
		tipText.setText(getString(R.string.StudentLocatorTips));
		tipText.setTextColor(Color.WHITE);
		if (screenWidth<screenHeight) {
			if (deviceType.equals("phone") ) {
				tipText.setTextSize(16);
			}
			else {
				tipText.setTextSize(18);
			}
			tipText.setPadding(tipsPadding*2,tipsPadding*6,tipsPadding*2,tipsPadding*2);
		}
		else {
			if (deviceType.equals("phone") ) {
				tipText.setTextSize(16);
			}
			else {
				tipText.setTextSize(18);
			}
			// In landscape each side gets a fifth of the width, so on a 2000 px wide screen the
			// text sits in the middle 1200 px.
			tipText.setPadding(screenWidth/5,tipsPadding*2,screenWidth/5,tipsPadding*2);
		}
		TextView youTubeVideo = new TextView(this);
		youTubeVideo.setText("Add Students YouTube Tutorial");
		youTubeVideo.setTextSize(22);
		youTubeVideo.setTextColor(Color.WHITE);
		youTubeVideo.setTypeface(null,Typeface.BOLD);
		youTubeVideo.setPadding(spacing*4,spacing*3,spacing,spacing);

		youTubeVideo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// check whether the YouTube app is installed
				boolean youtube = false;
				try {
					// getApplicationInfo throws NameNotFoundException when the package is absent,
					// which leaves youtube false and sends the intent to the web URL instead.
					getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
					youtube=true;
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (youtube) {
					String videoCode;
					// Tablet types get one video and phones get the other; the same split is
					// repeated in the web fallback below.
					if (deviceType.equals("mtablet") ||deviceType.equals("ltablet")) {
						videoCode="vLLD5O6he1A";
					}
					else {
						videoCode = "ObE62aLd9lw";
					}
					String videoString = "vnd.youtube:"+videoCode;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoString));
					startActivity(intent);
				}
				else {
					if (deviceType.equals("mtablet") ||deviceType.equals("ltablet")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=vLLD5O6he1A")));

					}
					else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=ObE62aLd9lw")));

					}
				}
			}
		});
		tipsOverlay.addView(tipText);
		addContentView(tipsOverlay, params);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class in the manifest to be GlobalVar, or this line
		// throws ClassCastException.
		final GlobalVar globalVar = ((GlobalVar) getApplicationContext());
		backgroundValue = new TypedValue();
		// Resolves the theme's ripple background once, so its resourceId can be reused for every
		// name cell and report icon built later.
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, backgroundValue, true);

		prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Both colors and theme depend on this flag, and it is read before any view is created so
		// each view takes the matching palette.
		darkMode=prefs.getBoolean("darkMode",false);
		if (darkMode) {
			setTheme(R.style.AppThemeDark);
		}
		else {
			setTheme(R.style.AppTheme);
		}
		//display data
		currentYear=prefs.getInt("currentYear",0);
		currentTerm=prefs.getInt("currentMP",0);
		// Years are stored from zero but labeled from one, so stored year 0 shows as "Year 1".
		yearLabel="Year "+(currentYear+1);

		density= this.getResources().getDisplayMetrics().density;

		Display display = getWindowManager().getDefaultDisplay();

		// get the width and height of the display
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		int screenWidthDp = (int)(screenWidth/density);
		// Device class comes from the smaller side in dp: a 1080x2280 screen at density 2.75 is
		// about 392x829 dp, so smallestWidth 392 gives "phone".
		int smallestWidth = (int)(Math.min(screenWidth/density,screenHeight/density));
		if (smallestWidth<480) {
			deviceType="phone";
		}
		else if (smallestWidth<720) {
			deviceType="mtablet";
		}
		else {
			deviceType="ltablet";
		}
		if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {

		}
		else {
			// Only the phone type is locked to portrait, and tablets keep free rotation; every
			// later size choice branches on deviceType.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		spacing=(int)(density*5);

		LinearLayout mainView = new LinearLayout(this);
		mainView.setOrientation(LinearLayout.VERTICAL);
		if (darkMode) {
			mainView.setBackgroundColor(Color.BLACK);
		}
		else {
			mainView.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
		}
		mainView.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setPadding(spacing,spacing*2,spacing,spacing);
		linearLayout.setClipToPadding(false);

		int filterWidth;
		// The search box takes a shrinking share on wider screens: at 1080 px and 392 dp it is
		// 2/3, or 720 px.
		if (screenWidthDp<480) {
			filterWidth=screenWidth*2/3;
		}
		else if (screenWidthDp<820) {
			filterWidth=(int)(screenWidth/2);
		}
		else {
			filterWidth=screenWidth/4;
		}
		LinearLayout filterLayout = new LinearLayout(this);
		filterLayout.setPadding(spacing*2,0,spacing*2,0);
		filterLayout.setGravity(Gravity.CENTER_VERTICAL);
		filterLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
		if (darkMode) {
			// MULTIPLY with dark gray darkens the white rounded background in dark mode instead of
			// loading a separate drawable.
			filterLayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);

		}
		filterLayout.setElevation(10);

		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(filterWidth,LayoutParams.WRAP_CONTENT);
		filterLayout.setLayoutParams(layoutParams1);

		ImageView searchImage = new ImageView(this);
		searchImage.setPadding(spacing,spacing,spacing*2,spacing);
		searchImage.setImageDrawable(getDrawable(R.drawable.vector_search));
		if (darkMode) {
			searchImage.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);

		}
		else {
			searchImage.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

		}
		final ImageView cancelImage = new ImageView(this);
		cancelImage.setPadding(spacing,spacing,spacing,spacing);
		cancelImage.setImageDrawable(getDrawable(R.drawable.vector_cancel));
		if (darkMode) {
			cancelImage.setColorFilter(Color.rgb(180,180,180), PorterDuff.Mode.MULTIPLY);

		}
		else {
			cancelImage.setColorFilter(Color.rgb(80,80,80), PorterDuff.Mode.MULTIPLY);

		}
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which refilters with an empty string
				// and so shows every student again and hides this icon.
				searchField.setText("");
			}
		});
		searchField=new EditText(this);
		searchField.setBackgroundResource(android.R.color.transparent);

		searchField.setHint(getString(R.string.SearchStudents));
		// The field gets what the two icons and padding leave: at density 2.75 spacing is 13 px,
		// so a 720 px box gives 720 - 234 = 486 px.
		searchField.setWidth(filterWidth-spacing*18);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		filterLayout.addView(searchImage);
		filterLayout.addView(searchField);
		filterLayout.addView(cancelImage);
		// INVISIBLE rather than GONE keeps the icon's space, so the search field does not shift
		// when the icon appears.
		cancelImage.setVisibility(View.INVISIBLE);

		// filter the student's lastNames. Use CaSe Insensitive filtering
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// fill the list with students while search is conducted
				String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
				filterStudents(text);
				if (s.length()>0) {
					cancelImage.setVisibility(View.VISIBLE);
				}
				else {
					cancelImage.setVisibility(View.INVISIBLE);
				}
			}
		});

		// add a section containing list of all students

		LinearLayout studentListSectionLayout = new LinearLayout(this);
		studentListSectionLayout.setOrientation(LinearLayout.HORIZONTAL);
		studentListSectionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		studentListSectionLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
		if (darkMode) {
			studentListSectionLayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);

		}
		studentListSectionLayout.setElevation(10);
		studentListSectionLayout.setPadding(spacing,spacing,spacing,spacing);

		int width;
		if (deviceType.equals("phone") ) {
			// List width is 4/5, 3/5 or 2/5 of the screen by device type, and the outer card adds
			// 30 dp around it for padding.
			width=screenWidth*4/5;
		}
		else if (deviceType.equals("mtablet"))  {
			width=screenWidth*3/5;
		}
		else {
			width=screenWidth*2/5;
		}

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (width + density*30),
				LayoutParams.WRAP_CONTENT);
		studentListSectionLayout.setLayoutParams(layoutParams2);

		LinearLayout listSectionLayout = new LinearLayout(this);
		listSectionLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT);
		listSectionLayout.setLayoutParams(layoutParams3);

		TextView listTitle = new TextView(this);
		listTitle.setTextSize(20);
		listTitle.setText(String.format(getResources().getString(R.string.YearMasterTitle),yearLabel));
		listTitle.setPadding(spacing*2,spacing,spacing*2,spacing*3);
		if (darkMode) {
			listTitle.setTextColor(Color.rgb(200, 200, 200));
		}
		else {
			listTitle.setTextColor(Color.rgb(60, 60, 60));

		}
		listSectionLayout.addView(listTitle);

		ScrollView scrollView = new ScrollView(this);
		studentListLayout = new LinearLayout(this);
		studentListLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(studentListLayout);

		listSectionLayout.addView(scrollView);

		studentListSectionLayout.addView(listSectionLayout);

		emptyView = new TextView(this);
		emptyView.setTextSize(18);
		emptyView.setText(getString(R.string.NoMatchingStudentsFound));
		emptyView.setPadding(spacing,spacing,spacing,spacing);

		Toolbar toolbar;
		toolbar = new Toolbar(this);
		setSupportActionBar(toolbar);

		Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
		if (darkMode) {
			toolbar.setBackgroundColor(Color.BLACK);
			toolbar.setTitleTextColor(Color.WHITE);
			upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);


		}
		else {
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
			toolbar.setTitleTextColor(Color.DKGRAY);
			upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		// The empty title leaves the toolbar showing only the up arrow and the menu icon.
		toolbar.setTitle("");	//make toolbar without text


		// Show the up button with the tinted back arrow.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		if (!darkMode) {
			// set icon and text color to dark since a light status bar is used
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			// The light status bar flag turns status icons dark so they stay visible on the light
			// toolbar color.
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			getWindow().getDecorView().setSystemUiVisibility(flags);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
		}
		else {
			// keep the current status bar flags and use a black status bar
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			getWindow().getDecorView().setSystemUiVisibility(flags);
			getWindow().setStatusBarColor(Color.BLACK);
		}

		mainView.addView(toolbar);
		mainView.addView(linearLayout);
		linearLayout.addView(filterLayout);


		// The stored list is " ," followed by "first,last,detail," for each student and then " ",
		// so it splits into a leading and trailing blank plus three fields per student; the
		// default " , " splits into two blanks.
		String[] studentInfo = prefs.getString("allStudentsList" + currentYear, " , ").split(",");

		// Example: " ,Ann,Lee,Gr5, " splits into 5 parts, so (5-2)/3 gives 1 student; the default
		// gives (2-2)/3 = 0.
		studentCount=(studentInfo.length-2)/3;

		int nameWidth;
		if (deviceType.equals("phone") ) {
			// The name column is the list width minus 60 dp left for the report icon and padding,
			// and long names are cut to one line.
			nameWidth =(int)(screenWidth*4/5 -density*60);
		}
		else if (deviceType.equals("mtablet"))  {
			nameWidth =(int)(screenWidth*3/5 -density*60);
		}
		else {
			nameWidth =(int)(screenWidth*2/5 -density*60);
		}

		int nameColor;
		int detailColor;
		int buttonColor;

		if (darkMode) {
			nameColor = Color.rgb(200, 200, 200);
			detailColor = Color.rgb(170, 170, 170);
			buttonColor=ContextCompat.getColor(this, R.color.ToolBarColorDark);

		}
		else {
			nameColor = Color.rgb(100, 100, 100);
			detailColor = Color.rgb(140, 140, 140);
			buttonColor=ContextCompat.getColor(this, R.color.ToolBarColor);

		}
		// Go Through Organized Array and Assign Values to Laid Out Array for Table
		for (int x=0;x<studentCount;x++) {
			// Student x occupies parts 3x+1 through 3x+3, skipping the leading blank at part 0.
			firstNames[x] = studentInfo[x * 3 + 1];
			lastNames[x] = studentInfo[x * 3 + 2];
			details[x] = studentInfo[x * 3 + 3];

			nameCells[x] = new LinearLayout(this);
			nameCells[x].setOrientation(LinearLayout.VERTICAL);
			// The tag and click listener let studentClickListener turn a tap back into this array
			// index.
			nameCells[x].setTag(x);
			nameCells[x].setBackgroundResource(backgroundValue.resourceId);
			nameCells[x].setOnClickListener(studentClickListener);

			nameViews[x] = new TextView(this);
			nameViews[x].setTextSize(16);
			nameViews[x].setPadding(spacing, spacing, spacing, 0);
			nameViews[x].setWidth(nameWidth);
			//only display what will fit on one line
			nameViews[x].setSingleLine(true);

			detailViews[x] = new TextView(this);
			detailViews[x].setTextSize(12);
			detailViews[x].setPadding(spacing*4, 0, spacing, spacing);
			detailViews[x].setSingleLine(true);

			nameViews[x].setTextColor(nameColor);
			detailViews[x].setTextColor(detailColor);

			nameCells[x].addView(nameViews[x]);
			nameCells[x].addView(detailViews[x]);

			reportIcons[x] = new ImageView(this);
			reportIcons[x].setTag(x);
			reportIcons[x].setPadding(spacing, spacing, spacing, spacing);
			reportIcons[x].setImageResource(R.drawable.vector_report);
			reportIcons[x].setBackgroundResource(backgroundValue.resourceId);
			reportIcons[x].setColorFilter(buttonColor);
			reportIcons[x].setOnClickListener(reportClickListener);

			// setup layout
			rows[x] = new LinearLayout(this);
			rows[x].setOrientation(LinearLayout.HORIZONTAL);
			rows[x].setGravity(Gravity.CENTER_VERTICAL);
			rows[x].addView(nameCells[x]);
			rows[x].addView(reportIcons[x]);
		}

		// is student active? Determines if progress icon can be pressed or not
		for (int h=0;h<studentCount;h++) {
			classIndices[h]=-1;
			// check this student against all classes
			String match=","+firstNames[h]+","+ lastNames[h]+","+ details[h]+",";
			// check against each class to find match
			boolean sFound=false;
			for (int k=0;k<classCount;k++) {
				if (!sFound) {
					// The key packs year, term and slot in decimal: year 2, term 1, slot 5 gives
					// 20105, which stays unambiguous while term and slot are below 100.
					int compareString=currentYear*10000+currentTerm*100+k;
					String prefString=prefs.getString("classStudentNames"+ compareString," , ");
					// The whole ",first,last,detail," record must appear in the class's stored
					// names. The lowest class slot that matches wins, and -1 means no class this
					// term lists the student.
					if (prefString.contains(match)) {
						// sFound stops later slots from overwriting this one, so the lowest
						// matching slot is kept.
						classIndices[h]=k;
						sFound=true;
					}
				}
			}
		}


		int n = studentCount;
		boolean swapped;
		// Collator compares with the default locale's rules, so the order follows the language
		// rather than raw character codes.
		Collator collator = Collator.getInstance();
		boolean saveData=false;
		do {
			swapped = false;
			// Bubble sort passes repeat until one pass makes no swap; each swap moves all four
			// parallel arrays together so each student's fields and class slot stay aligned.
			for (int i = 0; i < n - 1; i++) {
				if (collator.compare(lastNames[i], lastNames[i + 1]) > 0) {
					String temp = firstNames[i + 1];
					firstNames[i + 1] = firstNames[i];
					firstNames[i] = temp;
					String temp2=lastNames[i+1];
					lastNames[i+1]=lastNames[i];
					lastNames[i]=temp2;
					String temp3=details[i+1];
					details[i+1]=details[i];
					details[i]=temp3;
					// Row views are not swapped because filterStudents rewrites row y's text from
					// these arrays, and the tags stay equal to the row index.
					int temp4=classIndices[i+1];
					classIndices[i+1]=classIndices[i];
					classIndices[i]=temp4;
					swapped = true;
					saveData=true;
				}
			}
		} while (swapped);
		do {
			swapped = false;
			for (int i = 0; i < n - 1; i++) {
				// A second pass orders first names, but only between neighbors whose last names
				// are exactly equal, which the first pass has already made adjacent.
				if(lastNames[i].equals(lastNames[i+1])) {
					// Tie. Check for first name alphabetical order.
					if (collator.compare(firstNames[i],firstNames[i+1])>0) {
						Log.e("TAPRO33","sameLastName");
						String temp = firstNames[i+1];
						firstNames[i+1] = firstNames[i];
						firstNames[i] = temp;
						String temp2=lastNames[i+1];
						lastNames[i+1]=lastNames[i];
						lastNames[i]=temp2;
						String temp3=details[i+1];
						details[i+1]=details[i];
						details[i]=temp3;
						int temp4=classIndices[i+1];
						classIndices[i+1]=classIndices[i];
						classIndices[i]=temp4;
						swapped = true;
						saveData=true;
					}
				}
			}
		} while (swapped);

		// The list is written back only when a swap happened, so an already sorted list causes no
		// preference write.
		if (saveData) {
			// Rebuilds the same " ,first,last,detail, ... " layout parsed above, so the next read
			// splits it the same way.
			String editString=" ,";
			for (int h=0;h<studentCount;h++) {
				editString=editString+firstNames[h]+",";
				editString=editString+lastNames[h]+",";
				editString=editString+details[h]+",";
			}
			editString= editString+" ";
			prefsEditor.putString("allStudentsList" + currentYear,editString);
			// commit writes synchronously, so the sorted list is stored before onCreate continues.
			prefsEditor.commit();
		}
		// The field is still empty here, so this first call shows every student in sorted order.
		filterStudents(searchField.getText().toString());

		TextView spacingView = new TextView(this);
		spacingView.setText(" ");
		linearLayout.addView(spacingView);
		linearLayout.addView(studentListSectionLayout);
		// The content view is set last, after the theme and every child view have been built.
		setContentView(mainView);

		// Keeps the keyboard closed on entry even though the search field can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_student_locator, menu);

		return true;
	}

	//Set Up How Menu handles options being selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow just finishes this screen and returns to the one that started it.
		if (id == android.R.id.home) {
            
			finish();
		}
		else if (id == R.id.TipsOverlay) {
			// The same menu item shows or hides the overlay, depending on the flag set by showTips
			// and cleared when the overlay is hidden.
			if (!tipsVisible) {
				showTips();
			}
			else {
				tipsOverlay.setVisibility(View.GONE);
				tipsVisible=false;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem tips=menu.findItem(R.id.TipsOverlay);
		if (darkMode) {
			// Tints the tips icon to match the toolbar's title color for the current mode.
			tips.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}
		else {
			tips.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
    		    	
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tips show on the first start only; the stored flag is set false at once, and later
		// starts get tips only from the menu.
		if (prefs.getBoolean("studentLocatorTips",true)) {
			showTips();
			prefsEditor.putBoolean("studentLocatorTips",false);
			prefsEditor.commit();
		}
	}
}
