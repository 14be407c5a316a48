package com.apps.ips.teacheraidepro3;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.appcompat.app.AppCompatActivity;import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.revenuecat.purchases.Purchases;

import app.listeners.DismissImportListener;
import app.listeners.ImportPreviousTermListener;
import app.listeners.LayoutSizer;
import app.listeners.ObservableHorizontalScrollView;
import app.listeners.OpenTermNamesListener;
import app.listeners.PrefsWriter;
import app.listeners.ResetAvailabilityListener;
import app.listeners.RoundedBitmapHelper;
import app.listeners.ScrollViewListener;
import app.listeners.TeacherAideDialogListener;
import app.listeners.TeacherAideProLaunchManageRunnable;
import iaphelper.SamsungIapHelper;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Main roster screen. It builds the bottom menu, the toolbar row, the student grid and the
 * floating add buttons. Per-student state is held in parallel arrays indexed by row position. The
 * arrays have 201 slots, and row views are built for slots 0 to 199.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, iaplistener.ActivityCallback {
	public static int backupYear;
	public static int backupDay;
	public float density;
	public ActionMode.Callback actionModeCallback;
	public FloatingActionButton addFab;
	public SharedPreferences prefs;
	public Button actionButton;
	public SharedPreferences.Editor prefsEditor;
	public TextView addLabel;
	public TextView footerText;
	public TextView importClassroomLabel;
	public int thumbnailSize;
	public TextToSpeech tts;
	public LinearLayout addRow;
	public String deviceType;
	public LinearLayout manageStudentsRow;
	public LinearLayout bottomPanel;
	public LinearLayout fabContainer;
	public TypedValue selectableBackground;
	public LinearLayout scrollRow;
	public int presentCount;
	public TextView periodLabel;
	public boolean commentPerRow;
	public int absentCount;
	public TextView secondaryLabel;
	public LinearLayout mainColumn;
	public TextView classLabel;
	public LinearLayout leftPanel;
	public TextView classSubLabel;
	public int textSize;
	public boolean dataLoaded;
	public LinearLayout headerLayout2;
	public int firstRunCount;
	public Vibrator vibrator;
	public ImageView diceIcon;
	public ImageView menuIcon;
	public ImageView headerImage;
	public TextView attendanceLabel;
	public boolean callOneTime;
	public LinearLayout columnHeaderLayout;
	public ImageView attendanceIcon;
	public boolean autoAdvance;
	public LinearLayout classNameLayout;
	public TextView assignmentsLabel;
	public boolean emailEnabled;
	public LinearLayout firstNameColumn;
	public ImageView assignmentsIcon;
	public LinearLayout contentLayout;
	public Toolbar toolbar;
	public ImageView logoImage;
	public boolean hasTelephony;
	public LinearLayout panelI;
	public LinearLayout bottomBarRow;
	public ImageView groupsIcon;
	public boolean firstNameFirst;
	public LinearLayout headerContainer;
	public int classId;
	public BottomAppBar bottomAppBar;
	public int columnGap;
	public LinearLayout bottomContainer;
	public boolean isAddingDay;
	public int lastSeenCount;
	public LinearLayout commentColumn;
	public Calendar calendar;
	public LinearLayout panelE;
	public GoogleAccountCredential credential;
	public TeacherAideDatePickerFragment backupCallbacks;
	public ImageView logoView;
	public String action;
	public boolean useGoogleDocs;
	public String courseId;
	public int padding;
	public NestedScrollView scrollView;
	public String courseWorkId;
	public LinearLayout contentRow;
	public int screenWidth;
	public LinearLayout footerLayout2;
	public int screenHeight;
	public LinearLayout gridContainer;
	public int selectedCourseIndex;
	public int screenWidth2;
	public Animation fabOpenAnim;
	public boolean attendanceMode;
	public Animation fabCloseAnim;
	public int lastSelected2;
	public Animation fab3OpenAnim;
	public int selectedCount;
	public Animation fab3CloseAnim;
	public LinearLayout headerLayout;
	public LinearLayout addButtonPanel;
	public LinearLayout footerLayout3;
	public LinearLayout addPanel;
	// timestamp in milliseconds
	public long expiryTime = 1656572400000L;
	public String market = "Google";
	public boolean installerCheck = true;
	public boolean premiumUnlocked = false;
	public boolean darkMode = false;
	public String installerPrefix = "";
	public String installerSuffix = "";
	public String installerPackage = "";
	public int currentIndex = 0;
	public String currentFilter = "";
	public ActionMode actionMode = null;
	public int studentCount = 0;
	public int entryCount = 0;
	public int assignmentCount2 = 0;
	public int selectedColumn = -1;
	public int selectedAssignmentIndex = -1;
	public String[] yearNames = new String[3];
	public String[] termNames = new String[6];
	public String[] classNames = new String[20];
	public String[] assignmentKeys = new String[20];
	public int currentYear = 0;
	public int currentTerm = 0;
	public int currentPeriod = 0;
	public String[] assignmentNames = new String[12];
	public boolean[] selectedFlags = new boolean[201];
	public String[] firstNames = new String[201];
	public String[] lastNames = new String[201];
	public String[] studentIds = new String[201];
	public String[] studentEmails = new String[201];
	public String[] activeFlags = new String[201];
	public String[][] attendanceMarks = new String[201][200];
	public String[][] assignmentComments = new String[201][200];
	public String[] assignmentClassroomIds = new String[200];
	public final TextView[] nameViews = new TextView[201];
	public final TextView[] firstNameViews = new TextView[201];
	public TextView[] detailViews = new TextView[201];
	public LinearLayout[] cellLayouts = new LinearLayout[201];
	public FrameLayout[] cellFrames = new FrameLayout[201];
	public ImageView[] photoViews = new ImageView[201];
	public TextView[] captionViews = new TextView[201];
	public ImageView[] cellBadges = new ImageView[201];
	public LinearLayout[] idCells = new LinearLayout[201];
	public LinearLayout[] columnPanels = new LinearLayout[201];
	public ObservableHorizontalScrollView gridScroller = null;
	public ObservableHorizontalScrollView bodyScroller = null;
	public int builtColumns = 0;
	public LinearLayout[] rowLayouts = new LinearLayout[201];
	public LinearLayout[] rowBackgrounds = new LinearLayout[201];
	public boolean exitPending = false;
	public String[] classNames2 = new String[100];
	public String[] classIds = new String[100];
	public long lastBackupTime = 0L;
	public SamsungIapHelper billingClient = null;
	public int gradeColumn = 0;
	// report icons are tagged with the student index plus 3000
	public View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			vibrateIfEnabled();
			// Only report badges use this listener. A view without an Integer tag would throw
			// here.
			int index = ((Integer) view.getTag()) - 3000;
			openProgressReport(index);
		}
	};

	// request code for the text-to-speech data check
	private static final int TTS_DATA_CHECK = 1200;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		((GlobalVar) getApplicationContext()).setTrial(Boolean.FALSE);
		// Each market selects its own pair of installer-name fragments. Any market other than
		// Google or Amazon uses the third pair.
		if (installerCheck) {
			if (market.equals("Google")) {
				installerPrefix = "com.android.ve";
				installerSuffix = "nding";
			} else if (market.equals("Amazon")) {
				installerPrefix = "com.amazon.ve";
				installerSuffix = "nezia";
			} else {
				installerPrefix = "com.sec.android.ap";
				installerSuffix = "p.samsungapps";
			}
		}

		if (market.equals("Google")) {
			Purchases.setDebugLogsEnabled(true);
			Purchases.configure(this, "REVENUECAT_API_KEY");
		}
		ActivityManager am1 = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am1.getLargeMemoryClass();

		prefs = this.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		lastBackupTime = prefs.getLong("lastBackupTimeMS", 0);
		darkMode = prefs.getBoolean("darkMode", false);
		// The theme has to be in place before setContentView inflates the layout further down.
		if (darkMode) {
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppTheme);
		}
		// Initialize credentials and service object.
		credential = GoogleAccountCredential.usingOAuth2(
						getApplicationContext(), Arrays.asList(classroomScopes))
				.setBackOff(new ExponentialBackOff());

		firstRunCount = prefs.getInt("firstRunDialog", 0);

		// Animation - Initialize the Animation
		fabOpenAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
		fabCloseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
		fab3OpenAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_open);
		fab3CloseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_close);

		checkLicense();

		// The lookup may throw or return null. Both cases end as "", so later string checks need
		// no null test.
		try {
			installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
		} catch (Throwable e) {
		}

		if (installerPackage == null) {
			installerPackage = "";
		}

		createAppDirectories();

		hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);


		if (market.equals("Amazon")) {
			// register purchasing listener
			PurchasingService.registerListener(this, this);
		}

		if (market.equals("SS")) {
			billingClient = SamsungIapHelper.getInstance(this);
			// set up billing
			billingClient.setMode(2);
		}

		Date currentDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
		String currentDate1 = sdf1.format(currentDate);


		calendar = Calendar.getInstance();

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		density = displayMetrics.density;
		padding = (int) (5 * density);
		this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Shortcuts need API 25. setDynamicShortcuts replaces the whole set, so repeated starts
		// keep a single share shortcut.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String shareBody = getString(R.string.ShareAppBody);

			if (market.equals("Google")) {
				shareBody = getString(R.string.ShareAppBody);
			} else if (market.equals("Amazon")) {
				shareBody = getString(R.string.ShareAppBody);
			}

			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareAppTitle));
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

			ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
			ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "idShare1")
					.setShortLabel(getString(R.string.ShortcutShareShortLabel))
					.setLongLabel(getString(R.string.ShortcutShareLongLabel))
					.setIcon(Icon.createWithResource(this, R.mipmap.shortcut_share))
					.setIntent(shareIntent)
					.build();
			shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
		}

		// This is resolved once. Its resourceId serves as the touch-feedback background of every
		// tappable cell built below.
		selectableBackground = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

		// While this screen is in front, the volume keys adjust the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		screenWidth = width;
		screenHeight = height;
		// This is the width in dp. The width thresholds below (350, 400, 450, 460, 500, 600, 720,
		// 900) compare against it.
		screenWidth2 = (int) (screenWidth / density);
		float widthInches = screenWidth / metrics.xdpi;
		float heightInches = screenHeight / metrics.ydpi;
		double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

		DisplayMetrics metrics2 = new DisplayMetrics();

		getWindowManager().getDefaultDisplay()
				.getRealMetrics(metrics2);
		float realWidth = metrics2.widthPixels / density;
		float realHeight = metrics2.heightPixels / density;
		int w = (int) realWidth;
		int h = (int) realHeight;
		int bestSize = w;
		if (w > h)
			bestSize = h;


		// The size class comes from the shorter side of the real display in dp. A 1080 x 2340 px
		// screen at density 2.75 is about 392 x 850 dp, so 392 makes it a phone. A shorter side of
		// 600 would give mtablet, and 800 would give ltablet.
		if (bestSize < 480) {
			deviceType = "phone";
		} else {
			if (bestSize < 720) {
				deviceType = "mtablet";
			} else {
				deviceType = "ltablet";
			}
		}

		textSize = 15;
		setContentView(R.layout.main1_layout);
		columnHeaderLayout = findViewById(R.id.llMain);
		columnHeaderLayout.setOrientation(LinearLayout.VERTICAL);
		columnHeaderLayout.setBackgroundColor(Color.rgb(240, 240, 240));

		int paddingPixels = (int) (8 * density);
		bottomAppBar = findViewById(R.id.bottom_app_bar);
		bottomAppBar.setBackgroundColor(Color.WHITE);
		bottomAppBar.setElevation(20.0f);
		bottomAppBar.setPadding(paddingPixels, 0, paddingPixels, 0);

		if (darkMode) {
			bottomAppBar.setBackgroundColor(Color.BLACK);
		} else {
			bottomAppBar.setBackgroundColor(Color.rgb(245, 245, 245));
		}

		int padding2 = 0;
		// This centres a 600 dp menu band, less 28 dp. At 1600 px and density 2 (800 dp): (1600 -
		// 1200 - 56) / 2 = 172 px on each side. At 600 dp or less, the row spans the full width.
		if (screenWidth2 > 600) {
			int menuSize = (int) (600 * density);
			padding2 = (screenWidth - menuSize - (int) (28 * density)) / 2;
		}
		LinearLayout.LayoutParams miSpacing = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		miSpacing.gravity = Gravity.CENTER;
		miSpacing.weight = 1;
		LinearLayout.LayoutParams menuRowParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		menuRowParams.gravity = Gravity.CENTER;

		// menu options

		LinearLayout attendanceCell = new LinearLayout(this);
		attendanceCell.setOrientation(LinearLayout.VERTICAL);
		attendanceCell.setBackgroundResource(selectableBackground.resourceId);
		attendanceCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				vibrateIfEnabled();
				attendanceMode = true;
				if (darkMode) {
					attendanceLabel.setTextColor(Color.WHITE);
					attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
					assignmentsLabel.setTextColor(Color.rgb(120, 120, 120));
					assignmentsIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
				} else {
					attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
					attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
					assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
					assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
				}
				getBar().setTitle(getString(R.string.AttendanceIconText));
				if (TeacherAidePro.this.commentPerRow) {
					resetCommentView(true);
					updateCommentDisplay();
				} else {
					updateDisplay();
				}
				// The tab is saved immediately, so the next start reopens the same mode.
				prefsEditor.putBoolean("UIStatus", attendanceMode);
				prefsEditor.commit();
				invalidateOptionsMenu();
			}
		});
		attendanceLabel = new TextView(this);
		attendanceLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		attendanceLabel.setText(getString(R.string.Attendance));
		attendanceLabel.setTextSize(13);
		attendanceLabel.setGravity(Gravity.CENTER);
		attendanceIcon = new ImageView(this);
		attendanceIcon.setImageResource(R.drawable.vector_check);
		if (darkMode) {
			attendanceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
		} else {
			attendanceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
		}
		attendanceCell.addView(attendanceIcon);
		attendanceCell.addView(attendanceLabel);

		LinearLayout seatingCell = new LinearLayout(this);
		seatingCell.setOrientation(LinearLayout.VERTICAL);
		seatingCell.setBackgroundResource(selectableBackground.resourceId);
		seatingCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only year 0, term 0, period 0 is free. Every other combination needs
				// premiumUnlocked.
				if (currentPeriod != 0 || currentTerm != 0 || currentYear != 0) {
					if (!premiumUnlocked) {
						showSubscriptionDialog(getString(R.string.SubscriptionNeedForSeatingChartMessage));
						return;
					}
				}
				vibrateIfEnabled();
				Intent seatingIntent = new Intent(TeacherAidePro.this, SeatingChartNew.class);
				seatingIntent.putExtra("currentYear", currentYear);
				seatingIntent.putExtra("currentMP", currentTerm);
				seatingIntent.putExtra("currentPeriod", currentPeriod);
				seatingIntent.putExtra("scale", density);
				seatingIntent.putExtra("deviceType", deviceType);
				seatingIntent.putExtra("market", market);
				seatingIntent.putExtra("darkMode", darkMode);
				if (attendanceMode) {
					seatingIntent.putExtra("mode", "Attendance");
				} else {
					seatingIntent.putExtra("mode", "Grades");
				}
				startActivity(seatingIntent);
			}
		});
		TextView seatsLabel = new TextView(this);
		seatsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		seatsLabel.setText(getString(R.string.Seats));
		if (darkMode) {
			seatsLabel.setTextColor(Color.rgb(120, 120, 120));
		} else {
			seatsLabel.setTextColor(Color.rgb(100, 100, 100));
		}
		seatsLabel.setTextSize(13);
		seatsLabel.setGravity(Gravity.CENTER);
		logoImage = new ImageView(this);
		// This runs before loadSettings and before currentYear is read from prefs. It therefore
		// sees the values these fields hold at this point, not the restored ones.
		if (premiumUnlocked || (currentYear == 0 && currentTerm == 0 && currentPeriod == 0)) {
			logoImage.setImageResource(R.drawable.vector_seat);
			if (darkMode) {
				logoImage.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
			} else {
				logoImage.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
			}
		} else {
			logoImage.setImageResource(R.drawable.vector_lock_closed);
			if (darkMode) {
				logoImage.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
			} else {
				logoImage.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
			}
		}
		seatingCell.addView(logoImage);
		seatingCell.addView(seatsLabel);

		LinearLayout groupsCell = new LinearLayout(this);
		groupsCell.setOrientation(LinearLayout.VERTICAL);
		groupsCell.setBackgroundResource(selectableBackground.resourceId);
		groupsCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				vibrateIfEnabled();
				// The same free-slot rule as seating applies here, and at least one student is
				// also needed.
				if (currentPeriod != 0 || currentTerm != 0 || currentYear != 0) {
					if (!premiumUnlocked) {
						showSubscriptionDialog(getString(R.string.SubscriptionNeededForGroupsMessage));
						return;
					}
				}
				if (studentCount > 0) {
					Intent groupIntent = new Intent(TeacherAidePro.this, GroupUI.class);
					groupIntent.putExtra("currentPeriod", currentPeriod);
					groupIntent.putExtra("currentMP", currentTerm);
					groupIntent.putExtra("currentYear", currentYear);
					groupIntent.putExtra("scale", density);
					groupIntent.putExtra("deviceType", deviceType);
					groupIntent.putExtra("market", market);
					groupIntent.putExtra("darkMode", darkMode);
					TeacherAidePro.this.startActivity(groupIntent);
				} else {
					showToast(getString(R.string.NoStudentsAddedYet));
				}
			}
		});
		TextView groupsLabel = new TextView(this);
		groupsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		groupsLabel.setText(getString(R.string.GroupsIconText));
		if (darkMode) {
			groupsLabel.setTextColor(Color.rgb(120, 120, 120));
		} else {
			groupsLabel.setTextColor(Color.rgb(100, 100, 100));
		}
		groupsLabel.setTextSize(13);
		groupsLabel.setGravity(Gravity.CENTER);
		groupsIcon = new ImageView(this);
		groupsIcon.setImageResource(R.drawable.vector_groups);
		if (darkMode) {
			groupsIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
		} else {
			groupsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
		}
		groupsCell.addView(groupsIcon);
		groupsCell.addView(groupsLabel);

		LinearLayout assignmentsCell = new LinearLayout(this);
		assignmentsCell.setOrientation(LinearLayout.VERTICAL);
		assignmentsCell.setBackgroundResource(selectableBackground.resourceId);
		assignmentsCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				vibrateIfEnabled();
				attendanceMode = false;
				if (darkMode) {
					assignmentsLabel.setTextColor(Color.WHITE);
					assignmentsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
					attendanceLabel.setTextColor(Color.rgb(120, 120, 120));
					attendanceIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
				} else {
					assignmentsLabel.setTextColor(getColor(R.color.ToolBarColor));
					assignmentsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
					attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
					attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
				}
				getBar().setTitle(getString(R.string.AssignmentsText));
				if (commentPerRow) {
					resetCommentView(true);
					updateCommentDisplay();
				} else {
					updateDisplay();
				}
				prefsEditor.putBoolean("UIStatus", attendanceMode);
				prefsEditor.commit();
				invalidateOptionsMenu();
			}
		});

		assignmentsLabel = new TextView(this);
		assignmentsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		assignmentsLabel.setText(getString(R.string.Assignments2));
		assignmentsLabel.setTextSize(13);
		assignmentsLabel.setGravity(Gravity.CENTER);
		assignmentsIcon = new ImageView(this);
		assignmentsIcon.setImageResource(R.drawable.vector_assignment);
		assignmentsCell.addView(assignmentsIcon);
		assignmentsCell.addView(assignmentsLabel);
		// add menu grid cells
		LinearLayout menuRow = new LinearLayout(this);
		menuRow.setPadding(padding2, padding, padding2, 0);
		menuRow.setOrientation(LinearLayout.HORIZONTAL);
		menuRow.setGravity(Gravity.CENTER_HORIZONTAL);
		menuRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		menuRow.addView(attendanceCell);
		menuRow.addView(seatingCell);
		menuRow.addView(groupsCell);
		menuRow.addView(assignmentsCell);
		bottomAppBar.addView(menuRow);
		// setting weight of mi's equal values
		attendanceCell.setLayoutParams(miSpacing);
		seatingCell.setLayoutParams(miSpacing);
		groupsCell.setLayoutParams(miSpacing);
		assignmentsCell.setLayoutParams(miSpacing);

		headerLayout = findViewById(R.id.llHeader);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutSizer.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, headerLayout);
		headerLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		if (darkMode) {
			headerLayout.setBackgroundColor(Color.rgb(30, 30, 30));
		} else {
			headerLayout.setBackgroundColor(Color.rgb(245, 245, 245));
		}
		headerLayout.setElevation(10.0f);
		// This is 15% of the width in px. On screens over 900 dp it pads the scroll view on the
		// left, and mainColumn is narrowed by two such margins to 70% of the screen.
		int leftSideWidth = (int) (0.15 * this.screenWidth);

		scrollView = findViewById(R.id.nestedScroll);
		scrollView.setFillViewport(true);
		if (darkMode) {
			scrollView.setBackgroundColor(Color.BLACK);
		} else {
			scrollView.setBackgroundColor(Color.rgb(245, 245, 245));
		}
		scrollView.setClipToPadding(false);
		if (screenWidth2 > 900) {
			scrollView.setPadding(leftSideWidth, 0, 0, 0);
		}

		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// currentIndex only moves when the 40 px threshold is crossed, so slow scrolling
				// accumulates. Scrolling from 0 to 30 and then to 60 hides the button at 60 and
				// stores 60. Scrolling back to 15 gives -45 and shows it again.
				int scrollDistance = scrollY - currentIndex;
				if (scrollDistance > 40) {
					// Scrolling down
					addFab.hide();
					currentIndex = scrollY;
				} else if (scrollDistance < -40) {
					// Scrolling up
					addFab.show();
					currentIndex = scrollY;
				}
			}
		});

		// row to hold student list and assignment columns
		contentRow = new LinearLayout(this);
		contentRow.setOrientation(LinearLayout.HORIZONTAL);
		if (darkMode) {
			contentRow.setBackgroundColor(Color.rgb(10, 10, 10));
		} else {
			contentRow.setBackgroundColor(Color.WHITE);
		}

		this.footerLayout2 = new LinearLayout(this);
		this.footerLayout2.setOrientation(LinearLayout.VERTICAL);
		if (darkMode) {
			this.footerLayout2.setBackgroundColor(Color.rgb(10, 10, 10));
		} else {
			this.footerLayout2.setBackgroundColor(Color.WHITE);
		}
		// right side - horizontal scrollable grid
		gridScroller = new ObservableHorizontalScrollView(this);
		scrollRow = new LinearLayout(this);
		scrollRow.setOrientation(LinearLayout.HORIZONTAL);
		scrollRow.setPadding(0, padding * 2, 0, padding * 2);
		gridScroller.addView(scrollRow);

		bodyScroller = new ObservableHorizontalScrollView(this);
		bodyScroller.setFillViewport(true); // Ensure the scrollview fills the parent
		gridContainer = new LinearLayout(this);
		gridContainer.setOrientation(LinearLayout.VERTICAL);
		if (darkMode) {
			gridContainer.setBackgroundColor(Color.rgb(10, 10, 10));
		} else {
			gridContainer.setBackgroundColor(Color.WHITE);
		}
		bodyScroller.addView(gridContainer);

		contentRow.addView(this.footerLayout2);
		contentRow.addView(bodyScroller);
		scrollView.addView(contentRow);

		// keep the header and body scrollers horizontally in sync
		gridScroller.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrolled(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
				bodyScroller.scrollTo(x, y);
			}
		});
		bodyScroller.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrolled(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
				gridScroller.scrollTo(x, y);
			}
		});

		mainColumn = new LinearLayout(this);
		mainColumn.setOrientation(LinearLayout.VERTICAL);
		if (darkMode) {
			mainColumn.setBackgroundColor(Color.BLACK);
		} else {
			mainColumn.setBackgroundColor(Color.WHITE);
		}
		LayoutSizer.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, mainColumn);

		if (screenWidth2 > 900) {
			mainColumn.setElevation(5.0f);
			mainColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - leftSideWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		loadSettings();

		Calendar c = Calendar.getInstance();
		backupYear = c.get(Calendar.YEAR);
		c.get(Calendar.MONTH);
		backupDay = c.get(Calendar.DAY_OF_MONTH);
		currentYear = prefs.getInt("currentYear", 0);

		// dice button
		LinearLayout.LayoutParams params = null;
		int buttonWidth = 0;
		if (screenWidth2 < 450)
			buttonWidth = (int) (47 * this.density);
		else
			buttonWidth = (int) (53 * this.density);
		params = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		LinearLayout diceCell = new LinearLayout(this);
		diceCell.setGravity(Gravity.CENTER);
		diceCell.setLayoutParams(params);
		diceCell.setClickable(true);
		if (screenWidth2 < 450) {
			diceCell.setPadding(0, 0, 0, 0);
		} else {
			diceCell.setPadding(0, 0, padding * 5, 0);
		}
		diceCell.setBackgroundResource(selectableBackground.resourceId);

		diceCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				vibrateIfEnabled();
				presentCount = 0;
				absentCount = 0;
				if (entryCount > 0) {
					for (int i = 0; i < studentCount; i++) {
						// Only the latest attendance entry, column entryCount - 1, is examined. P,
						// TU and TE count as present and D as absent; any other mark counts as
						// neither. Every mark read here must be non-null for i < studentCount.
						if (attendanceMarks[i][entryCount - 1].equals("P") || attendanceMarks[i][entryCount - 1].equals("TU") || attendanceMarks[i][entryCount - 1].equals("TE")) {
							presentCount++;
						}
						if (attendanceMarks[i][entryCount - 1].equals("D")) {
							absentCount++;
						}
					}
				}
				// With no attendance taken yet, every student is eligible. Once an entry exists, a
				// call needs at least one present student. callOneTime selects
				// pickNextUncalledStudent; otherwise pickRandomStudent is used.
				if (studentCount > 0) {
					if (entryCount == 0) {
						if (callOneTime) {
							pickNextUncalledStudent();
						} else {
							pickRandomStudent();
						}
					} else {
						if (presentCount == 0) {
							showToast(getString(R.string.AllStudentsAbsent));
						} else {
							if (callOneTime) {
								pickNextUncalledStudent();
							} else {
								pickRandomStudent();
							}
						}
					}
				} else {
					showToast(getString(R.string.noStudentAdddedMessage));
				}
			}
		});

		diceCell.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				AlertDialog.Builder showAvailable = new AlertDialog.Builder(TeacherAidePro.this);
				// The dialog is not cancelable, so the called list is reset only through the
				// explicit button.
				showAvailable.setTitle(getString(R.string.ResetCalledList))
						.setMessage(getString(R.string.ResetCalledListMessage))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.Cancel), new TeacherAideDialogListener(TeacherAidePro.this))
						.setPositiveButton(getString(R.string.ResetTitle), new ResetAvailabilityListener(TeacherAidePro.this));
				AlertDialog alertDialog = showAvailable.create();
				// show alert
				alertDialog.show();

				return true;
			}
		});

		diceIcon = new ImageView(this);
		diceIcon.setImageResource(R.drawable.vector_dice);
		if (darkMode) {
			diceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
		} else {
			diceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
		}
		diceCell.addView(diceIcon);

		LinearLayout.LayoutParams params3 = null;
		int nameCellWidth = 0;
		int ac1 = 0;
		if (screenWidth2 > 460) {
			ac1 = 7;
			nameCellWidth = (int) (140 * density);
		} else {
			if (screenWidth2 > 400) {
				ac1 = 6;
				nameCellWidth = (int) (120 * density);
			} else {
				if (screenWidth2 > 350) {
					ac1 = 5;
					nameCellWidth = (int) (120 * density);
				} else {
					ac1 = 5;
					nameCellWidth = (int) (90 * density);
				}
			}
		}

		int deviceWidth = screenWidth;
		// The spacer takes whatever width the name cell and the ac1 buttons leave. At 1080 px and
		// density 2.75 (392 dp): ac1 = 5, each button is 129 px and the name cell is 330 px, so
		// 1080 - 645 - 330 = 105. Since 1080 > 450, a further 6 x 13 = 78 is removed, leaving 27
		// px.
		int nameSpacerWidth = deviceWidth - (ac1 * buttonWidth) - nameCellWidth;
		if (screenWidth > 450) {
			nameSpacerWidth = nameSpacerWidth - (padding * 6);
		}

		// spacer to fill out toolbar
		TextView nameSpacer = new TextView(this);
		nameSpacer.setText(" ");
		nameSpacer.setWidth(nameSpacerWidth);

		LinearLayout nameCell = new LinearLayout(this);
		nameCell.setOrientation(LinearLayout.VERTICAL);
		nameCell.setClickable(true);
		nameCell.setGravity(Gravity.START);
		params3 = new LinearLayout.LayoutParams(nameCellWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		nameCell.setLayoutParams(params3);
		nameCell.setPadding(padding, 0, 0, 0);
		nameCell.setBackgroundResource(selectableBackground.resourceId);
		nameCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				vibrateIfEnabled();
				boolean hasStudent = hasStudentData();
				boolean hasSub = hasYearAccess(currentYear);

				// When neither section applies, the method shows an alert and stops. Otherwise the
				// year block needs student data and the term block needs access to the current
				// year. Either block may be left out of the dialog.
				if (!hasStudent && !hasSub) {
					showMessageDialog(getString(R.string.Alert), getString(R.string.YearAndTermSubscriptionAlert));
					return;
				}

				updateLabelColors();
				boolean showYears = hasStudentData();
				boolean showTerms = hasYearAccess(currentYear);
				Dialog dialog = new Dialog(TeacherAidePro.this);
				dialog.requestWindowFeature(1);
				dialog.setCancelable(true);

				// This local padding shadows the field of the same name. Both values are 5 dp.
				int padding = (int) (5 * density);

				LinearLayout layout = new LinearLayout(TeacherAidePro.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				if (darkMode) {
					layout.setBackgroundColor(Color.rgb(50, 50, 50)); // dark background
				} else {
					layout.setBackgroundColor(Color.rgb(255, 255, 255));
				}
				layout.setPadding(padding * 2, padding, padding, padding * 2);

				LinearLayout row1Layout = new LinearLayout(TeacherAidePro.this);
				row1Layout.setPadding(padding * 2, 0, padding, padding * 3);
				row1Layout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout row2Layout = new LinearLayout(TeacherAidePro.this);
				row2Layout.setPadding(padding * 2, 0, padding, padding * 3);
				row2Layout.setOrientation(LinearLayout.HORIZONTAL);

				int buttonWidth = (int) (140 * density);
				int headerHeight = (int) (50.0f * density);

				// header layout
				LinearLayout headerLayout = new LinearLayout(TeacherAidePro.this);
				headerLayout.setOrientation(LinearLayout.HORIZONTAL);
				headerLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				LayoutSizer.setSize(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight, headerLayout);
				headerLayout.setPadding(padding * 3, padding, padding, padding);

				TextView headerText = new TextView(TeacherAidePro.this);
				headerText.setPadding(padding * 3, 0, 0, 0);
				headerText.setText(getString(R.string.ChangeYear) + "     ");
				if (darkMode) {
					headerText.setTextColor(Color.rgb(230, 230, 230)); // off white
				} else {
					headerText.setTextColor(Color.rgb(40, 40, 40)); // charcoal
				}
				headerText.setTextSize(18);
				headerLayout.addView(headerText);

				TextView[] yearTextViews = new TextView[3];
				yearTextViews[0] = new TextView(TeacherAidePro.this);
				yearTextViews[0].setWidth(buttonWidth);
				yearTextViews[0].setPadding(padding * 2, padding, 0, padding);
				yearTextViews[0].setTextSize(16);
				if (darkMode) {
					yearTextViews[0].setTextColor(Color.rgb(180, 180, 180)); // Lighter grey for dark mode
				} else {
					yearTextViews[0].setTextColor(Color.rgb(80, 80, 80)); // Darker grey for light mode
				}
				yearTextViews[0].setSingleLine(true);
				yearTextViews[0].setText(yearNames[0]);
				yearTextViews[0].setBackgroundResource(selectableBackground.resourceId);
				yearTextViews[0].setOnClickListener(new YearResetClickListener(TeacherAidePro.this, dialog));

				yearTextViews[1] = new TextView(TeacherAidePro.this);
				yearTextViews[1].setWidth(buttonWidth);
				yearTextViews[1].setPadding(padding * 2, padding, 0, padding);
				yearTextViews[1].setTextSize(16);
				if (darkMode) {
					yearTextViews[1].setTextColor(Color.rgb(180, 180, 180)); // Lighter grey for dark mode
				} else {
					yearTextViews[1].setTextColor(Color.rgb(80, 80, 80)); // Darker grey for light mode
				}
				yearTextViews[1].setSingleLine(true);
				yearTextViews[1].setText(yearNames[1]);
				yearTextViews[1].setBackgroundResource(selectableBackground.resourceId);
				yearTextViews[1].setOnClickListener(new YearOneSelectListener(TeacherAidePro.this, dialog));

				yearTextViews[2] = new TextView(TeacherAidePro.this);
				yearTextViews[2].setWidth(buttonWidth);
				yearTextViews[2].setPadding(padding * 2, padding, 0, padding);
				yearTextViews[2].setTextSize(16);
				if (darkMode) {
					yearTextViews[2].setTextColor(Color.rgb(180, 180, 180)); // Lighter grey for dark mode
				} else {
					yearTextViews[2].setTextColor(Color.rgb(80, 80, 80)); // Darker grey for light mode
				}
				yearTextViews[2].setSingleLine(true);
				yearTextViews[2].setText(yearNames[2]);
				yearTextViews[2].setBackgroundResource(selectableBackground.resourceId);
				yearTextViews[2].setOnClickListener(new YearTwoSelectListener(TeacherAidePro.this, dialog));

				// currentYear must be 0, 1 or 2. It indexes the three year views, and any other
				// value throws here.
				if (darkMode) {
					yearTextViews[currentYear].setTextColor(getColor(R.color.ToolBarColorDark));
				} else {
					yearTextViews[currentYear].setTextColor(getColor(R.color.ToolBarColor));
				}
				yearTextViews[currentYear].setTypeface(null, Typeface.BOLD);
				yearTextViews[currentYear].setTextSize(19);

				row1Layout.addView(yearTextViews[0]);
				row1Layout.addView(yearTextViews[1]);
				row2Layout.addView(yearTextViews[2]);

				if (showYears) {
					layout.addView(headerLayout);
					layout.addView(row1Layout);
					layout.addView(row2Layout);
				}

				if (showTerms) {

					int mpbuttonWidth = (int) (140 * density);
					LinearLayout mpHeadingLayout = new LinearLayout(TeacherAidePro.this);
					mpHeadingLayout.setOrientation(LinearLayout.HORIZONTAL);
					mpHeadingLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					mpHeadingLayout.setPadding(padding * 3, padding * 2, padding, padding);
					mpHeadingLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
					TextView textView4 = new TextView(TeacherAidePro.this);
					textView4.setText(getString(R.string.ChangeTerm));
					if (darkMode) {
						textView4.setTextColor(Color.rgb(230, 230, 230));
					} else {
						textView4.setTextColor(Color.rgb(40, 40, 40));
					}
					textView4.setPadding(padding * 3, padding, padding * 3, padding);
					textView4.setTextSize(18);
					ImageView settingsImage = new ImageView(TeacherAidePro.this);
					settingsImage.setPadding(padding * 2, padding, padding * 2, padding);
					settingsImage.setImageResource(R.drawable.vector_settings);
					settingsImage.setBackgroundResource(selectableBackground.resourceId);
					if (darkMode) {
						settingsImage.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
					} else {
						settingsImage.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
					}

					settingsImage.setOnClickListener(new OpenTermNamesListener(TeacherAidePro.this, dialog));
					mpHeadingLayout.addView(textView4);
					mpHeadingLayout.addView(settingsImage);
					layout.addView(mpHeadingLayout);

					LinearLayout[] mpRowLayouts = new LinearLayout[3];
					TextView[] mpTextViews = new TextView[6];

					for (int i2 = 0; i2 < 6; i2++) {
						mpTextViews[i2] = new TextView(TeacherAidePro.this);
						mpTextViews[i2].setWidth(mpbuttonWidth);
						if (darkMode) {
							mpTextViews[i2].setTextColor(Color.rgb(180, 180, 180)); // Lighter grey for dark mode
						} else {
							mpTextViews[i2].setTextColor(Color.rgb(80, 80, 80)); // Darker grey for light mode
						}
						mpTextViews[i2].setPadding(padding * 2, padding, 0, padding);
						mpTextViews[i2].setTextSize(16);
						// All six termNames entries must be non-null. Stored names keep commas as
						// "*!", and this restores them for display.
						mpTextViews[i2].setText(termNames[i2].replace("*!", ","));
						mpTextViews[i2].setBackgroundResource(selectableBackground.resourceId);
						mpTextViews[i2].setOnClickListener(new MarkingPeriodClickListener(TeacherAidePro.this, i2, dialog));
					}
					// Row i pairs term i with term i + 3, so terms 0 to 2 fill the left column and
					// terms 3 to 5 the right.
					for (int i2 = 0; i2 < 3; i2++) {
						// create a new LinearLayout object
						mpRowLayouts[i2] = new LinearLayout(TeacherAidePro.this);
						mpRowLayouts[i2].setOrientation(LinearLayout.HORIZONTAL);
						mpRowLayouts[i2].setPadding(padding, padding, padding, padding);
						mpRowLayouts[i2].addView(mpTextViews[i2]);
						mpRowLayouts[i2].addView(mpTextViews[i2 + 3]);
						// add the new LinearLayout object to the vLayout
						layout.addView(mpRowLayouts[i2]);
					}
					// currentTerm must be 0 to 5, since it indexes the six term views.
					if (darkMode) {
						mpTextViews[currentTerm].setTextColor(getColor(R.color.ToolBarColorDark));
					} else {
						mpTextViews[currentTerm].setTextColor(getColor(R.color.ToolBarColor));
					}
					mpTextViews[currentTerm].setTypeface(null, Typeface.BOLD);
					mpTextViews[currentTerm].setTextSize(18);
				}
				dialog.setContentView(layout);
				dialog.show();
			}
		});
		int labelWidth;
		if (screenWidth2 > 460) {
			labelWidth = (int) (140 * density);
		} else {
			labelWidth = (int) (120 * density);
		}
		periodLabel = new TextView(TeacherAidePro.this);
		periodLabel.setPadding(padding * 2, 0, padding, 0);
		periodLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		periodLabel.setMinWidth(labelWidth);
		if (darkMode) {
			periodLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.ToolBarColorDark));
		} else {
			periodLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.ToolBarColor));
		}

		secondaryLabel = new TextView(TeacherAidePro.this);
		secondaryLabel.setPadding(padding * 3, 0, padding, 0);
		secondaryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		secondaryLabel.setSingleLine(true);
		secondaryLabel.setMinWidth(labelWidth);
		if (darkMode) {
			secondaryLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.ToolBarColorDark));
		} else {
			secondaryLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.ToolBarColor));
		}
		nameCell.addView(periodLabel);
		nameCell.addView(secondaryLabel);

		LinearLayout.LayoutParams itemLp = null;
		if (deviceType.equals("ltablet")) {
			itemLp = new LinearLayout.LayoutParams(screenWidth / 6, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			if (deviceType.equals("mtablet")) {
				itemLp = new LinearLayout.LayoutParams(screenWidth / 6, ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				itemLp = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}

		ImageView sortImage = new ImageView(this);
		Drawable sortDrawable = getDrawable(R.drawable.vector_sort);
		sortImage.setImageDrawable(sortDrawable);
		if (darkMode) {
			sortImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		} else {
			sortImage.setColorFilter(Color.rgb(60, 60, 60), PorterDuff.Mode.MULTIPLY);
		}

		classNameLayout = new LinearLayout(this);
		classNameLayout.setOrientation(LinearLayout.VERTICAL);

		firstNameColumn = new LinearLayout(this);
		firstNameColumn.setOrientation(LinearLayout.HORIZONTAL);
		firstNameColumn.setGravity(Gravity.CENTER);
		firstNameColumn.setClickable(true);
		firstNameColumn.setBackgroundResource(selectableBackground.resourceId);
		firstNameColumn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrateIfEnabled();
				showSortMenu(firstNameColumn);
			}
		});

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(padding, 0, padding, 0);

		panelI = new LinearLayout(this);
		panelI.setOrientation(LinearLayout.HORIZONTAL);
		panelI.setGravity(Gravity.CENTER);
		panelI.setClickable(true);
		panelI.setBackgroundResource(selectableBackground.resourceId);

		panelE = new LinearLayout(this);
		panelE.setOrientation(LinearLayout.VERTICAL);
		panelE.setGravity(Gravity.CENTER);

		commentColumn = new LinearLayout(this);
		commentColumn.setOrientation(LinearLayout.HORIZONTAL);
		commentColumn.setGravity(Gravity.CENTER);
		classNameLayout.addView(firstNameColumn);
		firstNameColumn.addView(sortImage);

		// button to import students from the previous term
		actionButton = new Button(this);
		actionButton.setText(getString(R.string.ImportStudentsFromPreviousTerm).toUpperCase());
		actionButton.setTextSize(14);
		actionButton.setTypeface(null, Typeface.BOLD);
		if (darkMode) {
			actionButton.setTextColor(Color.rgb(180, 180, 180));
		} else {
			actionButton.setTextColor(Color.rgb(60, 60, 60));
		}
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder importDialog = new AlertDialog.Builder(TeacherAidePro.this);
				importDialog.setTitle(getString(R.string.Alert))
						.setMessage(getString(R.string.ImportFromPreviousTermMessage))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.Import), new ImportPreviousTermListener(TeacherAidePro.this))
						.setNegativeButton(getString(R.string.Dismiss), new DismissImportListener(TeacherAidePro.this));
				importDialog.create().show();
			}
		});

		logoView = new ImageView(this);
		logoView.setImageResource(R.drawable.vector_gallery);
		if (darkMode) {
			logoView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		} else {
			logoView.setColorFilter(Color.rgb(49, 49, 49), PorterDuff.Mode.MULTIPLY);
		}
		panelI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrateIfEnabled();
				Intent photoIntent = new Intent(TeacherAidePro.this, StudentPhotos.class);
				photoIntent.putExtra("currentYear", currentYear);
				photoIntent.putExtra("currentMP", currentTerm);
				photoIntent.putExtra("currentPeriod", currentPeriod);
				photoIntent.putExtra("scale", density);
				photoIntent.putExtra("deviceType", deviceType);
				photoIntent.putExtra("darkMode", darkMode);
				// classNames[currentPeriod] must be non-null, and "*!" is turned back into a comma
				// for the title.
				photoIntent.putExtra("className", classNames[currentPeriod].replace("*!", ","));
				startActivity(photoIntent);
			}
		});
		panelI.addView(logoView);
		contentLayout.addView(panelI);
		panelE.addView(commentColumn);

		leftPanel = new LinearLayout(this);
		leftPanel.setGravity(Gravity.BOTTOM);
		headerLayout2 = new LinearLayout(this);
		headerLayout2.setOrientation(LinearLayout.HORIZONTAL);
		headerContainer = new LinearLayout(this);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setGravity(Gravity.CENTER);
		headerContainer.setClickable(true);
		headerContainer.setBackgroundResource(selectableBackground.resourceId);
		headerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The arrows only act when the current mode has more than one column. Each press
				// moves one column, clamped to 0 through count - 1.
				if ((attendanceMode == true && entryCount > 1) || (attendanceMode == false && assignmentCount2 > 1)) {
					if (attendanceMode) {
						if (selectedColumn < entryCount - 1) {
							selectedColumn++;
						}
					} else {
						if (selectedAssignmentIndex < assignmentCount2 - 1) {
							selectedAssignmentIndex++;
						}
					}

					updateDisplay();
				}
			}
		});
		bottomContainer = new LinearLayout(this);
		bottomContainer.setOrientation(LinearLayout.VERTICAL);
		bottomContainer.setGravity(Gravity.CENTER);
		bottomContainer.setClickable(true);
		bottomContainer.setBackgroundResource(selectableBackground.resourceId);
		bottomContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This steps back one column and stops at 0.
				if ((attendanceMode == true && entryCount > 1) || (attendanceMode == false && assignmentCount2 > 1)) {
					if (attendanceMode) {
						if (selectedColumn > 0) {
							selectedColumn--;
						}
					} else {
						if (selectedAssignmentIndex > 0) {
							selectedAssignmentIndex--;
						}
					}
					updateDisplay();
				}
			}
		});

		// next and previous column arrows
		this.menuIcon = new ImageView(this);
		menuIcon.setImageResource(R.drawable.vector_next);
		menuIcon.setPadding(padding, 0, padding, 0);
		if (darkMode) {
			menuIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		} else {
			menuIcon.setColorFilter(Color.rgb(49, 49, 49), PorterDuff.Mode.MULTIPLY);
		}

		this.headerImage = new ImageView(this);
		headerImage.setImageResource(R.drawable.vector_previous);
		headerImage.setPadding(padding, 0, padding, 0);
		if (darkMode) {
			headerImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		} else {
			headerImage.setColorFilter(Color.rgb(49, 49, 49), PorterDuff.Mode.MULTIPLY);
		}

		headerContainer.addView(menuIcon);
		bottomContainer.addView(headerImage);

		headerLayout.addView(leftPanel);
		headerLayout.addView(gridScroller);
		footerLayout3 = new LinearLayout(this);
		LayoutSizer.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, footerLayout3);
		footerLayout3.setOrientation(LinearLayout.VERTICAL);
		footerLayout3.setGravity(Gravity.START);

		if (darkMode) {
			footerLayout3.setBackgroundColor(Color.BLACK);
		} else {
			footerLayout3.setBackgroundColor(Color.rgb(240, 240, 240));
		}
		footerLayout3.setElevation(10.0f);

		// The attendance view is the default when no choice has been saved. Both tab handlers
		// write this key.
		attendanceMode = prefs.getBoolean("UIStatus", true);

		// Row views are built once for slots 0 to 199 and reused as the roster changes. The tag
		// offsets of 1000, 2000 and 3000 keep the three listeners apart only while indices stay
		// below 1000.
		for (int i = 0; i < 200; i++) {

			rowLayouts[i] = new LinearLayout(this);
			rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
			rowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
			rowLayouts[i].setBackgroundResource(R.drawable.divider_name2);

			nameViews[i] = new TextView(this);
			nameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			nameViews[i].setPadding(4, 0, padding, 0);
			nameViews[i].setSingleLine(true);
			nameViews[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			if (darkMode) {
				nameViews[i].setTextColor(Color.rgb(240, 240, 240)); // off white
			} else {
				nameViews[i].setTextColor(Color.rgb(60, 60, 60)); // dark grey
			}

			nameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
			nameViews[i].setEllipsize(TextUtils.TruncateAt.END);
			// now the second name
			firstNameViews[i] = new TextView(this);
			firstNameViews[i].setPadding(padding, 0, 0, 0);
			firstNameViews[i].setSingleLine(true);
			firstNameViews[i].setGravity(Gravity.END);
			if (darkMode) {
				firstNameViews[i].setTextColor(Color.rgb(200, 200, 200)); // off white
			} else {
				firstNameViews[i].setTextColor(Color.rgb(100, 100, 100)); // dark grey
			}
			firstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
			firstNameViews[i].setEllipsize(TextUtils.TruncateAt.END);

			detailViews[i] = new TextView(this);
			detailViews[i].setPadding(padding * 2, 0, 0, 0);
			detailViews[i].setSingleLine(true);
			detailViews[i].setGravity(Gravity.START);
			if (darkMode) {
				detailViews[i].setTextColor(Color.rgb(220, 220, 220)); // off white
			} else {
				detailViews[i].setTextColor(Color.rgb(70, 70, 70)); // dark grey
			}
			detailViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
			detailViews[i].setEllipsize(TextUtils.TruncateAt.END);

			// name cells are tagged with the student index plus 2000
			idCells[i] = new LinearLayout(this);
			idCells[i].setOrientation(LinearLayout.VERTICAL);
			idCells[i].setTag(i + 2000);
			idCells[i].setOnClickListener(studentClickListener);

			idCells[i].setClickable(true);
			idCells[i].setBackgroundResource(selectableBackground.resourceId);

			idCells[i].addView(nameViews[i]);

			LinearLayout secondLineLayout = new LinearLayout(this);
			secondLineLayout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout header3View = new LinearLayout(this);
			header3View.setOrientation(LinearLayout.VERTICAL);
			header3View.addView(detailViews[i]);
			header3View.addView(firstNameViews[i]);

			// Circular photo tile
			cellLayouts[i] = new LinearLayout(this);
			cellLayouts[i].setOrientation(LinearLayout.VERTICAL);
			cellLayouts[i].setPadding(padding, 0, padding, 0);
			cellFrames[i] = new FrameLayout(this);
			// Photo tiles carry the index plus 1000, so cellClickListener can recover the row.
			cellFrames[i].setTag(i + 1000);
			cellFrames[i].setOnClickListener(cellClickListener);
			photoViews[i] = new ImageView(this);
			captionViews[i] = new TextView(this);
			captionViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2);
			captionViews[i].setTextColor(Color.WHITE);
			captionViews[i].setGravity(Gravity.CENTER);
			captionViews[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			cellFrames[i].addView(photoViews[i]);
			cellFrames[i].addView(captionViews[i]);
			cellLayouts[i].addView(cellFrames[i]);

			cellBadges[i] = new ImageView(this);
			cellBadges[i].setPadding(2 * padding, 2 * padding, 2 * padding, 2 * padding);
			// Report badges carry the index plus 3000, which headerClickListener subtracts.
			cellBadges[i].setTag(i + 3000);
			cellBadges[i].setClickable(true);
			cellBadges[i].setBackgroundResource(selectableBackground.resourceId);
			cellBadges[i].setImageDrawable(getDrawable(R.drawable.vector_report));
			if (darkMode) {
				cellBadges[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
			} else {
				cellBadges[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
			}

			cellBadges[i].setOnClickListener(headerClickListener);
			secondLineLayout.addView(header3View);
			secondLineLayout.addView(cellBadges[i]);
			idCells[i].addView(secondLineLayout);

			columnPanels[i] = new LinearLayout(this);
			columnPanels[i].setGravity(Gravity.CENTER);

			// Screens wider than 500 dp lay each column panel out in a row; narrower screens stack
			// it.
			if (screenWidth2 > 500) {
				columnPanels[i].setOrientation(LinearLayout.HORIZONTAL);
			} else {
				columnPanels[i].setOrientation(LinearLayout.VERTICAL);
			}
		}

		classLabel = new TextView(this);
		classLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		classLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		if (darkMode) {
			classLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
		} else {
			classLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
		}
		classLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		classSubLabel = new TextView(this);
		classSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		if (darkMode) {
			classSubLabel.setTextColor(ContextCompat.getColor(this, R.color.LightGrey));
		} else {
			classSubLabel.setTextColor(ContextCompat.getColor(this, R.color.DarkGrey));
		}
		classSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout classCell = new LinearLayout(this);
		classCell.setOrientation(LinearLayout.VERTICAL);
		classCell.setGravity(Gravity.CENTER);
		classCell.setClickable(true);
		classCell.setBackgroundResource(selectableBackground.resourceId);
		// The class cell takes a quarter of the width on phones and a sixth on tablets.
		if (deviceType.equals("phone")) {
			classCell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			classCell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 6, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		classCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectClassPopup(classCell);
			}

		});

		classCell.addView(classLabel);
		classCell.addView(classSubLabel);

		LinearLayout.LayoutParams paramsAllScr = null;
		int mt = (int) (2 * density);


		// first column layout params
		paramsAllScr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 1.0);
		paramsAllScr.setMargins(mt, 0, mt, 0);

		// student name cell layout params
		paramsAllScr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, (float) 3.0);
		LinearLayout.LayoutParams paramsAllScr3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, (float) 4.0);

		LinearLayout bottomBarRow = findViewById(R.id.llUIRow);
		this.bottomBarRow = bottomBarRow;
		if (darkMode) {
			bottomBarRow.setBackgroundColor(Color.BLACK);
		} else {
			bottomBarRow.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
		}
		bottomBarRow.setOrientation(LinearLayout.HORIZONTAL);

		bottomBarRow.setGravity(Gravity.CENTER_VERTICAL);
		// addView with params replaces the params set earlier on nameCell and diceCell. The
		// weights here are 4, 3 and 4.
		bottomBarRow.addView(nameCell, paramsAllScr3);
		bottomBarRow.addView(classCell, paramsAllScr);
		bottomBarRow.addView(diceCell, paramsAllScr3);

		if (screenWidth2 > 900) {
			bottomBarRow.setPadding(screenWidth / 6, 0, screenWidth / 6, padding / 2);
		} else {
			bottomBarRow.setPadding(0, 0, 0, padding);
		}

		// add toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar1);
		setToolbar(toolbar);

		Drawable drawable = getDrawable(R.drawable.vector_arrow_back);

		if (darkMode) {
			toolbar.setBackgroundColor(Color.BLACK);
			toolbar.setTitleTextColor(Color.WHITE);
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		} else {
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
			toolbar.setTitleTextColor(Color.DKGRAY);
			drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		getBar().setDisplayHomeAsUpEnabled(true);
		getBar().setHomeAsUpIndicator(drawable);

		// mutate gives this icon its own state, so the tint does not spread to other users of the
		// same drawable.
		Drawable overflow = toolbar.getOverflowIcon();
		if (overflow != null) {
			if (darkMode) {
				DrawableCompat.setTint(overflow.mutate(), Color.WHITE);
			} else {
				DrawableCompat.setTint(overflow.mutate(), Color.DKGRAY);
			}
			toolbar.setOverflowIcon(overflow);
		}


		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// In the light theme the bars get dark icons, and the navigation-bar flag needs API 26.
		// The dark branch writes the existing flags back unchanged.
		if (!darkMode) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			int uiVisibility = getWindow().getDecorView().getSystemUiVisibility();
			uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
				uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
			}

			getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
		} else {
			int uiVisibility = getWindow().getDecorView().getSystemUiVisibility();
			getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
			getWindow().setStatusBarColor(Color.BLACK);
		}
		LinearLayout toolbarRow = new LinearLayout(this);
		toolbarRow.setOrientation(LinearLayout.VERTICAL);
		if (darkMode) {
			toolbarRow.setBackgroundColor(Color.BLACK);
		} else {
			toolbarRow.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
		}
		toolbarRow.setPadding(0, 0, 0, padding);
		toolbarRow.setElevation(10.0f);

		LinearLayout dividerRow = findViewById(R.id.llDivider);
		if (darkMode) {
			dividerRow.setBackgroundColor(Color.rgb(120, 120, 120)); // light grey
		} else {
			dividerRow.setBackgroundColor(Color.rgb(235, 235, 235));
		}
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// Devices without a TTS engine have no handler for this intent. The missing activity is
		// ignored so start-up continues.
		try {
			TeacherAidePro.this.startActivityForResult(checkIntent, TTS_DATA_CHECK);
		} catch (ActivityNotFoundException e) {

		}

		addRow = new LinearLayout(this);
		addRow.setOrientation(LinearLayout.HORIZONTAL);
		addRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		if (this.screenWidth2 > 720) {
			addRow.setPadding(padding, padding, padding * 5, padding * 6);
		} else {
			addRow.setPadding(padding, padding, padding * 3, padding * 3);
		}
		addRow.setClipToPadding(false);
		addRow.setClipChildren(false);
		addFab = new FloatingActionButton(this);
		Drawable addDrawable = getDrawable(R.drawable.vector_add);
		if (darkMode) {
			addFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
			addDrawable.setColorFilter(Color.rgb(240, 240, 240), PorterDuff.Mode.MULTIPLY);
		} else {
			addFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
			addDrawable.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
		}
		addFab.setImageDrawable(addDrawable);
		addFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddClicked();
			}
		});
		addLabel = new TextView(this);
		addLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		addLabel.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
		if (darkMode) {
			addLabel.setTextColor(Color.rgb(230, 230, 230)); // off white
		} else {
			addLabel.setTextColor(Color.rgb(30, 30, 30));
		}
		addLabel.setPadding(padding, padding, padding, padding);
		addLabel.setClickable(false);
		addRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddClicked();
			}
		});

		TextView addSpacer = new TextView(this);
		addSpacer.setText("");
		addSpacer.setPadding(0, 0, padding * 5, 0);
		addRow.addView(addLabel);
		addRow.addView(addSpacer);
		addRow.addView(addFab);
		LinearLayout floatingRow = new LinearLayout(this);
		floatingRow.setOrientation(LinearLayout.HORIZONTAL);
		floatingRow.setGravity(Gravity.BOTTOM | Gravity.END);
		floatingRow.addView(addRow);
		floatingRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		fabContainer = findViewById(R.id.llFloatingButton);
		fabContainer.setOrientation(LinearLayout.VERTICAL);
		fabContainer.setGravity(Gravity.BOTTOM | Gravity.END);
		fabContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the backdrop closes the menu only while exitPending is set.
				if (exitPending) {
					closeFabMenu();
				}
			}
		});
		// The container starts non-clickable, so touches reach the grid underneath until the menu
		// opens.
		fabContainer.setClickable(false);

		bottomPanel = new LinearLayout(this);
		bottomPanel.setOrientation(LinearLayout.HORIZONTAL);
		bottomPanel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		if (this.screenWidth2 > 720) {
			bottomPanel.setPadding(padding, 0, padding * 6, padding * 3);
		} else {
			bottomPanel.setPadding(padding, 0, padding * 4, padding * 3);
		}
		bottomPanel.setClipToPadding(false);
		bottomPanel.setClipChildren(false);
		bottomPanel.setClickable(false);
		bottomPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateIfEnabled();
				closeFabMenu();
				if (isNetworkAvailable()) {
					action = "importAssignment";
					// The import targets the next free column, and that column's classroom id is
					// cleared first. assignmentCount2 must be below 200 and currentPeriod below 20
					// for these indexes.
					gradeColumn = assignmentCount2;
					assignmentClassroomIds[gradeColumn] = "";

					// assignmentKeys[currentPeriod] must be non-null. Without a stored course for
					// this period, the course list is fetched first. Otherwise coursework is
					// fetched directly with the saved course id.
					if (assignmentKeys[currentPeriod].equals("")) {
						selectedCourseIndex = 0;
						new CourseListTask().execute(new String[]{"hi", null, null});
					} else {
						courseId = assignmentKeys[currentPeriod];
						new CourseWorkTask().execute(new String[]{"hi", null, null});
					}
				} else {
					showToast("No network connection available.");
				}
			}
		});
		addPanel = new LinearLayout(this);
		addPanel.setOrientation(LinearLayout.HORIZONTAL);
		addPanel.setGravity(Gravity.BOTTOM | Gravity.END);
		addPanel.addView(bottomPanel);
		FloatingActionButton addByClassroomFab = new FloatingActionButton(this);
		addByClassroomFab.setSize(FloatingActionButton.SIZE_MINI);
		Drawable addClassroomDrawable = getDrawable(R.drawable.vector_assignment);
		if (darkMode) {
			addClassroomDrawable.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
			addByClassroomFab.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
		} else {
			addClassroomDrawable.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
			addByClassroomFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
		}
		addByClassroomFab.setImageDrawable(addClassroomDrawable);
		addByClassroomFab.setClickable(false);
		importClassroomLabel = new TextView(this);
		importClassroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		importClassroomLabel.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
		if (darkMode) {
			importClassroomLabel.setTextColor(Color.rgb(230, 230, 230)); // off white
		} else {
			importClassroomLabel.setTextColor(Color.rgb(30, 30, 30));
		}
		importClassroomLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		importClassroomLabel.setText(getString(R.string.ImportGoogleClassroomAssignment));
		importClassroomLabel.setPadding(padding, padding, padding, padding);
		TextView importSpacer = new TextView(this);
		importSpacer.setText("");
		importSpacer.setPadding(0, 0, padding * 6, 0);

		bottomPanel.addView(importClassroomLabel);
		bottomPanel.addView(importSpacer);
		bottomPanel.addView(addByClassroomFab);

		manageStudentsRow = new LinearLayout(this);
		manageStudentsRow.setOrientation(LinearLayout.HORIZONTAL);
		manageStudentsRow.setGravity(Gravity.CENTER_VERTICAL);
		if (this.screenWidth2 > 720) {
			manageStudentsRow.setPadding(padding, 0, padding * 6, padding * 3);
		} else {
			manageStudentsRow.setPadding(padding, 0, padding * 4, padding * 3);
		}
		manageStudentsRow.setClipToPadding(false);
		manageStudentsRow.setClipChildren(false);
		manageStudentsRow.setClickable(false);
		manageStudentsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateIfEnabled();
				closeFabMenu();
				// The launch is posted 50 ms later, so it runs after closeFabMenu has returned.
				new Handler().postDelayed(new TeacherAideProLaunchManageRunnable(TeacherAidePro.this), 50);
			}
		});
		addButtonPanel = new LinearLayout(this);
		addButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
		addButtonPanel.setGravity(Gravity.BOTTOM | Gravity.END);
		addButtonPanel.addView(manageStudentsRow);

		FloatingActionButton addStudentFab = new FloatingActionButton(this);
		Drawable drawable2 = getDrawable(R.drawable.vector_add_student);
		if (darkMode) {
			drawable2.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
			addStudentFab.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
		} else {
			drawable2.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
			addStudentFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
		}
		addStudentFab.setImageDrawable(drawable2);

		addStudentFab.setSize(FloatingActionButton.SIZE_MINI);
		addStudentFab.setClickable(false);

		footerText = new TextView(this);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		footerText.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
		if (darkMode) {
			footerText.setTextColor(Color.rgb(230, 230, 230)); // off white
		} else {
			footerText.setTextColor(Color.rgb(30, 30, 30));
		}
		footerText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		footerText.setText(getString(R.string.ManageStudents));
		footerText.setPadding(padding, padding, padding, padding);
		TextView manageSpacer = new TextView(this);
		manageSpacer.setText("");
		manageSpacer.setPadding(0, 0, padding * 6, 0);
		manageStudentsRow.addView(footerText);
		manageStudentsRow.addView(manageSpacer);
		manageStudentsRow.addView(addStudentFab);
		fabContainer.addView(addPanel);
		fabContainer.addView(addButtonPanel);
		fabContainer.addView(floatingRow);
		// INVISIBLE keeps the two panels' space reserved, so showing them later does not move the
		// main button. The label is GONE and takes no space.
		addLabel.setVisibility(View.GONE);
		addButtonPanel.setVisibility(View.INVISIBLE);
		addPanel.setVisibility(View.INVISIBLE);

		actionModeCallback = new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				countLockedStudents();
				mode.setTitle("" + selectedCount);
				mode.getMenuInflater().inflate(R.menu.menu_actionmode_student, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				MenuItem moveUpItem = menu.findItem(R.id.MoveUp);
				MenuItem moveDownItem = menu.findItem(R.id.MoveDown);
				MenuItem openNoteItem = menu.findItem(R.id.Message);
				MenuItem openProgressReportItem = menu.findItem(R.id.ProgressReport);
				MenuItem sendSMSItem = menu.findItem(R.id.SendSMS);

				if (!hasTelephony) {
					sendSMSItem.setVisible(false);
				}

				// Moving and the report item need exactly one selected student, so they are hidden
				// when several are selected.
				if (selectedCount > 1) {
					moveUpItem.setVisible(false);
					moveDownItem.setVisible(false);
					openProgressReportItem.setVisible(false);
					openNoteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					moveUpItem.setVisible(true);
					moveDownItem.setVisible(true);
					// On screens wider than 350 dp the report item stays hidden, because every row
					// already carries its own report badge.
					if (screenWidth2 > 350) {
						openProgressReportItem.setVisible(false);
					} else {
						openProgressReportItem.setVisible(true);
					}
					openNoteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					moveUpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					moveDownItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					openProgressReportItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					if (deviceType.equals("mtablet") || deviceType.equals("ltablet")) {
						openNoteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
				}
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				String str2;
				boolean returnValue = false;
				int i;
				switch (item.getItemId()) {
					case R.id.ProgressReport:
						openProgressReport(lastSelected2);
						// Only the report item ends the action mode. The email and SMS items leave
						// the selection in place.
						actionMode.finish();
						returnValue = true;
						break;

					case R.id.SendEmail:
						showEmailDialog("CC");
						returnValue = true;
						break;
					case R.id.SendEmailBCC:
						showEmailDialog("BCC");
						returnValue = true;
						break;
					case R.id.SendSMS:
						String source = Telephony.Sms.getDefaultSmsPackage(TeacherAidePro.this);
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
						smsIntent.setType("text/plain");
						str2 = "";

						for (i = 0; i < studentCount; i++) {
							// Selected students with a blank studentEmails entry are skipped. The
							// remaining entries are reduced to digits and joined with ";", so
							// "(555) 123-4567" becomes "5551234567". If none remain, the URI is
							// just "smsto:".
							if (selectedFlags[i] == true && !studentEmails[i].trim().equals("")) {
								if (!str2.equals("")) {
									str2 = str2 + ";";
								}
								str2 = str2 + studentEmails[i].replaceAll("[\\D]", "");
							}
						}
						smsIntent.setData(Uri.parse("smsto:" + str2));
						// The default SMS app is used when one is known; otherwise the system
						// chooses.
						if (source != null) {
							smsIntent.setPackage(source);
						}
						startActivity(smsIntent);
						returnValue = true;
						break;

					case R.id.MoveUp:
						// This swaps the student with the row above. The four arrays are parallel,
						// so all four must move together or names, ids and flags fall out of step.
						if (lastSelected2 > 0) {
							String tempStudentName = firstNames[lastSelected2 - 1];
							firstNames[lastSelected2 - 1] = firstNames[lastSelected2];
							firstNames[lastSelected2] = tempStudentName;

							tempStudentName = lastNames[lastSelected2 - 1];
							lastNames[lastSelected2 - 1] = lastNames[lastSelected2];
							lastNames[lastSelected2] = tempStudentName;

							tempStudentName = studentIds[lastSelected2 - 1];
							studentIds[lastSelected2 - 1] = studentIds[lastSelected2];
							studentIds[lastSelected2] = tempStudentName;

							tempStudentName = activeFlags[lastSelected2 - 1];
							activeFlags[lastSelected2 - 1] = activeFlags[lastSelected2];
							activeFlags[lastSelected2] = tempStudentName;


							// update prefs
							str2 = " ,";
							for (i = 0; i < studentCount; i++) {
								str2 = str2 + firstNames[i] + ",";
								str2 = str2 + lastNames[i] + ",";
								str2 = str2 + studentIds[i] + ",";
								str2 = str2 + activeFlags[i] + ",";
							}
							str2 = str2 + " ";
							// commit is synchronous, so the new order is stored before
							// reloadStudents and refreshStudentViews run.
							PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, str2);
							prefsEditor.commit();
							reloadStudents();
							refreshStudentViews();

							updateDisplay();

						} else {
							showMessageDialog(getString(R.string.Alert), getString(R.string.FirstStudentWarning));
						}
						// The swap block leaves lastSelected2 unchanged, so this repeats its test
						// to move the selection along with the student. The old row is cleared and
						// its tile redrawn before the index moves. The new row then gets the
						// highlight and a check tile.
						if (lastSelected2 > 0) {
							selectedFlags[lastSelected2] = false;
							rowLayouts[lastSelected2].setBackgroundResource(R.drawable.divider_name2);
							rowBackgrounds[lastSelected2].setBackgroundResource(R.drawable.divider_name2);
							loadPhotoTile(lastSelected2);
							lastSelected2--;
							selectedFlags[lastSelected2] = true;
							if (darkMode) {
								rowLayouts[lastSelected2].setBackgroundColor(Color.rgb(80, 80, 80));
								rowBackgrounds[lastSelected2].setBackgroundColor(Color.rgb(80, 80, 80));
							} else {
								rowLayouts[lastSelected2].setBackgroundColor(Color.rgb(227, 236, 254));
								rowBackgrounds[lastSelected2].setBackgroundColor(Color.rgb(227, 236, 254));
							}
							captionViews[lastSelected2].setText("");
							// thumbnailSize must be positive, because createBitmap rejects a zero
							// size. It must also exceed twice the inset, or the check's bounds
							// invert. At density 2 the inset is 20 px, so a 96 px tile draws the
							// check across 56 px.
							Bitmap tempBitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
							int margin = (int) (10 * density); // inset of 10 dp
							Drawable checkDrawable = getDrawable(R.drawable.vector_check);
							Canvas tempCanvas = new Canvas(tempBitmap);
							if (darkMode) {
								tempCanvas.drawColor(getColor(R.color.ToolBarColorDark));
							} else {
								tempCanvas.drawColor(Color.rgb(23, 90, 226));
							}
							checkDrawable.setBounds(margin, margin, thumbnailSize - margin, thumbnailSize - margin);
							checkDrawable.draw(tempCanvas);

							RoundedBitmapDrawable roundedDrawable = RoundedBitmapHelper.createCircular(getResources(), tempBitmap, true);
							fadeInImage(getApplicationContext(), photoViews[lastSelected2], roundedDrawable);
						}
						break;

					case R.id.MoveDown:
						// The last row has nothing below it, so the swap needs lastSelected2 <
						// studentCount - 1.
						if (lastSelected2 < studentCount - 1) {
							String tempStudentName = firstNames[lastSelected2 + 1];
							firstNames[lastSelected2 + 1] = firstNames[lastSelected2];
							firstNames[lastSelected2] = tempStudentName;

							tempStudentName = lastNames[lastSelected2 + 1];
							lastNames[lastSelected2 + 1] = lastNames[lastSelected2];
							lastNames[lastSelected2] = tempStudentName;

							tempStudentName = studentIds[lastSelected2 + 1];
							studentIds[lastSelected2 + 1] = studentIds[lastSelected2];
							studentIds[lastSelected2] = tempStudentName;

							tempStudentName = activeFlags[lastSelected2 + 1];
							activeFlags[lastSelected2 + 1] = activeFlags[lastSelected2];
							activeFlags[lastSelected2] = tempStudentName;

							// update prefs
							str2 = " ,";
							for (i = 0; i < studentCount; i++) {
								str2 = str2 + firstNames[i] + ",";
								str2 = str2 + lastNames[i] + ",";
								str2 = str2 + studentIds[i] + ",";
								str2 = str2 + activeFlags[i] + ",";
							}
							str2 = str2 + " ";
							PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, str2);
							prefsEditor.commit();
							reloadStudents();
							refreshStudentViews();

							updateDisplay();

						} else {
							showToast(getString(R.string.LastStudentWarning));
						}
						// This mirrors MoveUp: the selection follows the student one row down.
						if (lastSelected2 < studentCount - 1) {
							selectedFlags[lastSelected2] = false;
							rowLayouts[lastSelected2].setBackgroundResource(R.drawable.divider_name2);
							rowBackgrounds[lastSelected2].setBackgroundResource(R.drawable.divider_name2);
							loadPhotoTile(lastSelected2);
							lastSelected2++;
							selectedFlags[lastSelected2] = true;
							if (darkMode) {
								rowLayouts[lastSelected2].setBackgroundColor(Color.rgb(80, 80, 80));
								rowBackgrounds[lastSelected2].setBackgroundColor(Color.rgb(80, 80, 80));
							} else {
								rowLayouts[lastSelected2].setBackgroundColor(Color.rgb(227, 236, 254));
								rowBackgrounds[lastSelected2].setBackgroundColor(Color.rgb(227, 236, 254));
							}
							captionViews[lastSelected2].setText("");
							Bitmap tempBitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
							int margin = (int) (10 * density); // inset of 10 dp
							Drawable checkDrawable = getDrawable(R.drawable.vector_check);
							Canvas tempCanvas = new Canvas(tempBitmap);
							if (darkMode) {
								tempCanvas.drawColor(getColor(R.color.ToolBarColorDark));
							} else {
								tempCanvas.drawColor(Color.rgb(23, 90, 226));
							}
							checkDrawable.setBounds(margin, margin, thumbnailSize - margin, thumbnailSize - margin);
							checkDrawable.draw(tempCanvas);

							RoundedBitmapDrawable roundedDrawable = RoundedBitmapHelper.createCircular(getResources(), tempBitmap, true);
							fadeInImage(getApplicationContext(), photoViews[lastSelected2], roundedDrawable);
						}

						break;

				}

				return returnValue;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

				// This clears the highlight and redraws the tile for every current row. actionMode
				// is set to null so later code can tell that no mode is open.
				for (int i = 0; i < studentCount; i++) {
					selectedFlags[i] = false;
					rowLayouts[i].setBackgroundResource(R.drawable.divider_name2);
					rowBackgrounds[i].setBackgroundResource(R.drawable.divider_name2);
					loadPhotoTile(i);

				}
				selectedCount = 0;
				actionMode = null;
				if (autoAdvance) {
					updateRowBackgrounds();
				}


			}
		};
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);

		return true;
	}


	@Override
	public void onDestroy() {
		// tts stays null until it is created, so the check guards a screen closed before that.
		// stop ends any speech in progress before shutdown releases the engine.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}

		super.onDestroy();
	}

	@Override
	public void onInit(int initStatus) {

		//if initialization was successful
		if (initStatus == TextToSpeech.SUCCESS) {
			// This tries the device locale first. If its data is missing or unsupported, it falls
			// back to US English; otherwise it switches to the default voice's locale. Any
			// exception also ends on US English, and a second failure is ignored.
			try {
				int result = tts.setLanguage(Locale.getDefault());
				if (result == TextToSpeech.LANG_MISSING_DATA ||
						result == TextToSpeech.LANG_NOT_SUPPORTED) {
					tts.setLanguage(Locale.US);
				} else {
					tts.setLanguage(tts.getDefaultVoice().getLocale());
				}
			} catch (Exception e) {
				try {
					tts.setLanguage(Locale.US);
				} catch (Exception e2) {

				}
			}
		}

	}
}
