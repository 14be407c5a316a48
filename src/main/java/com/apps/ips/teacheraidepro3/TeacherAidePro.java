package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.amazon.device.iap.PurchasingListener;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.google.api.services.gmail.Gmail;
import android.widget.PopupMenu;
import java.util.Calendar;

/**
 * Main activity. It acts as the text-to-speech init listener and as the Amazon in-app purchasing
 * listener, and holds the roster, grade and attendance state for the class being shown.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, iaplistener.ActivityCallback {

    /**
     * Static, so the value is shared by every instance and outlives activity recreation for as
     * long as the process lives.
     */
    public static int backupYear;
    public static int backupDay;
    /**
     * OAuth scope that only allows sending mail, not reading it.
     */
    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    /**
     * Full Drive scope, covering files the app did not create as well as its own.
     */
    public static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};
    /**
     * Classroom scopes are all read-only, so rosters, courses, coursework and guardian links can
     * be fetched but never changed.
     */
    public static final String[] classroomScopes = {"https://www.googleapis.com/auth/classroom.rosters.readonly", "https://www.googleapis.com/auth/classroom.courses.readonly", "https://www.googleapis.com/auth/classroom.profile.emails", "https://www.googleapis.com/auth/classroom.profile.photos", "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly", "https://www.googleapis.com/auth/classroom.coursework.me.readonly", "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"};
    public int selectedCount;
    public float density;
    public ActionMode.Callback actionModeCallback;
    public FloatingActionButton addFab;
    public SharedPreferences prefs;
    public Button actionButton;
    public SharedPreferences.Editor prefsEditor;
    public TextView attendanceLabel;
    public String[] assignmentIds;
    public int screenWidth;
    public TextView addLabel;
    public String[] assignmentTitles;
    public int screenHeight;
    public TextView footerText;
    public int[] assignmentMaxPoints;
    public TextToSpeech tts;
    public LinearLayout headerContainer;
    public long[] assignmentDueDates;
    public String deviceType;
    public LinearLayout headerLayout;
    public String[] assignmentDescriptions;
    public LinearLayout headerLayout2;
    public String[] assignmentStates;
    public LinearLayout contentRow;
    public TypedValue typedValue;
    public String accessToken;
    public DbxClientV2 dropboxClient;
    public LinearLayout leftPanel;
    public String accountName;
    public String exportPath;
    public int textSize;
    public int padding;
    public TextView classLabel;
    public boolean autoAdvance;
    public int leftInset;
    public TextView classSubLabel;
    public boolean categoryEnabled;
    public LinearLayout topPanel;
    public TextView secondaryLabel;
    public boolean commentPerRow;
    public LinearLayout bottomPanel;
    public TextView assignmentsLabel;
    public int thumbnailSize;
    public String periodLabel;
    public int headerHeight;
    public Gmail gmailService;
    public boolean isTablet;
    public GoogleAccountCredential credential;
    public LinearLayout bottomContainer;
    public int columnWidth;
    public Vibrator vibrator;
    public String colorScheme;
    public String autoBackupFileName;
    public boolean isFullscreen;
    public String settingsBackupFileName;
    public GoogleAccountCredential driveCredential;
    public boolean reverseOrder;
    public String backupStatus;
    public Drive driveService;
    public String backupName;
    public String selectedName;
    public ImageView diceIcon;
    public int columnWidth2;
    public boolean useGoogleDocs;
    public ImageView headerImage;
    public boolean isLoaded;
    public int daysLeft;
    public boolean hasTelephony;
    public ImageView logoView;
    public boolean emailEnabled;
    public TextView statusText;
    public boolean emailValid;
    public LinearLayout classNameLayout;
    public int cellWidth;
    public ImageView attendanceIcon;
    public boolean isGrouped;
    public LinearLayout columnHeaderLayout;
    public TextView countText;
    public boolean biometricAuthenticated;
    public boolean isAnimating;
    public LinearLayout firstNameColumn;
    public ImageView menuIcon;
    public boolean callOneTime;
    public LinearLayout commentColumn;
    public Toolbar toolbar;
    public ImageView assignmentsIcon;
    public boolean isAddingDay;
    public LinearLayout gridContainer;
    public LinearLayout mainColumn;
    public ImageView logoImage;
    public boolean dataLoaded;
    public LinearLayout footerLayout;
    public int rowHeight;
    public BottomAppBar bottomAppBar;
    public int columnGap;
    public LinearLayout footerLayout2;
    public boolean hasPermission;
    public int lastIndex;
    public LinearLayout footerLayout3;
    public Classroom classroomService;
    public Calendar calendar;
    public LinearLayout footerLayout4;
    public GoogleAccountCredential googleCredential;
    public DataHelper dataHelper;
    public ImageView headerIcon;
    public String courseId;
    public boolean hapticEnabled;
    public LinearLayout addPanel;
    public String courseWorkId;
    public int lastSeenCount;
    public NestedScrollView scrollView;
    public String decimalSeparator;
    public LinearLayout addButtonPanel;
    public int licenseCheckDays;
    public LinearLayout bottomBarRow;
    public int firstRunCount;
    public LinearLayout sidePanel;
    public int customGradeCount;
    public int classId;
    public Animation fabOpenAnim;
    public int rowIndex;
    public boolean isPremium;
    public Animation fabCloseAnim;
    public int periodCount;
    public Animation fab3OpenAnim;
    public int firstNameWidth;
    public Animation fab3CloseAnim;
    public LinearLayout leftColumn;
    public LinearLayout fabMenuLayout;
    public boolean isEditing;
    public LinearLayout rightColumn;
    public LinearLayout fabMenuLayout2;
    /**
     * Initialised here, so every instance starts from this value until code assigns a new one.
     */
    public long expiryTime = 1656572400000L;
    public String market = "Google";
    public boolean installerCheck = true;
    public boolean premiumUnlocked = false;
    public int currentVersionCode = 91;
    public boolean darkMode = false;
    public String installerSuffix = "";
    public String installerPackage = "";
    public String deviceName = "";
    public int attendanceMode = 0;
    public boolean emailStudents = false;
    public boolean isSorted = false;
    public boolean isSelecting = false;
    public boolean isDirty = false;
    public String currentFilter = "";
    public ActionMode actionMode = null;
    /**
     * The five shortcut arrays are parallel: slot k in each describes the same shortcut, so keep
     * them the same length.
     */
    public String[] shortcutNames = new String[5];
    public int[] shortcutIds = new int[5];
    // Attendance status codes
    public final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] shortcutColors = new int[5];
    public int[] shortcutOrder = new int[5];
    public int builtRows = 0;
    public int builtColumns = 0;
    public int builtCount = 0;
    /**
     * A value of -1 means no cell is selected. Any code that indexes the grids must check for it
     * first.
     */
    public int selectedRow = -1;
    public int selectedColumn = -1;
    public String[] sortOptions = new String[3];
    public String[] categoryNames = new String[6];
    /**
     * Holds up to 20 classes. currentPeriod indexes this array and classCodes, so it must stay
     * within 0 to 19.
     */
    public String[] classNames = new String[20];
    public String[] classCodes = new String[20];
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentPeriod = 0;
    public String[] assignmentNames = new String[12];
    public String[] assignmentTexts = new String[12];
    public int[] assignmentColors = new int[12];
    /**
     * The per-student arrays all have 201 slots and share one index. Slot i in every array
     * describes the same student, and studentCount gives how many slots are in use.
     */
    public boolean[] studentSelected = new boolean[201];
    public String[] studentStringFirst = new String[201];
    public String[] studentStringSecond = new String[201];
    public String[] studentStringThird = new String[201];
    public String[] studentEmails = new String[201];
    public String[] studentPhones = new String[201];
    public String[] parentNames = new String[201];
    public String[] parentEmails = new String[201];
    public String[] parentPhones = new String[201];
    public String[] secondParentNames = new String[201];
    public String[] secondParentEmails = new String[201];
    public String[] secondParentPhones = new String[201];
    public String[] studentAddresses = new String[201];
    public String[] studentBirthdays = new String[201];
    public String[] studentNotes = new String[201];
    public String[] studentGenders = new String[201];
    public String[] studentGradeLevels = new String[201];
    public String[] studentPhotoPaths = new String[201];
    public String[] studentActive = new String[201];
    public String[] studentGroups = new String[201];
    public String[] studentSeats = new String[201];
    public String[] studentAccommodations = new String[201];
    public String[] studentMedicalNotes = new String[201];
    public String[] studentNicknames = new String[201];
    public String[] studentIdNumbers = new String[201];
    public String[] studentClassroomIds = new String[201];
    public String[] studentClassroomEmails = new String[201];
    public String[] studentCustomFields = new String[201];
    public String[] studentLunchCodes = new String[201];
    public String[] studentTransportation = new String[201];
    public String[] studentBehaviorNotes = new String[201];
    public int[] studentColors = new int[201];
    public int[] studentSeatRows = new int[201];
    public int[] studentSeatColumns = new int[201];
    /**
     * This count limits the valid student index. Slots at or beyond it may still hold values from
     * an earlier load.
     */
    public int studentCount = 0;
    public String[] groupNames = new String[30];
    public String[] groupMembers = new String[30];
    public String[] groupNotes = new String[30];
    /**
     * Rows are students (201) and columns are assignments or days (200), so one grid holds 201 ×
     * 200 = 40,200 entries. The other [201][200] grids and view grids use the same row and column
     * indexing.
     */
    public String[][] scoreGrid = new String[201][200];
    public String[][] assignmentComments = new String[201][200];
    /**
     * The per-column arrays have 200 slots, matching the second dimension of the grids.
     */
    public long[] assignmentDates = new long[200];
    public String[] assignmentCategories = new String[200];
    public String[] classNotes = new String[200];
    public String[] assignmentClassroomIds = new String[200];
    /**
     * Like assignmentDates, this holds long values, one per column.
     */
    public long[] dateMillis = new long[200];
    public String[][] attendanceGrid = new String[201][200];
    public String[][] attendanceNotes = new String[201][200];
    public String[] attendanceDays = new String[200];
    public int[] maxPoints = new int[200];
    public String[] dayNotes = new String[200];
    public float[] rowWeights = new float[201];
    /**
     * final fixes only the array reference. The TextView elements can still be replaced.
     */
    public final TextView[] nameViews = new TextView[201];
    public final TextView[] lastNameViews = new TextView[201];
    public TextView[] averageViews = new TextView[201];
    public LinearLayout[] studentRows = new LinearLayout[201];
    public FrameLayout[] photoFrames = new FrameLayout[201];
    public ImageView[] photoViews = new ImageView[201];
    public TextView[] initialsViews = new TextView[201];
    public ImageView[] flagIcons = new ImageView[201];
    public LinearLayout[] nameRows = new LinearLayout[201];
    public LinearLayout[] scoreRows = new LinearLayout[201];
    /**
     * The cell view grids mirror scoreGrid and attendanceGrid index for index, so a view at [r][c]
     * shows the data at [r][c].
     */
    public LinearLayout[][] cellLayouts = new LinearLayout[201][200];
    public LinearLayout[][] cellBackgrounds = new LinearLayout[201][200];
    public TextView[][] cellTexts = new TextView[201][200];
    public LinearLayout[][] attendanceCells = new LinearLayout[201][200];
    public TextView[][] attendanceTexts = new TextView[201][200];
    public LinearLayout[] columnHeaders = new LinearLayout[200];
    public TextView[] headerTitles = new TextView[200];
    public TextView[] headerDates = new TextView[200];
    public TextView[] headerPoints = new TextView[200];
    public int visibleRows = 0;
    public int visibleColumns = 0;
    public int firstVisibleRow = 0;
    public PopupMenu popup = null;
    public PopupMenu secondaryPopup = null;
    public int scrollOffsetX = 0;
    public int scrollOffsetY = 0;
    public LinearLayout[] leftRowLayouts = new LinearLayout[201];
    public LinearLayout[] rightRowLayouts = new LinearLayout[201];
    public boolean isBackingUp = false;
    /**
     * Created once when the activity is built and never reassigned, since the field is final.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    /**
     * A value of -1 means no Classroom entry is selected.
     */
    public int selectedClassroomIndex = -1;
    /**
     * Starts at 5 until code assigns another value.
     */
    public int autoBackupDays = 5;
    /**
     * Holds up to 100 Classroom entries. classIds and classroomNames are filled in parallel by
     * index.
     */
    public String[] classIds = new String[100];
    public String[] classroomNames = new String[100];
    public String[] termNames = new String[30];
    public int fabState = 0;
    public long lastBackupTime = 0L;
    public String premiumProductId = "com.apps.ips.teacheraidepro3.premiumfeatures";
    public iaphelper.SamsungIapHelper billingClient = null;
    public String monthlySubscriptionId = "tapro3.monthly.subscription1";
    public String monthlySubscriptionId2 = "tapro3.monthly.subscription2";
    public String passThroughToken = "TEMP_PASS_THROUGH";
    public int selectedColor = 0;
    public int selectedTextColor = 0;
    public int selectedIcon = 0;
    /**
     * The 18 preset colours. A colour index chosen by the user must stay below palette.length.
     */
    public int[] palette = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34), Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74), Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244), Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183), Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    public String[] dayNames = new String[12];
    public String[] pairLabels = new String[2];
    public int[] periodColors = new int[20];
    public boolean isSearching = false;
    public boolean firstLoad = true;
    /**
     * Shared click handler for student views. It opens the student screen in view mode and passes
     * along the current year, term, class and display settings.
     */
    public View.OnClickListener studentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Student views are tagged with 2000 + the student's index
            int i0 = (Integer) v.getTag() - 2000;
            // The index was already converted back from the tag, so it reads the per-student
            // arrays directly. A tag below 2000 would give a negative index.
            Intent i = new Intent(TeacherAidePro.this, ViewStudentTablet.class);
            i.putExtra("showActive", studentActive[i0]);
            i.putExtra("i", i0);
            i.putExtra("mode", "view");
            i.putExtra("scale", density);
            i.putExtra("deviceType", deviceType);
            i.putExtra("currentYear", currentYear);
            i.putExtra("currentTerm", currentTerm);
            i.putExtra("currentClass", currentPeriod);
            i.putExtra("darkMode", darkMode);
            // The student record is kept in three string parts, joined here into one extra with no
            // separator between them.
            i.putExtra("studentString", studentStringFirst[i0] + studentStringSecond[i0] + studentStringThird[i0]);
            // A blank class name falls back to "Period" plus a 1-based number. For example,
            // currentPeriod 0 shows as "Period 1".
            if (classNames[currentPeriod].equals("")) {
                i.putExtra("className", getString(R.string.Period) + " " + (currentPeriod + 1));
            } else {
                // Turns each "*!" in the stored name back into a comma before the name is shown.
                i.putExtra("className", classNames[currentPeriod].replace("*!", ","));
            }
            startActivity(i);
        }
    };

}
