/*
 * Lets the user arrange up to 200 numbered seat tiles on a square canvas for one of two templates,
 * and keeps each template's positions in SharedPreferences under a key built from the template
 * number and currentYear. onCreate builds the views, creates every tile in advance and calls
 * placeSeats, which parses the stored string and adds the first seatCount tiles at their scaled
 * positions. Tiles are dragged through onTouch, the plus button adds the next unused tile, and
 * short taps are passed on to the tile's click listener. saveCoordinates writes the positions back
 * on back, up, state save and template switch. Removing a seat rewrites the string without that
 * tile and then reloads it through placeSeats.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.listeners.RemoveSeatClickListener;
import app.listeners.SeatingChartMenuListener4;
import app.listeners.SeatingChartSizeListener;
import app.listeners.TemplateCountClickListener;
import app.listeners.TemplateHideListener;
import app.listeners.TemplateNoOpListener;

public class SeatingChartTemplate extends AppCompatActivity implements View.OnTouchListener {

	public LinearLayout rootLayout;
	public ScrollView scrollView;
	public HorizontalScrollView horizontalScroll;
	/**
	 * Every tile the canvas can show, created once in onCreate; index i carries label i+1 and tag
	 * i+100.
	 */
	public LinearLayout[] seatLayouts;
	public TextView[] seatLabels;
	/**
	 * Pixel positions {left, top} of the placed seats as set by the last placeSeats call; drags
	 * and added seats change layout params but not this array.
	 */
	public int[][] seatCoords;
	public RelativeLayout seatCanvas;
	public LinearLayout bottomBar;
	public LinearLayout tipOverlay;
	/**
	 * Number of seats on the canvas, and so also the index of the next unused tile in seatLayouts;
	 * it is never more than maxSeats when the plus button adds a seat.
	 */
	public int seatCount;
	public int totalSeats;
	public int seatsPerRow;
	public boolean helpShown;
	public int margin;
	public int screenWidth;
	public int screenWidthDp;
	public int gap;
	public int maxSeats;
	public int seatWidth;
	public int seatHeight;
	/**
	 * Distance from the finger to the tile's top-left corner at ACTION_DOWN, so that the corner
	 * keeps the same offset during the drag.
	 */
	public int touchOffsetX;
	public int touchOffsetY;
	/**
	 * Raw screen position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	public float touchDownX;
	public float touchDownY;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public int currentYear;
	/**
	 * Density factor passed in the extras; stored coordinates are divided by it and multiplied
	 * back by it, so saved positions stay the same across screens.
	 */
	public float scale;
	public TextView templateLabel;
	// Template
	public int templateNumber;
	/**
	 * Makes sure the scroll to the lowest seat happens only on the first onStart of this instance
	 * and not each time the activity comes back into view.
	 */
	public boolean firstStart;
	public boolean darkMode;
	public String deviceType;
	public boolean useLargeIcons;

	/**
	 * The arrays are sized from maxSeats here, before onCreate fills them, so maxSeats has to be
	 * set first.
	 */
	public SeatingChartTemplate() {
		this.darkMode = false;
		this.maxSeats = 200;
		this.templateNumber = 1;
		this.seatLayouts = new LinearLayout[this.maxSeats];
		this.seatLabels = new TextView[this.maxSeats];
		this.seatCoords = new int[this.maxSeats][2];
		this.helpShown = false;
		this.firstStart = true;
		this.useLargeIcons = false;
	}

	/**
	 * Rebuilds the canvas from the stored string, which has the form " ,x1,y1,...,xn,yn, ".
	 * Splitting on commas gives a blank first and last entry around 2n numbers. With the default "
	 * , " there are only the two blanks, so seatCount becomes 0.
	 */
	public void placeSeats() {
		// Clears the canvas first so a reload after a removal or a template switch does not add
		// tiles twice.
		seatCanvas.removeAllViews();
		// Get coordinates from prefs
		String[] coordinates = this.prefs.getString("templateCoordinates" + this.templateNumber + "-" + this.currentYear, " , ").split(",");
		// Skip the blank entries at the beginning and end of the list
		seatCount = (coordinates.length - 2) / 2;
		// Pair i sits at indices 2i+1 and 2i+2 because of the leading blank entry.
		for (int i = 0; i < seatCount; i++) {
			// Large icons
			if (this.useLargeIcons) {
				this.seatCoords[i][0] = (int) (Double.parseDouble(coordinates[i * 2 + 1]) * this.scale);
				this.seatCoords[i][1] = (int) (Double.parseDouble(coordinates[i * 2 + 2]) * this.scale);
			}
			// Small icons
			else {
				// Stored values are in large-icon units, so small icons shrink them by 1.5.
				// Example: stored 75, scale 2 gives 75*2/1.5 = 100 px.
				this.seatCoords[i][0] = (int) (Double.parseDouble(coordinates[i * 2 + 1]) * this.scale / 1.5);
				this.seatCoords[i][1] = (int) (Double.parseDouble(coordinates[i * 2 + 2]) * this.scale / 1.5);
			}
			// Place the seat
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(this.seatWidth, this.seatHeight);
			rp.leftMargin = this.seatCoords[i][0];
			rp.topMargin = this.seatCoords[i][1];
			// Tile i goes in with new params, so any earlier drag position of that tile is
			// replaced.
			seatCanvas.addView(seatLayouts[i], rp);
		}
	}

	/**
	 * Turns the current layout margins of the first seatCount tiles back into the string format
	 * placeSeats reads, and commits it under the current templateNumber's key.
	 */
	public void saveCoordinates() {
		// Get all coordinates and save them
		String coordinates = " ,";
		for (int i = 0; i < seatCount; i++) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.seatLayouts[i].getLayoutParams();
			if (this.useLargeIcons) {
				// The float results are written in their default text form, for example 50.0,
				// which Double.parseDouble reads back.
				coordinates += lp.leftMargin / this.scale + "," + lp.topMargin / this.scale + ",";
			} else {
				// Inverse of the small-icon scaling in placeSeats. Example: leftMargin 100 at
				// scale 2 is stored as 100*1.5/2 = 75.0.
				coordinates += lp.leftMargin * 1.5 / this.scale + "," + lp.topMargin * 1.5 / this.scale + ",";
			}
		}
		// Close the string with a trailing space
		coordinates = coordinates + " ";
		// Save coords to prefs and commit
		this.prefsEditor.putString("templateCoordinates" + this.templateNumber + "-" + this.currentYear, coordinates);
		// commit writes synchronously, so the next placeSeats call reads the new string.
		this.prefsEditor.commit();
	}

	/**
	 * Scrolls vertically so that the lowest seat recorded in seatCoords is visible. It runs 250 ms
	 * later so the scroll view has been laid out and getHeight is no longer 0.
	 */
	public void scrollToLowestSeat() {
		// Scroll to lowest seat
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Find lowest seat
				int lowestSeat = 0;
				for (int i = 0; i < seatCount; i++) {
					if (seatCoords[i][1] > lowestSeat) lowestSeat = seatCoords[i][1];
				}
				int scrollHeight = scrollView.getHeight();
				// Example: lowest top 1000, view height 800, seatHeight 180, margin 10. 1000 >
				// 620, so it scrolls to 1000-800+180+10 = 390, which puts the tile's bottom edge
				// 10 px above the view's bottom.
				if (lowestSeat > scrollHeight - seatHeight) {
					scrollView.smoothScrollTo(0, lowestSeat - scrollHeight + seatHeight + margin);
				}
			}
		}, 250L);
	}

	@Override
	public void onBackPressed() {
		// Saves before finishing so that drags since the last save are kept.
		saveCoordinates();
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        /* Get the borderless selectable background from the theme */
		TypedValue outValue = new TypedValue();
		// The resolved borderless ripple is used later as the template label's background.
		getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
		/* Get the shared preferences used by this program */
		this.prefs = this.getSharedPreferences("UserDB", 0);
		this.prefsEditor = this.prefs.edit();
		/* Get the extras passed to this activity and assign the shared parameters */
		Bundle extras = getIntent().getExtras();
		this.scale = extras.getFloat("scale");
		this.currentYear = extras.getInt("currentYear");
		this.deviceType = extras.getString("deviceType");
		this.darkMode = extras.getBoolean("darkMode");
		boolean seatingPortrait = this.prefs.getBoolean("seatingPortrait", true);
		// Phones default to small icons and other devices to large ones, unless the user has
		// stored a choice.
		if (this.deviceType.equals("phone")) {
			this.useLargeIcons = this.prefs.getBoolean("useLargeIcons", false);
		} else {
			this.useLargeIcons = this.prefs.getBoolean("useLargeIcons", true);
		}
		// Set the theme
		if (this.darkMode) {
			// The theme is set before any views are created, so that the views take on its
			// attributes.
			this.setTheme(R.style.AppThemeDark);
		} else {
			this.setTheme(R.style.AppTheme);
		}
		/* Set sizes for seating items */
		margin = (int) (5 * scale);
		// All sizes are density-scaled dp values. Small icons are two thirds of the large ones,
		// which matches the 1.5 factor used for coordinates.
		if (useLargeIcons) {
			seatWidth = (int) (75 * scale);
			seatHeight = (int) (90 * scale);
			gap = (int) (15 * scale);
		} else {
			seatWidth = (int) (50 * scale);
			seatHeight = (int) (60 * scale);
			gap = (int) (10 * scale);
		}
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		this.screenWidth = size.x;
		// Screen width in dp, used below to choose the bottom bar padding.
		this.screenWidthDp = (int) (this.screenWidth / this.scale);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		// Scroll view
		this.scrollView = new ScrollView(this);
		this.horizontalScroll = new HorizontalScrollView(this);
		this.horizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		// Container for the bars
		LinearLayout barContainer = new LinearLayout(this);
		barContainer.setOrientation(LinearLayout.HORIZONTAL);
		barContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		// Right bar
		LinearLayout rightBar;
		int multiRowLayoutWidth;
		if (this.deviceType.equals("phone") || this.deviceType.equals("stablet")) {
			multiRowLayoutWidth = this.screenWidth / 4;
		} else {
			multiRowLayoutWidth = this.screenWidth / 5;
		}
		rightBar = new LinearLayout(this);
		rightBar.setLayoutParams(new LinearLayout.LayoutParams(multiRowLayoutWidth, -1));
		rightBar.setOrientation(LinearLayout.VERTICAL);
		rightBar.setGravity(Gravity.CENTER_VERTICAL);
		// Left bar
		LinearLayout leftBar = new LinearLayout(this);
		leftBar.setOrientation(LinearLayout.VERTICAL);
		leftBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		barContainer.addView(rightBar);
		barContainer.addView(leftBar);
		 /*
        Create the toolbar and set it as the action bar.
         */
		Toolbar toolBar = new Toolbar(this);
		getDelegate().setSupportActionBar(toolBar);
		 /*
        Color the toolbar and its back arrow.
         */
		Drawable arrow = getDrawable(R.drawable.vector_arrow_back);
		if (this.darkMode) {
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
		getSupportActionBar().setTitle(getString(R.string.SeatingTemplates));
		toolBar.setElevation(10);
        /*
        Color the status bar so it matches the toolbar
         */
		if (!this.darkMode) {
			// Adds the light-status-bar flag to the existing flags so that dark icons show on the
			// light toolbar color.
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
		} else {
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
			getWindow().setStatusBarColor(Color.BLACK);
		}
		// Page label params
		LinearLayout.LayoutParams plParameters;
		plParameters = new LinearLayout.LayoutParams(-1, -1);
		plParameters.gravity = Gravity.CENTER;
		plParameters.weight = 3;
		// Bar holding the template label
		LinearLayout padContainer = new LinearLayout(this);
		padContainer.setOrientation(LinearLayout.HORIZONTAL);
		padContainer.setGravity(Gravity.CENTER_VERTICAL);
		padContainer.setPadding(this.margin, this.margin * 2, this.margin, this.margin);
		if (this.darkMode) {
			padContainer.setBackgroundColor(Color.BLACK);
		} else {
			padContainer.setBackgroundColor(getColor(R.color.ToolBarColor2));
		}
		// Page label
		this.templateLabel = new TextView(this);
		this.templateLabel.setText(getString(R.string.Template) + " " + this.templateNumber);
		if (this.darkMode) {
			this.templateLabel.setTextColor(getColor(R.color.ToolBarColorDark));
		} else {
			this.templateLabel.setTextColor(getColor(R.color.ToolBarColor));
		}
		this.templateLabel.setTextSize(18);
		this.templateLabel.setGravity(Gravity.CENTER_VERTICAL);
		this.templateLabel.setBackgroundResource(outValue.resourceId);
		// Tapping the label opens the popup that switches between template 1 and template 2.
		this.templateLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTemplateMenu(templateLabel);
			}
		});
		// Size of the seat canvas
		int canvasSize;
		// The canvas is a square of 1366 dp, or 910 dp for small icons, which is about 1366/1.5.
		// This keeps the same stored positions inside it in either mode.
		if (this.useLargeIcons) canvasSize = (int) (this.scale * 1366);
		else canvasSize = (int) (this.scale * 910);
		// On screens wider than the canvas, the scroll view is padded on the left to center it.
		// Example: screen 3000 px, scale 2, large icons gives a canvas of 2732 and a padding of
		// 134.
		if (this.screenWidth > canvasSize) {
			int padAmount = (this.screenWidth - canvasSize) / 2;
			this.scrollView.setPadding(padAmount, 0, 0, 0);
		} else {
			this.scrollView.setPadding(0, 0, 0, 0);
		}
		this.seatCanvas = new RelativeLayout(this);
		this.seatCanvas.setLayoutParams(new LinearLayout.LayoutParams(canvasSize, canvasSize));
		// Canvas color
		if (this.darkMode) {
			this.seatCanvas.setBackgroundColor(Color.rgb(30, 30, 30));
		} else {
			this.seatCanvas.setBackgroundColor(Color.rgb(240, 240, 240));
		}
		/* Set up the layouts */
		this.rootLayout = new LinearLayout(this);
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		if (this.darkMode) this.rootLayout.setBackgroundColor(Color.BLACK);
		else this.rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
		this.rootLayout.addView(toolBar);
		this.rootLayout.addView(padContainer);
		// The canvas sits in a horizontal scroll inside a vertical scroll, so both axes can be
		// scrolled.
		this.horizontalScroll.addView(this.seatCanvas);
		this.scrollView.addView(this.horizontalScroll);
		this.rootLayout.addView(this.scrollView);
		padContainer.setElevation(10);
		// Add template label
		padContainer.addView(this.templateLabel);
		this.templateLabel.setHeight((int) (this.scale * 50));
		// Add label params
		this.templateLabel.setLayoutParams(plParameters);
		// Bottom bar to hold the plus button
		this.bottomBar = new LinearLayout(this);
		this.bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		this.bottomBar.setGravity(Gravity.END | Gravity.BOTTOM);
		this.bottomBar.setClipChildren(false);
		this.bottomBar.setClipToPadding(false);
		// Set padding for the bottom bar, depending on screen width
		if (this.screenWidthDp > 720) {
			this.bottomBar.setPadding(this.margin, this.margin, this.margin * 5, this.margin * 6);
		} else {
			this.bottomBar.setPadding(this.margin, this.margin, this.margin * 3, this.margin * 3);
		}
		// Plus button
		FloatingActionButton addButton = new FloatingActionButton(this);
		Drawable plusIcon = getDrawable(R.drawable.vector_add);
		if (this.darkMode) {
			addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
			plusIcon.setColorFilter(Color.rgb(240, 240, 240), PorterDuff.Mode.MULTIPLY);
		} else {
			addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
			plusIcon.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
		}
		addButton.setImageDrawable(plusIcon);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All prebuilt seat views are already in use.
				if (seatCount >= maxSeats) return;
				RelativeLayout.LayoutParams rp;
				rp = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
				// Puts the new tile near the bottom-right of the part of the canvas now visible,
				// using the current horizontal and vertical scroll offsets.
				rp.leftMargin = horizontalScroll.getScrollX() + screenWidth - seatWidth - (int) (20 * scale);
				int currentY = scrollView.getScrollY();
				rp.topMargin = currentY + scrollView.getHeight() - seatHeight - (int) (90 * scale);
				// Uses the next unused tile, so new seats keep sequential labels. The seat is not
				// saved until saveCoordinates runs.
				seatCanvas.addView(seatLayouts[seatCount], rp);
				seatCount++;
			}
		});
		this.bottomBar.addView(addButton);
		// Create rounded corners for seat layouts
		GradientDrawable roundCorners = new GradientDrawable();
		roundCorners.setCornerRadius(10);
		if (this.darkMode) {
			roundCorners.setColor(Color.rgb(90, 90, 90));
		} else {
			roundCorners.setColor(Color.WHITE);
		}
		// Create seat layouts and labels with onTouchListener
		for (int i = 0; i < this.maxSeats; i++) {
			// Layouts
			this.seatLayouts[i] = new LinearLayout(this);
			this.seatLayouts[i].setBackground(roundCorners);
			this.seatLayouts[i].setGravity(Gravity.CENTER);
			// Clips each tile's content to the rounded outline of its background.
			this.seatLayouts[i].setClipToOutline(true);
			// The activity's onTouch handles dragging, while the click listener is reached only
			// through performClick from onTouch.
			this.seatLayouts[i].setOnTouchListener(this);
			// The +100 offset is undone in showRemoveSeatPopup to recover the tile's index.
			this.seatLayouts[i].setTag(i + 100);
			this.seatLayouts[i].setElevation(10);
			this.seatLayouts[i].setOnClickListener(new RemoveSeatClickListener(this, i));
			// Text labels
			this.seatLabels[i] = new TextView(this);
			this.seatLabels[i].setText((i + 1) + "");
			this.seatLabels[i].setTextSize(16);
			if (this.darkMode) {
				this.seatLabels[i].setTextColor(Color.rgb(220, 220, 220));
			} else {
				this.seatLabels[i].setTextColor(Color.DKGRAY);
			}
			// Add text labels to layouts
			this.seatLayouts[i].addView(this.seatLabels[i]);
		}
		// Place seats according to prefs
		placeSeats();
		// Frame layout
		final FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(this.rootLayout);
		// The bottom bar is a later child of the FrameLayout, so the plus button draws over the
		// scrolling content.
		frameLayout.addView(this.bottomBar);
		setContentView(frameLayout);
		// Tip views
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(-1, -1);
		int padSize = (int) (10 * this.scale);
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.SeatingChartTemplateHelpText));
		tv.setTextColor(Color.WHITE);
		if (this.deviceType.equals("phone") || this.deviceType.equals("stablet")) {
			tv.setTextSize(14);
			tv.setPadding(padSize, padSize * 6, padSize, padSize);
		} else {
			tv.setTextSize(16);
			tv.setPadding(padSize * 4, padSize * 6, padSize * 4, padSize * 4);
		}
		// Tip overlay layout
		this.tipOverlay = new LinearLayout(this);
		this.tipOverlay.setOrientation(LinearLayout.VERTICAL);
		this.tipOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
		this.tipOverlay.setOnClickListener(new TemplateHideListener(this));
		this.tipOverlay.addView(tv);
		this.tipOverlay.setVisibility(View.GONE);
		// Added on top of the whole content and hidden at first; onStart or the Help item makes it
		// visible, and tapping it goes to TemplateHideListener.
		addContentView(this.tipOverlay, params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_seating_template, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        /*
        Get On selection actions.
        Up Arrow Clicked - Save and finish activity.
        Reset - Show the dialog for a new seating layout.
        Show Help - If the help tips are showing, then hide them; otherwise, show them.
         */
		switch (item.getItemId()) {
			// Back arrow for the toolbar
			case android.R.id.home:
				// Same save-then-finish order as onBackPressed, for the toolbar arrow.
				saveCoordinates();
				this.finish();
				break;
			case R.id.Reset:
				// Create layout for templates
				// Create linear layout for all objects
				LinearLayout mainLayout = new LinearLayout(this);
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				// Total seats row
				LinearLayout totalSeatsRow = new LinearLayout(this);
				totalSeatsRow.setOrientation(LinearLayout.HORIZONTAL);
				totalSeatsRow.setPadding(margin, margin, margin, margin);
				// Row TextViews
				TextView totalSeatsLabel = new TextView(this);
				totalSeatsLabel.setText(getString(R.string.TotalSeats));
				totalSeatsLabel.setTextSize(18);
				if (this.darkMode) {
					totalSeatsLabel.setTextColor(Color.rgb(230, 230, 230));
				} else {
					totalSeatsLabel.setTextColor(Color.rgb(30, 30, 30));
				}
				totalSeatsLabel.setPadding(margin, margin, margin, margin);
				final TextView numberOfSeats = new TextView(this);
				numberOfSeats.setText(getString(R.string.Select));
				numberOfSeats.setTextSize(18);
				if (this.darkMode) {
					numberOfSeats.setTextColor(getColor(R.color.ToolBarColorDark));
				} else {
					numberOfSeats.setTextColor(getColor(R.color.ToolBarColor));
				}
				numberOfSeats.setPadding(margin, margin, margin, margin);
				numberOfSeats.setOnClickListener(new TemplateCountClickListener(this, numberOfSeats));
				// Add row items
				totalSeatsRow.addView(totalSeatsLabel);
				totalSeatsRow.addView(numberOfSeats);
				// Seats per row
				LinearLayout seatsPerRowLayout1 = new LinearLayout(this);
				seatsPerRowLayout1.setOrientation(LinearLayout.HORIZONTAL);
				seatsPerRowLayout1.setPadding(margin, margin, margin, margin);
				TextView seatsPerRowLabel = new TextView(this);
				seatsPerRowLabel.setText(getString(R.string.SeatsPerRow) + ":");
				seatsPerRowLabel.setTextSize(18);
				if (this.darkMode) {
					seatsPerRowLabel.setTextColor(Color.rgb(230, 230, 230));
				} else {
					seatsPerRowLabel.setTextColor(Color.rgb(30, 30, 30));
				}
				seatsPerRowLabel.setPadding(margin, margin, margin, margin);
				// Inside this case, seatCount refers to this local TextView and hides the field
				// with the same name.
				TextView seatCount = new TextView(this);
				seatCount.setText(getString(R.string.Select));
				seatCount.setTextSize(18);
				if (this.darkMode) {
					seatCount.setTextColor(getColor(R.color.ToolBarColorDark));
				} else {
					seatCount.setTextColor(getColor(R.color.ToolBarColor));
				}
				seatCount.setPadding(margin, margin, margin, margin);
				seatCount.setOnClickListener(new SeatingChartMenuListener4(this, seatCount));
				// Add row items
				seatsPerRowLayout1.addView(seatsPerRowLabel);
				seatsPerRowLayout1.addView(seatCount);
				// Add rows
				mainLayout.addView(seatsPerRowLayout1);
				mainLayout.addView(totalSeatsRow);
				// Initial values
				totalSeats = 0;
				seatsPerRow = 0;
				// Seating Chart Size Dialog
				AlertDialog.Builder resizeDialog = new AlertDialog.Builder(this);
				resizeDialog.setTitle(getString(R.string.NewSeatingLayout));
				resizeDialog.setView(mainLayout);
				resizeDialog.setPositiveButton(getString(R.string.Save), new SeatingChartSizeListener(this, numberOfSeats));
				resizeDialog.setNegativeButton(getString(R.string.Cancel), new TemplateNoOpListener(this));
				resizeDialog.show();
				break;
			case R.id.Help:
				// Toggles the overlay and keeps helpShown in step with its visibility.
				if (this.helpShown) {
					this.helpShown = false;
					this.tipOverlay.setVisibility(View.GONE);
				} else {
					this.helpShown = true;
					this.tipOverlay.setVisibility(View.VISIBLE);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        /*
        If using dark mode, set the menu icons to white. Otherwise, set them dark gray.
         */
		MenuItem p = menu.findItem(R.id.Reset);
		MenuItem q = menu.findItem(R.id.Help);
		if (this.darkMode) {
			p.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			q.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		} else {
			p.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
			q.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Persists positions whenever the system saves state, for example before the activity may
		// be destroyed in the background.
		saveCoordinates();
	}

	@Override
	public void onStart() {
		super.onStart();
        /*
        Show the help tips for the activity automatically when first launched.
         */
		if (this.prefs.getBoolean("seatingTemplateHelp", true)) {
			this.helpShown = true;
			this.tipOverlay.setVisibility(View.VISIBLE);
			this.prefsEditor.putBoolean("seatingTemplateHelp", false);
			this.prefsEditor.commit();
		}
		// Scroll to lowest seat
		if (this.firstStart) {
			scrollToLowestSeat();
			this.firstStart = false;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {
        /*
        Drags the seat views around the canvas; short taps are treated as clicks.
         */
		int width = seatCanvas.getWidth();
		int height = seatCanvas.getHeight();
		int X = (int) me.getRawX();
		int Y = (int) me.getRawY();
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// If view is out of bounds, return false
		if (lParams.leftMargin < 0 || lParams.rightMargin > width || lParams.topMargin < 0 || lParams.bottomMargin > height) {
			return false;
		}
		// Determine what action was taken
		switch (me.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				touchOffsetX = X - lParams.leftMargin;
				touchOffsetY = Y - lParams.topMargin;
				// Raises the dragged tile above the others, and stops the horizontal scroll from
				// taking over the gesture as a scroll.
				view.bringToFront();
				this.horizontalScroll.requestDisallowInterceptTouchEvent(true);
                /*
                Send touch down coordinates to determine if this is a move vs a click
                 */
				touchDownX = me.getRawX();
				touchDownY = me.getRawY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Make sure view is within bounds
				if (X - touchOffsetX > 0 && X - touchOffsetX < width - this.seatWidth) {
					layoutParams.leftMargin = X - touchOffsetX;
				}
				if (Y - touchOffsetY > 0 && Y - touchOffsetY < height - this.seatHeight) {
					layoutParams.topMargin = Y - touchOffsetY;
				}
				view.setLayoutParams(layoutParams);
				break;
			case MotionEvent.ACTION_UP:
                /*
                If the drag motion is small enough to be a single tap motion, then activate the onClick method.
                Compare original touch coordinates with the final touch coordinates in this section.
                 */
				float x1, y1, x2, y2;
				x1 = this.touchDownX;
				y1 = this.touchDownY;
				x2 = me.getRawX();
				y2 = me.getRawY();
				float a = x1 - x2;
				float b = y1 - y2;
				float dist = (float) Math.sqrt(a * a + b * b);
				// A movement below 6 scaled units counts as a tap. Example: at scale 2, a 10 px
				// move is 5 units and fires performClick, while 14 px is 7 units and ends as a
				// drag.
				if (dist / this.scale < 6) {
					view.performClick();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			// Returning true for the cases above consumes the gesture, so the normal click path
			// does not fire on its own.
			default:
				seatCanvas.invalidate();
				return false;
		}
		return true;
	}

	/**
	 * Shows a one-item popup on the tile. Choosing it stores the string for every seat except this
	 * one and rebuilds from it.
	 */
	public void showRemoveSeatPopup(View view) {
        /*
        Simple popup operation to remove a seat.
         */
		PopupMenu popup = new PopupMenu(this, view);
		popup.getMenu().add(0, 0, 0, getString(R.string.Remove));
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Layout to remove
				final int REMOVE_SEAT_INDEX = ((Integer) view.getTag()) - 100;
				// Cycle through remaining layouts and save
				String coordinates = " ,";
				for (int i = 0; i < seatCount; i++) {
					// Skipping this index shifts the later seats down by one. After the reload
					// they take the next lower tiles and labels, so the numbering stays
					// continuous.
					if (i == REMOVE_SEAT_INDEX) continue;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seatLayouts[i].getLayoutParams();
					if (useLargeIcons) {
						coordinates += lp.leftMargin / scale + "," + lp.topMargin / scale + ",";
					} else {
						// Same encoding as saveCoordinates, so placeSeats can read the result.
						coordinates += lp.leftMargin * 1.5 / scale + "," + lp.topMargin * 1.5 / scale + ",";
					}
				}
				// Close the string with a trailing space
				coordinates = coordinates + " ";
				prefsEditor.putString("templateCoordinates" + templateNumber + "-" + currentYear, coordinates);
				prefsEditor.commit();
				// Reload layouts from prefs
				placeSeats();
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Offers the two templates; item ids 0 and 1 map to templateNumber 1 and 2.
	 */
	public void showTemplateMenu(View menu) {
        /*
        Simple popup menu to select template number
         */
		PopupMenu popup = new PopupMenu(this, menu);
		// Add template choices
		popup.getMenu().add(0, 0, 0, getString(R.string.Template) + " 1");
		popup.getMenu().add(0, 1, 0, getString(R.string.Template) + " 2");
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Save coordinates of current template
				saveCoordinates();
				// Get new template index
				templateNumber = item.getItemId() + 1;
				// Update label
				templateLabel.setText(getString(R.string.Template) + " " + templateNumber);
				// Place seats using new coordinates
				placeSeats();
				// Recomputes the scroll for the new template's lowest seat, using the seatCoords
				// that placeSeats has just filled.
				scrollToLowestSeat();
				return true;
			}
		});
		popup.show();
	}

}
