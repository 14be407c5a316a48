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
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import app.listeners.AssignmentMenuListener;
import app.listeners.AttendanceDateMenuListener;
import app.listeners.GradeColorMenuListener;
import app.listeners.LateMinutesMenuListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.model.Message;
import app.listeners.GradeCalculator;
import app.listeners.SeatingChartRenderer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import iaplistener.ActivityCallback;
import java.io.File;
import android.graphics.PorterDuff;
import android.provider.Settings;
import android.text.method.DigitsKeyListener;
import android.view.ViewGroup;
import app.listeners.FileUtils;
import app.listeners.LayoutSizer;
import app.listeners.MenuItemTextListener;
import app.listeners.RoundedBitmapHelper;
import java.text.DecimalFormatSymbols;
import app.listeners.StringBuilderFlusher;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.LinearLayout.LayoutParams;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.google.common.io.BaseEncoding;
import app.listeners.AppendThreeUtil;
import app.listeners.BuildStringUtil;
import app.listeners.ExternalPathBuilder;
import app.listeners.HtmlBuilderUtil;
import app.listeners.IndexMath;
import app.listeners.PreferenceSplitter;
import app.listeners.PreferenceSplitter2;
import app.listeners.StringBuilderUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Random;
import android.os.Handler;
import android.widget.Toast;
import app.listeners.ObservableHorizontalScrollView;
import app.listeners.PreferenceWriter;
import app.listeners.RateAppListener;
import app.listeners.TeacherAideProNeutralListener;
import android.content.ClipData;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.graphics.Picture;
import android.webkit.WebView;
import androidx.core.content.FileProvider;
import android.app.FragmentTransaction;
import android.os.Bundle;
import app.listeners.DialogBuilderUtil;
import app.listeners.RegexReplaceAppender;
import app.listeners.StringBuilderAppender;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import android.os.Build;
import android.view.Menu;
import app.listeners.MarketLinkListener;
import app.listeners.PreferenceStringWriter;
import app.listeners.TeacherAideProDismissListener;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.AppCompatActivity;import android.app.ActivityManager;
import android.app.Dialog;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.view.Display;
import com.google.api.client.util.ExponentialBackOff;
import com.revenuecat.purchases.Purchases;
import app.listeners.TeacherAideProDismissListener2;
import app.listeners.LoadClassSnapshotListener;
import app.listeners.OpenTermNamesListener;
import app.listeners.PrefsWriter;
import app.listeners.ResetAvailabilityListener;
import app.listeners.ScrollViewListener;
import app.listeners.TeacherAideDialogListener;
import app.listeners.TeacherAideProLaunchManageRunnable;
import iaphelper.SamsungIapHelper;
import java.util.Arrays;
import app.listeners.HidePanelClickListener;
import app.listeners.TutorialClickListener;
import java.lang.reflect.Array;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import androidx.biometric.BiometricManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import app.listeners.ClassDataDeleter;
import app.listeners.BackupSettingsWriter;
import app.listeners.OpenCloudAccountListener;
import app.listeners.TeacherAideCancelListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.dropbox.core.DbxRequestConfig;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.amazon.device.iap.model.UserDataResponse;
import app.listeners.ReviewPromptClickListener;
import app.listeners.ReviewPromptListener;
import app.listeners.ReviewPromptSaveListener;
import app.listeners.OpenDisplayOptionsListener;
import app.listeners.TeacherAideDismissListener;
import app.listeners.TeacherAideCommitHelper;
import java.text.Collator;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import app.listeners.TextAppender;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListCoursesResponse;
import android.content.pm.ActivityInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import java.io.FileInputStream;
import java.io.InputStream;
import androidx.appcompat.app.AppCompatActivity;import android.graphics.Bitmap;
import com.google.api.services.drive.model.FileList;
import java.util.Collections;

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
    public TextView periodLabel;
    public Gmail gmailService;
    public boolean isTablet;
    public GoogleAccountCredential credential;
    public LinearLayout bottomContainer;
    public int columnWidth;
    public Vibrator vibrator;
    public String colorScheme;
    public String autoBackupFileName;
    public boolean notifyParents;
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
    public int rowHeight;
    public BottomAppBar bottomAppBar;
    public LinearLayout footerLayout2;
    public boolean hasPermission;
    public int lastIndex;
    public LinearLayout footerLayout3;
    public Classroom classroomService;
    public Calendar calendar;
    public LinearLayout footerLayout4;
    public GoogleAccountCredential googleCredential;
    public ImageView headerIcon;
    public String courseId;
    public boolean hapticEnabled;
    public LinearLayout addPanel;
    public String courseWorkId;
    public int lastSeenCount;
    public NestedScrollView scrollView;
    public String decimalSeparator;
    public LinearLayout addButtonPanel;
    public LinearLayout bottomBarRow;
    public int firstRunCount;
    public LinearLayout sidePanel;
    public int customGradeCount;
    public int classId;
    public Animation fabOpenAnim;
    public int rowIndex;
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
    public boolean attendanceMode;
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
    public String[] categoryNames = new String[200];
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
    public String[] classNotes = new String[200];
    public String[] assignmentClassroomIds = new String[200];
    /**
     * Like assignmentDates, this holds long values, one per column.
     */
    public long[] dateMillis = new long[200];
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
    public ImageView[] photoViews = new ImageView[201];
    public ImageView[] flagIcons = new ImageView[201];
    public LinearLayout[] nameRows = new LinearLayout[201];
    public LinearLayout[] scoreRows = new LinearLayout[201];
    public LinearLayout[] cellLayouts = new LinearLayout[201];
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
    public String[] termNames = new String[6];
    public int fabState = 0;
    public long lastBackupTime = 0L;
    public iaphelper.SamsungIapHelper billingClient = null;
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
            i.putExtra("showActive", activeFlags[i0]);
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
            i.putExtra("studentString", firstNames[i0] + lastNames[i0] + studentIds[i0]);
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



    public LinearLayout contentLayout;
    /**
     * Position i pairs with assignmentNames[i] and assignmentTexts[i]; all three hold 12 entries,
     * and the grade menu depends on that pairing.
     */
    public final String[] statusCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] gradeRangeColors = new int[5];
    public int entryCount = 0;
    public int assignmentCount2 = 0;
    public int selectedAssignmentIndex = -1;
    public String[] assignmentKeys = new String[20];
    /**
     * Student-indexed arrays hold 201 rows and column-indexed ones 200, so a column index must
     * stay below 200.
     */
    public String[] studentIds = new String[201];
    // View components for assignments
    public TextView[][] scoreViews = new TextView[201][200];
    public TextView[][] commentViews = new TextView[201][200];
    public LinearLayout[] columnLayouts = new LinearLayout[200];
    // Click listener for column headers
    public View.OnClickListener attendanceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            vibrateIfEnabled();
            int column, row;
            if (commentPerRow) {
                // In per-row mode the header tag is the column index itself, and it serves as both
                // the anchor column and the target row.
                row = (Integer) view.getTag();
                column = row;
            } else {
                // Otherwise the popup is anchored to the single column layout at 0 and acts on the
                // selected date or assignment.
                row = attendanceMode ? selectedColumn : selectedAssignmentIndex;
                column = 0;
            }
            if (attendanceMode) {
                if (entryCount > 0) {
                    LinearLayout columnLayout = columnLayouts[column];
                    SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMM d",
                            Locale.getDefault());
                    // The date shown is the one of the day the menu acts on.
                    String displayDate = dateFormat.format(new Date(dateMillis[row]));
                    PopupMenu popup = new PopupMenu(TeacherAidePro.this, columnLayout);
                    if (commentPerRow) {
                        // selectedRow is set before the popup opens so that the menu listener can
                        // read it.
                        selectedRow = row;
                    } else {
                        selectedRow = selectedColumn;
                    }
                    String[] menuItems = commentPerRow
                            ? new String[]{getString(R.string.EditDate),
                            getString(R.string.SortStudentsByAttendanceSymbol),
                            getString(R.string.AutoMessageAttendanceText),
                            getString(R.string.AttendanceReport),
                            getString(R.string.DeleteDayText)}
                            : new String[]{getString(R.string.ShowAnotherDate),
                            getString(R.string.EditDate),
                            getString(R.string.SortStudentsByAttendanceSymbol),
                            getString(R.string.AutoMessageAttendanceText),
                            getString(R.string.AttendanceReport),
                            getString(R.string.DeleteDayText)};
                    String[] menuItems2 = commentPerRow
                            ? new String[]{getString(R.string.EditDate),
                            getString(R.string.SortStudentsByAttendanceSymbol),
                            getString(R.string.AttendanceReport),
                            getString(R.string.DeleteDayText)}
                            : new String[]{getString(R.string.ShowAnotherDate),
                            getString(R.string.EditDate),
                            getString(R.string.SortStudentsByAttendanceSymbol),
                            getString(R.string.AttendanceReport),
                            getString(R.string.DeleteDayText)};

                    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                    int available = availability.isGooglePlayServicesAvailable(TeacherAidePro.this);
                    boolean hasPlayServices = available == ConnectionResult.SUCCESS;
                    if (!hasPlayServices) {
                        availability.isUserResolvableError(available);

                        // Menu item ids are the array positions, which the listener uses to tell
                        // the choices apart.
                        for (int j = 0; j < menuItems2.length; j++) {
                            popup.getMenu().add(0, j, 0, menuItems2[j]);
                        }
                    } else {
                        for (int j = 0; j < menuItems.length; j++) {
                            popup.getMenu().add(0, j, 0, menuItems[j]);
                        }
                    }

                    // Features not yet unlocked are shown in the UA colour
                    if (commentPerRow) {
                        if (hasPlayServices && !premiumUnlocked) {
                            // Item 2 is the auto message entry only because this branch runs when
                            // Play services are present and menuItems was used.
                            MenuItem autoMessageAttendance = popup.getMenu().getItem(2);
                            String text = getString(R.string.AutoMessageAttendanceText);
                            SpannableString s = new SpannableString(text);
                            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TeacherAidePro.this, R.color.UAColor)), 0, s.length(), 0);
                            autoMessageAttendance.setTitle(s);
                        }

                        // The report is left uncoloured only when period, year and term are all
                        // zero; any other selection marks it as locked for users without premium.
                        if (!premiumUnlocked && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)) {
                            // The item positions follow the arrays above: with commentPerRow and
                            // Play services the report is item 3 (after Edit, Sort and Auto
                            // message), and without Play services the auto message entry is
                            // absent, so it moves to item 2.
                            MenuItem attendanceReportItem = popup.getMenu().getItem(hasPlayServices ? 3 : 2);
                            String text = getString(R.string.AttendanceReport);
                            SpannableString s = new SpannableString(text);
                            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TeacherAidePro.this, R.color.UAColor)), 0, s.length(), 0);
                            attendanceReportItem.setTitle(s);
                        }
                    } else {
                        if (hasPlayServices && !premiumUnlocked) {
                            // With Show another date at position 0, the auto message entry sits at
                            // item 3.
                            MenuItem autoMessageAttendance = popup.getMenu().getItem(3);
                            String text = getString(R.string.AutoMessageAttendanceText);
                            SpannableString s = new SpannableString(text);
                            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TeacherAidePro.this, R.color.UAColor)), 0, s.length(), 0);
                            autoMessageAttendance.setTitle(s);
                        }

                        if (!premiumUnlocked && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)) {
                            // Same lookup as above, shifted by one because Show another date is
                            // prepended: item 4 with Play services, item 3 without.
                            MenuItem attendanceReportItem = popup.getMenu().getItem(hasPlayServices ? 4 : 3);
                            String text = getString(R.string.AttendanceReport);
                            SpannableString s = new SpannableString(text);
                            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TeacherAidePro.this, R.color.UAColor)), 0, s.length(), 0);
                            attendanceReportItem.setTitle(s);
                        }
                    }


                    // The listener receives the row and the formatted date captured at click time.
                    popup.setOnMenuItemClickListener(new AttendanceDateMenuListener(TeacherAidePro.this, row,
                            displayDate));
                    popup.show();
                } else {
                    showToast(getString(R.string.NoAttendanceAddedYet));
                }
            } else if (assignmentCount2 > 0) {
                LinearLayout columnLayout = columnLayouts[column];
                PopupMenu popup = new PopupMenu(TeacherAidePro.this, columnLayout);

                String[] menuItems = commentPerRow
                        ? new String[]{getString(R.string.ViewDetails),
                        getString(R.string.SortStudentsByAssignmentGrade),
                        getString(R.string.AutoFill),
                        getString(R.string.ImportFromSpreadsheet),
                        getString(R.string.AssignmentReport),
                        getString(R.string.DeleteText)}
                        : new String[]{getString(R.string.ShowAnotherAssignment),
                        getString(R.string.ViewDetails),
                        getString(R.string.SortStudentsByAssignmentGrade),
                        getString(R.string.AutoFill),
                        getString(R.string.ImportFromSpreadsheet),
                        getString(R.string.AssignmentReport),
                        getString(R.string.DeleteText)};
                String[] menuItems2 = commentPerRow
                        ? new String[]{getString(R.string.ViewDetails),
                        getString(R.string.SortStudentsByAssignmentGrade),
                        getString(R.string.AutoFill),
                        getString(R.string.ImportFromSpreadsheet),
                        getString(R.string.GoolgeClassroomOptions),
                        getString(R.string.AssignmentReport),
                        getString(R.string.DeleteText)}
                        : new String[]{getString(R.string.ShowAnotherAssignment),
                        getString(R.string.ViewDetails),
                        getString(R.string.SortStudentsByAssignmentGrade),
                        getString(R.string.AutoFill),
                        getString(R.string.ImportFromSpreadsheet),
                        getString(R.string.GoolgeClassroomOptions),
                        getString(R.string.AssignmentReport),
                        getString(R.string.DeleteText)};

                // Google Classroom options only with a signed-in account
                if (credential.getSelectedAccount() == null) {
                    menuItems2 = menuItems;
                }
                for (int k = 0; k < menuItems2.length; k++) {
                    popup.getMenu().add(0, k, 0, menuItems2[k]);
                }
                if (credential.getSelectedAccount() != null && !premiumUnlocked) {
                    // The Classroom entry exists only in menuItems2, which is kept only when an
                    // account is selected: position 4 with commentPerRow and 5 without, where Show
                    // another assignment comes first.
                    MenuItem action = popup.getMenu().getItem(commentPerRow ? 4 : 5);
                    String text = getString(R.string.GoolgeClassroomOptions);
                    SpannableString s = new SpannableString(text);
                    s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TeacherAidePro.this, R.color.UAColor)), 0, s.length(), 0);
                    action.setTitle(s);
                }

                // The listener gets the same array that filled the menu, so item ids index
                // straight into it.
                popup.setOnMenuItemClickListener(new AssignmentMenuListener(TeacherAidePro.this, menuItems2, row, columnLayout));
                popup.show();
            } else {
                showToast(getString(R.string.NoAssignmentsAddedYet));
            }


        }
    };
    // Click listener for grade and attendance cells; the tag holds student * 1000 + column
    public View.OnClickListener gradeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            vibrateIfEnabled();
            // Cell tags pack student * 1000 + column, so tag 12034 gives student 12 and column 34;
            // this only decodes correctly while the column stays below 1000.
            int studentIndex = (Integer) view.getTag() / 1000;
            int assignmentIndex = 0;
            int columnIndex;
            if (commentPerRow) {
                assignmentIndex = (Integer) view.getTag() % 1000;
                columnIndex = assignmentIndex;
            } else {
                columnIndex = attendanceMode ? selectedColumn : selectedAssignmentIndex;
            }

            if (attendanceMode & entryCount > 0) {
                // Without commentPerRow only view slot 0 exists per student, so assignmentIndex
                // stays 0 while columnIndex carries the selected date or assignment.
                TextView textView = scoreViews[studentIndex][assignmentIndex];
                // The tag passed on is the column in per-row mode and 0 otherwise, matching the
                // single view slot.
                int finalTag = commentPerRow ? columnIndex : 0;
                PopupMenu popupMenu = new PopupMenu(TeacherAidePro.this, textView);
                int menuItemCount = 0;
                for (int initIndex = 0; initIndex < 12; initIndex++) {
                    // Every one of the 12 name slots must be non-null, since equals is called on
                    // each; empty slots are skipped and produce no menu entry.
                    if (!assignmentNames[initIndex].equals("")) {
                        menuItemCount++;
                    }
                }
                String[] menuItemLabels = new String[menuItemCount];
                final String[] symbolCodes = new String[menuItemCount];
                int menuItemIndex = 0;
                for (int labelIndex = 0; labelIndex < 12; labelIndex++) {
                    if (!assignmentNames[labelIndex].equals("")) {
                        // Short symbols are padded so the descriptions line up
                        if (assignmentNames[labelIndex].length() == 1) {
                            // A one-character symbol gets three extra spaces and a two-character
                            // symbol one, so "(P)" and "(UA)" both reach seven characters before
                            // the description.
                            menuItemLabels[menuItemIndex] =
                                    "(" + assignmentNames[labelIndex] + ") " + "   " + assignmentTexts[labelIndex];
                        } else if (assignmentNames[labelIndex].length() == 2) {
                            menuItemLabels[menuItemIndex] =
                                    "(" + assignmentNames[labelIndex] + ") " + " " + assignmentTexts[labelIndex];
                        } else {
                            menuItemLabels[menuItemIndex] =
                                    "(" + assignmentNames[labelIndex] + ") " + assignmentTexts[labelIndex];
                        }

                        // Codes are copied by the same compacted index as the labels, so menu item
                        // id k maps to symbolCodes[k] even when empty slots were skipped.
                        symbolCodes[menuItemIndex] = statusCodes[labelIndex];
                        menuItemIndex++;
                    }
                }


                for (int labelIndex = 0; labelIndex < menuItemCount; labelIndex++) {
                    popupMenu.getMenu().add(0, labelIndex, 0, menuItemLabels[labelIndex]);
                }


                popupMenu.setOnMenuItemClickListener(
                        new GradeColorMenuListener(TeacherAidePro.this, studentIndex, columnIndex, symbolCodes,
                                finalTag, menuItemLabels));
                popupMenu.show();
            } else if (assignmentCount2 > 0) {
                if (isGrouped) {
                    if (commentPerRow) {
                        // The picker is anchored to the tapped cell in per-row mode and to slot 0
                        // otherwise, but it always edits columnIndex.
                        showValuePicker(scoreViews[studentIndex][columnIndex], studentIndex, columnIndex);
                    } else {
                        showValuePicker(scoreViews[studentIndex][0], studentIndex, columnIndex);
                    }

                } else {
                    showScoreDialog(studentIndex, columnIndex);
                }
            }
        }
    };
    // Click listener for student name headers
    public View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            vibrateIfEnabled();
            // Name header tags are 3000 + student, so tag 3005 opens the report for student 5.
            int studentIndex = (Integer) view.getTag() - 3000;
            openProgressReport(studentIndex);
        }
    };
    // Click listener for comment cells
    public View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            vibrateIfEnabled();
            // Uses the same student * 1000 + column tag as the grade cells.
            int studentIndex = (Integer) view.getTag() / 1000;
            int columnIndex;
            int assignmentIndex;
            if (commentPerRow) {
                columnIndex = (Integer) view.getTag() % 1000;
                assignmentIndex = columnIndex;
            } else {
                columnIndex = attendanceMode ? selectedColumn : selectedAssignmentIndex;
                // Outside per-row mode each student has a single comment view, in slot 0.
                assignmentIndex = 0;
            }

            if (attendanceMode &&
                    entryCount > 0) {

                TextView commentView = commentViews[studentIndex][assignmentIndex];
                PopupMenu commentMenu = new PopupMenu(TeacherAidePro.this, commentView);
                String[] menuOptions = {getString(R.string.EditComment),
                        getString(R.string.XMinutesLate)};


                for (int i = 0; i < 2; i++) {
                    commentMenu.getMenu().add(0, i, 0, menuOptions[i]);
                }


                commentMenu.setOnMenuItemClickListener(
                        new LateMinutesMenuListener(TeacherAidePro.this, studentIndex, columnIndex));
                commentMenu.show();
            } else if (assignmentCount2 > 0) {
                showCommentDialog(studentIndex, columnIndex);
            }
        }
    };



    /**
     * Lays out one header per assignment: the title, a footer with the category or the maximum
     * points, and the month plus day. assignmentCount2 must stay at or below 200, the size of the
     * header arrays.
     */
    public void updateHeaders() {
        int i;
        SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
        // The width is 120 dp in pixels, so density 2.0 gives 240 px; the int cast drops any
        // fraction.
        TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 120.0f);
        for (i = 0; i < TeacherAidePro.this.assignmentCount2; ++i) {
            TeacherAidePro.this.headerTitleViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.footerViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.headerDateViews[i].setWidth(TeacherAidePro.this.cellWidth);
            // Stored text holds "*!" where a comma is shown; it becomes a comma only for display,
            // here and in the comment views below.
            TeacherAidePro.this.headerTitleViews[i].setText(TeacherAidePro.this.assignmentTitles2[i].replace("*!", ","));
            // With categories enabled, an assignment without a category is flagged in red; without
            // categories the footer shows the maximum points instead.
            if (TeacherAidePro.this.categoryEnabled) {
                if (TeacherAidePro.this.categoryNames[i].equals("")) {
                    TeacherAidePro.this.footerViews[i].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.CategoryMissing));
                    TeacherAidePro.this.footerViews[i].setTextColor(Color.RED);
                } else {
                    TeacherAidePro.this.footerViews[i].setText(TeacherAidePro.this.categoryNames[i]);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(200, 200, 200));
                    } else {
                        TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(120, 120, 120));
                    }
                }
            } else {
                TeacherAidePro.this.footerViews[i].setText(TeacherAidePro.this.maxPoints[i] + " " + this.getString(com.apps.ips.teacheraidepro3.R.string.Points));
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(220, 220, 220));
                } else {
                    TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(120, 120, 120));
                }
            }
            TeacherAidePro.this.headerDateViews[i].setText("" + seatingChartRenderer.formatMonthName(this, TeacherAidePro.this.assignmentDates[i]) + " " + seatingChartRenderer.formatDayOfMonth(this, TeacherAidePro.this.assignmentDates[i]));
        }
    }

    /**
     * Visibility 8 is View.GONE and 0 is View.VISIBLE. headerImage is hidden at the first index
     * and menuIcon at the last; both are hidden when there are fewer than two entries. Attendance
     * mode uses entryCount and selectedColumn, grading uses assignmentCount2 and
     * selectedAssignmentIndex.
     */
    public void updateNavButtons() {
        if (TeacherAidePro.this.attendanceMode) {
            if (TeacherAidePro.this.entryCount > 1) {
                if (TeacherAidePro.this.selectedColumn == 0) {
                    TeacherAidePro.this.headerImage.setVisibility(8);
                    TeacherAidePro.this.menuIcon.setVisibility(0);
                } else if (TeacherAidePro.this.selectedColumn == TeacherAidePro.this.entryCount - 1) {
                    TeacherAidePro.this.headerImage.setVisibility(0);
                    TeacherAidePro.this.menuIcon.setVisibility(8);
                } else {
                    TeacherAidePro.this.headerImage.setVisibility(0);
                    TeacherAidePro.this.menuIcon.setVisibility(0);
                }
            } else {
                TeacherAidePro.this.headerImage.setVisibility(8);
                TeacherAidePro.this.menuIcon.setVisibility(8);
            }
        } else if (TeacherAidePro.this.assignmentCount2 > 1) {
            if (TeacherAidePro.this.selectedAssignmentIndex == 0) {
                TeacherAidePro.this.headerImage.setVisibility(8);
                TeacherAidePro.this.menuIcon.setVisibility(0);
            } else if (TeacherAidePro.this.selectedAssignmentIndex == TeacherAidePro.this.assignmentCount2 - 1) {
                TeacherAidePro.this.headerImage.setVisibility(0);
                TeacherAidePro.this.menuIcon.setVisibility(8);
            } else {
                TeacherAidePro.this.headerImage.setVisibility(0);
                TeacherAidePro.this.menuIcon.setVisibility(0);
            }
        } else {
            TeacherAidePro.this.headerImage.setVisibility(8);
            TeacherAidePro.this.menuIcon.setVisibility(8);
        }
    }

    public void updateCells() {
        for (int i = 0; i < TeacherAidePro.this.studentCount; ++i) {
            for (int j = 0; j < TeacherAidePro.this.entryCount; ++j) {
                TeacherAidePro.this.colorStatusCell(i, j);
                // Row height is rowHeight plus 30 dp, and each cell gets half of it. With
                // rowHeight 100 and density 2.0 that is 160 px, so cells are 80 px high.
                int rowHeight = TeacherAidePro.this.rowHeight + (int)(TeacherAidePro.this.density * 30.0f);
                // cellWidth is a shared field rewritten here for every cell. When isFirstRun is
                // true cells are 120 dp wide with the inner row shown; otherwise the row is hidden
                // and the cell narrows to 60 dp only when commentPerRow is set, with layout params
                // left alone in the remaining case.
                if (TeacherAidePro.this.isFirstRun) {
                    TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 120.0f);
                    TeacherAidePro.this.cellContainers[i][j].setLayoutParams(new LinearLayout.LayoutParams(TeacherAidePro.this.cellWidth, rowHeight / 2));
                    TeacherAidePro.this.cellRows[i][j].setVisibility(0);
                } else {
                    TeacherAidePro.this.cellRows[i][j].setVisibility(8);
                    if (TeacherAidePro.this.commentPerRow) {
                        TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 60.0f);
                        TeacherAidePro.this.cellContainers[i][j].setLayoutParams(new LinearLayout.LayoutParams(TeacherAidePro.this.cellWidth, rowHeight / 2));
                    }
                }
                // An empty comment shows a placeholder in italic (style 2); real comments use the
                // normal style (0). Each case picks its own grey for dark and light mode.
                if (TeacherAidePro.this.attendanceComments[i][j].equals("")) {
                    TeacherAidePro.this.commentViews[i][j].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.AddComments));
                    TeacherAidePro.this.commentViews[i][j].setTypeface(null, 2);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.commentViews[i][j].setTextColor(Color.rgb(120, 120, 120));
                        continue;
                    }
                    TeacherAidePro.this.commentViews[i][j].setTextColor(Color.rgb(160, 160, 160));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][j].setText(TeacherAidePro.this.attendanceComments[i][j].replace("*!", ","));
                TeacherAidePro.this.commentViews[i][j].setTypeface(null, 0);
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.commentViews[i][j].setTextColor(Color.rgb(230, 230, 230));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][j].setTextColor(Color.rgb(80, 80, 80));
            }
        }
    }

    /**
     * Colors are only set when data is missing and never reset here, so a label dimmed earlier
     * stays dimmed until other code sets its color.
     */
    public void updateLabelColors() {
        boolean hasData = TeacherAidePro.this.hasStudentData();
        boolean hasSecondary = TeacherAidePro.this.hasStudentsInClass(TeacherAidePro.this.currentYear);
        if (!hasData) {
            TeacherAidePro.this.periodLabel.setTextColor(-3355444);
        }
        if (!hasSecondary) {
            TeacherAidePro.this.secondaryLabel.setTextColor(-3355444);
        }
    }

    /**
     * Headers are filled from the attendance dates in dateMillis: the month in the title, the day
     * of month in the footer, and the weekday in the date row. The width is 120 dp when isFirstRun
     * is true, otherwise 60 dp.
     */
    public void updateAssignmentHeaders() {
        SeatingChartRenderer resultsCellRenderer = new SeatingChartRenderer();
        if (TeacherAidePro.this.isFirstRun) {
            TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 120.0f);
        } else {
            TeacherAidePro.this.cellWidth = (int)(TeacherAidePro.this.density * 60.0f);
        }
        for (int i = 0; i < TeacherAidePro.this.entryCount; ++i) {
            TeacherAidePro.this.headerTitleViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.footerViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.headerDateViews[i].setWidth(TeacherAidePro.this.cellWidth);
            TeacherAidePro.this.headerTitleViews[i].setText(resultsCellRenderer.formatMonthName(this, TeacherAidePro.this.dateMillis[i]));
            TeacherAidePro.this.footerViews[i].setText(resultsCellRenderer.formatDayOfMonth(this, TeacherAidePro.this.dateMillis[i]));
            TeacherAidePro.this.headerDateViews[i].setText(resultsCellRenderer.formatDayOfWeek(this, TeacherAidePro.this.dateMillis[i]));
            if (TeacherAidePro.this.darkMode) {
                TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(200, 200, 200));
                continue;
            }
            TeacherAidePro.this.footerViews[i].setTextColor(Color.rgb(120, 120, 120));
        }
    }

    /**
     * A 40 ms pulse, only when haptics are enabled; vibrator must be set before this runs.
     */
    public void vibrateIfEnabled() {
        if (TeacherAidePro.this.hapticEnabled) {
            TeacherAidePro.this.vibrator.vibrate(40L);
        }
    }

    public void updateScoreColumn() {
        GradeCalculator teacherGradeUtils = new GradeCalculator();
        // With no assignments the score and comment cells are blanked, and the score background is
        // set to 0, which is fully transparent.
        if (TeacherAidePro.this.assignmentCount2 > 0) {
            for (int i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                try {
                    // numeric scores are shown together with the maximum points
                    Double.parseDouble(TeacherAidePro.this.scoreGrid[i][TeacherAidePro.this.selectedAssignmentIndex]);
                    // For a score of "8" with maximum points 10, the cell reads the display form
                    // of 8 followed by " / 10".
                    TeacherAidePro.this.scoreViews[i][0].setText("" + teacherGradeUtils.getDisplayScore(this, TeacherAidePro.this.scoreGrid[i][TeacherAidePro.this.selectedAssignmentIndex], TeacherAidePro.this.classId) + " / " + TeacherAidePro.this.maxPoints[TeacherAidePro.this.selectedAssignmentIndex]);
                }
                catch (NumberFormatException numberFormatException) {
                    // A non-numeric score, including empty text, fails the parse and is shown
                    // without the maximum; a null entry would throw a NullPointerException, which
                    // is not caught here.
                    TeacherAidePro.this.scoreViews[i][0].setText(teacherGradeUtils.getDisplayScore(this, TeacherAidePro.this.scoreGrid[i][TeacherAidePro.this.selectedAssignmentIndex], TeacherAidePro.this.classId));
                }
                TeacherAidePro.this.colorScoreCell(i, TeacherAidePro.this.selectedAssignmentIndex);
                if (TeacherAidePro.this.assignmentComments[i][TeacherAidePro.this.selectedAssignmentIndex].equals("")) {
                    TeacherAidePro.this.commentViews[i][0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.AddComments));
                    TeacherAidePro.this.commentViews[i][0].setTypeface(null, 2);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(120, 120, 120));
                        continue;
                    }
                    TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(160, 160, 160));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][0].setText(TeacherAidePro.this.assignmentComments[i][TeacherAidePro.this.selectedAssignmentIndex].replace("*!", ","));
                TeacherAidePro.this.commentViews[i][0].setTypeface(null, 0);
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(230, 230, 230));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(80, 80, 80));
            }
        } else {
            for (int i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                TeacherAidePro.this.scoreViews[i][0].setText("");
                TeacherAidePro.this.commentViews[i][0].setText("");
                TeacherAidePro.this.scoreViews[i][0].setBackgroundColor(0);
            }
        }
    }

    public void updateSelectedAssignmentHeader() {
        SeatingChartRenderer resultsCellRenderer = new SeatingChartRenderer();
        // An index of -1 means no assignment is selected; the three header views then show a
        // message built from string resources.
        if (TeacherAidePro.this.selectedAssignmentIndex >= 0) {
            TeacherAidePro.this.headerTitleViews[0].setText(TeacherAidePro.this.assignmentTitles2[TeacherAidePro.this.selectedAssignmentIndex].replace("*!", ","));
            if (TeacherAidePro.this.categoryEnabled) {
                if (TeacherAidePro.this.categoryNames[TeacherAidePro.this.selectedAssignmentIndex].equals("")) {
                    TeacherAidePro.this.footerViews[0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.CategoryMissing));
                    TeacherAidePro.this.footerViews[0].setTextColor(Color.RED);
                } else {
                    TeacherAidePro.this.footerViews[0].setText(TeacherAidePro.this.categoryNames[TeacherAidePro.this.selectedAssignmentIndex]);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.footerViews[0].setTextColor(Color.rgb(200, 200, 200));
                    } else {
                        TeacherAidePro.this.footerViews[0].setTextColor(Color.rgb(120, 120, 120));
                    }
                }
            } else {
                TeacherAidePro.this.footerViews[0].setText(TeacherAidePro.this.maxPoints[TeacherAidePro.this.selectedAssignmentIndex] + " " + this.getString(com.apps.ips.teacheraidepro3.R.string.Points));
            }
            TeacherAidePro.this.headerDateViews[0].setText("" + resultsCellRenderer.formatMonthName(this, TeacherAidePro.this.assignmentDates[TeacherAidePro.this.selectedAssignmentIndex]) + " " + resultsCellRenderer.formatDayOfMonth(this, TeacherAidePro.this.assignmentDates[TeacherAidePro.this.selectedAssignmentIndex]));
        } else {
            TeacherAidePro.this.headerTitleViews[0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.No));
            TeacherAidePro.this.footerViews[0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.Assignments));
            TeacherAidePro.this.headerDateViews[0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.Available));
            if (TeacherAidePro.this.darkMode) {
                TeacherAidePro.this.footerViews[0].setTextColor(Color.rgb(200, 200, 200));
            } else {
                TeacherAidePro.this.footerViews[0].setTextColor(Color.rgb(120, 120, 120));
            }
        }
    }

    public void updateCommentColumn() {
        int i;
        // With entries present, selectedColumn must lie in 0..entryCount-1, since -1 would throw.
        // With none, the cells are blanked just as in the score column.
        if (TeacherAidePro.this.entryCount > 0) {
            for (i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                TeacherAidePro.this.colorStatusCell(i, TeacherAidePro.this.selectedColumn);
                if (TeacherAidePro.this.attendanceComments[i][TeacherAidePro.this.selectedColumn].equals("")) {
                    TeacherAidePro.this.commentViews[i][0].setText(this.getString(com.apps.ips.teacheraidepro3.R.string.AddComments));
                    TeacherAidePro.this.commentViews[i][0].setTypeface(null, 2);
                    if (TeacherAidePro.this.darkMode) {
                        TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(120, 120, 120));
                        continue;
                    }
                    TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(160, 160, 160));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][0].setText(TeacherAidePro.this.attendanceComments[i][TeacherAidePro.this.selectedColumn].replace("*!", ","));
                TeacherAidePro.this.commentViews[i][0].setTypeface(null, 0);
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(230, 230, 230));
                    continue;
                }
                TeacherAidePro.this.commentViews[i][0].setTextColor(Color.rgb(80, 80, 80));
            }
        } else {
            for (i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                TeacherAidePro.this.scoreViews[i][0].setText("");
                TeacherAidePro.this.commentViews[i][0].setText("");
                TeacherAidePro.this.scoreViews[i][0].setBackgroundColor(0);
            }
        }
    }

    /**
     * Gmail's send call takes the whole MIME message in the raw field. Failures while writing
     * reach the caller as MessagingException and while sending as IOException, and the returned id
     * and response are printed to standard output.
     */
    public static void sendGmailMessage(Gmail gmail, String userId, MimeMessage email) throws MessagingException, IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        email.writeTo(byteArrayOutputStream);
        // The raw field expects the URL-safe Base64 alphabet, not the standard one.
        String encodedEmail = Base64.encodeBase64URLSafeString(byteArrayOutputStream.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        message = gmail.users().messages().send(userId, message).execute();
        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * The new drawable is set when the fade-out ends, so the old image disappears before the
     * change shows.
     */
    public static void fadeInImage(Context context, final ImageView imageView, final Drawable drawable) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation animation) {
                imageView.setImageDrawable(drawable);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation animation) {
                imageView.setImageDrawable(drawable);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        imageView.startAnimation(fadeOut);
    }

    /**
     * Builds a plain-text message with one sender and one recipient, in the form sendGmailMessage
     * expects.
     */
    public static MimeMessage buildMessage(String to, String from, String subject, String bodyText) throws MessagingException {
        Session session = Session.getDefaultInstance(new Properties(), null);
        MimeMessage email = new MimeMessage(session);
        // parsing throws early on a malformed address
        new InternetAddress(to);
        new InternetAddress(from);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }

    public boolean isFirstRun = true;
    public int classIndex;
    public int rowCount;
    public int lastSelected2;
    public String[] attendanceLabels = new String[5];
    public int[] attendanceValues = new int[5];
    /**
     * Student arrays hold 201 rows and per-entry arrays hold 200 columns. Nothing here checks the
     * bounds, so studentCount must stay at or below 201, and entryCount and assignmentCount2 at or
     * below 200.
     */
    public boolean[] selectedFlags = new boolean[201];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[][] attendanceMarks = new String[201][200];
    public String[][] attendanceComments = new String[201][200];
    public String[] assignmentTitles2 = new String[200];
    public TextView[] captionViews = new TextView[201];
    public LinearLayout[][] cellContainers = new LinearLayout[201][200];
    public LinearLayout[][] cellRows = new LinearLayout[201][200];
    public TextView[] headerTitleViews = new TextView[200];
    public TextView[] footerViews = new TextView[200];
    public TextView[] headerDateViews = new TextView[200];
    public LinearLayout[] rowLayouts = new LinearLayout[201];
    public LinearLayout[] rowBackgrounds = new LinearLayout[201];
    public View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {

        public boolean onLongClick(View view) {
            TeacherAidePro.this.vibrateIfEnabled();
            // The vibration happens even when there are no entries, and the event is consumed in
            // every case by returning true.
            if (TeacherAidePro.this.entryCount > 0) {
                // The long-click tag packs row and column as row * 1000 + column, so a tag of 3012
                // means row 3, column 12. The column part is used only when every entry has its
                // own cell; otherwise the column is the one currently selected.
                int row = (Integer)view.getTag() / 1000;
                int column = TeacherAidePro.this.commentPerRow ? (Integer)view.getTag() % 1000 : (TeacherAidePro.this.attendanceMode ? TeacherAidePro.this.selectedColumn : TeacherAidePro.this.selectedAssignmentIndex);
                if (TeacherAidePro.this.attendanceMode) {
                    // With a single cell per row the score views sit in column 0, while the mark
                    // itself is still stored under its real column.
                    int viewColumn = TeacherAidePro.this.commentPerRow ? column : 0;
                    // cycle the attendance mark; the order depends on the class setting
                    if (TeacherAidePro.this.classIndex == 0) {
                        if (TeacherAidePro.this.attendanceMarks[row][column].equals("P")) {
                            TeacherAidePro.this.attendanceMarks[row][column] = "UA";
                            TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.assignmentNames[1]);
                        } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("UA")) {
                            TeacherAidePro.this.attendanceMarks[row][column] = "TU";
                            TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.assignmentNames[2]);
                        } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("TU")) {
                            TeacherAidePro.this.attendanceMarks[row][column] = "P";
                            TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.assignmentNames[0]);
                        }
                    } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("P")) {
                        TeacherAidePro.this.attendanceMarks[row][column] = "TU";
                        TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.assignmentNames[2]);
                    } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("UA")) {
                        TeacherAidePro.this.attendanceMarks[row][column] = "P";
                        TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.assignmentNames[0]);
                    } else if (TeacherAidePro.this.attendanceMarks[row][column].equals("TU")) {
                        TeacherAidePro.this.attendanceMarks[row][column] = "UA";
                        TeacherAidePro.this.scoreViews[row][viewColumn].setText(TeacherAidePro.this.assignmentNames[1]);
                    }
                    // The mark is saved before the cell is recolored and the summaries are
                    // refreshed, so both of those read the new value.
                    TeacherAidePro.this.saveAttendance(row);
                    // colorScheme must not be null here. Only the "colors" scheme recolors the
                    // cell on this path; "textColors" leaves it unchanged.
                    if (TeacherAidePro.this.colorScheme.equals("colors")) {
                        TeacherAidePro.this.colorStatusCell(row, column);
                    } else if (TeacherAidePro.this.colorScheme.equals("textColors")) {
                    }
                    TeacherAidePro.this.updateStatusSummaries();
                }
            }
            return true;
        }
    };
    public View.OnClickListener cellClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // The click tag uses a different scheme from the long-click tag: it is the row plus
            // 1000, so a tag of 1005 is row 5.
            int row = (Integer)view.getTag() - 1000;
            // Outside an action mode a tap starts a new selection, so earlier flags are cleared
            // first; inside one, taps add to or remove from the current selection.
            if (TeacherAidePro.this.actionMode == null) {
                for (int i = 0; i < TeacherAidePro.this.studentCount; ++i) {
                    TeacherAidePro.this.selectedFlags[i] = false;
                }
            }
            if (!TeacherAidePro.this.selectedFlags[row]) {
                TeacherAidePro.this.lastSelected2 = row;
                TeacherAidePro.this.selectedFlags[row] = true;
                if (TeacherAidePro.this.darkMode) {
                    TeacherAidePro.this.rowLayouts[row].setBackgroundColor(Color.rgb(80, 80, 80));
                    TeacherAidePro.this.rowBackgrounds[row].setBackgroundColor(Color.rgb(80, 80, 80));
                } else {
                    TeacherAidePro.this.rowLayouts[row].setBackgroundColor(Color.rgb(227, 236, 254));
                    TeacherAidePro.this.rowBackgrounds[row].setBackgroundColor(Color.rgb(227, 236, 254));
                }
                TeacherAidePro.this.captionViews[row].setText("");
                // draw a check mark on a filled square to replace the student photo
                Bitmap bitmapOriginal = Bitmap.createBitmap(TeacherAidePro.this.thumbnailSize, TeacherAidePro.this.thumbnailSize, Bitmap.Config.ARGB_8888);
                int inset = (int)(TeacherAidePro.this.density * 10.0f);
                Drawable drawable = TeacherAidePro.this.getDrawable(com.apps.ips.teacheraidepro3.R.drawable.vector_check);
                Canvas canvas = new Canvas(bitmapOriginal);
                if (TeacherAidePro.this.darkMode) {
                    canvas.drawColor(TeacherAidePro.this.getColor(com.apps.ips.teacheraidepro3.R.color.ToolBarColorDark));
                } else {
                    canvas.drawColor(Color.rgb(23, 90, 226));
                }
                drawable.setBounds(inset, inset, TeacherAidePro.this.thumbnailSize - inset, TeacherAidePro.this.thumbnailSize - inset);
                drawable.draw(canvas);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(TeacherAidePro.this.getResources(), bitmapOriginal);
                roundedDrawable.setCircular(true);
                // lastSelected2 was just set to row, so the check image goes onto the tapped
                // student's photo.
                TeacherAidePro.fadeInImage(TeacherAidePro.this.getApplicationContext(), TeacherAidePro.this.photoViews[TeacherAidePro.this.lastSelected2], roundedDrawable);
            } else {
                TeacherAidePro.this.selectedFlags[row] = false;
                TeacherAidePro.this.rowLayouts[row].setBackgroundResource(2131230813);
                TeacherAidePro.this.rowBackgrounds[row].setBackgroundResource(2131230813);
                // Unselecting restores the student's photo in place of the check image.
                TeacherAidePro.this.loadPhotoTile(row);
            }
            TeacherAidePro.this.countLockedStudents();
            if (TeacherAidePro.this.actionMode == null) {
                TeacherAidePro.this.actionMode = TeacherAidePro.this.startActionMode(TeacherAidePro.this.actionModeCallback);
            } else {
                TeacherAidePro.this.actionMode.invalidate();
            }
            // selectedCount is refreshed by countLockedStudents above. When it reaches zero the
            // action mode is finished and the field set back to null, so the next tap starts a
            // fresh mode and clears the flags.
            if (TeacherAidePro.this.selectedCount > 0) {
                TeacherAidePro.this.actionMode.setTitle("" + TeacherAidePro.this.selectedCount);
            } else {
                TeacherAidePro.this.actionMode.finish();
                TeacherAidePro.this.actionMode = null;
            }
        }
    };



    public int currentMode;
    public int currentOption;
    public boolean firstNameFirst;
    public boolean isVisible;
    public LinearLayout mainLayout;
    public ImageView imageView;




    public String[] activeFlags = new String[201];
    public String[] custom1Values = new String[201];
    public String[] custom2Values = new String[201];

    public TextView[] detailViews = new TextView[201];



    //Shows the selected date in the info panel, or a placeholder when none is selected.
    public void updateInfoPanel() {

        SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();

        if(selectedColumn >= 0) {

            // Only the views at index 0 are updated. The panel shows the month, the day of month
            // and the weekday of the selected column's date.
            headerTitleViews[0].setText(seatingChartRenderer.formatMonthName(this, dateMillis[selectedColumn]));
            footerViews[0].setText(seatingChartRenderer.formatDayOfMonth(this, dateMillis[selectedColumn]));
            headerDateViews[0].setText(seatingChartRenderer.formatDayOfWeek(this, dateMillis[selectedColumn]));

        }

        else {

            headerTitleViews[0].setText(getString(R.string.No));
            footerViews[0].setText(getString(R.string.AttendanceSmall));
            headerDateViews[0].setText(getString(R.string.Available));

        }

        if (darkMode) {
            footerViews[0].setTextColor(Color.rgb(200, 200, 200));

        } else {
            footerViews[0].setTextColor(Color.rgb(120, 120, 120));
        }

    }

    public void showStudentDialog(String firstName, String lastName, String studentNum) {
        LinearLayout layoutForCenter;
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        // The padding is truncated before it is doubled. For example, density 2.0 gives 2 * 10 = 20
        // px.
        int dialogPadding = 2 * (int) (density * 5.0f);
        linearLayout.setPadding(0, dialogPadding, 0, dialogPadding);

        int textSize;

        if(deviceType.equals("ltablet")) {

            textSize = 28;

        }

        else if (deviceType.equals("mtablet")) {

            textSize = 26;

        }

        else {

            textSize = 20;

        }

        final TextView text = new TextView(this);
        text.setTextSize(textSize);
        text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        if(darkMode) {

            text.setTextColor(Color.rgb(230, 230, 230));

        }

        else {

            text.setTextColor(Color.rgb(100, 100, 100));

        }
        text.setTypeface(null, Typeface.BOLD);
        text.setSingleLine(true);
        text.setText(firstName + " " + lastName);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setPadding(dialogPadding, 0, dialogPadding, 0);

        ImageView mImageView = null;

        int nameSideLength;

        // In portrait the photo side is half the screen width, and in landscape it is a fifth. For
        // example, a 1080 px portrait width gives a 540 px square.
        if(screenWidth < screenHeight) {

            nameSideLength = screenWidth / 2;

        }

        else {

            nameSideLength = screenWidth / 5;

        }

        // Sized but never added to the dialog.
        layoutForCenter = new LinearLayout(this);
        LinearLayout.LayoutParams layoutForCenterParams = new LinearLayout.LayoutParams(nameSideLength, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutForCenter.setLayoutParams(layoutForCenterParams);

        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        linearLayout2.addView(text);

        mImageView = new ImageView(this);

        // The photo path is <external files dir>/Photos/First_Last_Num.jpg, for example
        // "Ann_Lee_7.jpg". Renaming a student changes the path the photo is looked up under.
        StringBuilder sb = new StringBuilder();
        sb.append(getExternalFilesDir(null));
        sb.append("/Photos/");
        sb.append(firstName).append("_").append(lastName).append("_").append(studentNum);
        sb.append(".jpg");

        String name = sb.toString();

        if(new File(name).exists()) {

            Drawable d = new BitmapDrawable(getResources(), name);

            // If the photo is missing or thumbnail creation throws, the dialog shows only the
            // name.
            try {
                int dimension=nameSideLength;
                // This crops the centre of the bitmap to a square of nameSideLength on each side.
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(((BitmapDrawable)d).getBitmap(), dimension, dimension);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), ThumbImage);
                roundedBitmapDrawable.setCircular(true);

                mImageView.setImageDrawable(roundedBitmapDrawable);
                linearLayout.addView(mImageView);

            }

            catch (Exception e) {

            }
        }

        linearLayout.addView(linearLayout2);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setView(linearLayout);
        dialog.setCancelable(true)

                .setPositiveButton(getString(R.string.Next), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // entryCount 0 means there are no attendance columns, so there is no
                        // absence check. Otherwise the draw runs only while at least one student
                        // is present.
                        if(entryCount == 0) {

                            if(callOneTime) {

                                pickRandomStudent();

                            }

                            else {

                                speakRandomStudent();

                            }
                        }

                        else {

                            if(presentCount == 0) {

                                showToast(getString(R.string.AllStudentsAbsent));

                            }

                            else {

                                if(callOneTime) {

                                    pickRandomStudent();

                                }

                                else {

                                    speakRandomStudent();

                                }

                            }
                        }
                    }

                });

        // This has no action of its own. Pressing an AlertDialog button closes the dialog.
        dialog.setNeutralButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        dialog.setNegativeButton(getString(R.string.Settings),

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog2, int which) {

                        Intent intent = new Intent(TeacherAidePro.this, SettingsRandomOptions.class);

                        // The settings screen receives the display state through extras, not from
                        // this activity's fields.
                        intent.putExtra("scale", density);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        intent.putExtra("darkMode", darkMode);

                        startActivity(intent);

                    }

                });

        AlertDialog dialog1 = dialog.create();
        dialog1.show();

    }

    //Refresh the list of students.
    public void refreshStudentList() {

        // Rows are detached and re-added in index order, so rowLayouts must hold a built row for
        // every index below studentCount.
        footerLayout2.removeAllViews();

        // The action button shows only when a term is selected and the class has no students.
        if(currentTerm > 0 && studentCount == 0) {

            footerLayout2.addView(actionButton);

        }

        for(int r = 0; r < studentCount; r++) {

            footerLayout2.addView(rowLayouts[r]);

        }

        int p = 0;

        for(int i = 0; i < studentCount; i++) {

            String number = "";

            if(isVisible) {

                int i2 = i + 1;

                // Numbers 1 to 8 get a leading space, for example " 3. ", while larger numbers do
                // not, for example "12. ".
                if(i2 < 9) {

                    number = " " + i2 + ". ";
                }

                else {

                    number = i2 + ". ";

                }

            }

            else {

                number = "";

            }

            // Inactive rows always use the full name and a red label. They are not counted in p.
            if(activeFlags[i].equals("inactive")) {

                if(firstNameFirst) {
                    nameViews[i].setText(number + firstNames[i] + " " + lastNames[i]);
                }

                else {
                    nameViews[i].setText(number + lastNames[i] + ", " + firstNames[i]);
                }

                detailViews[i].setText(getString(R.string.InactiveText));
                detailViews[i].setTextColor(Color.RED);

            }

            else {

                if(darkMode) {

                    detailViews[i].setTextColor(Color.rgb(220, 220, 220));

                }

                else {

                    detailViews[i].setTextColor(Color.rgb(120, 120, 120));

                }

                // If backupName matches none of the four values, this row's name and detail texts
                // keep what they showed before.
                if(firstNameFirst) {

                    if(backupName.equals("id")) {
                        nameViews[i].setText(number + firstNames[i] + " " + lastNames[i]);
                        detailViews[i].setText(studentIds[i]);

                    }

                    else if(backupName.equals("name")) {
                        nameViews[i].setText(number + firstNames[i]);
                        detailViews[i].setText(lastNames[i]);

                    }

                    else if (backupName.equals("custom1")) {

                        nameViews[i].setText(number + firstNames[i] + " " + lastNames[i]);
                        detailViews[i].setText(custom1Values[i]);

                    }

                    else if(backupName.equals("custom2")) {

                        nameViews[i].setText(number + firstNames[i] + " " + lastNames[i]);
                        detailViews[i].setText(custom2Values[i]);

                    }

                }

                else {

                    if(backupName.equals("id")) {
                        nameViews[i].setText(number + lastNames[i] + ", " + firstNames[i]);
                        detailViews[i].setText(studentIds[i]);

                    }

                    else if(backupName.equals("name")) {
                        nameViews[i].setText(number + lastNames[i]);
                        detailViews[i].setText(firstNames[i]);

                    }

                    else if (backupName.equals("custom1")) {
                        nameViews[i].setText(number + lastNames[i] + ", " + firstNames[i]);
                        detailViews[i].setText(custom1Values[i]);

                    }

                    else if(backupName.equals("custom2")) {
                        nameViews[i].setText(number + lastNames[i] + ", " + firstNames[i]);
                        detailViews[i].setText(custom2Values[i]);

                    }

                }

                // p counts only active students. The label at the end uses the singular form for
                // exactly one.
                p++;

            }
        }

        String className;

        if (p == 1) {
            className = "(" + p + " " + getString(R.string.StudentNum) + ")";
        }

        else {
            className = "(" + p + " " + getString(R.string.StudentsNum) + ")";
        }

        classSubLabel.setText(className);
    }

    /**
     * Edits the comment at [row][col] in the attendance or assignment comment array, chosen by
     * attendanceMode. It then saves that student's whole comment record.
     */
    public void showCommentDialog(final int row, final int col) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(firstNames[row] + " " + lastNames[row]);
        LinearLayout commentLayout = new LinearLayout(this);
        commentLayout.setOrientation(LinearLayout.VERTICAL);
        commentLayout.setPadding(2 * padding, padding, 2 * padding, padding);

        //Instantiate text box for user to enter comment.
        final EditText editText = new EditText(TeacherAidePro.this);

        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setHint(getString(R.string.AddComments));
        editText.setSingleLine(false);

        editText.addTextChangedListener(new TextWatcher() {

            // Strips any line breaks the user types.
            @Override
            public void afterTextChanged(Editable s) {

                // The loop runs backwards from the end. Each replace calls this watcher again,
                // and that call removes the remaining line breaks, so this loop stops after its
                // own removal.
                for (int i = s.length(); i > 0; i--) {

                    if (s.subSequence(i - 1, i)
                            .toString()
                            .equals("\n")) {

                        s.replace(i - 1, i, "");
                        break;
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        // Commas are stored as "*!" because the comments are saved comma-separated.
        if(attendanceMode) {

            editText.setText(attendanceComments[row][col].replace("*!", ","));
        }

        else {

            editText.setText(assignmentComments[row][col].replace("*!", ","));

        }

        // Places the cursor after the existing text.
        editText.setSelection(editText.length(), editText.length());

        commentLayout.addView(editText);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open here. It is hidden again only in the Save and Cancel
        // handlers.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        dialog.setView(commentLayout);
        dialog.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String incomingText = editText.getText().toString().replace("\n", " ").replace("\r", " ");

                int column;

                // Without a comment per column, the saved text is shown in column 0's view, but it
                // is still stored at col.
                if(commentPerRow) {

                    column = col;

                }

                else {

                    column = 0;

                }

                // An empty comment shows the grey italic placeholder in place of blank text.
                if(incomingText.equals("")) {

                    commentViews[row][column].setText(getString(R.string.AddComments));
                    commentViews[row][column].setTypeface(null, Typeface.ITALIC);

                    if(darkMode) {

                        commentViews[row][column].setTextColor(Color.rgb(120, 120, 120));

                    }

                    else {

                        commentViews[row][column].setTextColor(Color.rgb(160, 160, 160));

                    }

                }

                else {

                    commentViews[row][column].setText(incomingText);
                    commentViews[row][column].setTypeface(null, Typeface.NORMAL);

                    if(darkMode) {

                        commentViews[row][column].setTextColor(Color.rgb(230, 230, 230));

                    }

                    else {

                        commentViews[row][column].setTextColor(Color.rgb(80, 80, 80));

                    }

                }

                if(attendanceMode) {

                    // Commas are swapped for "*!" before storing, and the read path at 521
                    // reverses this.
                    attendanceComments[row][col] = incomingText.replace(",", "*!").replace("\n", " ").replace("\r", " ");

                    StringBuilder sb = new StringBuilder();
                    sb.append(" ");
                    sb.append(",");

                    // Only the first entryCount columns are written, so a comment at col >=
                    // entryCount is kept in memory but not saved. With entryCount 2 and comments
                    // "a" and "b*!c", the value saved at 614 is " ,a,b*!c, ". Splitting on commas
                    // puts column i at position i + 1.
                    for (int i = 0; i < entryCount; i++) {

                        sb.append(attendanceComments[row][i]);
                        sb.append(",");

                    }

                    String z = sb.toString();

                    // The key joins the class id, first name, last name and student id with no
                    // separator. Changing any of these makes the saved comments unreachable under
                    // the new key.
                    prefsEditor.putString("attendanceCom" + classId + firstNames[row] + lastNames[row] + studentIds[row], z + " ");

                    // commit() writes synchronously on the UI thread before the keyboard is
                    // hidden.
                    prefsEditor.commit();

                }

                else {

                    assignmentComments[row][col] = editText.getText().toString().replace(",", "*!").replace("\n", " ").replace("\r", " ");

                    StringBuilder sb = new StringBuilder();
                    sb.append(" ");
                    sb.append(",");

                    // Same record layout as the attendance branch, with assignmentCount2 as the
                    // column count.
                    for (int i = 0; i < assignmentCount2; i++) {

                        sb.append(assignmentComments[row][i]);
                        sb.append(",");

                    }

                    String z = sb.toString();

                    prefsEditor.putString("assignmentCom" + classId + firstNames[row] + lastNames[row] + studentIds[row], z + " ");

                    prefsEditor.commit();
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            }

        });

        dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            }

        });

        dialog.show();
        // Focus is requested after show() so the forced keyboard types into the comment box.
        editText.requestFocus();

    }


    public int rowsToInsert;
    public int screenWidth2;
    public String[] customGrades = new String[30];


    public int currentIndex = 0;
    public boolean featureEnabled = false;
    public TypedValue selectableBackground;

    /**
     * Shows a dialog to edit one student's score and comment for one assignment. Row must be below
     * 201 and column below 200 to fit the fixed arrays. The name, id and comment entries at that
     * row must be non-null, since replace and replaceAll are called on them.
     */
    public void showScoreDialog(final int row, final int column) {

        AlertDialog.Builder dialog;

        // create dialog builder object
        dialog = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its buttons. Save and Cancel hide the
        // soft keyboard that is forced open further down; Next hands it on to the following
        // dialog.
        dialog.setCancelable(false);

        int horizontalPadding;

        // Narrow screens get less side padding around the score field. At density 2.0 this is 40px
        // instead of 100px.
        if (screenWidth2 < 350) {
            horizontalPadding=(int)(20*density);
        }
        else {
            horizontalPadding=(int)(50*density);
        }


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setGravity(Gravity.START);
        topLayout.setPadding(padding*2, padding*4, padding*2, padding*3);

        LinearLayout nameIdLinearLayout = new LinearLayout(this);
        nameIdLinearLayout.setOrientation(LinearLayout.VERTICAL);
        nameIdLinearLayout.setGravity(Gravity.CENTER);



        TextView dialogStudentName = new TextView(this);
        dialogStudentName.setPadding(padding * 2, 0, 0, 0);
        dialogStudentName.setTextSize(18);

        if ((darkMode)) {
            dialogStudentName.setTextColor(Color.rgb(240, 240, 240));
        }
        else {
            dialogStudentName.setTextColor(Color.rgb(30, 30, 30));
        }

        dialogStudentName.setText(firstNames[row] + " " + lastNames[row]);

        TextView dialogStudentId = new TextView(this);
        dialogStudentId.setPadding(padding * 2, 0, 0, 0);
        dialogStudentId.setTextSize(15);

        if ((darkMode)) {
            dialogStudentId.setTextColor(Color.rgb(220, 220, 220));
        }
        else {
            dialogStudentId.setTextColor(Color.rgb(60, 60, 60));
        }
        dialogStudentId.setText(studentIds[row]);


        nameIdLinearLayout.addView(dialogStudentName);
        nameIdLinearLayout.addView(dialogStudentId);

        // Characters not allowed in file names become '-', so the path matches a photo saved as
        // <external files>/Photos/First_Last_Id.jpg. For example "A/B" becomes "A-B".
        String firstName = (firstNames[row]).replaceAll("[\\\\/?:\"*><|]", "-");
        String lastName = (lastNames[row]).replaceAll("[\\\\/?:\"*><|]", "-");
        String studentId = (studentIds[row]).replaceAll("[\\\\/?:\"*><|]", "-");

        StringBuilder imagePathBuilder = new StringBuilder().append(getExternalFilesDir(null)).append("/Photos/")
                .append(firstName).append("_").append(lastName).append("_").append(studentId).append(".jpg");
        String imagePathString = imagePathBuilder.toString();

        if (FileUtils.fileExists(imagePathString)) {
            Drawable drawable = new BitmapDrawable(getResources(), imagePathString);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();


            // Center-cropped to a square of padding*10 pixels before being made circular.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, padding * 10, padding * 10);
            Drawable circularBitmapDrawable = RoundedBitmapHelper.createCircular(getResources(), bitmap, true);


            ImageView circularImageView = new ImageView(this);
            circularImageView.setImageDrawable(circularBitmapDrawable);

            topLayout.addView(circularImageView);

        }

        topLayout.addView(nameIdLinearLayout);

        linearLayout.addView(topLayout);


        LinearLayout horizontalLine = new LinearLayout(this);

        LayoutSizer.setSize(ViewGroup.LayoutParams.MATCH_PARENT, 1, horizontalLine);

        if ((darkMode)) {

            horizontalLine.setBackgroundColor(Color.rgb(180, 180, 180));
        }
        else {

            horizontalLine.setBackgroundColor(Color.rgb(80, 80, 80));
        }

        linearLayout.addView(horizontalLine);



        if (commentPerRow) {
            // show the assignment title in the dialog
            LinearLayout AssignLayout = new LinearLayout(this);
            AssignLayout.setOrientation(LinearLayout.HORIZONTAL);
            AssignLayout.setGravity(Gravity.CENTER);
            AssignLayout.setPadding(padding * 2, padding * 2, padding * 2, padding);

            TextView assignmentTitle = new TextView(this);
            assignmentTitle.setPadding(padding * 2, 0, 0, 0);
            assignmentTitle.setTextSize(16);

            if ((darkMode)) {
                assignmentTitle.setTextColor(Color.rgb(220, 220, 220));
            }
            else {
                assignmentTitle.setTextColor(Color.rgb(60, 60, 60));
            }

            // need to convert back any commas that had been converted to a double character string
            assignmentTitle.setText((assignmentTitles2[column]).replace("*!", ","));
            AssignLayout.addView(assignmentTitle);

            linearLayout.addView(AssignLayout);

        }

        LinearLayout vLayout = new LinearLayout(this);
        vLayout.setOrientation(LinearLayout.HORIZONTAL);
        vLayout.setGravity(Gravity.CENTER);
        vLayout.setPadding(horizontalPadding, 0, horizontalPadding, padding * 2);

        // 140dp converted to pixels; at density 3.0 that is 420px.
        int preferredWidth = (int)(140*density);

        final EditText input = new EditText(this);
        input.setWidth(preferredWidth);

        input.setHint(getString(R.string.Points));
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);


        String defaultInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);


        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());



        // Outside that input method, only digits, minus and the locale's decimal separator are
        // accepted. In a comma locale this is "-0123456789,".
        if (!defaultInputMethod.contains("com.sec.android.inputmethod")) {
            input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator())); // limit accepted characters here, except with the Samsung keyboard
        }

        else {
            // use string argument so locale-aware symbol can be used in if check
            if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
                // change any decimal point in the score to a comma when using the Samsung input and a country with a comma as the decimal separator
                input.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // setText below fires this listener again. The nested call sees no '.', so
                    // neither branch runs and the recursion stops. For example "12." becomes
                    // "12,", while "1,5." becomes "1,5": the trailing dot is dropped rather than
                    // becoming a second separator.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String currentText = input.getText().toString();



                        // Check if the input ends with a decimal point
                        if (currentText.endsWith(".") && currentText.contains(",")) {
                            // If it does, remove all decimal points
                            String updatedText = currentText.replace(".", "");

                            // setText resets the selection, so the cursor is put back at the end
                            // of the text.
                            int cursorPosition = updatedText.length();


                            input.setText(updatedText.replace(".", ","));
                            input.setSelection(cursorPosition);
                        } else if (currentText.contains(".")) {
                            String updatedText = currentText.replace(".", ","); // replace the . with ,


                            int cursorPosition = updatedText.length();

                            input.setText(updatedText);

                            input.setSelection(cursorPosition);
                        }
                    }
                });
            }
        }



        TextView vLayoutField = new TextView(this);
        vLayoutField.setPadding(0, 0, padding*3, 0);
        // Points possible for the column, e.g. " / 20".
        vLayoutField.setText(" / " + maxPoints[column]);
        vLayoutField.setTextSize(16);

        String currentScore = scoreGrid[row][column];
        input.setText(new GradeCalculator().getDisplayScore(this, currentScore, classId));


        final ImageView popupButton = new ImageView(this);
        popupButton.setImageResource(R.drawable.vector_more_dots_h);
        popupButton.setBackgroundResource(selectableBackground.resourceId);
        popupButton.setPadding(padding, padding, padding, padding);

        if ((darkMode)) {
            popupButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            popupButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        popupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(TeacherAidePro.this, popupButton);

                // Menu ids are contiguous: custom grades take 0 to customGradeCount-1, then
                // Missing, Absent and Exempt follow. With 3 custom grades, Missing is 3, Absent 4
                // and Exempt 5. customGradeCount must not exceed the 30 slots of customGrades.
                for (int i=0; i < customGradeCount;++i) {
                    popupMenu.getMenu().add(0, i, 0, customGrades[i]);
                }

                popupMenu.getMenu().add(0, customGradeCount, 0, getString(R.string.MissingValue));
                popupMenu.getMenu().add(0, customGradeCount+1, 0, getString(R.string.AbsentValue));
                popupMenu.getMenu().add(0, customGradeCount+2, 0, getString(R.string.ExemptValue));

                popupMenu.setOnMenuItemClickListener(new MenuItemTextListener(TeacherAidePro.this, input));
                popupMenu.show();
            }
        });

        vLayout.addView(input);     // score entry field
        vLayout.addView(vLayoutField); // points possible for the assignment
        vLayout.addView(popupButton);
        linearLayout.addView(vLayout);

        LinearLayout commentsLayout = new LinearLayout(this);
        commentsLayout.setOrientation(LinearLayout.VERTICAL);
        commentsLayout.setPadding(padding * 4, padding, padding * 4, padding);
        commentsLayout.setBackgroundResource(2131230813);
        final EditText comment = new EditText(this);
        comment.setHint(getString(R.string.Comments));
        comment.setSingleLine(true);
        comment.setTextSize(16);
        comment.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // need to convert back any commas that had been converted to a double character string ("*!")
        comment.setText(assignmentComments[row][column].replace("*!", ","));

        // remove any line breaks from the comment
        comment.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                int endingIndex = s.length();
                int startingIndex;

                // Walks backwards from the end. Editing s here fires the watcher again, and that
                // call removes the remaining line breaks, so this loop stops after its own removal.
                for (startingIndex=endingIndex; startingIndex>0; --startingIndex) {
                    if (s.subSequence(startingIndex-1, startingIndex).toString().equals("\n")) {
                        s.replace(startingIndex-1, startingIndex,"");
                        break;
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        commentsLayout.addView(comment);
        linearLayout.addView(commentsLayout);


        // Selecting all on focus lets typing replace the existing score instead of appending to
        // it.
        input.setSelectAllOnFocus(true);
        //Show soft keyboard and focus the EditText field
        input.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        dialog.setView(linearLayout);

        dialog.setPositiveButton(getString(R.string.Save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {


                        String scoreString = input.getText().toString();
                        GradeCalculator gradeCalculator = new GradeCalculator();
                        String studentFilteredScoreString = gradeCalculator.toStoredScore(TeacherAidePro.this, scoreString, classId);

                        // The grid is updated before the views and the calls below, which run
                        // after both arrays hold the new values.
                        scoreGrid[row][column] = studentFilteredScoreString;

                        // index of the score and comment views to update
                        int indexToDisplay;

                        // Each assignment has its own score and comment view when commentPerRow is
                        // set. Otherwise the row has one view at index 0.
                        if (commentPerRow) {
                            indexToDisplay = column;
                        }
                        else {
                            indexToDisplay = 0;
                        }


                        try {

                            // Parsing succeeds only for a numeric stored score, which then gets
                            // the points possible appended, e.g. "18 / 20". Any other value, such
                            // as a custom grade, is shown on its own.
                            Double.parseDouble(scoreGrid[row][column]);

                            scoreViews[row][indexToDisplay].setText(gradeCalculator.getDisplayScore(TeacherAidePro.this, scoreGrid[row][column], classId) + " / " + maxPoints[column]);
                        } catch (NumberFormatException e) {

                            scoreViews[row][indexToDisplay].setText(gradeCalculator.getDisplayScore(TeacherAidePro.this, scoreGrid[row][column], classId));
                        }

                        String commentString = comment.getText().toString();

                        // replace the comma in these strings with a double character string
                        assignmentComments[row][column]=commentString.replace(",","*!").replace("\n"," ");

                        // An empty comment shows the placeholder text in italic grey instead.
                        if (commentString.equals("")) {
                            commentViews[row][indexToDisplay].setText(getString(R.string.AddComments));
                            commentViews[row][indexToDisplay].setTypeface(null, Typeface.ITALIC);



                            if ((darkMode)) {
                                commentViews[row][indexToDisplay].setTextColor(Color.rgb(120, 120, 120));
                            }
                            else {
                                commentViews[row][indexToDisplay].setTextColor(Color.rgb(160, 160, 160));
                            }
                        }
                        else {
                            commentViews[row][indexToDisplay].setText(commentString);
                            commentViews[row][indexToDisplay].setTypeface(null, Typeface.NORMAL);

                            if ((darkMode)) {
                                commentViews[row][indexToDisplay].setTextColor(Color.rgb(230, 230, 230));
                            }
                            else {
                                commentViews[row][indexToDisplay].setTextColor(Color.rgb(80, 80, 80));
                            }


                        }




                        // Runs only after scoreGrid and assignmentComments have been updated for
                        // this cell.
                        saveAssignments(row);
                        colorScoreCell(row, column);
                        computeAverages();
                        updateStudentSummaries();


                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });
        // Next is offered only when another student follows, so row+1 stays below studentCount.
        if (row < studentCount-1) {
            dialog.setNeutralButton(getString(R.string.Next),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            // Same saving steps as Save. It then opens the next student's dialog
                            // for the same column, with the keyboard still shown.
                            String scoreString = input.getText().toString();

                            GradeCalculator gradeCalculator = new GradeCalculator();

                            String studentFilteredScoreString = gradeCalculator.toStoredScore(TeacherAidePro.this, scoreString, classId);

                            scoreGrid[row][column] = studentFilteredScoreString;

                            // index of the score and comment views to update
                            int indexToDisplay;

                            if (commentPerRow) {
                                indexToDisplay = column;
                            }
                            else {
                                indexToDisplay = 0;
                            }

                            try {

                                Double.parseDouble(scoreGrid[row][column]);

                                scoreViews[row][indexToDisplay].setText(gradeCalculator.getDisplayScore(TeacherAidePro.this, scoreGrid[row][column], classId) + " / " + maxPoints[column]);
                            } catch (NumberFormatException e) {

                                scoreViews[row][indexToDisplay].setText(gradeCalculator.getDisplayScore(TeacherAidePro.this, scoreGrid[row][column], classId));
                            }



                            String commentString = comment.getText().toString();

                            // replace the comma in these strings with a double character string
                            assignmentComments[row][column]=commentString.replace(",","*!").replace("\n"," ");

                            if (commentString.equals("")) {
                                commentViews[row][indexToDisplay].setText(getString(R.string.AddComments));
                                commentViews[row][indexToDisplay].setTypeface(null, Typeface.ITALIC);


                                if ((darkMode)) {
                                    commentViews[row][indexToDisplay].setTextColor(Color.rgb(120, 120, 120));
                                }
                                else {
                                    commentViews[row][indexToDisplay].setTextColor(Color.rgb(160, 160, 160));
                                }


                            }
                            else {
                                commentViews[row][indexToDisplay].setText(commentString);
                                commentViews[row][indexToDisplay].setTypeface(null, Typeface.NORMAL);

                                if ((darkMode)) {
                                    commentViews[row][indexToDisplay].setTextColor(Color.rgb(230, 230, 230));
                                }
                                else {
                                    commentViews[row][indexToDisplay].setTextColor(Color.rgb(80, 80, 80));
                                }

                            }


                            saveAssignments(row);
                            colorScoreCell(row, column);
                            computeAverages();
                            updateStudentSummaries();


                            // Each press builds a new dialog; this one closes once the click
                            // returns.
                            int nextRow = row+1;

                            showScoreDialog(nextRow, column);

                        }
                    });
        }

        // Cancel leaves scoreGrid and assignmentComments unchanged and only hides the keyboard.
        dialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);


                    }
                });


        dialog.show();
    }

    public int attendanceStudentCount;
    public LinearLayout commentColumnHolder;
    public LinearLayout photosButton;
    public int[] gradeRangeValues = new int[5];
    public String[] callStates = new String[201];
    public final TextView[] firstNameViews = new TextView[201];
    public LinearLayout[] idCells = new LinearLayout[201];
    public int licenseCheckIntervalDays = 5;  // days between license checks
    public String premiumPackageName = "com.apps.ips.teacheraidepro3.premiumfeatures";

    public String buildAttendanceHtml(int cs, int kidID) {
        StringBuilder html = new StringBuilder();
        int i;
        String colorCode;

        String[] tempStudentInfo;

        String[] attendStat;
        String[] attendCom;
        String[] date;

        int n = currentYear * 10000;
        int preferenceIndex = IndexMath.linearIndex(currentTerm, 100, n, cs);

        tempStudentInfo = PreferenceSplitter.getSplitPreference("classStudentNames", preferenceIndex, prefs, " , ", ",");

        // Index 0 and one trailing slot hold no student, and each student takes four slots
        // starting at index 1. For example, a length of 10 gives (10 - 2) / 4 = 2 students, with
        // fields at 1 to 3 and 5 to 7. Integer division drops any leftover slots.
        attendanceStudentCount = (tempStudentInfo.length - 2) / 4;

        String[] firstNames = new String[attendanceStudentCount];
        String[] lastNames = new String[attendanceStudentCount];
        String[] kidIDs = new String[attendanceStudentCount];

        String[] attendKid = new String[attendanceStudentCount];
        String[] attendCom2 = new String[attendanceStudentCount];

        String dateString = "date";
        date = PreferenceSplitter.getSplitPreference(dateString, preferenceIndex, prefs, " , ", ",");
        long d;
        // A date entry containing a decimal point is read as seconds and scaled to milliseconds;
        // any other entry is already whole milliseconds. For example, "1.5" becomes 1500. kidID +
        // 1 must be inside every split list, or the lookup throws.
        if (date[kidID + 1].contains(".")) {
            d = (long) (Double.parseDouble(date[kidID + 1]) * 1000);  // linear index begins at 0 so need a + 1
        } else {
            d = Long.parseLong(date[kidID + 1]);
        }

        for (int f = 0; f < attendanceStudentCount; f++) {
            firstNames[f] = tempStudentInfo[f * 4 + 1];
            lastNames[f] = tempStudentInfo[f * 4 + 2];
            kidIDs[f] = tempStudentInfo[f * 4 + 3];

            // The lookup key is built from the prefix, the preference index and the student's
            // first and last name. Marks stored under a different name are not found.
            attendStat = PreferenceSplitter2.splitPreference(new StringBuilder().append("attendance").append(preferenceIndex).append(firstNames[f]).append(lastNames[f]), kidIDs[f], prefs, " , ", ",");
            attendKid[f] = attendStat[kidID + 1];  // linear index begins at 0 so need a + 1

            attendCom = PreferenceSplitter2.splitPreference(new StringBuilder().append("attendanceCom").append(preferenceIndex).append(firstNames[f]).append(lastNames[f]), kidIDs[f], prefs, " , ", ",");
            attendCom2[f] = attendCom[kidID + 1];
        }

        // The ID column appears only if at least one student has a non-empty ID.
        boolean studentIDs = false;
        for (int g = 0; g < attendanceStudentCount; g++)
            if (!kidIDs[g].equals("")) studentIDs = true;

        // The comment column appears only if some student has a comment. It also decides which
        // header cell gets the rounded right corner.
        boolean comments = false;
        for (int g = 0; g < attendanceStudentCount; g++)
            if (!attendCom2[g].equals("")) comments = true;

        // One count per status code, with indexes matching statusCodes and assignmentTexts. Marks
        // that match no code are not counted.
        int[] gradeCounts2 = new int[12];
        for (int b = 0; b < 12; b++) {  // initialize the array
            gradeCounts2[b] = 0;
        }
        for (int h = 0; h < attendanceStudentCount; h++) {  // go through each student
            for (int i2 = 0; i2 < 12; i2++) {

                if (attendKid[h].equals(statusCodes[i2])) {
                    gradeCounts2[i2]++;
                }

            }
        }

        SeatingChartRenderer util = new SeatingChartRenderer();
        String dateToStr = util.formatMonthName(this, d) + " " + util.formatDayOfMonth(this, d) ;
        html.append("<html><head><style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n\n</head>");

        // The watermark is added only while premium is locked.
        if (!premiumUnlocked)
            html.append(new StringBuilder("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString());

        File f1 = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/Logo.png"));
        String customHeader = prefs.getString("pdfHeaderText", "");

        if (f1.exists()) {
            BitmapDrawable d2 = new BitmapDrawable(getResources(), ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap b1 = d2.getBitmap();
            // Scaling to a 50px display height keeps the aspect ratio. A 400x200 logo gives width
            // 50 * 400 / 200 = 100. The bitmap is drawn at four times that size (400x200) but
            // shown at 100x50.
            double ratio = 50F;
            int width = (int) (b1.getWidth() * ratio / b1.getHeight());
            Bitmap s = Bitmap.createScaledBitmap(b1, width * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            s.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            // The logo is embedded as a base64 data URI, so the HTML needs no separate file to
            // show it.
            String imageString = BaseEncoding.base64().encode(byteArray);
            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", imageString, "\" width=\"", width, "\" height=\"")).append(50).append("\"></TD>");
            html.append("<TD><I><FONT SIZE=3>");
            // The stored header holds several lines separated by "#!".
            String[] customHeadLine = customHeader.split("#!");
            for (int m = 0; m < customHeadLine.length; m++)
                html.append(new StringBuilder().append(customHeadLine[m].replace("*!", ",")).append("<BR>").toString());
            AppendThreeUtil.appendAll(html, "</I></TD></TR>", "</TABLE>", "____________________________________________________________________________________________________________________________________________<BR><BR>");
        }
        else if (!customHeader.equals("")) {
            String[] customHeadLine = customHeader.split("#!");
            for (int m = 0; m < customHeadLine.length; m++)
                html.append(new StringBuilder().append(customHeadLine[m].replace("*!", ",")).append("<BR>").toString());
            html.append("____________________________________________________________________________________________________________________________________________<BR><BR>");
        }

        // Commas in stored class names are kept as "*!" because the stored lists are split on
        // commas, so they are restored for display.
        html.append(new StringBuilder("<body style='margin:20;'>").append(classNames[cs].replace("*!", ",")).append(" ").append(getString(R.string.Attendance)).append(": ").append(dateToStr).append("<BR><BR>").toString());


        //table 1

        html.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
        // Summary table with one column for each status that occurs at least once, in statusCodes
        // order.
        html.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"></th>");

        for (int g = 0; g < 12; g++)
            if (gradeCounts2[g] > 0)
                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<td style=\"width:50px\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), assignmentTexts[g], "</TD>", html);

        html.append("<th class=\"roundRight\" BGCOLOR=\"#0F73C6\"></th>");
        html.append("</TR><TR><td BGCOLOR=\"#EBEBEB\"></td>");
        for (int g = 0; g < 12; g++)
            if (gradeCounts2[g] > 0)
                html.append(new StringBuilder().append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\">").append("<FONT SIZE=3>")).append(gradeCounts2[g]).append("</TD>");
        html.append("<td BGCOLOR=\"#EBEBEB\"><td></TR></TABLE><BR>");

        // table 2 (student table begins)
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        html.append(HtmlBuilderUtil.appendParts(html,
                "<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.FirstNameHeader) + "&nbsp</B></Th>"
                , "<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">"
                , "<FONT SIZE=3>"
                , "&nbsp").append(getString(R.string.LastNameHeader)).append("&nbsp</B></Th>").toString());

        if (studentIDs)
            html.append(new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.StudentID)).append("&nbsp</B></Th>").toString());

        // The last header cell takes the roundRight class: Comments when present, otherwise
        // Status.
        if (comments) {
            html.append(new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Status)).append("&nbsp</B></Th>").toString());
            StringBuilder commentHeader = new StringBuilder();
            AppendThreeUtil.appendAll(commentHeader, "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
            html.append(commentHeader.append(getString(R.string.Comments)).append("&nbsp</B></Th>").toString());
        } else html.append(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Status)).append("&nbsp</B></Th>").toString());
        html.append("</TR>");

        for (i = 0; i < attendanceStudentCount; i++) {
            // Rows alternate between two greys, starting with the darker one.
            if ((i % 2) == 0)
                colorCode = "BGCOLOR=\"#EBEBEB\"";
            else colorCode = "BGCOLOR=\"#F5F5F5\"";

            StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TR ").append(colorCode).append("><TD>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</TD>", html, "<TD>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</TD>", html);
            if (studentIDs)
                StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp"), kidIDs[i], "&nbsp</TD>", html);

            // Status codes are distinct, so a row gets at most one status cell. A mark that
            // matches no code gets no cell, and the comment cell then moves left under the Status
            // header.
            for (int u = 0; u < 12; u++) {
                if (attendKid[i].equals(statusCodes[u]))
                    StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp"), assignmentTexts[u], "&nbsp</TD>", html);
            }
            if (comments)
                html.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp").append(attendCom2[i].replace("*!", ",")).append("&nbsp</TD>").toString());
            html.append("</TR>");
        }

        html.append("</TABLE>");

        return html.toString();
    }

    /**
     * Only subscription receipts are handled. Cancelled receipts and other SKUs leave premium
     * locked.
     */
    public void handleSubscriptionReceipt(Receipt receipt, UserData userData) {

        switch (receipt.getProductType()) {
            case SUBSCRIPTION:

                // Check whether the subscription is still valid
                Log.d("TeacherAide", "handle subscription receipt: ");
                Log.d("TeacherAide", "Receipt: ");
                // Any failure here is swallowed, so the premium state stays as it was. If the
                // failure comes after the commit, the new check day is stored but premium stays
                // locked.
                try {
                    if (receipt.isCanceled()) {
                        Log.d("TeacherAide", "receipt is cancelled");
                    } else {
                        if (receipt.getSku().equals(premiumPackageName)) {
                            // Milliseconds divided by 86400000 give whole days since the epoch,
                            // counted in UTC. Adding the interval sets the next check, for example
                            // day 100 + 5 = 105.
                            nextLicenseCheckInDays = (int) ((System.currentTimeMillis() / 86400000) + licenseCheckIntervalDays);
                            prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckInDays);
                            prefsEditor.commit();
                            lastIndex = licenseCheckIntervalDays;
                            Log.d("TeacherAide", "Subscription is valid");
                            // The receipt is reported as fulfilled only after the next check day
                            // is stored.
                            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            ((GlobalVar) getApplicationContext()).setPremium(Boolean.TRUE);
                            premiumUnlocked = true;
                            updateIconColors();
                            updateLabelColors();
                        }
                        prefsEditor.commit();
                    }
                } catch (Throwable t) {
                    // receipt handling errors are ignored
                }
                break;
            default:
                break;
        }
    }

    public void updateRowBackgrounds() {
        for (int j = 0; j < studentCount; j++) {  // go through each student
            // without entries there is no latest attendance mark to check
            if (entryCount > 0) {
                // entryCount - 1 is the latest attendance column. A row is set apart if the
                // student is inactive, has been called, or has UA or AE as the latest mark. The
                // background then depends on darkMode; all other rows share a third background.
                if ((activeFlags[j].equals("inactive")) || (callStates[j].equals("called")) || (attendanceMarks[j][entryCount - 1].equals("UA")) || (attendanceMarks[j][entryCount - 1].equals("AE"))) {
                    if (darkMode) {
                        rowLayouts[j].setBackgroundResource(2131230812);
                        rowBackgrounds[j].setBackgroundResource(2131230812);
                    } else {
                        rowLayouts[j].setBackgroundResource(2131230811);
                        rowBackgrounds[j].setBackgroundResource(2131230811);
                    }
                } else {
                    rowLayouts[j].setBackgroundResource(2131230813);
                    rowBackgrounds[j].setBackgroundResource(2131230813);
                }
            } else {
                rowLayouts[j].setBackgroundResource(2131230813);
                rowBackgrounds[j].setBackgroundResource(2131230813);
            }
        }
    }

    public void applyLayout() {
        int colWidth1;
        int colHeight1;
        int rowHeight1;
        int rowWidth1;
        int rowWidth2;
        int rowHeight4;

        // Sizes are dp values times density. With density 2 this gives colWidth1 = 89, rowWidth1 =
        // 30, rowHeight1 = 44 and colHeight1 = 157.
        colWidth1 = (int) (44 * density + 1);
        rowWidth1 = (int) (15 * density);
        rowHeight1 = (int) (22 * density);
        colHeight1 = (int) (78 * density + 1);
        // Row height is the two text lines stacked, 44 + 30 = 74 at density 2. The same value sets
        // the thumbnail size.
        rowHeight = rowHeight1 + rowWidth1;

        if (commentPerRow) {
            cellWidth = (int) (density * 120);
            if (screenWidth2 < 350) columnWidth = (int) (density * 90);
            else if (screenWidth2 < 500) columnWidth = (int) (density * 120);
            else columnWidth = (int) (density * 160);
            scrollView.setPadding(0, 0, 0, 0);
            headerLayout.setPadding(0, 0, 0, 0);
        } else {
            if (screenWidth2 > 500) cellWidth = (int) (200 * density);
            else if (screenWidth2 > 350) cellWidth = (int) (140 * density);
            else cellWidth = (int) (120 * density);

            // The name column gets whatever width the other columns leave. With density 2,
            // screenWidth 1080 and screenWidth2 540: cellWidth = 400, rowHeight = 74, colWidth1 =
            // 89, so columnWidth = 1080 - 74 - 89 - 400 - 80 = 437, which is 218dp, under the cap.
            if (screenWidth2 > 350)
                columnWidth = screenWidth - rowHeight - colWidth1 - cellWidth - (int) (40 * density);
            else columnWidth = screenWidth - rowHeight - cellWidth - (int) (38 * density) - (int) (35 * density);

            // the name column is at most 260dp wide
            if ((int) (columnWidth / density) > 260) columnWidth = (int) (260 * density);

            // center the content in the remaining width
            leftInset = (screenWidth - rowHeight - columnWidth - colWidth1 - cellWidth - (int) (density * 32)) / 2;
            // In that example the inset is (1080 - 74 - 437 - 89 - 400 - 64) / 2 = 8. A negative
            // inset means the content is wider than the screen, so padding falls back to zero.
            if (leftInset > 0) {
                scrollView.setPadding(leftInset, 0, 0, 0);
                headerLayout.setPadding(leftInset, 0, 0, 0);
            } else {
                scrollView.setPadding(0, 0, 0, 0);
                headerLayout.setPadding(0, 0, 0, 0);
            }
        }

        // Rows get 30dp more than the stacked text height, 60 + 74 = 134 at density 2.
        rowHeight4 = (int) (density * 30) + rowHeight;
        thumbnailSize = rowHeight;

        // A view that already has a parent cannot be added again, so the container is emptied
        // before contentLayout and classNameLayout are re-added. Without this, a second call would
        // throw.
        leftPanel.removeAllViews();
        rowWidth2 = (int) (30 * density);

        logoView.setVisibility(View.VISIBLE);

        if (commentPerRow)
            firstNameColumn.setLayoutParams(new LayoutParams(columnWidth, colHeight1));
        else {
            if (screenWidth2 > 350)
                firstNameColumn.setLayoutParams(new LayoutParams(columnWidth + (int) (10 * (density)), colHeight1));
            else firstNameColumn.setLayoutParams(new LayoutParams(columnWidth - (int) (32 * density), colHeight1));
        }

        int divHeight = padding * 8;
        if (commentPerRow) {
            commentColumn.setLayoutParams(new LayoutParams(colWidth1 - (int) density, colHeight1));
        } else LayoutSizer.setSize(colWidth1, colHeight1, commentColumn);

        photosButton.setLayoutParams(new LayoutParams(thumbnailSize, colHeight1));
        LayoutSizer.setSize(rowWidth2, LayoutParams.MATCH_PARENT, bottomContainer);
        LayoutSizer.setSize(rowWidth2, LayoutParams.MATCH_PARENT, headerContainer);
        leftPanel.addView(contentLayout);
        leftPanel.addView(classNameLayout);
        if (commentPerRow) leftPanel.addView(commentColumnHolder);
        if (commentPerRow) {
            LinearLayout div = new LinearLayout(this);
            LayoutParams params1 = new LayoutParams(1, divHeight);
            div.setLayoutParams(params1);
            div.setBackgroundColor(Color.rgb(140, 140, 140));
            LinearLayout div2 = new LinearLayout(this);
            LayoutParams params2 = new LayoutParams(5, LayoutParams.MATCH_PARENT);
            div2.setLayoutParams(params2);
            div2.setGravity(Gravity.CENTER);
            div2.setPadding(0, 0, 4, 0);
            div2.addView(div);
            leftPanel.addView(div2);
        }

        // This always runs over 200 rows, whatever studentCount is, so every row view from 0 to
        // 199 must exist. Slot 200 of the 201-slot arrays is never touched here.
        for (int j = 0; j < 200; j++) {
            // The row is emptied first for the same reason: cellLayouts[j] and idCells[j] are
            // re-added on every call.
            rowLayouts[j].removeAllViews();
            LayoutSizer.setSize(LayoutParams.WRAP_CONTENT, rowHeight4, rowLayouts[j]);
            nameViews[j].setWidth(columnWidth + (int) (30 * density));
            nameViews[j].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameViews[j].setHeight(rowHeight1);
            firstNameViews[j].setHeight(rowWidth1);
            detailViews[j].setHeight(rowWidth1);
            firstNameViews[j].setWidth(columnWidth);
            detailViews[j].setWidth(columnWidth);
            rowLayouts[j].addView(cellLayouts[j]);
            rowLayouts[j].addView(idCells[j]);
            if (isLoaded) {
                LinearLayout div = new LinearLayout(this);
                LayoutParams params1 = new LayoutParams(2, divHeight);
                div.setLayoutParams(params1);
                div.setBackgroundColor(Color.rgb(140, 140, 140));
                LinearLayout div2 = new LinearLayout(this);
                LayoutSizer.setSize(5, LayoutParams.WRAP_CONTENT, div2);
                div2.setPadding(0, 0, 4, 0);
                rowLayouts[j].addView(div2);
            }
        }

    }

    /**
     * Returns false when no network is active and true only when the active one is connected.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



	public int orientation;
	public int sidebarCount;
	public boolean linesOn;

	public String[] term = new String[3];

	public String[] studentEmails2 = new String[201];
	public String[] guardianNames = new String[201];
	public String[] guardianPhones = new String[201];
	public String[] guardianAddresses = new String[201];
	public String[] alternateParentEmails = new String[201];
	public String[] secondaryParentEmails = new String[201];
	public String[] studentIds2 = new String[201];
	public String[] studentCodes = new String[201];
	public String[] parentContactMethods = new String[201];
	public String[] contactTitles = new String[201];
	public String[] studentClubs = new String[201];
	public String[] studentDistricts = new String[201];
	public String[] studentGoals = new String[201];
	public String[] studentCoaches = new String[201];
	public String[] studentAllergies = new String[201];
	public String[] studentBadges = new String[201];


	// assignment info and grid

	public void checkEmail(String email) {

		// This is reset first so a failed match never leaves the result of an earlier call in
		// place.
		emailValid = false;
		// Case-insensitive, and the last domain part must be 2 to 4 letters.
		Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()){emailValid = true;}
	}

	public void seedDemoData() {
	    String masterList = getString(R.string.Demo2MasterList);
	    // Stored lists start with " ," and end with ", " so that split keeps trailing empty
	    // fields, and the real items sit at indices 1..length-2. The master list must split into
	    // at least 7 elements, because the code reads indices 1 to 6 as two first/last/id triples.
	    String[] parts = masterList.split(",");
	    prefsEditor.putString("allStudentsList0", masterList);

	    // Class student list (classStudentNames0)
	    String classStudentNames0Demo = " ,";
	    for (int i = 0; i < 2; i++) {
	        classStudentNames0Demo += parts[i * 3 + 1] + ",";
	        classStudentNames0Demo += parts[i * 3 + 2] + ",";
	        classStudentNames0Demo += parts[i * 3 + 3] + ",";
	        classStudentNames0Demo += "active,";
	    }
	    classStudentNames0Demo += " ";
	    prefsEditor.putString("classStudentNames0", classStudentNames0Demo);

	    // Student info (year0 + student key)
	    String[] demoNames = {getString(R.string.DemoStudent1Demo), getString(R.string.DemoStudent2Demo)};
	    for (int i = 0; i < 2; i++) {
	        String yearKey = parts[i * 3 + 1] + parts[i * 3 + 2] + parts[i * 3 + 3];
	        prefsEditor.putString("year0" + yearKey, demoNames[i]);
	    }

	    // Dates (date0)
	    Calendar cal = Calendar.getInstance();
	    Calendar monday = Calendar.getInstance();
	    Calendar wednesday = Calendar.getInstance();
	    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so adding 2 minus it lands on this week's
	    // Monday, and the extra -7 moves it a week back. On a Thursday (5), -5-7+2 = -10 days.
	    monday.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) - 7 + 2);
	    wednesday.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) - 7 + 3);
	    String datesDemo0 = " ,";
	    datesDemo0 += monday.getTimeInMillis() + ",";
	    datesDemo0 += wednesday.getTimeInMillis() + ", ";
	    prefsEditor.putString("date0", datesDemo0);

	    // Class notes (classNotes0)
	    String notes = " ,,, ";
	    prefsEditor.putString("classNotes0", notes);

	    // Attendance (attendance0)
	    String[] attendanceCodes = {" ,UA,P, ", " ,P,TE, "};
	    String[] attendanceComm = {" ," + getString(R.string.DemoAttendanceComment1) + ",, ", " ,,, "};
	    for (int i = 0; i < 2; i++) {
	        String yearKey = parts[i * 3 + 1] + parts[i * 3 + 2] + parts[i * 3 + 3];
	        prefsEditor.putString("attendance0" + yearKey, attendanceCodes[i]);
	        prefsEditor.putString("attendanceCom0" + yearKey, attendanceComm[i]);
	    }

	    // Assignment titles (title0)
	    String assignmentTitlesDemo0 = getString(R.string.FreeAssignmentTitles);
	    prefsEditor.putString("title0", assignmentTitlesDemo0);

	    // Assignment descriptions (Adescription0)
	    String assignmentDescriptionsDemo0 = " ,,, ";
	    prefsEditor.putString("Adescription0", assignmentDescriptionsDemo0);

	    String maxPointsDemo0 = " ,10,10, ";
	    prefsEditor.putString("mxp0", maxPointsDemo0);

	    // Assignment dates (Adate0)
	    String assignmentDatesDemo = " ,";
	    assignmentDatesDemo += monday.getTimeInMillis() + ",";
	    assignmentDatesDemo += wednesday.getTimeInMillis() + ", ";
	    prefsEditor.putString("Adate0", assignmentDatesDemo);

	    // Assignment categories (Acat0)
	    String assignmentCatDemo0 = " ,,, ";
	    prefsEditor.putString("Acat0", assignmentCatDemo0);

	    String[] scores = {" ,7,6, ", " ,10,ABSENT, "};
	    String[] comments = {" ,,, ", " ,,, "};
	    for (int i = 0; i < 2; i++) {
	        String yearKey = parts[i * 3 + 1] + parts[i * 3 + 2] + parts[i * 3 + 3];
	        prefsEditor.putString("as0" + yearKey, scores[i]);
	        prefsEditor.putString("assignmentCom0" + yearKey, comments[i]);
	    }

	    // Store the advisors list
	    prefsEditor.putString("advisors", getString(R.string.FreeAdvisors));

	    // Commit the changes to SharedPreferences
	    prefsEditor.commit();
	}

	public void loadClassData(){
		// load class list data
		String[] classStudentNames0 = prefs.getString("classStudentNames" + classId, " , ").split(",");
		// Each student takes four fields in the class list: first name, last name, id and the
		// active flag, between a leading " " element and a trailing " " element. For example, "
		// ,a,b,c,active,d,e,f,active, " splits into 10 elements, so (10-2)/4 = 2 students.
		studentCount = (classStudentNames0.length - 2) / 4;

		for (int iii = 0; iii < studentCount; iii++){
			activeFlags[iii] = classStudentNames0[iii * 4 + 4];
			// The student record key is "year", then the year number, then first name, last name
			// and id joined with no separator. Indices 1 to 26 are read without a length check, so
			// a stored record must split into at least 27 elements.
			String[] firstNames_studentPrefs2 = prefs.getString("year" + currentYear + classStudentNames0[iii * 4 + 1] + classStudentNames0[iii * 4 + 2] + classStudentNames0[iii * 4 + 3], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");

			firstNames[iii] = firstNames_studentPrefs2[1];
			lastNames[iii] = firstNames_studentPrefs2[2];
			studentIds[iii] = firstNames_studentPrefs2[3];
			contactTitles[iii] = firstNames_studentPrefs2[4];
			studentPhones[iii] = firstNames_studentPrefs2[5];
			studentClubs[iii] = firstNames_studentPrefs2[6];
			studentEmails[iii] = firstNames_studentPrefs2[7];
			studentEmails2[iii] = firstNames_studentPrefs2[8];
			studentDistricts[iii] = firstNames_studentPrefs2[9];
			studentIds2[iii] = firstNames_studentPrefs2[10];
			callStates[iii] = firstNames_studentPrefs2[11];
			studentGoals[iii] = firstNames_studentPrefs2[12];
			studentCoaches[iii] = firstNames_studentPrefs2[13];
			studentAllergies[iii] = firstNames_studentPrefs2[14];
			studentAddresses[iii] = firstNames_studentPrefs2[15];
			guardianNames[iii] = firstNames_studentPrefs2[16];
			guardianPhones[iii] = firstNames_studentPrefs2[17];
			parentEmails[iii] = firstNames_studentPrefs2[18];
			studentBirthdays[iii] = firstNames_studentPrefs2[19];
			studentGenders[iii] = firstNames_studentPrefs2[20];
			guardianAddresses[iii] = firstNames_studentPrefs2[21];
			alternateParentEmails[iii] = firstNames_studentPrefs2[22];
			parentPhones[iii] = firstNames_studentPrefs2[23];
			secondaryParentEmails[iii] = firstNames_studentPrefs2[24];
			studentCodes[iii] = firstNames_studentPrefs2[25];
			parentContactMethods[iii] = firstNames_studentPrefs2[26];
			// Each custom field is read only when one more element follows it, so records saved
			// without these fields get "" instead.
			if (firstNames_studentPrefs2.length>28){
				custom1Values[iii] = firstNames_studentPrefs2[27];
			}else{
				custom1Values[iii] = "";
			}
			if (firstNames_studentPrefs2.length>29){
				custom2Values[iii] = firstNames_studentPrefs2[28];
			}else{
				custom2Values[iii] = "";
			}
			if (firstNames_studentPrefs2.length>30){
				studentBadges[iii] = firstNames_studentPrefs2[29];
			}else{
				studentBadges[iii] = "";
			}

		}

		String period = prefs.getString("date" + classId, " , ");
		String classNotes0 = prefs.getString("classNotes" + classId, " , ");

		String[] period2 = period.split(",");
		String[] classnotes = classNotes0.split(",");
		// The default " , " splits into two sentinel elements, which gives 0 dates.
		entryCount = period2.length-2;

		// make sure selected column is not too big
		if (selectedColumn >= entryCount || selectedColumn==-1){
			selectedColumn =entryCount-1;
		}

		// convert stored times into milliseconds
		for (int y = 0; y<entryCount; y++){
			if (period2.length>y+2){
				// A value with a decimal point is taken as seconds and scaled to milliseconds, so
				// "12.5" becomes 12500. Any other value is already in milliseconds.
				if (period2[y+1].contains(".")) {
					dateMillis[y] = (long)(Double.parseDouble(period2[y + 1]) * 1000);
				}else {
					dateMillis[y] = Long.parseLong(period2[y + 1]);
				}
			}
			else{
				dateMillis[y]=0;
			}
		}

		// load class notes
		for (int y = 0; y<200; y++){classNotes[y] = "";}
		for (int y = 0; y<classnotes.length-2; y++) {classNotes[y] = classnotes[y+1];}

		// store each student's attendance marks and comments for each date
		for (int y = 0; y<studentCount; y++){
			String[] attendance = prefs.getString("attendance" + classId + firstNames[y] + lastNames[y] + studentIds[y], " , ").split(",");
			String[] attendance2 = prefs.getString("attendanceCom" + classId + firstNames[y] + lastNames[y] + studentIds[y], " , ").split(",");
			for (int z = 0; z<entryCount; z++){
				if (attendance2.length>z+2){
					attendanceComments[y][z] = attendance2[z + 1];
				}else{
					attendanceComments[y][z] = "";
				}

				if (attendance.length>z+2){
					attendanceMarks[y][z] = attendance[z + 1];
				}else{
					// Dates with no stored mark get "E".
					attendanceMarks[y][z] = "E";
				}
			}
		}

		String[] customGradeString = prefs.getString("customGrades" + classId, " , ").split(",");
		// Custom grades are stored in pairs, and only the first element of each pair is kept.
		customGradeCount = (customGradeString.length - 2) / 2;
		for (int iii=0; iii<customGradeCount;iii++){
			customGrades[iii]=customGradeString[iii*2+1];
		}

		isGrouped =prefs.getBoolean("standardEnabled" + classId, false);
		categoryEnabled =prefs.getBoolean("categoryEnabled" + classId, false);

		// The default grade scale depends on the device locale. Element 1 is a true/false flag and
		// the rest are name/threshold pairs.
		String locale = Locale.getDefault().toString();
		String defaultValues = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
		if (locale.equals("es_MX")){defaultValues = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";}
		if (locale.equals("pt_BR")){defaultValues = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";}

		String[] gradeScalePrefs = prefs.getString("gradeScale" + classId, defaultValues).split(",");
		if (gradeScalePrefs[1].equals("true")){dataLoaded=true;}else{dataLoaded=false;}

		String title = prefs.getString("title" + classId, " , ");
		String description = prefs.getString("Adescription" + classId, " , ");
		String adate = prefs.getString("Adate" + classId, " , ");
		String mxp = prefs.getString("mxp" + classId, " , ");
		String catName = prefs.getString("Acat" + classId, " , ");
		String classroomId2 = prefs.getString("AclassroomId" + classId, " , ");
		String[] assignmentTitles = title.split(",");
		String[] assignmentDescriptions = description.split(",");
		String[] assignmentDates = adate.split(",");
		String[] maxPoints2 = mxp.split(",");
		String[] category2 = catName.split(",");
		String[] classroomId3 = classroomId2.split(",");

		assignmentCount2 = assignmentTitles.length-2;

		// Same clamp as selectedColumn: an unset or out-of-range assignment becomes the last one,
		// or -1 when there are none.
		if ((selectedAssignmentIndex >= assignmentCount2) || (selectedAssignmentIndex ==-1)){
			selectedAssignmentIndex =assignmentCount2-1;
		}

		// store the info of each assignment
		for (int iii=0; iii<assignmentCount2; iii++){
			assignmentTitles2[iii] = assignmentTitles[iii + 1];

			if (assignmentDescriptions.length>iii+2){assignmentDescriptions2[iii]=assignmentDescriptions[iii+1];}else{assignmentDescriptions2[iii]="";}

			if (assignmentDates.length>iii+2){
				try {if (assignmentDates[iii + 1].contains(".")) {
					this.assignmentDates[iii] = (long) (Double.parseDouble(assignmentDates[iii + 1]) * 1000);
				} else {
					this.assignmentDates[iii] = (Long.parseLong(assignmentDates[iii + 1]));
				}}catch (NumberFormatException e){this.assignmentDates[iii] = System.currentTimeMillis();}}else{this.assignmentDates[iii] = System.currentTimeMillis();}

			// Max points are parsed as a double and truncated, so "9.7" gives 9. An unparsable or
			// missing value gives 0.
			if (maxPoints2.length>iii+2){try{maxPoints[iii] = (int)Double.parseDouble(maxPoints2[iii + 1].trim());}catch (NumberFormatException e){maxPoints[iii]=0;}}else{maxPoints[iii]=0;}

			if (category2.length>iii+2){categoryNames[iii] = category2[iii + 1];} else{categoryNames[iii]="";}

			if (classroomId3.length>iii+2){this.assignmentClassroomIds[iii] = classroomId3[iii + 1];} else{this.assignmentClassroomIds[iii]="";}

		}

		// load saved assignment comments and values into the grid for current class
		for (int y = 0; y<studentCount; y++){
			// Comment and score keys use the same first+last+id suffix as attendance, so renaming
			// a student loses these rows unless the keys are rewritten.
			String[] assignments = prefs.getString("assignmentCom" + classId + firstNames[y] + lastNames[y] + studentIds[y], " , ").split(",");
			String[] scores = prefs.getString("as" + classId + firstNames[y] + lastNames[y] + studentIds[y], " , ").split(",");
			for (int z = 0; z<assignmentCount2; z++){

				if (assignments.length>z+2){
                    assignmentComments[y][z] = assignments[z + 1];
				}else{
                    assignmentComments[y][z] = "";
				}

				if (scores.length>z+2){
                    scoreGrid[y][z] = scores[z + 1];
				}else{
                    scoreGrid[y][z] = "";
				}
			}
		}

	}

    public void loadPeriodData(){
        // load period/class data
        int yearId = currentYear*100+currentTerm;

        String[] cn = prefs.getString("cn" + yearId, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int iii=0;iii<20;iii++){
            if (cn.length>iii+1){
                if ( cn[iii+1].equals("")){
                    // A blank class name shows as "Period n", numbered from 1.
                    classNames[iii] = getString(R.string.Period)+" "+(iii+1);
                }else {
                    classNames[iii] = cn[iii + 1];
                }
            } else{
                classNames[iii]= getString(R.string.Period)+" "+(iii+1);
            }
        }
		String l=" ,,,,,,,,,,,,,,,,,,,,, ";

        String classRoomIds0 = prefs.getString("classClassroomIds" + yearId, l);
		// The text "null" is removed and the result written back, so later loads read blanks
		// instead.
		if (classRoomIds0.contains("null")){
			classRoomIds0=classRoomIds0.replace("null","");
			prefsEditor.putString("classClassroomIds" + yearId, classRoomIds0);
			prefsEditor.commit();
		}
        String[] classRoomIds = classRoomIds0.split(",");

        for (int iii=0;iii<20;iii++){
            if (classRoomIds.length>iii+1){
                assignmentKeys[iii] = classRoomIds[iii + 1];
            }else{
                assignmentKeys[iii]="";
            }
        }
    }


    public LinearLayout fabContainer;

    public boolean exitPending = false;













    public String monthlySku1 = "tapro3.monthly.subscription1";
    public String monthlySku2 = "tapro3.monthly.subscription2";

    public String passThroughMode = "TEMP_PASS_THROUGH";




    public void loadSettings() {

        textSize = 15;

        periodCount = prefs.getInt("visibleClasses", 10);
        prefs.getInt("visibleTerms", 6);

        classIndex = prefs.getInt("defaultAttendanceIntValue", 0);

        colorScheme = prefs.getString("colorScheme", "colors");

        hasPermission = prefs.getBoolean("randomVoiceEnabled", true);
        hapticEnabled = prefs.getBoolean("vibrateTouch", false);
        isAnimating = prefs.getBoolean("speakFirstNameOnly", false);
        callOneTime = prefs.getBoolean("callOneTime", true);
        autoAdvance = prefs.getBoolean("highlightStudents", false);

        firstNameFirst = prefs.getBoolean("firstNameFirst", true);
        isVisible = prefs.getBoolean("studentNumbers", false);
        backupName = prefs.getString("secondaryData", "id");
        isFirstRun = prefs.getBoolean("showComments", true);

        isLoaded = prefs.getBoolean("useScrollView", true);

        reverseOrder = prefs.getBoolean("reverseOrder", false);

        if (isLoaded) {
            commentPerRow = true;
        } else {
            commentPerRow = false;
        }

        String attendanceValues1 = prefs.getString("standardValues", getString(R.string.StandardsString));
        String[] attendanceValues2 = attendanceValues1.split(",");

        for (int i = 0; i < 5; i++) {
            attendanceLabels[i] = attendanceValues2[i * 3 + 1];

            try {
                attendanceValues[i] = Integer.parseInt(attendanceValues2[i * 3 + 3]);
            } catch (NumberFormatException e) {
                attendanceValues[i] = 0;
            }
        }

        String symbolsString = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
        String textsString = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText));

        String[] symbols = symbolsString.split(",");
        String[] texts = textsString.split(",");

        String colorIndexString = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
        String[] colorIndexes = colorIndexString.split(",");

        for (int i = 0; i < 12; i++) {
            assignmentNames[i] = symbols[i + 1];
            assignmentTexts[i] = texts[i + 1];
            assignmentColors[i] = palette[Integer.parseInt(colorIndexes[i])];
            dayNames[i] = String.format("#%06X", 0xFFFFFF & assignmentColors[i]);
        }

        decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();

        String gradeDefault = " ,85,75,60,50, ";
        String gradeString = prefs.getString("gradeRangeValues", gradeDefault);
        String[] gradeParts = gradeString.split(",");

        for (int i = 0; i < 4; i++) {
            gradeRangeValues[i] = Integer.parseInt(gradeParts[i + 1]);
        }

        gradeDefault = " ," + getColor(R.color.GradeScaleColor1) + "," +
                getColor(R.color.GradeScaleColor2) + "," +
                getColor(R.color.GradeScaleColor3) + "," +
                getColor(R.color.GradeScaleColor4) + "," +
                getColor(R.color.GradeScaleColor5) + ", ";
        gradeString = prefs.getString("gradeRangeColors", gradeDefault);
        gradeParts = gradeString.split(",");

        for (int i = 0; i < 5; i++) {
            gradeRangeColors[i] = Integer.parseInt(gradeParts[i + 1]);
        }

        String customDefault = getString(R.string.CustomStudent);
        String customString = prefs.getString("customTitles" + currentYear, customDefault);
        String[] customParts = customString.split(",");

        pairLabels[0] = customParts[1];
        pairLabels[1] = customParts[2];

    }


    public void loadTermNames() {
        String[] termNames2 = this.prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");

        for (int i = 0; i < 6; i++) {
            if (termNames2[i + 1].equals("")) {
                this.termNames[i] = getString(R.string.Term) + " " + (i + 1);
            } else {
                this.termNames[i] = termNames2[i + 1];
            }
        }
    }


    @Override
    public void onGetOwnedProducts(iaphelper.IapError error, ArrayList<iaphelper.OwnedProduct> products) {

        for (iaphelper.OwnedProduct product : products) {
            if (
                    (product.itemId.equals(monthlySku1) || product.itemId.equals(monthlySku2))
                            &&
                            product.passThroughParam.equals(passThroughMode)
            ) {

                // day number (days since the epoch) of the next license check
                int nextCheckDay = nextLicenseCheckInDays =
                        (int) (System.currentTimeMillis() / 86400000L + licenseCheckIntervalDays);
                prefsEditor.putInt("nextLicenseCheckInDays", nextCheckDay);
                prefsEditor.commit();

                lastIndex = licenseCheckIntervalDays;

                ((GlobalVar) getApplicationContext()).setPremium(Boolean.TRUE);

                premiumUnlocked = true;
                updateIconColors();
                updateLabelColors();
            }
        }
    }


    public void speakRandomStudent() {

        // only students that can actually be drawn count, so the retries below end
        int count2 = 0;
        for (int i = 0; i < studentCount; i++) {
            if (activeFlags[i].equals("active")) {
                if (entryCount > 0 &&
                        (attendanceMarks[i][selectedColumn].equals("UA") ||
                                attendanceMarks[i][selectedColumn].equals("AE") ||
                                attendanceMarks[i][selectedColumn].equals("D"))) {
                    continue;
                }
                count2++;
            }
        }

        if (count2 > 0) {

            int index = new Random().nextInt(studentCount);

            if (activeFlags[index].equals("active")) {

                String firstName = firstNames[index];
                String lastName = lastNames[index];
                String studentId = studentIds[index];
                String speechName = contactTitles[index];

                if (speechName.equals("")) {
                    speechName = firstName;
                }

                if (entryCount > 0) {
                    if (attendanceMarks[index][selectedColumn].equals("UA") ||
                            attendanceMarks[index][selectedColumn].equals("AE") ||
                            attendanceMarks[index][selectedColumn].equals("D")) {
                        // absent student: draw again
                        speakRandomStudent();
                    } else {
                        showStudentDialog(firstName, lastName, studentId);

                        if (hasPermission) {
                            if (tts != null) {

                                if (studentPhones[index].equals("0")) {
                                    tts.setLanguage(Locale.getDefault());
                                } else {
                                    tts.setLanguage(new Locale("es", "MX"));
                                }

                                if (!isAnimating) {
                                    tts.speak(
                                            speechName + "  " + lastName,
                                            TextToSpeech.QUEUE_ADD,
                                            null
                                    );
                                } else {
                                    tts.speak(speechName,
                                            TextToSpeech.QUEUE_ADD, null);
                                }
                            }
                        }
                    }
                } else {
                    showStudentDialog(firstName, lastName, studentId);

                    if (hasPermission) {
                        if (tts != null) {

                            if (studentPhones[index].equals("0")) {
                                tts.setLanguage(Locale.getDefault());
                            } else {
                                tts.setLanguage(new Locale("es", "MX"));
                            }

                            if (!isAnimating) {
                                tts.speak(
                                        "    " + speechName + " " + lastName,
                                        TextToSpeech.QUEUE_ADD,
                                        null
                                );
                            } else {
                                tts.speak("    " + speechName,
                                        TextToSpeech.QUEUE_ADD, null);
                            }
                        }
                    }
                }
            } else {
                // inactive student: draw again
                speakRandomStudent();
            }
        }
    }

    public void updateAddButtonState() {
        exitPending = false;
        fabContainer.setClickable(false);
        fabContainer.setBackgroundColor(Color.TRANSPARENT);
        manageStudentsRow.setClickable(false);
        bottomPanel.setClickable(false);

        Drawable d = getDrawable(R.drawable.vector_add);

        if (darkMode) {
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            d.setColorFilter(Color.rgb(240, 240, 240), PorterDuff.Mode.MULTIPLY);
            addFab.hide();
            addFab.show();
        } else {
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            d.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addFab.hide();
            addFab.show();
        }

        addFab.setImageDrawable(d);
        addButtonPanel.startAnimation(fabCloseAnim);
        addLabel.setVisibility(View.GONE);

        if (!attendanceMode) {
            if (classroomService != null) {
                addPanel.startAnimation(fab3CloseAnim);
            }
        }
    }

    public void saveClassroomIds() {
        String assignmentIds = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            assignmentIds = assignmentIds + this.assignmentClassroomIds[i] + ",";
        }
        assignmentIds = assignmentIds + " ";

        this.prefsEditor.putString("AclassroomId" + this.classId, assignmentIds);

        prefsEditor.commit();
    }

    public void saveAttendance() {

        for (int i = 0; i < studentCount; i++) {

            String attendanceKeys = " ,";
            String attendancePayloads = " ,";
            String studentKey = firstNames[i] + lastNames[i] + studentIds[i];

            for (int j = 0; j < entryCount; j++) {
                attendanceKeys = attendanceKeys + this.attendanceMarks[i][j] + ",";
                attendancePayloads = attendancePayloads + this.attendanceComments[i][j] + ",";
            }
            attendanceKeys = attendanceKeys + " ";
            attendancePayloads = attendancePayloads + " ";
            prefsEditor
                    .putString("attendance" + classId + studentKey, attendanceKeys);
            prefsEditor
                    .putString("attendanceCom" + classId + studentKey, attendancePayloads);
        }

        String dateValues = " ,";

        for (int i = 0; i < entryCount; i++) {
            dateValues = dateValues + dateMillis[i] + ",";
        }
        dateValues = dateValues + " ";
        this.prefsEditor.putString("date" + this.classId, dateValues);
    }


    public void saveClassNotes() {

        String classNotesString = " ,";
        for (int i = 0; i < this.entryCount; i++) {
            classNotesString = classNotesString + this.classNotes[i] + ",";
        }
        classNotesString = classNotesString + " ";
        this.prefsEditor.putString("classNotes" + this.classId, classNotesString);
        prefsEditor.commit();
    }

    public void saveAssignments(int currentStudent) {

        String scores = " ,";
        String comments = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            scores = scores + this.scoreGrid[currentStudent][i] + ",";
            comments = comments + this.assignmentComments[currentStudent][i] + ",";
        }

        this.prefsEditor.putString(
                new StringBuilder("as")
                        .append(this.classId)
                        .append(this.firstNames[currentStudent])
                        .append(this.lastNames[currentStudent])
                        .append(this.studentIds[currentStudent])
                        .toString(),
                scores + " "
        );

        this.prefsEditor.putString(
                new StringBuilder("assignmentCom")
                        .append(this.classId)
                        .append(this.firstNames[currentStudent])
                        .append(this.lastNames[currentStudent])
                        .append(this.studentIds[currentStudent])
                        .toString(),
                comments + " "
        );

        prefsEditor.commit();
    }

    public void saveAssignmentScores(int currentStudent) {

        String scores = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            scores = scores + this.scoreGrid[currentStudent][i] + ",";
        }

        this.prefsEditor.putString(
                new StringBuilder("as")
                        .append(this.classId)
                        .append(this.firstNames[currentStudent])
                        .append(this.lastNames[currentStudent])
                        .append(this.studentIds[currentStudent])
                        .toString(),
                scores + " "
        );
    }

    public void calendarOptionsPopup(View v) {

        boolean addCalendar = false;
        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classcalendar", 0);
            addCalendar = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        boolean plannerInstalled = false;

        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
            plannerInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, v);

        popup.getMenu().add(0, 0, 0, getString(R.string.ClassNotes));

        popup.getMenu().add(0, 1, 0, getString(R.string.GoogleCalendar));

        if (plannerInstalled || addCalendar) {
            popup.getMenu().add(0, 2, 0, getString(R.string.ClassPlannerApp));
        } else {
            popup.getMenu().add(0, 2, 0, getString(R.string.TryClassPlannerApp));
        }

        if (!premiumUnlocked && (
                (currentPeriod != 0) || (currentYear != 0) || (currentTerm != 0)
        )
        ) {
            MenuItem item2 = popup.getMenu().getItem(0);
            String titleString = getString(R.string.ClassNotes);
            SpannableString spannableString = new SpannableString(titleString);
            int color2 = getColor(R.color.UAColor);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color2);
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
            item2.setTitle(spannableString);
        }
        boolean plannerChecked = plannerInstalled;
        boolean calendarChecked = addCalendar;

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {

                    if (premiumUnlocked || ((currentYear == 0) && (currentTerm == 0))) {
                        Intent notes = new Intent(TeacherAidePro.this, ClassNotes.class);
                        notes.putExtra("currentYearInt", currentYear);
                        notes.putExtra("currentTermInt", currentTerm);
                        notes.putExtra("currentClassInt", currentPeriod);
                        notes.putExtra("deviceType", deviceType);
                        notes.putExtra("scale", density);
                        notes.putExtra("market", market);
                        notes.putExtra("darkMode", darkMode);
                        startActivity(notes);

                    } else {
                        showSubscriptionAlert(
                                getString(R.string.ClassNotesSubscriptionAlertMessage));
                    }
                }

                if (item.getItemId() == 1) {

                    long startMillis = System.currentTimeMillis();

                    try {
                        Uri builder = Uri.parse("content://com.android.calendar/time/" + startMillis);
                        startActivity(new Intent(Intent.ACTION_VIEW, builder));
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent();
                        intent.setType("vnd.android.cursor.item/event");
                        startActivity(intent);
                    }
                }


                if (item.getItemId() == 2) {

                    if (plannerChecked) {
                        Intent classPlanner = getPackageManager()
                                .getLaunchIntentForPackage("com.apps.ips.classplanner2");
                        if (classPlanner != null) {
                            classPlanner.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(classPlanner);
                        }

                    } else if (calendarChecked) {

                        Intent classPlanner = getPackageManager()
                                .getLaunchIntentForPackage("com.apps.ips.classcalendar");
                        if (classPlanner != null) {
                            classPlanner.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(classPlanner);
                        }

                    } else {

                        String uri;

                        switch (market) {
                            case "SS":
                                uri = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
                                break;
                            case "Amazon":
                                uri = "amzn://apps/android?p=com.apps.ips.classplanner2";
                                break;
                            case "Google":
                                uri = "market://details?id=com.apps.ips.classplanner2";
                                break;
                            default:
                                uri = "";
                        }
                        Uri uri2 = Uri.parse(uri);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri2));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }

                return true;
            }
        });

        popup.show();
    }


    public boolean needsRefresh;
    public boolean isPackageValid;
    public boolean hasChanges;
    public LinearLayout sheetLayout;
    public String[] yearNames = new String[3];
    public String[] monthNames = new String[12];

    /**
     * Stores the first entryCount marks of student row x as " ,m0,m1,...,". For example, marks "P"
     * and "A" give " ,P,A, ". The key is "attendance" + classId + first name + last name, written
     * with studentIds[x]. commit() writes synchronously, so the data is on disk when this returns.
     */
    public void saveAttendance(int x)
    {
        String dataString = " ,";
        for (int i = 0; i < entryCount; i++)
            dataString = dataString + attendanceMarks[x][i] + ",";
        dataString = dataString + " ";
        PreferenceWriter.putPreference(new StringBuilder("attendance").append(classId).append(firstNames[x]).append(lastNames[x]),
                studentIds[x], prefsEditor, dataString);
        prefsEditor.commit();
    }

    /**
     * Stores 29 profile fields for row x as one comma-joined string, starting with " ," and ending
     * with ", ". The field order and count are the stored layout under this key, so reordering
     * changes what a later read finds at each position. This method does not commit; the caller
     * must commit prefsEditor.
     */
    public void saveYearData(int x)
    {
        String dataString = " ,";
        dataString = dataString + firstNames[x] + "," + lastNames[x] + "," + studentIds[x] + "," +
                contactTitles[x] + "," + studentPhones[x] + "," + studentClubs[x] + "," +
                studentEmails[x] + "," + studentEmails2[x] + "," + studentDistricts[x] + "," +
                studentIds2[x] + "," + callStates[x] + "," + studentGoals[x] + "," +
                studentCoaches[x] + "," + studentAllergies[x] + "," + studentAddresses[x] + "," +
                guardianNames[x] + "," + guardianPhones[x] + "," + parentEmails[x] + "," +
                studentBirthdays[x] + "," + studentGenders[x] + "," + guardianAddresses[x] + "," +
                alternateParentEmails[x] + "," + parentPhones[x] + "," + secondaryParentEmails[x] + "," +
                studentCodes[x] + "," + parentContactMethods[x] + "," + custom1Values[x] + "," +
                custom2Values[x] + "," + studentBadges[x] + ", ";
        PreferenceWriter.putPreference(new StringBuilder("year").append(currentYear).append(firstNames[x]).append(lastNames[x]),
                studentIds[x], prefsEditor, dataString);
    }

    // Scroll the grid so the newest column is in view
    public void scrollToSelectedColumn()
    {
        // The scroll runs 250 ms later on the calling thread's looper, not right away. Scrolling
        // happens only when commentPerRow is set.
        new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            if (commentPerRow) {
                if(attendanceMode) {
                    // In reverse order the newest column is at the left, so scroll to x = 0 and
                    // keep the current y.
                    if (reverseOrder)
                        gridScroller.smoothScrollTo(0, gridScroller.getScrollY());
                    else
                        gridScroller.smoothScrollTo(entryCount*cellWidth, 0);
                }
                else {
                    if (reverseOrder)
                        gridScroller.smoothScrollTo(0, gridScroller.getScrollY());
                    else
                        gridScroller.smoothScrollTo(assignmentCount2*cellWidth, 0);
                }
            }
            }
    }, 250);
    }

    public void showEmailDialog(final String type) {
        // Slots 0 and 1 match the dialog items Students and Parents. Both start false, matching
        // the null checked-state array passed below.
        final boolean selected[] = new boolean[3];
        selected[0] = false;
        selected[1] = false;
        CharSequence[] items = new CharSequence[] {getString(R.string.Students),
                getString(R.string.Parents)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRecipients));
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener(){
            // indexSelected contains the index of item (of which checkbox checked)
            @Override
            public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                if (isChecked) {
                    selected[indexSelected] = true;
                } else {
                    selected[indexSelected] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.Email), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Addresses are joined with the separator, which defaults to ";". Every address is
                // followed by a separator, so the list ends with one, for example "a@x;b@y;".
                // Empty strings are skipped. Null entries are not allowed, because equals is
                // called on them.
                String emailList = "", separator = prefs.getString("emailSeparator", ";");
                for (int i = 0; i < studentCount; i++) {
                    // Only rows whose isChecked flag is set are included.
                    if (selectedFlags[i]) {
                        if (selected[0] && !studentEmails2[i].equals(""))
                            emailList = emailList + studentEmails2[i] + separator;
                        // Parents adds both the parent email and the cc2 email for each checked
                        // row.
                        if (selected[1]) {
                            if (!parentEmails[i].equals(""))
                                emailList = emailList + parentEmails[i] + separator;
                            if (!secondaryParentEmails[i].equals(""))
                                emailList = emailList + secondaryParentEmails[i] + separator;
                        }
                    }
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The whole joined list is passed as a single array element. Type "BCC" puts it in
                // BCC; any other value puts it in the To field.
                if(type.equals("BCC"))
                    emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{emailList});
                else
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailList});
                emailIntent.setType("text/html");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.SelectEmailApp)));
            }
        });
        builder.show();
    }

    /**
     * The first tap opens the floating add menu and sets exitPending. The next tap closes the menu
     * and adds an entry directly.
     */
    public void onAddClicked() {
        vibrateIfEnabled();
        if(!exitPending) {
            if (isPackageValid && installerPackage.equals(installerPrefix+installerSuffix)) {
                if (isTablet) {
                    // Shows a warning on every tap when fewer than 5 days remain. The add still
                    // proceeds.
                    if (daysLeft < 5) {
                        showToast(getString(R.string.UpdateAppMessage) + " " + daysLeft + " " + getString(R.string.DaysText));
                    }

                    if (studentCount == 0) {
                        // Build an alert if there are no students
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);
                        // set dialog message
                        alertDialogBuilder.setTitle(getString(R.string.Alert))
                                .setMessage(getString(R.string.ManageStudentsAlertText))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.ManageStudents), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent sl = new Intent(TeacherAidePro.this, ManageStudentList.class);
                                        sl.putExtra("currentYear", currentYear);
                                        sl.putExtra("currentTerm", currentTerm);
                                        sl.putExtra("currentClass", currentPeriod);
                                        sl.putExtra("deviceType", deviceType);
                                        sl.putExtra("yearName", yearNames[currentYear]);
                                        sl.putExtra("market", market);
                                        sl.putExtra("darkMode", darkMode);
                                        // An empty class name falls back to "Period N", with N
                                        // counted from 1. Otherwise, any "*!" in the stored name
                                        // is turned back into a comma before it is shown.
                                        if(classNames[currentPeriod].equals(""))
                                            sl.putExtra("className", getString(R.string.Period)+" "+(currentPeriod+1));
                                        else
                                            sl.putExtra("className", classNames[currentPeriod].replace("*!", ","));
                                        startActivity(sl);
                                    }
                                })
                                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Just close the dialog
                                    }
                                });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    } else {
                        // With more than 5 students, the menu is skipped in attendance mode or
                        // when no account is selected. When attendanceMode is false, credential
                        // must be non-null here.
                        if (studentCount > 5 && (attendanceMode || credential.getSelectedAccount() == null))
                            addNewEntry();
                        else {
                            // Marks the menu as open, so the next tap goes to the else branch at
                            // the bottom of this method.
                            exitPending = true;
                            fabContainer.setClickable(true);

                            if(darkMode) {
                                fabContainer.setBackgroundColor(getColor(R.color.FloatingScreenColorDark));
                            }
                            else {
                                fabContainer.setBackgroundColor(getColor(R.color.FloatingScreenColor));
                            }
                            Drawable d = getDrawable(R.drawable.vector_add);
                            if (darkMode) {
                                addFab.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ToolBarColorDark)));
                                d.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                addFab.hide();
                                addFab.show();
                            } else {
                                addFab.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.fabRed)));
                                d.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                addFab.hide();
                                addFab.show();
                            }
                            addFab.setImageDrawable(d);
                            manageStudentsRow.setClickable(true);
                            addButtonPanel.startAnimation(fabOpenAnim);
                            addLabel.setVisibility(View.VISIBLE);
                            // Assignment mode with more than 5 students hides manageStudentsRow. Either
                            // way, the extra panel is animated open only when classroomService is
                            // set.
                            if (!attendanceMode) {
                                if(studentCount > 5) {
                                    manageStudentsRow.setVisibility(View.GONE);
                                    if (classroomService != null) {
                                        bottomPanel.setClickable(true);
                                        addPanel.startAnimation(fab3OpenAnim);
                                    }
                                }
                                else {
                                    manageStudentsRow.setVisibility(View.VISIBLE);
                                    if (classroomService != null) {
                                        bottomPanel.setClickable(true);
                                        addPanel.startAnimation(fab3OpenAnim);
                                    }
                                }
                            }

                            if (attendanceMode) {
                                addLabel.setText(getString(R.string.NewAttendance));
                            }
                            else {
                                addLabel.setText(getString(R.string.NewAssignment));
                            }
                        }
                    }
                } else {
                    showToast(getString(R.string.UpdateAppMessageExpired));
                }
            } else {
                // Ask the user to get the app from the store
                String storeName = "";
                if (market.equals("Google")) {
                    storeName = getString(R.string.GoToPlayStore);
                } else if (market.equals("Amazon")) {
                    storeName = getString(R.string.GoToAmazonStore);
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);
                // set dialog message
                alertDialogBuilder.setTitle(getString(R.string.Alert))
                        .setMessage(getString(R.string.IllegalAppMessage))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.Dismiss), new TeacherAideProNeutralListener(TeacherAidePro.this))
                        .setPositiveButton(storeName, new RateAppListener(TeacherAidePro.this));
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        }
        else {
            updateAddButtonState();
            addNewEntry();
        }
    }

    /**
     * Adds an attendance day or an assignment, depending on attendanceMode. Nothing is added when
     * there are no students.
     */
    public void addNewEntry() {
        if (attendanceMode) {
            // The cap of 199 keeps new entries inside the 200 columns of attendanceMarks.
            if (entryCount < 199) {
                if (studentCount > 0) {
                    isAddingDay = true;
                    // The date picker opens on today's date.
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    showDatePicker();
                } else {
                    showToast(getString(R.string.AddStudentWarning));
                }
            } else {
                Toast.makeText(TeacherAidePro.this, getString(R.string.MaxDayMessage), Toast.LENGTH_LONG).show();
            }
        }
        if (!attendanceMode) {
            // Assignments use the same 199 cap as attendance days.
            if (assignmentCount2 < 199) {
                if (studentCount > 0) {
                    Intent i = new Intent(TeacherAidePro.this, EditAssignment.class);
                    i.putExtra("assignmentFirst", true);
                    i.putExtra("currentYear", currentYear);
                    i.putExtra("currentMP", currentTerm);
                    i.putExtra("currentPeriod", currentPeriod);
                    // The new assignment goes at index assignmentCount2, which is why it is also
                    // passed as the total. The result comes back to onActivityResult with request
                    // code 50.
                    i.putExtra("currentAssignment", assignmentCount2);
                    i.putExtra("scale", density);
                    i.putExtra("totalAssignments", assignmentCount2);
                    i.putExtra("deviceType", deviceType);
                    i.putExtra("darkMode", darkMode);
                    startActivityForResult(i, 50);
                } else {
                    showToast(getString(R.string.AddAssignmentWarning));
                }
            } else {
                Toast.makeText(TeacherAidePro.this, getString(R.string.MaxAssignmentMessage), Toast.LENGTH_LONG).show();
            }
        }
    }




    public int pendingCount;

    // Builds a report for one assignment (score distribution chart, optional logo/header,
    // statistics and a table of student rows), exports it as a PDF and opens it.
    public void exportAssignmentPdf(int which_assignment){

        // True if at least one of the first studentCount students has a non-empty ID. This decides
        // whether the ID column appears at all. Only rows below studentCount are read.
        boolean hasIds = false;
        for (int i = 0; i < studentCount; i++) {
            if (!studentIds[i].equals("")) {
                hasIds = true;
            }
        }

        // Same rule for comments on this assignment: a single non-empty comment adds the Comments
        // column for every row.
        boolean hasComments = false;
        for (int i = 0; i < studentCount; i++) {
            if (!(assignmentComments[i][which_assignment].equals(""))) {
                hasComments = true;
            }
        }

        // String.valueOf turns a null class name into the text "null" rather than throwing.
        String pdfFileName = String.valueOf(classNames[currentPeriod]);
        // Strips characters that are not allowed in file names. It runs again after the title is
        // appended, because the title can bring in its own. Stored text uses "*!" in place of a
        // comma.
        pdfFileName = pdfFileName.replaceAll("[\\\\/?:\"*><|]", "");
        pdfFileName = pdfFileName + "_";
        pdfFileName = pdfFileName + (assignmentTitles2[which_assignment].replace("*!", ","));
        pdfFileName = pdfFileName.replaceAll("[\\\\/?:\"*><|]", "");
        pdfFileName = pdfFileName + ".pdf";

        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + pdfFileName);
        String pdfPath = pdfFile.getPath();

        Log.e("TAPRO33", pdfPath.toString());

        // An older export with the same class and title is removed before writing, so the opened
        // file is always the one produced below.
        if (pdfFile.exists()) { pdfFile.delete(); }

        // Column of scoreViews whose text fills the grade cell. With commentPerRow off it is
        // always column 0, whatever which_assignment is.
        int commentColumn;
        if (commentPerRow) {
            commentColumn = which_assignment;
        } else {
            commentColumn = 0;
        }

        float sampleSize = 0;
        float median = 0;
        float average = 0;
        int missing = 0;
        int[] sample;
        int maxAmount = 0;

        StringBuilder stringBuilder = new StringBuilder();

        Bitmap bitmap;

        // Create bitmap distribution chart:
        if (studentCount > 0) {

            // Ten buckets in both modes. Grouped mode uses only indexes 0 to 5; percentage mode
            // uses all ten.
            sample = new int[10];

            if (isGrouped) {
                for (int i = 0; i < studentCount; i++) {
                    // MISSING and ABSENT both count in bucket 0. EXEMPT and blank cells are left
                    // out of the chart entirely.
                    if (scoreGrid[i][which_assignment].equals("MISSING") || scoreGrid[i][which_assignment].equals("ABSENT")) {
                        sample[0]++;
                    } else if (!scoreGrid[i][which_assignment].equals("EXEMPT") && !scoreGrid[i][which_assignment].equals("")) {
                        for (int k = 0; k < 5; k++) {
                            if (scoreGrid[i][which_assignment].equals("S"+(k+1))) {
                                // S1..S5 map to buckets 5..1, so S1 is the rightmost bar. The bar
                                // labels use attendanceLabels[5-k], which keeps each label matched
                                // to its level: bucket 5 takes attendanceLabels[0].
                                sample[5-k]++;}
                        }
                    }
                }

                // Only the six grouped buckets are scanned for the tallest bar.
                for (int j = 0; j < 6; j++) {
                    if(sample[j] > maxAmount) {
                        maxAmount = sample[j];}
                }

            } else {
                // Percentage mode: every graded cell is turned into a score and dropped into a
                // 10-point bucket.
                GradeCalculator gradeCalculator = new GradeCalculator();
                double score = 0;
                boolean recorded = false;
                for (int i = 0; i < studentCount; i++) {
                    if (scoreGrid[i][which_assignment].equals("MISSING") || scoreGrid[i][which_assignment].equals("ABSENT")) {
                        sample[0]++;
                    } else if (!scoreGrid[i][which_assignment].equals("EXEMPT") && !scoreGrid[i][which_assignment].equals("")) {
                        score = gradeCalculator.getScoreValue(TeacherAidePro.this, scoreGrid[i][which_assignment], maxPoints[which_assignment],classId);
                        recorded = false;
                        for (int m = 0; m < 10; m++) {
                            // Thresholds are tried from 90 down and only the first match counts.
                            // For example, 73.5 fails 90 and 80, then matches 70 and goes to
                            // bucket 7. Anything 100 or above lands in bucket 9, and a score below
                            // 0 matches no threshold and is not counted. Bucket 0 holds scores
                            // from 0 up to 10 together with MISSING/ABSENT.
                            if (score >= ((9 - m) * 10) && !recorded) {
                                sample[(9 - m)]++;
                                recorded = true;
                            }
                        }
                    }
                }
                for (int j = 0; j < 10; j++) {
                    if(sample[j] > maxAmount) {
                        maxAmount = sample[j];}
                }
            }

            LinearLayout chartLayout = new LinearLayout(TeacherAidePro.this);
            chartLayout.setOrientation(LinearLayout.VERTICAL);
            chartLayout.setBackgroundColor(Color.rgb(240, 240, 240));

            LinearLayout barLayout = new LinearLayout(TeacherAidePro.this);
            barLayout.setOrientation(LinearLayout.HORIZONTAL);
            barLayout.setGravity(Gravity.BOTTOM | Gravity.START);
            barLayout.setPadding(0, 10, 0, 10);

            TextView graphTitle = new TextView(TeacherAidePro.this);
            graphTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            graphTitle.setHeight(60);
            graphTitle.setTextColor(Color.rgb(30, 30, 30));
            graphTitle.setText(getString(R.string.AssignmentDistribution));
            graphTitle.setGravity(Gravity.CENTER);

            LinearLayout labelLayout = new LinearLayout(TeacherAidePro.this);
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            labelLayout.setPadding(10, 0, 10, 0);
            TextView zeroLabel = new TextView(TeacherAidePro.this);
            zeroLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            zeroLabel.setTextColor(Color.rgb(30, 30, 30));
            zeroLabel.setGravity(Gravity.BOTTOM);
            zeroLabel.setText("0");
            zeroLabel.setHeight(100);
            TextView maxHLabel = new TextView(TeacherAidePro.this);
            maxHLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            maxHLabel.setTextColor(Color.rgb(30, 30, 30));
            maxHLabel.setGravity(Gravity.CENTER);
            // The middle axis label is shown only when it is a whole number. A maximum of 6 gives
            // 3; a maximum of 5 leaves it blank.
            if (maxAmount%2 == 0 && maxAmount > 0) {
                maxHLabel.setText(maxAmount/2+"");
            } else {
                maxHLabel.setText("");
            }
            maxHLabel.setHeight(100);
            TextView maxVLabel = new TextView(TeacherAidePro.this);
            maxVLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            maxVLabel.setTextColor(Color.rgb(30, 30, 30));
            maxVLabel.setGravity(Gravity.TOP);
            if (maxAmount > 0) {
                maxVLabel.setText(maxAmount+"");
            } else {
                maxVLabel.setText("");
            }
            maxVLabel.setHeight(112);
            labelLayout.addView(maxVLabel);
            labelLayout.addView(maxHLabel);
            labelLayout.addView(zeroLabel);

            barLayout.addView(labelLayout);

            LinearLayout alphaLayout = new LinearLayout(TeacherAidePro.this);
            alphaLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams alphaParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 50);

            alphaLayout.setLayoutParams(alphaParams);

            TextView spaceHolder = new TextView(TeacherAidePro.this);
            spaceHolder.setWidth(20);
            spaceHolder.setHeight(50);
            spaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            alphaLayout.addView(spaceHolder);
            alphaLayout.setPadding(15, 0, 0, 0);

            LinearLayout[] trackHolders;
            TextView[] scoreBars;
            TextView[] labelViews;
            if (isGrouped) {
                trackHolders = new LinearLayout[6];
                scoreBars = new TextView[6];
                labelViews = new TextView[6];
            } else {
                trackHolders = new LinearLayout[10];
                scoreBars = new TextView[10];
                labelViews = new TextView[10];
            }

            if (isGrouped) {
                for (int k = 0; k < 6; k++) {
                    trackHolders[k] = new LinearLayout(TeacherAidePro.this);
                    trackHolders[k].setOrientation(LinearLayout.VERTICAL);
                    trackHolders[k].setPadding(10, 0, 10, 10);
                    trackHolders[k].setClipToPadding(false);
                    scoreBars[k] = new TextView(TeacherAidePro.this);
                    scoreBars[k].setWidth(110);
                    scoreBars[k].setElevation(5);
                    if (maxAmount > 0) {
                        // Heights scale so the tallest bar is 300 px, using integer division. For
                        // example, 3 of a maximum 6 gives 150. The maxAmount check avoids dividing
                        // by zero when nothing was counted.
                        scoreBars[k].setHeight(sample[k] * 300 / maxAmount);
                    } else {
                        scoreBars[k].setHeight(0);
                    }
                    if (k == 0) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.MIColor));
                    } else if (k == 5) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor1));
                    } else if (k == 4) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor2));
                    } else if (k == 3) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor3));
                    } else if (k == 2) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor4));
                    } else {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor5));
                    }
                    labelViews[k] = new TextView(TeacherAidePro.this);
                    // Label width equals the bar width plus the track holder's 10 + 10 horizontal
                    // padding, so each label sits under its bar.
                    labelViews[k].setWidth((int) (110 + 20));
                    labelViews[k].setHeight(50);
                    if (k == 0) {
                        labelViews[k].setText(getString(R.string.MissingValue));
                    } else {
                        labelViews[k].setText(attendanceLabels[(5-k)]);
                    }
                    labelViews[k].setGravity(Gravity.CENTER_HORIZONTAL);
                    labelViews[k].setTextColor(Color.rgb(30, 30, 30));
                    labelViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    trackHolders[k].addView(scoreBars[k]);
                    alphaLayout.addView(labelViews[k]);
                    barLayout.addView(trackHolders[k]);
                }
            } else {
                for (int k = 0; k < 10; k++) {
                    trackHolders[k] = new LinearLayout(TeacherAidePro.this);
                    trackHolders[k].setOrientation(LinearLayout.VERTICAL);
                    trackHolders[k].setPadding(10, 0, 10, 10);
                    trackHolders[k].setClipToPadding(false);
                    scoreBars[k] = new TextView(TeacherAidePro.this);
                    scoreBars[k].setWidth(66);
                    scoreBars[k].setText(" ");
                    scoreBars[k].setElevation(5);
                    if (maxAmount > 0) {
                        scoreBars[k].setHeight(sample[k] * 300 / maxAmount);
                    } else {
                        scoreBars[k].setHeight(0);
                    }
                    // Buckets 0 to 4 (below 50%) share one colour; buckets 5, 6 and 7 each get
                    // their own; 8 and 9 share the top colour.
                    if (k < 5) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor5));
                    } else if (k < 6) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor4));
                    } else if (k < 7) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor3));
                    } else if (k < 8) {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor2));
                    } else {
                        scoreBars[k].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.GradeScaleColor1));
                    }
                    labelViews[k] = new TextView(TeacherAidePro.this);
                    // 66 + 20 matches the bar plus its padding, as in grouped mode.
                    labelViews[k].setWidth((int) (66 + 20));
                    labelViews[k].setHeight(50);
                    labelViews[k].setText((k * 10) + "%");
                    labelViews[k].setGravity(Gravity.CENTER_HORIZONTAL);
                    labelViews[k].setTextColor(Color.rgb(30, 30, 30));
                    labelViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    trackHolders[k].addView(scoreBars[k]);
                    alphaLayout.addView(labelViews[k]);
                    barLayout.addView(trackHolders[k]);
                }
            }

            LinearLayout dividerView = new LinearLayout(TeacherAidePro.this);
            dividerView.setOrientation(LinearLayout.HORIZONTAL);
            dividerView.setBackgroundColor(Color.rgb(30, 30, 30));
            // The 900 px divider matches the fixed chart width measured below.
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(900, 1));

            chartLayout.addView(graphTitle);
            chartLayout.addView(barLayout);
            chartLayout.addView(dividerView);
            chartLayout.addView(alphaLayout);

            // The chart is never attached to a window, so it has to be measured and laid out by
            // hand before it can be drawn. The size is fixed at 900 x 442.
            int measureWidth = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(442, View.MeasureSpec.EXACTLY);
            chartLayout.measure(measureWidth, measuredHeight);

            chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());

            bitmap = Bitmap.createBitmap(chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            // The bitmap is filled with white first, so any area the layout does not paint is not
            // transparent in the PNG.
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            chartLayout.draw(canvas);

        } else {
            bitmap = null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // With no students there is no chart: nothing is encoded and the chart cell is left out.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The chart goes into the HTML as a base64 PNG data URI, so the page needs no file access
        // to show it.
        String encoded = BaseEncoding.base64().encode(byteArray);

        int imgWidth = 350;
        // Keeps the chart's aspect ratio at 350 px wide. A 900 x 442 bitmap gives 442 * 350 / 900
        // = 171 (integer division).
        int imgHeight = bitmap == null ? 0 : bitmap.getHeight()*imgWidth/bitmap.getWidth();

        stringBuilder.append(
                "<html><head><style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                        ".watermark {\n" +
                        "    position: absolute;\n" +
                        "    color: #929292;\n" +
                        "    opacity: 0.25;\n" +
                        "    font-size: 130;\n" +
                        "    width: 100%;\n" +
                        "    top: 10%;    \n" +
                        "    text-align: center;\n" +
                        "    z-index: 0;\n" +
                        "}" +
                "</style>\n" +
                "\n" +
                "</head>");

        // The watermark div appears only until premium is unlocked.
        if (!premiumUnlocked) {
            stringBuilder.append("<div class = \"watermark\">");
            stringBuilder.append(getString(R.string.WaterMarkText));
            stringBuilder.append("</div>");
        }

        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerString = prefs.getString("pdfHeaderText", "");
        // With a logo, the header text sits in a cell beside it. Without a logo, the header is
        // written only if it is non-empty. Both come before the body tag.
        if (logoFile.exists()) {
            Bitmap logoBitmapHolder = new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // Width that keeps the logo's aspect ratio at 50 px high. For example, a 400 x 200
            // logo gives 100. The bitmap is stored at four times that size (100 x 4 by 200) but
            // displayed at logoWidth x 50.
            int logoWidth = logoBitmapHolder.getWidth()*50/logoBitmapHolder.getHeight();
            Bitmap logoBitmap = Bitmap.createScaledBitmap(logoBitmapHolder, logoWidth*4, 200, true);
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream2);
            byte[] byteArray2 = byteArrayOutputStream2.toByteArray();
            String logoEncoded = BaseEncoding.base64().encode(byteArray2);
            stringBuilder.append("<TABLE BORDER=\"0\">");
            stringBuilder.append("<TR><TD>");
            stringBuilder.append("<img src=\"data:image/png;base64," + logoEncoded + "\" width=\"" + logoWidth + "\" height=\"" + 50);
            stringBuilder.append("\"></TD>");
            stringBuilder.append("<TD><I><FONT SIZE=3>");
            // "#!" separates header lines, and "*!" stands for a comma within a line.
            String headerLines[] = headerString.split("#!");
            for (int i = 0; i < headerLines.length; i++) {
                stringBuilder.append(headerLines[i].replace("*!", ",")).append("<BR>");
            }
            stringBuilder.append("</I></TD></TR>");
            stringBuilder.append("</TABLE>");
            stringBuilder.append("<BR><BR>");
        } else if (!headerString.equals("")) {
            String headerLines[] = headerString.split("#!");
            for (int r = 0; r < headerLines.length; r++) {
                stringBuilder.append(headerLines[r].replace("*!", ",")).append("<BR>");
            }
            stringBuilder.append("<BR><BR>");
        }

        stringBuilder.append("<body style='margin:20;'>");
        stringBuilder.append(classNames[currentPeriod]).append(": ");
        stringBuilder.append(assignmentTitles2[which_assignment].replace("*!", ",")).append("<BR><BR>");
        stringBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");

        GradeCalculator gradeCalculator = new GradeCalculator();
        // Of the returned values, this code uses index 0 (sample size), 1 (median), 2 (average), 3
        // (shown as a percent in grouped mode) and 4 (standard deviation, percentage mode only).
        float[] stats = gradeCalculator.computeStatistics(TeacherAidePro.this, which_assignment,classId);

        sampleSize = stats[0];
        median = stats[1];
        average = stats[2];

        // Missing count is taken directly from the grid (MISSING plus ABSENT), not from stats.
        for (int j = 0; j < studentCount; j++) {
            if (scoreGrid[j][which_assignment].equals("MISSING") || scoreGrid[j][which_assignment].equals("ABSENT")) {
                missing++;
            }
        }

        // With a zero sample size the statistics cell is left out, but the chart cell, when there
        // are students, is still written into the same row.
        if (sampleSize != 0) {
            stringBuilder.append("<TR><TD>");
            if (!(categoryNames[which_assignment].equals(""))) {
                stringBuilder.append(getString(R.string.CategoryText) + "<BR>");
            }
            stringBuilder.append(getString(R.string.MaxPointsText) + "<BR>");
            stringBuilder.append(getString(R.string.SampleSizeTitle) + "<BR>");
            // Grouped mode lists only category, max points, sample size, average and missing. The
            // two cells must add the same rows in the same order so that labels and values line
            // up.
            if (!isGrouped) {
                stringBuilder.append(getString(R.string.Median) + "<BR>");
            }
            if (!isGrouped) {
                stringBuilder.append(getString(R.string.AverageTitle) + "<BR>");
            } else {
                stringBuilder.append(getString(R.string.AverageTitle) + "<BR>");
            }
            if (!isGrouped) {
                stringBuilder.append(getString(R.string.StandardDeviation) + "<BR>");
            }
            stringBuilder.append(getString(R.string.MissingValue) + "<BR>");
            stringBuilder.append("</TD>");
            stringBuilder.append("<TD>");
            if (!(categoryNames[which_assignment].equals(""))) {
                stringBuilder.append(categoryNames[which_assignment] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            stringBuilder.append((maxPoints[which_assignment]) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            stringBuilder.append((int) sampleSize + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            if (!isGrouped) {
                stringBuilder.append(formatGrade(median) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if (!isGrouped) {
                stringBuilder.append(formatGrade(average) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            } else {
                stringBuilder.append(formatGrade(stats[3]) + "%&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if (!isGrouped) {
                stringBuilder.append(formatGrade(stats[4]) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            stringBuilder.append(missing + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            stringBuilder.append("</TD>");
        }
        if (bitmap != null) {
            stringBuilder.append("<TD><img src='data:image/png;base64," + encoded + "' width=\"" + imgWidth + "\" height=\"" + imgHeight);
            stringBuilder.append("\"></TD>");
        }
        stringBuilder.append("</TR></TABLE><BR><BR>");
        stringBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");
        stringBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B>" + "<FONT SIZE=3>" + "<FONT COLOR = \"FFFFFF\"><B>&nbsp"
                + getString(R.string.FirstNameHeader) + "&nbsp</B></Th>");
        stringBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                + getString(R.string.LastNameHeader) + "&nbsp</B></Th>");
        // The ID and comment columns follow the flags computed at the top. The roundRight class
        // goes on whichever header ends up last.
        if (hasIds) {
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                    + getString(R.string.StudentID) + "&nbsp</B></Th>");
        }
        if (hasComments) {
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                    + getString(R.string.Grade) + "&nbsp</B></Th>");
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                    + getString(R.string.Comments) + "&nbsp</B></Th>");
        } else {
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                    + getString(R.string.Grade) + "&nbsp</B></Th>");
        }
        stringBuilder.append("</TR>");

        for (int k = 0; k < studentCount; k++) {
            String bgColor = "";
            // Alternating row shading: even rows use the lighter grey.
            if (k%2 == 0) {
                bgColor = "BGCOLOR=\"#F5F5F5\"";
            } else {
                bgColor = "BGCOLOR=\"#EBEBEB\"";
            }
            stringBuilder.append("<TR " + bgColor + "><TD " + bgColor + ">" + "<FONT SIZE=3>" + "&nbsp"
                    + firstNames[k] + "&nbsp</TD>");
            stringBuilder.append("<TD>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[k] + "&nbsp</TD>");
            if (hasIds) {
                stringBuilder.append("<TD>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[k] + "&nbsp</TD>");
            }
            int color = gradeCalculator.getScoreColor(TeacherAidePro.this, scoreGrid[k][which_assignment], maxPoints[which_assignment],classId);
            // Drops the alpha byte and pads to six hex digits. For example, 0xFF2E7D32 becomes
            // #2E7D32.
            String hexColor = String.format("#%06X", (0xFFFFFF & color));
            try {
                // The parse only tests whether the shown text is numeric. If it is, " / max" is
                // appended (for example "8 / 10"); otherwise the text, such as a letter or status,
                // is shown alone.
                Double.parseDouble(scoreViews[k][commentColumn].getText().toString());
                stringBuilder.append("<TD align=\"center\"><FONT SIZE=3 FONT COLOR = \"" + hexColor + "\">&nbsp" + scoreViews[k][commentColumn].getText().toString() + " / " + maxPoints[which_assignment] + "&nbsp</TD>");
            } catch (NumberFormatException nfe) {
                stringBuilder.append("<TD align=\"center\"><FONT SIZE=3 FONT COLOR = \"" + hexColor + "\">&nbsp"
                        + scoreViews[k][commentColumn].getText().toString() + "&nbsp</TD>");
            }
            if (hasComments) {
                stringBuilder.append("<TD>" + "<FONT SIZE=3>" + "&nbsp" + assignmentComments[k][which_assignment].replace("*!", ",")
                        + "&nbsp</TD>");
            }
            stringBuilder.append("</TR>");
        }
        stringBuilder.append("</TABLE>");

        WebView webView = new WebView(TeacherAidePro.this);
        // The WebView is never attached, so it is laid out by hand at 1000 x 1400. The fit check
        // below compares content height against paperSizeY.
        int paperSizeX = 1000;
        int paperSizeY = 1400;
        webView.layout(0, 0, paperSizeX, paperSizeY);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL("http://www.gradebook-app.example", stringBuilder.toString(), "text/html", "utf-8", null);
        // pdfFileName is reassigned above, so a final copy is needed for the anonymous listener to
        // capture it.
        final String exportFileName = pdfFileName;
        webView.setPictureListener(new WebView.PictureListener() {
            // Per-listener flag so the page is rescaled at most once.
            boolean rendered = false;
            @Override
            public void onNewPicture(WebView view, Picture arg1) {
                // The picture listener can fire many times while loading. Nothing happens until
                // the load reports 100% and the content has a height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {

                    if (view.getContentHeight() > paperSizeY && !rendered) {
                        // Shrink the page so that the content fits the paper height
                        int initialScale = paperSizeY * 100 / view.getContentHeight() - 1;
                        // For example, with content 2000 px tall: 1400 * 100 / 2000 - 1 = 69, so
                        // the page is drawn at 69%. The -1 keeps it just under an exact fit.
                        webView.setInitialScale((int)(initialScale));
                        // Overview and wide-viewport fitting are switched off so the explicit
                        // initial scale governs the next render.
                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                        webView.invalidate();
                        // After the rescale, the next completed picture takes the export branch
                        // even if the content is still taller than the paper.
                        rendered = true;

                    } else {
                        // Detaching the listener first ensures the PDF is exported only once.
                        view.setPictureListener(null);
                        // The exporter writes to the external files dir plus "/PDF/" plus the
                        // name, which is the same path pdfFile points to. That is why the URI
                        // below can be built from pdfFile.
                        PdfExporter.export(TeacherAidePro.this, webView, getExternalFilesDir(null), "/PDF/" + exportFileName, false, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path) {
                                Uri contentUri = FileProvider.getUriForFile(TeacherAidePro.this,
                                        getApplicationContext().getPackageName() + ".provider", pdfFile);

                                checkGoogleDocs();
                                Context context = TeacherAidePro.this;
                                Intent intent = new Intent().setAction(Intent.ACTION_SEND);
                                // Both the androidx and the support-library keys are set, so a
                                // receiver reading either one finds the calling package.
                                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                                intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                                // Find the Activity in whose context this call is being made
                                Activity callingActivity = null;
                                // Unwraps ContextWrapper layers until an Activity is found. Here
                                // the context is this activity, so the loop stops on its first
                                // pass.
                                while (context instanceof ContextWrapper) {
                                    if (context instanceof Activity) {
                                        callingActivity = (Activity) context;
                                        break;
                                    }
                                    context = ((ContextWrapper) context).getBaseContext();
                                }

                                if (callingActivity != null) {
                                    ComponentName componentName = callingActivity.getComponentName();
                                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                                }

                                ArrayList<Uri> list = null;

                                if (contentUri != null) {
                                    list = new ArrayList<Uri>();
                                    list.add(contentUri);
                                }

                                // More than one file needs Intent.ACTION_SEND_MULTIPLE
                                final boolean shouldAddMultipleUris = list != null && list.size() > 1;
                                if (!shouldAddMultipleUris) {
                                    intent.setAction(Intent.ACTION_SEND);
                                    if (list != null && !list.isEmpty()) {
                                        intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
                                        ClipData clip = ClipData.newRawUri(null, list.get(0));
                                        for (int u = 1; u < list.size(); u++) clip.addItem(new ClipData.Item(list.get(u)));
                                        intent.setClipData(clip);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        intent.removeExtra(Intent.EXTRA_STREAM);
                                        intent.setClipData(null);
                                        intent.setFlags(intent.getFlags() & (~Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    }
                                } else {
                                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                                    ClipData clip = ClipData.newRawUri(null, list.get(0));
                                    for (int u = 1; u < list.size(); u++) clip.addItem(new ClipData.Item(list.get(u)));
                                    intent.setClipData(clip);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // The action is switched to VIEW after the send setup. The extras
                                // and stream set above stay on the intent.
                                intent.setAction(Intent.ACTION_VIEW);
                                // checkGoogleDocs runs before this flag is read. When the flag is
                                // set, only that package can handle the intent.
                                if (useGoogleDocs) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                intent.setData(contentUri);
                                // The receiving app gets read and write access to the content URI;
                                // without these grants it cannot open the file.
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                    }
                }
        });


    }

    public boolean settingsChanged = false;
    public boolean backupPending = false;
    public boolean dataChanged;

    public String pendingText = "";






    /**
     * This expects row views to exist for every index below studentCount.
     */
    public void clearSelection() {
        for (int i = 0; i < studentCount; ++i) {
            selectedFlags[i] = false;
            rowLayouts[i].setBackgroundResource(2131230813);
            rowBackgrounds[i].setBackgroundResource(2131230813);
        }
        if (autoAdvance) {
            updateRowBackgrounds();
        }
    }

    public void exportStudentReport(int col) {
        SeatingChartRenderer dateFormatter = new SeatingChartRenderer();
        String dateText = dateFormatter.formatMonthName(this, dateMillis[col]) + "_" + dateFormatter.formatDayOfMonth(this, dateMillis[col]);
        StringBuilder nameBuilder = new StringBuilder();
        // The "*!" sequence is turned back into a comma before the pattern strips the characters
        // that are not allowed in file names.
        RegexReplaceAppender.replaceAndAppend(classNames[currentPeriod].replace("*!", ","), "[\\\\/?:\"*><|]", "", nameBuilder, "_");
        final String fileName = nameBuilder.append(dateText).append("_Attendance_Report.pdf").toString();
        final WebView webView = new WebView(this);
        // The view is never attached to a window, so it is given a fixed 1000 by 1400 size. The
        // 1400 height is the same limit the picture listener checks before shrinking.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, this.buildAttendanceHtml(this.currentPeriod, col), "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            private boolean pictureHandled = false;

            public void onNewPicture(WebView view, Picture picture) {
                int progress = view.getProgress();
                // The listener fires on every redraw. Work starts only when loading is complete
                // and the content has a measured height.
                if (progress == 100) {
                    int contentHeight = view.getContentHeight();
                    if (contentHeight > 0) {
                        // pictureHandled lets the page shrink only once. The next completed
                        // picture goes to the export branch even if the height is still above
                        // 1400.
                        if (view.getContentHeight() > 1400 && !this.pictureHandled) {
                            // Shrink the page so its full height fits into one PDF page
                            int scale = (int) ((double) (140000 / view.getContentHeight() - 1));
                            // Worked numbers for the shrink, with integer division: a content
                            // height of 2800 gives 140000 / 2800 - 1 = 49, so the page is drawn at
                            // 49 percent. A height of 1401 gives 99. Since this branch needs a
                            // height above 1400, the scale always stays below 100.
                            webView.setInitialScale(scale);
                            webView.getSettings().setLoadWithOverviewMode(false);
                            webView.getSettings().setUseWideViewPort(false);
                            webView.invalidate();
                            this.pictureHandled = true;
                        } else {
                            // Removing the listener first makes this export run once, even though
                            // later redraws would call onNewPicture again.
                            view.setPictureListener((WebView.PictureListener) null);
                            final File pdfFile = new File(TeacherAidePro.this.getExternalFilesDir(null) + "/PDF/" + fileName);
                            // Any earlier report with the same class and date name is removed
                            // before the new one is written.
                            if (pdfFile.exists()) {
                                pdfFile.delete();
                            }

                            // The path here is relative to the external files dir, and it resolves
                            // to the same file as pdfFile. That keeps the URI built on success
                            // pointing at the file that was written.
                            PdfExporter.export(TeacherAidePro.this, webView, TeacherAidePro.this.getExternalFilesDir(null),
                                    new StringBuilder("/PDF/").append(fileName).toString(), false, new PdfExporter.PdfExportCallback() {
                                public void onSuccess(String path) {
                                    // The authority must match the FileProvider declared for the
                                    // package with the ".provider" suffix, or getUriForFile
                                    // throws.
                                    Uri uri = FileProvider.getUriForFile(TeacherAidePro.this,
                                            TeacherAidePro.this.getApplicationContext().getPackageName() + ".provider",
                                            pdfFile);
                                    // This runs before useGoogleDocs is read just below, so any
                                    // update it makes applies to this intent.
                                    TeacherAidePro.this.checkGoogleDocs();
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(uri, "application/pdf");
                                    if (TeacherAidePro.this.useGoogleDocs) {
                                        intent.setPackage("com.google.android.apps.docs");
                                    }

                                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the
                                    // viewer app read the content URI.
                                    intent.setFlags(1);
                                    TeacherAidePro.this.startActivity(intent);
                                }

                                public void onFailure() {
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    /**
     * The col parameter indexes the student arrays. The photo is looked up as
     * Photos/first_last_id.jpg, with characters not allowed in file names turned into "-". If the
     * file is missing or cannot be decoded, a gray circle with the initials is shown instead.
     */
    public void loadPhotoTile(int col) {
        String firstName = this.firstNames[col].replaceAll("[\\\\/?:\"*><|]", "-");
        String lastName = this.lastNames[col].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentId = this.studentIds[col].replaceAll("[\\\\/?:\"*><|]", "-");
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(this.getExternalFilesDir(null));
        pathBuilder.append("/Photos/");
        pathBuilder.append(firstName);
        StringBuilderAppender.appendAll(pathBuilder, "_", lastName, "_", studentId);
        pathBuilder.append(".jpg");
        String photoPath = pathBuilder.toString();
        Bitmap bitmap = Bitmap.createBitmap(this.thumbnailSize, this.thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A darker gray placeholder is used in dark mode.
        if (this.darkMode) {
            canvas.drawColor(Color.rgb(100, 100, 100));
        } else {
            canvas.drawColor(Color.rgb(200, 200, 200));
        }

        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        RoundedBitmapDrawable placeholder = RoundedBitmapHelper.createCircular(this.getResources(), bitmap, true);
        if (FileUtils.fileExists(photoPath)) {
            RoundedBitmapDrawable rounded;
            try {
                Bitmap photo = (new BitmapDrawable(this.getResources(), photoPath)).getBitmap();
                photo = ThumbnailUtils.extractThumbnail(photo, this.thumbnailSize, this.thumbnailSize);
                rounded = RoundedBitmapDrawableFactory.create(this.getResources(), photo);
                rounded.setCircular(true);
                // The caption is cleared so initials do not overlap a real photo.
                this.captionViews[col].setText("");
                fadeInImage(this.getApplicationContext(), this.photoViews[col], rounded);
            } catch (Exception ex) {
                fadeInImage(this.getApplicationContext(), this.photoViews[col], placeholder);
                String initials = "";
                if (this.firstNames[col].length() > 0) {
                    initials = this.firstNames[col].substring(0, 1);
                }

                if (this.lastNames[col].length() > 0) {
                    initials = new StringBuilder(initials).append(this.lastNames[col].substring(0, 1)).toString();
                }

                this.captionViews[col].setText(initials);
            }
        } else {
            fadeInImage(this.getApplicationContext(), this.photoViews[col], placeholder);
            String initials = "";
            // Initials examples: "Ann" and "Lee" give "AL". An empty first name gives "L". Two
            // empty names leave an empty caption.
            if (this.firstNames[col].length() > 0) {
                initials = this.firstNames[col].substring(0, 1);
            }

            if (this.lastNames[col].length() > 0) {
                initials = new StringBuilder(initials).append(this.lastNames[col].substring(0, 1)).toString();
            }

            this.captionViews[col].setText(initials);
        }

    }

    /**
     * Resizes the cells that already exist, creates missing cell views on demand, and then lays
     * out and fills either the full grid or the single-column view. columnCount is 1 unless
     * commentPerRow is set.
     */
    public void rebuildGrid(boolean scrollToSelected) {
        int columnCount = this.commentPerRow ? (this.attendanceMode ? this.entryCount : this.assignmentCount2) : 1;
        // Worked numbers: density 2 and a rowHeight field of 80 give a local rowHeight of 140. Each
        // score and comment half is 70, and commentHeight is 200 + 40 = 240.
        int rowHeight = this.rowHeight + (int) ((float) 30 * this.density);
        int commentHeight = (int) ((float) 100 * this.density) + this.rowHeight / 2;

        // Existing cells are resized first, because cellWidth and rowHeight may have changed
        // since they were built.
        for (int i = 0; i < this.builtRows; ++i) {
            for (int col = 0; col < this.builtColumns; ++col) {
                this.scoreViews[i][col].setWidth(this.cellWidth);
                this.scoreViews[i][col].setHeight(rowHeight / 2);
                this.cellContainers[i][col].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                this.cellRows[i][col].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
            }
        }

        // Rows are added first, and only for the columns already built. The column step below then
        // loops over the updated builtRows, so new rows also receive any new columns.
        if (this.studentCount > this.builtRows) {
            for (int i = this.builtRows; i < this.studentCount; ++i) {
                this.rowBackgrounds[i] = new LinearLayout(this);
                this.rowBackgrounds[i].setOrientation(0);
                // 8388627 is Gravity.START | CENTER_VERTICAL. Orientation 0 is horizontal and 1 is
                // vertical.
                this.rowBackgrounds[i].setGravity(8388627);
                this.rowBackgrounds[i].setBackgroundResource(2131230813);
                LayoutSizer.setSize(-1, rowHeight, this.rowBackgrounds[i]);

                for (int j = 0; j < this.builtColumns; ++j) {
                    this.cellPanels[i][j] = new LinearLayout(this);
                    this.cellPanels[i][j].setOrientation(1);
                    this.cellPanels[i][j].setGravity(16);
                    this.cellContainers[i][j] = new LinearLayout(this);
                    this.cellContainers[i][j].setOrientation(1);
                    this.cellContainers[i][j].setPadding(0, this.padding / 2, 0, 0);
                    this.cellContainers[i][j].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                    this.scoreViews[i][j] = new TextView(this);
                    this.scoreViews[i][j].setSingleLine(true);
                    this.scoreViews[i][j].setWidth(this.cellWidth);
                    this.scoreViews[i][j].setHeight(rowHeight / 2);
                    // Tag encodes row * 1000 + column
                    this.scoreViews[i][j].setTag(i * 1000 + j);
                    this.scoreViews[i][j].setTextSize((float) this.textSize);
                    this.scoreViews[i][j].setGravity(17);
                    this.scoreViews[i][j].setOnClickListener(this.gradeClickListener);
                    this.scoreViews[i][j].setOnLongClickListener(this.cellLongClickListener);
                    this.cellContainers[i][j].addView(this.scoreViews[i][j]);
                    this.cellRows[i][j] = new LinearLayout(this);
                    this.cellRows[i][j].setOrientation(1);
                    this.cellRows[i][j].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                    // This tag is the same as the score view tag, so a comment click resolves to
                    // the same cell. For example, row 3, column 12 gives 3012. Columns stay below
                    // 200, under 1000, so dividing by 1000 and taking the remainder recovers both
                    // parts without clashes.
                    this.cellRows[i][j].setTag(i * 1000 + j);
                    this.cellRows[i][j].setClickable(true);
                    this.cellRows[i][j].setBackgroundResource(this.selectableBackground.resourceId);
                    this.cellRows[i][j].setOnClickListener(this.commentClickListener);
                    this.commentViews[i][j] = new TextView(this);
                    this.commentViews[i][j].setTextSize((float) (this.textSize - 3));
                    this.commentViews[i][j].setGravity(17);
                    this.commentViews[i][j].setHeight(commentHeight);
                    this.commentViews[i][j].setMaxLines(2);
                    this.cellRows[i][j].addView(this.commentViews[i][j]);
                    this.cellPanels[i][j].addView(this.cellContainers[i][j]);
                    this.cellPanels[i][j].addView(this.cellRows[i][j]);
                }
            }

            // builtRows and builtColumns only ever grow. Views past the current counts are kept
            // and reused instead of being recreated.
            this.builtRows = this.studentCount;
        }

        if (columnCount > this.builtColumns) {
            for (int i = 0; i < this.builtRows; ++i) {
                for (int col = this.builtColumns; col < columnCount; ++col) {
                    this.cellPanels[i][col] = new LinearLayout(this);
                    this.cellPanels[i][col].setOrientation(1);
                    this.cellPanels[i][col].setGravity(16);
                    this.cellContainers[i][col] = new LinearLayout(this);
                    this.cellContainers[i][col].setOrientation(1);
                    this.cellContainers[i][col].setPadding(0, this.padding / 2, 0, 0);
                    this.cellContainers[i][col].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                    this.scoreViews[i][col] = new TextView(this);
                    this.scoreViews[i][col].setSingleLine(true);
                    this.scoreViews[i][col].setWidth(this.cellWidth);
                    this.scoreViews[i][col].setHeight(rowHeight / 2);
                    this.scoreViews[i][col].setTag(i * 1000 + col);
                    this.scoreViews[i][col].setTextSize(1, (float) this.textSize);
                    this.scoreViews[i][col].setGravity(17);
                    this.scoreViews[i][col].setOnClickListener(this.gradeClickListener);
                    this.scoreViews[i][col].setOnLongClickListener(this.cellLongClickListener);
                    this.cellContainers[i][col].addView(this.scoreViews[i][col]);
                    this.cellRows[i][col] = new LinearLayout(this);
                    this.cellRows[i][col].setOrientation(1);
                    this.cellRows[i][col].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                    this.cellRows[i][col].setTag(i * 1000 + col);
                    this.cellRows[i][col].setOnClickListener(this.commentClickListener);
                    this.cellRows[i][col].setClickable(true);
                    this.cellRows[i][col].setBackgroundResource(this.selectableBackground.resourceId);
                    this.commentViews[i][col] = new TextView(this);
                    this.commentViews[i][col].setTextSize(1, (float) (this.textSize - 3));
                    this.commentViews[i][col].setGravity(17);
                    this.commentViews[i][col].setHeight(commentHeight);
                    this.commentViews[i][col].setMaxLines(2);
                    this.cellRows[i][col].addView(this.commentViews[i][col]);
                    this.cellPanels[i][col].addView(this.cellContainers[i][col]);
                    this.cellPanels[i][col].addView(this.cellRows[i][col]);
                }
            }

            this.builtColumns = columnCount;
        }

        // Attendance mode and grade mode use different summary and cell fillers. In each mode,
        // commentPerRow picks between the full grid and the single-column view.
        if (this.attendanceMode) {
            this.updateStatusSummaries();
            if (this.commentPerRow) {
                this.layoutTabs();
                this.layoutRowsInGrid();
                this.updateAssignmentHeaders();
                this.updateCells();
                if (scrollToSelected) {
                    this.scrollToSelectedColumn();
                }
            } else {
                this.buildBottomLayout();
                this.layoutFirstColumn();
                this.updateNavButtons();
                this.updateInfoPanel();
                this.updateCommentColumn();
            }
        } else {
            this.computeAverages();
            this.updateStudentSummaries();
            if (this.commentPerRow) {
                this.layoutTabs();
                this.layoutRowsInGrid();
                this.updateHeaders();
                this.populateGrid();
                if (scrollToSelected) {
                    this.scrollToSelectedColumn();
                }
            } else {
                this.buildBottomLayout();
                this.layoutFirstColumn();
                this.updateNavButtons();
                this.updateSelectedAssignmentHeader();
                this.updateScoreColumn();
            }
        }

        // Row highlighting is reapplied last, because the layout steps above rebuild the rows.
        if (this.autoAdvance) {
            this.updateRowBackgrounds();
        }

    }

    /**
     * mkdirs creates missing parents, so the PDF subfolders do not depend on the order of these
     * checks. The mkdirs results are ignored.
     */
    public void createAppDirectories() {
        File userBackupDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/UserBackup"));
        File autoBackupDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/AutoBackup"));
        File settingsBackupDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/SettingsBackup"));
        File pdfDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/PDF"));
        File progressReportsDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/PDF/ProgressReports"));
        File seatingChartsDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/PDF/SeatingCharts"));
        File groupsDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/PDF/Groups"));
        File atRiskDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/PDF/AtRisk"));
        File photosDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/Photos"));
        File csvExportDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/CSVExport"));
        File csvImportDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/CSVImport"));
        File cloudBackupDir = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/CloudBackup"));
        if (!userBackupDir.exists()) {
            userBackupDir.mkdirs();
        }

        if (!autoBackupDir.exists()) {
            autoBackupDir.mkdirs();
        }

        if (!settingsBackupDir.exists()) {
            settingsBackupDir.mkdirs();
        }

        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }

        if (!progressReportsDir.exists()) {
            progressReportsDir.mkdirs();
        }

        if (!seatingChartsDir.exists()) {
            seatingChartsDir.mkdirs();
        }

        if (!groupsDir.exists()) {
            groupsDir.mkdirs();
        }

        if (!atRiskDir.exists()) {
            atRiskDir.mkdirs();
        }

        if (!csvExportDir.exists()) {
            csvExportDir.mkdirs();
        }

        if (!csvImportDir.exists()) {
            csvImportDir.mkdirs();
        }

        if (!photosDir.exists()) {
            photosDir.mkdirs();
        }

        if (!cloudBackupDir.exists()) {
            cloudBackupDir.mkdirs();
        }

        // The share graphic is written only once, scaled to 1024 by 500 and saved as a JPEG at
        // quality 90.
        File shareGraphicFile = new File(ExternalPathBuilder.buildExternalPath(this, null, new StringBuilder(), "/sharegraphic.jpg"));
        if (!shareGraphicFile.exists()) {
            Bitmap shareGraphic = Bitmap.createScaledBitmap(((BitmapDrawable) this.getDrawable(R.drawable.share_graphic)).getBitmap(), 1024, 500, true);

            try {
                FileOutputStream stream = new FileOutputStream(shareGraphicFile);
                shareGraphic.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                stream.close();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Each row is cleared before its cells are added again. A view that still has a parent cannot
     * be added elsewhere, because addView throws IllegalStateException.
     */
    public void layoutRowsInGrid() {
        gridContainer.removeAllViews();
        int columnCount = this.attendanceMode ? this.entryCount : this.assignmentCount2;
        for (int student = 0; student < this.studentCount; ++student) {
            this.rowBackgrounds[student].removeAllViews();
            if (this.commentPerRow) {
                this.rowBackgrounds[student].setPadding(0, 0, 0, 0);
            } else {
                this.rowBackgrounds[student].setPadding(0, 0, this.padding * 6, 0);
            }

            // reverseOrder places the last column first. layoutTabs applies the same order to the
            // headers so they stay above their cells.
            if (this.reverseOrder) {
                for (int col = columnCount - 1; col > -1; --col) {
                    this.rowBackgrounds[student].addView(this.cellPanels[student][col]);
                }
            } else {
                for (int col = 0; col < columnCount; ++col) {
                    this.rowBackgrounds[student].addView(this.cellPanels[student][col]);
                }
            }

            this.gridContainer.addView(this.rowBackgrounds[student]);
        }

    }

    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        DialogBuilderUtil.applyDialogSettings(alertDialogBuilder, title, message, false).setNegativeButton(this.getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Header columns are laid out in the same order as layoutRowsInGrid uses, so each header lines
     * up with its column of cells.
     */
    public void layoutTabs() {
        scrollRow.removeAllViews();

        int columnCount = this.attendanceMode ? this.entryCount : this.assignmentCount2;

        if (reverseOrder) {
            for (int col = columnCount - 1; col > -1; col--) {
                this.scrollRow.addView(columnLayouts[col]);
            }
        } else {
            for (int col = 0; col < columnCount; col++) {
                this.scrollRow.addView(columnLayouts[col]);
            }
        }

    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero based, so January
     * is 0. The static fields are set before the dialog is shown.
     */
    public void showDatePicker() {
        FragmentTransaction fragTransact = this.getFragmentManager().beginTransaction();
        DateSelectionListenerImpl listener = new DateSelectionListenerImpl();
        Calendar current = this.calendar;
        TeacherAideDatePickerFragment dialog = new TeacherAideDatePickerFragment();
        dialog.setCancelable(true);
        TeacherAideDatePickerFragment.appContext = this;
        TeacherAideDatePickerFragment.teacherAideCallback = listener;
        TeacherAideDatePickerFragment.year = current.get(1);
        TeacherAideDatePickerFragment.month = current.get(2);
        TeacherAideDatePickerFragment.day = current.get(5);
        Bundle args = new Bundle();
        args.putString("title", "Select date");
        dialog.setArguments(args);
        // A reference to the dialog is kept in backupCallbacks after it is shown.
        this.backupCallbacks = dialog;
        dialog.show(fragTransact, "DateDialogFragment");
        this.backupCallbacks.setCancelable(true);
    }

    /**
     * Only column 0 of each row is shown. For example, density 2 gives a right padding of 54 px
     * when commentPerRow is off.
     */
    public void layoutFirstColumn() {
        this.gridContainer.removeAllViews();
        int rightPadding = (int) (this.density * 27.0F);

        for (int student = 0; student < this.studentCount; ++student) {
            // Visibility 0 is VISIBLE. Column 0's comment row is shown again here.
            this.cellRows[student][0].setVisibility(0);
            this.rowBackgrounds[student].removeAllViews();
            if (this.commentPerRow) {
                this.rowBackgrounds[student].setPadding(0, 0, 0, 0);
            } else {
                this.rowBackgrounds[student].setPadding(0, 0, rightPadding, 0);
            }

            this.rowBackgrounds[student].addView(this.cellPanels[student][0]);
            this.gridContainer.addView(this.rowBackgrounds[student]);
        }

    }

    public ImageView secondaryImage;
    public LinearLayout scrollRow;
    public TeacherAideDatePickerFragment backupCallbacks;







    /**
     * The cell view arrays are parallel and indexed [student][column]. They hold up to 201
     * students and 200 columns, so studentCount and the column counts must stay within those
     * sizes.
     */
    public LinearLayout[][] cellPanels = new LinearLayout[201][200];



    public interface DateSelectionListener {
    }

    public class DateSelectionListenerImpl implements DateSelectionListener {
        public boolean handled = false;
        public final TeacherAidePro outer = TeacherAidePro.this;
    }



    private final int LOAD_ASSIGNMENT = 50;

    private static final int TTS_DATA_CHECK_CODE = 1200;





    public int assignmentCount50;






    public void showValuePicker(View v, final int row, final int col) {
        PopupMenu popup = new PopupMenu(this,v);
        int numberOfAttLabels = 0;
        for (int a = 0; a < 5; a++) {
            String attLabel = attendanceLabels[a];
            // Every attendance label must be non-null, because equals is called on each one.
            if (!attLabel.equals("")) {
                numberOfAttLabels++;
            }
        }
        // Four fixed entries (missing, absent, exempt, empty) follow the non-empty attendance
        // labels, so three labels give seven entries.
        numberOfAttLabels+=4;
        final String[] valueKeys = new String[numberOfAttLabels];
        String[] values = new String[numberOfAttLabels];

        int valueIndex = 0;
        
        for (int b = 0; b < 5; b++) {
            String attendLabel = attendanceLabels[b];
            if (!attendLabel.equals("")) {
                values[valueIndex] = attendLabel;
                // The key keeps the label's slot number, not its menu position: if slot 0 is empty
                // and slot 1 holds a label, that label is stored as "S2".
                valueKeys[valueIndex] = "S" + (b + 1);
                valueIndex++;
            }
        }

        values[valueIndex] = getString(R.string.MissingValue);
        valueKeys[valueIndex] = "MISSING";
        values[valueIndex+1] = getString(R.string.AbsentValue);
        valueKeys[valueIndex+1] = "ABSENT";
        values[valueIndex+2] = getString(R.string.ExemptValue);
        valueKeys[valueIndex+2] = "EXEMPT";
        values[valueIndex+3] = getString(R.string.EmptyValue);
        valueKeys[valueIndex+3] = "";


        for (int i = 0; i < (valueIndex+4); i++) {
            // The item id is the array index, and the click handler relies on this to look up the
            // stored key.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, values[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                int thisColumn;
                // Only in per-row mode does the shown cell follow the chosen column; otherwise the
                // view in column 0 of that row is updated.
                if (commentPerRow) {
                    thisColumn = col;
                } else {
                    thisColumn = 0;
                }
                GradeCalculator calc = new GradeCalculator();

                // The stored value is the key, not the localized text; the empty choice clears the
                // score to "".
                scoreGrid[row][col] = valueKeys[item.getItemId()];
                scoreViews[row][thisColumn].setText(calc.getDisplayScore(TeacherAidePro.this,scoreGrid[row][col],classId));

                String studentScores = " ,";
                String learningGoals = " ";
                for (int p = 0; p < assignmentCount2; p++) {
                    // Each stored score is followed by a comma after a leading " ,". For two
                    // assignments "8" and "9" this gives " ,8,9,".
                    studentScores += scoreGrid[row][p] + ",";
                }
                // The preference key joins the class id with the student's first name, last name
                // and id, so changing any of these points to a different entry.
                PreferenceStringWriter.putConcatenated(studentScores,learningGoals,prefsEditor,"as"+classId+firstNames[row]+lastNames[row]+studentIds[row]);
                // This is a synchronous commit, so the scores are written before the averages and
                // summaries are recomputed.
                prefsEditor.commit();
                colorScoreCell(row,col);
                computeAverages();
                updateStudentSummaries();

                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case LOAD_ASSIGNMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // If the extra is absent, the first assignment (index 0) is selected.
                    selectedAssignmentIndex = data.getIntExtra("visAssignmentInt", 0);
                }
                break;
            case 60:
                if (resultCode == Activity.RESULT_OK) {
                    new SendMessagesTask().execute(new String[]{"hi", null, null});
                }
                break;
            case TTS_DATA_CHECK_CODE:
                // On Amazon devices the engine is created whatever the voice-data check returned.
                if (Build.MANUFACTURER.equals("Amazon")) {
                    tts = new TextToSpeech(this, this);
                } else {
                    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                        //the user has the necessary data - create the TTS
                        tts = new TextToSpeech(this, this);
                    }
                    else {
                        //no data - offer to get it from the app store
                        AlertDialog.Builder TTSAlert = new AlertDialog.Builder(this);
                        TTSAlert.setTitle(getString(R.string.TTSAlertTitle)).setMessage(getString(R.string.TTSAlertMessage)).setCancelable(false).setPositiveButton(getString(R.string.GetFromAppStore), new MarketLinkListener(this)).setNegativeButton(getString(R.string.Dismiss), new TeacherAideProDismissListener(this));
                        AlertDialog theAlert = TTSAlert.create();
                        theAlert.show();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // A back press while exitPending is set only clears that state, and does not offer to
        // exit.
        if (exitPending) {
            exitPending = false;
            updateAddButtonState();
        } else {
            String confirmQuitText = getString(R.string.ConfirmExit);
            AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
            exitBuilder.setMessage(confirmQuitText).setCancelable(true).setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Do Nothing
                }
            });
            AlertDialog quitAlert = exitBuilder.create();
            quitAlert.show();
        }
    }

	public TextView importClassroomLabel;
	public LinearLayout addRow;
	public LinearLayout manageStudentsRow;
	public int presentCount;
	public int absentCount;
	public ImageView groupsIcon;
	public String action;
	public String installerPrefix = "";
	public FrameLayout[] cellFrames = new FrameLayout[201];
	public ImageView[] cellBadges = new ImageView[201];
	public LinearLayout[] columnPanels = new LinearLayout[201];
	public ObservableHorizontalScrollView gridScroller = null;
	public ObservableHorizontalScrollView bodyScroller = null;
	public String[] classNames2 = new String[100];
	public int gradeColumn = 0;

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
				getSupportActionBar().setTitle(getString(R.string.AttendanceIconText));
				if (TeacherAidePro.this.commentPerRow) {
					rebuildGrid(true);
					refreshView();
				} else {
					refreshView();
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
						showSubscriptionAlert(getString(R.string.SubscriptionNeedForSeatingChartMessage));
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
						showSubscriptionAlert(getString(R.string.SubscriptionNeededForGroupsMessage));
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
				getSupportActionBar().setTitle(getString(R.string.AssignmentsText));
				if (commentPerRow) {
					rebuildGrid(true);
					refreshView();
				} else {
					refreshView();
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
				// pickRandomStudent; otherwise speakRandomStudent is used.
				if (studentCount > 0) {
					if (entryCount == 0) {
						if (callOneTime) {
							pickRandomStudent();
						} else {
							speakRandomStudent();
						}
					} else {
						if (presentCount == 0) {
							showToast(getString(R.string.AllStudentsAbsent));
						} else {
							if (callOneTime) {
								pickRandomStudent();
							} else {
								speakRandomStudent();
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
				boolean hasSub = hasStudentsInClass(currentYear);

				// When neither section applies, the method shows an alert and stops. Otherwise the
				// year block needs student data and the term block needs access to the current
				// year. Either block may be left out of the dialog.
				if (!hasStudent && !hasSub) {
					showMessageDialog(getString(R.string.Alert), getString(R.string.YearAndTermSubscriptionAlert));
					return;
				}

				updateLabelColors();
				boolean showYears = hasStudentData();
				boolean showTerms = hasStudentsInClass(currentYear);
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
				yearTextViews[0].setText(yearNames[0].replace("*!", ","));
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
				yearTextViews[1].setText(yearNames[1].replace("*!", ","));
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
				yearTextViews[2].setText(yearNames[2].replace("*!", ","));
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

		photosButton = new LinearLayout(this);
		photosButton.setOrientation(LinearLayout.HORIZONTAL);
		photosButton.setGravity(Gravity.CENTER);
		photosButton.setClickable(true);
		photosButton.setBackgroundResource(selectableBackground.resourceId);

		commentColumnHolder = new LinearLayout(this);
		commentColumnHolder.setOrientation(LinearLayout.VERTICAL);
		commentColumnHolder.setGravity(Gravity.CENTER);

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
						.setPositiveButton(getString(R.string.Import), new LoadClassSnapshotListener(TeacherAidePro.this))
						.setNegativeButton(getString(R.string.Dismiss), new TeacherAideProDismissListener2(TeacherAidePro.this));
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
		photosButton.setOnClickListener(new View.OnClickListener() {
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
		photosButton.addView(logoView);
		contentLayout.addView(photosButton);
		commentColumnHolder.addView(commentColumn);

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

					refreshView();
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
					refreshView();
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
		setSupportActionBar(toolbar);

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
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(drawable);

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
					updateAddButtonState();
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
				updateAddButtonState();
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
						classCount = 0;
						new CourseListTask().execute(new String[]{"hi", null, null});
					} else {
						courseId = assignmentKeys[currentPeriod];
						new AssignmentListTask().execute(new String[]{"hi", null, null});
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
				updateAddButtonState();
				// The launch is posted 50 ms later, so it runs after updateAddButtonState has returned.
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
							// loadClassData and refreshStudentList run.
							PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, str2);
							prefsEditor.commit();
							loadClassData();
							refreshStudentList();

							refreshView();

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
							loadClassData();
							refreshStudentList();

							refreshView();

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



    public boolean tipsOverlayShown = false;

    public LinearLayout tipsOverlay;


    /**
     * Room for 201 students, and 200 comment columns per student.
     */
    public String[] studentNames = new String[201];

    public ObservableHorizontalScrollView dropboxHandler = null;
    public int selectedItem;



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Each case starts a screen or shows a subscription alert. The extras sent are the screen
        // metrics, deviceType, darkMode and the current year/term/class selection, whichever the
        // target reads.
        switch(item.getItemId())
        {
            case R.id.DarkMode:

                // Flips the stored flag only. The darkMode field itself is not changed here.
                if(darkMode)
                {
                    prefsEditor.putBoolean("darkMode", false);
                }
                else
                {
                    prefsEditor.putBoolean("darkMode", true);
                }

                // commit writes synchronously, so the new value is stored before the activity is
                // finished and relaunched below.
                prefsEditor.commit();

                // Relaunching with the same intent rebuilds the screen from the start, so the new
                // theme is applied on that fresh start.
                Intent darkModeIntent = getIntent();
                finish();
                startActivity(darkModeIntent);

                break;
            case R.id.WhatsNew:

                Intent whatsNewIntent = new Intent(this, WhatsNew.class);

                // The current version code is sent as the first-run number.
                int firstRunNumber = currentVersionCode;

                whatsNewIntent.putExtra("firstRunNumber", firstRunNumber);
                whatsNewIntent.putExtra("deviceType", deviceType);
                whatsNewIntent.putExtra("scale", density);
                whatsNewIntent.putExtra("darkMode", darkMode);
                whatsNewIntent.putExtra("market", market);

                startActivity(whatsNewIntent);

                break;
            case R.id.GradingOptions:

                Intent gradingOptionsIntent = new Intent(this, GradeScale.class);

                gradingOptionsIntent.putExtra("scale", density);
                gradingOptionsIntent.putExtra("deviceType", deviceType);

                // Each target screen reads its own key names. GradeScale takes the "Int"-suffixed
                // keys, while other screens read the term as "currentMP" or "currentTerm" and the
                // class as "currentClass" or "currentPeriod". A renamed key must change on both
                // sides.
                gradingOptionsIntent.putExtra("currentYearInt", currentYear);
                gradingOptionsIntent.putExtra("currentTermInt", currentTerm);
                gradingOptionsIntent.putExtra("currentClassInt", currentPeriod);
                gradingOptionsIntent.putExtra("darkMode", darkMode);

                startActivity(gradingOptionsIntent);

                break;
            case R.id.Categories:

                Intent classCategoriesIntent = new Intent(this, CategoriesAndWeightingNew.class);

                classCategoriesIntent.putExtra("currentYear", currentYear);
                classCategoriesIntent.putExtra("currentMP", currentTerm);
                classCategoriesIntent.putExtra("currentPeriod", currentPeriod);
                classCategoriesIntent.putExtra("scale", density);
                classCategoriesIntent.putExtra("deviceType", deviceType);
                classCategoriesIntent.putExtra("darkMode", darkMode);

                startActivity(classCategoriesIntent);

                break;
            case R.id.Charts:

                vibrateIfEnabled();

                Intent generalInformationIntent = new Intent(this, Charts.class);
                generalInformationIntent.putExtra("scale", density);
                generalInformationIntent.putExtra("deviceType", deviceType);
                generalInformationIntent.putExtra("market", market);
                generalInformationIntent.putExtra("currentYear", currentYear);
                generalInformationIntent.putExtra("currentTerm", currentTerm);
                generalInformationIntent.putExtra("currentClass", currentPeriod);

                if(attendanceMode)
                {
                    generalInformationIntent.putExtra("mode", "Attendance");
                }
                else
                {
                    generalInformationIntent.putExtra("mode", "Assignments");
                }

                generalInformationIntent.putExtra("darkMode", darkMode);

                startActivity(generalInformationIntent);

                break;
            case R.id.RateApp:

                String googleRatingString = "market://details?id=" + "com.apps.ips.teacheraidepro3";
                String samsungRatingString = "samsungapps://ProductDetail/" + "com.apps.ips.teacheraidepro3";
                String amazonRatingString = "amzn://apps/android?p=" + "com.apps.ips.teacheraidepro3";

                String ratingString = "";

                if (market.equals("Google"))
                {
                    ratingString = googleRatingString;

                }
                else if (market.equals("SS"))
                {
                    ratingString = samsungRatingString;
                }
                else
                {
                    ratingString = amazonRatingString;
                }

                Uri rateUri = Uri.parse(ratingString);
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
                try
                {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e)
                {
                }

                break;
            case R.id.RequestFeature:

                Uri requestUri = Uri.parse("https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/viewform");

                Intent requestIntent = new Intent(Intent.ACTION_VIEW, requestUri);
                startActivity(requestIntent);

                break;
            case R.id.EmailDeveloper:

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]
                        { "support@developer.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                emailIntent.setType("plain/text");
                startActivity(emailIntent);

                break;
            case R.id.ClassNotes:

                calendarOptionsPopup(findViewById(R.id.ClassOptions));

                break;
            case R.id.GeneralSettings:

                Intent generalSettingsIntent = new Intent(this, Settings2.class);
                generalSettingsIntent.putExtra("scale", density);
                generalSettingsIntent.putExtra("deviceType", deviceType);
                generalSettingsIntent.putExtra("market", market);
                generalSettingsIntent.putExtra("currentYear", currentYear);
                generalSettingsIntent.putExtra("currentTerm", currentTerm);
                generalSettingsIntent.putExtra("darkMode", darkMode);

                startActivity(generalSettingsIntent);

                break;
            case R.id.AtRisk:

                // Free users reach this screen only while the first year or the first term (index
                // 0) is selected. Any other pair needs premiumUnlocked.
                if((premiumUnlocked) || (currentYear == 0) || (currentTerm == 0))
                {
                    Intent atRiskIntent = new Intent(this, AtRiskStudents.class);
                    atRiskIntent.putExtra("scale", density);
                    atRiskIntent.putExtra("deviceType", deviceType);
                    atRiskIntent.putExtra("currentYear", currentYear);
                    atRiskIntent.putExtra("currentTerm", currentTerm);
                    atRiskIntent.putExtra("darkMode", darkMode);

                    if(attendanceMode)
                    {
                        atRiskIntent.putExtra("mode", "Attendance");
                    }
                    else
                    {
                        atRiskIntent.putExtra("mode", "Grades");
                    }

                    startActivity(atRiskIntent);
                }
                else
                {
                    String alertBoxMessage = getString(R.string.PDFAtRiskSubscriptionAlert);
                    showSubscriptionAlert(alertBoxMessage);
                }

                break;
            case R.id.ClassMessaging:

                Intent massMessagingIntent = new Intent(this, BulkMessaging.class);

                // 20 is the same count as the classNames length.
                massMessagingIntent.putExtra("periodNum", 20);
                massMessagingIntent.putExtra("scale", density);
                massMessagingIntent.putExtra("deviceType", deviceType);
                massMessagingIntent.putExtra("currentYear", currentYear);
                massMessagingIntent.putExtra("currentTerm", currentTerm);
                massMessagingIntent.putExtra("currentClass", currentPeriod);
                massMessagingIntent.putExtra("darkMode", darkMode);

                startActivity(massMessagingIntent);

                break;
            case R.id.OtherApps:

                Intent moreAppsIntent = new Intent(this, OtherApps.class);
                moreAppsIntent.putExtra("market", market);
                moreAppsIntent.putExtra("deviceType", deviceType);
                moreAppsIntent.putExtra("darkMode", darkMode);
                startActivity(moreAppsIntent);

                break;
            case R.id.CombineTermGrades:

                // This gate checks only the year, so a free user can open every term of year 0.
                if((premiumUnlocked) || (currentYear == 0))
                {
                    Intent combineTermGradesIntent = new Intent(this, CombineTermGrades.class);
                    combineTermGradesIntent.putExtra("currentYear", currentYear);
                    combineTermGradesIntent.putExtra("currentTerm", currentTerm);
                    combineTermGradesIntent.putExtra("currentPeriod", currentPeriod);
                    combineTermGradesIntent.putExtra("classIdInt", classId);
                    combineTermGradesIntent.putExtra("scale", density);
                    combineTermGradesIntent.putExtra("deviceType", deviceType);
                    combineTermGradesIntent.putExtra("darkMode", darkMode);
                    startActivity(combineTermGradesIntent);
                }
                else
                {
                    String alertBoxMessage = getString(R.string.CombineTermSubscriptionMessage);
                    showSubscriptionAlert(alertBoxMessage);
                }

                break;
            case R.id.Share:

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = getString(R.string.ShareAppBody);

                File file = new File(getExternalFilesDir(null), "sharegraphic.jpg");
                // The authority is the package name plus ".provider", and it has to match the
                // FileProvider declared for this app. The file must also lie under one of that
                // provider's configured paths, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

                // A market string other than the three checked here keeps the default body set
                // above.
                if (market.equals("Google"))
                {
                    shareBody = getString(R.string.ShareAppBody);
                }
                else if (market.equals("Amazon"))
                {
                    shareBody = getString(R.string.ShareAppBodyAmazon);
                }
                else if (market.equals("SS"))
                {
                    // Only the "SS" body has a store link appended in code. The other bodies come
                    // from their string resources as they are.
                    shareBody = getString(R.string.ShareAppBodySS) + 
					"http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=CONTENT_ID_PLACEHOLDER";
                }

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareAppTitle));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                Uri.fromFile(file);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(shareIntent, getString(R.string.ShareViaText)));

                break;
            case R.id.CSVExport:

                // Same free rule as the at-risk screen: premium, or year 0, or term 0.
                if((premiumUnlocked) || (currentYear == 0) || (currentTerm == 0))
                {
                    Intent csvExportIntent = new Intent(this, SettingsCSVExport.class);
                    csvExportIntent.putExtra("scale", density);
                    csvExportIntent.putExtra("deviceType", deviceType);
                    csvExportIntent.putExtra("market", market);
                    csvExportIntent.putExtra("currentYear", currentYear);
                    csvExportIntent.putExtra("currentTerm", currentTerm);
                    csvExportIntent.putExtra("darkMode", darkMode);
                    startActivity(csvExportIntent);
                }
                else
                {
                    String alertBoxMessage = getString(R.string.PDFCSVSubscriptionAlert);
                    showSubscriptionAlert(alertBoxMessage);
                }

                break;
            case R.id.PDFReports:

                vibrateIfEnabled();

                // Same free rule as the at-risk screen: premium, or year 0, or term 0.
                if((premiumUnlocked) || (currentYear == 0) || (currentTerm == 0))
                {
                    Intent pdfIntent = new Intent(this, PDFTextReports.class);
                    pdfIntent.putExtra("currentPeriod", currentPeriod);
                    pdfIntent.putExtra("currentMP", currentTerm);
                    pdfIntent.putExtra("currentYear", currentYear);
                    // The report screen receives the student count under the key "studentNumber".
                    pdfIntent.putExtra("studentNumber", studentCount);
                    pdfIntent.putExtra("scale", density);
                    pdfIntent.putExtra("deviceType", deviceType);
                    pdfIntent.putExtra("darkMode", darkMode);
                    startActivity(pdfIntent);
                }
                else
                {
                    String alertBoxMessage = getString(R.string.PDFDetailedReportSubscriptionAlert);
                    showSubscriptionAlert(alertBoxMessage);
                }

                break;
					
            case R.id.SearchStudents:

                Intent searchStudentsIntent = new Intent(this, BrowseStudents.class);
                searchStudentsIntent.putExtra("currentYear", currentYear);
                searchStudentsIntent.putExtra("deviceType", deviceType);
                // currentYear indexes yearNames, so it must stay in 0..2.
                searchStudentsIntent.putExtra("yearName", yearNames[currentYear]);
                searchStudentsIntent.putExtra("darkMode", darkMode);
                startActivity(searchStudentsIntent);

                break;
            case R.id.ManageStudents:

                Intent manageStudentsIntent = new Intent(this, ManageStudentList.class);
                manageStudentsIntent.putExtra("currentYear", currentYear);
                manageStudentsIntent.putExtra("currentTerm", currentTerm);
                manageStudentsIntent.putExtra("currentClass", currentPeriod);
                manageStudentsIntent.putExtra("deviceType", deviceType);
                manageStudentsIntent.putExtra("yearName", yearNames[currentYear]);
                manageStudentsIntent.putExtra("market", market);
                manageStudentsIntent.putExtra("darkMode", darkMode);

                // classNames[currentPeriod] must not be null, since equals is called on it. An
                // empty name falls back to a one-based label, so period index 0 shows as the
                // Period string followed by "1".
                if (classNames[currentPeriod].equals(""))
                {
                    manageStudentsIntent.putExtra("className", getString(R.string.Period) + " " + ((currentPeriod + 1)));
                }
                else
                {
                    // Stored names hold "*!" where a comma is displayed, so "Math*! Room 2" is
                    // passed on as "Math, Room 2".
                    manageStudentsIntent.putExtra("className", classNames[currentPeriod].replace("*!", ","));
                }

                startActivity(manageStudentsIntent);

                break;
            case R.id.TipsOverlay:

                // Builds the full-screen tips overlay; tapping it hides the panel
                if(tipsOverlayShown == false)
                {
                    int regularTextSize = 13;

                    // deviceType must be non-null here. Any value other than "phone" gets the
                    // larger 16sp hint text.
                    if (!deviceType.equals("phone"))
                    {
                        regularTextSize = 16;
                    }

                    int topColor = getColor(R.color.TipScreenColor);

                    if(darkMode)
                    {
                        // The alpha byte CC is 204/255, so the dark overlay is about 80% opaque.
                        topColor = Color.parseColor("#CC5E5E5E");
                    }

                    tipsOverlayShown = true;

                    LinearLayout.LayoutParams panelJParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    int topPad;

                    int extraTPad = 0;

                    // The highlight column starts 130dp plus one columnWidth in from the left.
                    // With density 2 and columnWidth 200 that is 260 + 200 = 460 px.
                    int leftPadding = (int)(density * 130.0f);
                    int leftPadding2 = columnWidth + leftPadding;

                    // Before loading has finished, leftInset is added to every left offset in the
                    // overlay. With leftInset 40 the example becomes 500 px. Once isLoaded is
                    // true, extraTPad stays 0.
                    if(isLoaded == false)
                    {
                        extraTPad = leftInset;
                        leftPadding2 = leftPadding2 + extraTPad;
                    }

                    tipsOverlay = new LinearLayout(this);
                    tipsOverlay.setOrientation(LinearLayout.VERTICAL);
                    tipsOverlay.setOnClickListener(new HidePanelClickListener(this));

                    topPad = (int)(60 * density);

                    LinearLayout topBar = new LinearLayout(this);
                    topBar.setOrientation(LinearLayout.HORIZONTAL);
                    topBar.setGravity(Gravity.START | Gravity.BOTTOM);

                    LinearLayout topBarFill1 = new LinearLayout(this);
                    topBarFill1.setBackgroundColor(topColor);
                    // The first fill leaves 80dp at the right end. That places the circle near the
                    // right edge, and the second fill takes whatever width remains.
                    LinearLayout.LayoutParams topBarFill1Params = new LinearLayout.LayoutParams(screenWidth - (int)(80 * density), topPad);
                    topBarFill1.setLayoutParams(topBarFill1Params);

                    ImageView topBarCircle = new ImageView(this);
                    topBarCircle.setImageResource(R.drawable.hints_circle2);
                    // MULTIPLY with the overlay colour tints the circle to match the surrounding
                    // fills in both light and dark mode.
                    topBarCircle.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    LinearLayout topBarFill2 = new LinearLayout(this);
                    topBarFill2.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams topBarFill2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    topBarFill2.setLayoutParams(topBarFill2Params);

                    topBar.addView(topBarFill1);
                    topBar.addView(topBarCircle);
                    topBar.addView(topBarFill2);

                    LinearLayout tipTextSizeRow = new LinearLayout(this);
                    tipTextSizeRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(35 * density)));
                    tipTextSizeRow.setOrientation(LinearLayout.HORIZONTAL);
                    tipTextSizeRow.setGravity(Gravity.END);
                    tipTextSizeRow.setBackgroundColor(topColor);

                    TextView tipTextSizeRowText = new TextView(this);
                    tipTextSizeRowText.setTextSize(textSize);
                    tipTextSizeRowText.setGravity(Gravity.END);
                    tipTextSizeRowText.setTextColor(Color.WHITE);
                    tipTextSizeRowText.setText(getString(R.string.ManageStudents));

                    tipTextSizeRow.addView(tipTextSizeRowText);
                    int topSpacerHeight = (int)(55 * density);

                    LinearLayout topSpacerLine = new LinearLayout(this);
                    topSpacerLine.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams topSpacerLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topSpacerHeight);
                    topSpacerLine.setLayoutParams(topSpacerLineParams);

                    LinearLayout topRow = new LinearLayout(this);
                    topRow.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout leftSide = new LinearLayout(this);
                    leftSide.setBackgroundColor(topColor);
                    // Same width as leftSide2 below, so the circle in this row and the message
                    // text in the next row line up under the same column.
                    LinearLayout.LayoutParams leftSideParams = new LinearLayout.LayoutParams(leftPadding2, LinearLayout.LayoutParams.MATCH_PARENT);
                    leftSide.setLayoutParams(leftSideParams);

                    ImageView leftSideCircle = new ImageView(this);
                    leftSideCircle.setImageResource(R.drawable.hints_circle2);
                    leftSideCircle.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    LinearLayout rightSide = new LinearLayout(this);
                    rightSide.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams rightSideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rightSide.setLayoutParams(rightSideParams);

                    topRow.addView(leftSide);
                    topRow.addView(leftSideCircle);
                    topRow.addView(rightSide);

                    int messagePadding = (int)(40 * density);

                    LinearLayout topRow2 = new LinearLayout(this);
                    topRow2.setOrientation(LinearLayout.HORIZONTAL);
                    topRow2.setBackgroundColor(topColor);

                    LinearLayout leftSide2 = new LinearLayout(this);
                    LinearLayout.LayoutParams leftSide2Params = new LinearLayout.LayoutParams(leftPadding2, LinearLayout.LayoutParams.MATCH_PARENT);
                    leftSide2.setLayoutParams(leftSide2Params);

                    int messageWidth = (int)(180 * density);

                    TextView textRow2 = new TextView(this);
                    textRow2.setWidth(messageWidth);
                    textRow2.setHeight(messagePadding);
                    textRow2.setTextSize(textSize);
                    textRow2.setGravity(Gravity.CENTER);
                    textRow2.setTextColor(Color.WHITE);

                    if(attendanceMode)
                    {
                        textRow2.setText(getString(R.string.AttendanceOptionsText));
                    }
                    else
                    {
                        textRow2.setText(getString(R.string.AssignmentOptionsText));
                    }

                    LinearLayout rightSide2 = new LinearLayout(this);
                    LinearLayout.LayoutParams rightSide2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rightSide2.setLayoutParams(rightSide2Params);

                    topRow2.addView(leftSide2);
                    topRow2.addView(textRow2);
                    topRow2.addView(rightSide2);

                    LinearLayout topRow3 = new LinearLayout(this);
                    topRow3.setOrientation(LinearLayout.HORIZONTAL);

                    int sidePadding = (int)(5 * density);
                    LinearLayout leftSide3 = new LinearLayout(this);
                    leftSide3.setBackgroundColor(topColor);
                    // The 5dp edge grows by the same inset as the other rows, so this row's first
                    // circle stays aligned while loading.
                    LinearLayout.LayoutParams leftSide3Params = new LinearLayout.LayoutParams(sidePadding + extraTPad, LinearLayout.LayoutParams.MATCH_PARENT);
                    leftSide3.setLayoutParams(leftSide3Params);

                    ImageView leftSide3Arrow = new ImageView(this);
                    leftSide3Arrow.setImageResource(R.drawable.hints_circle2);
                    leftSide3Arrow.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    int mediumPadding = (int)(80 * density);
                    LinearLayout middle = new LinearLayout(this);
                    middle.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(mediumPadding, LinearLayout.LayoutParams.MATCH_PARENT);
                    middle.setLayoutParams(middleParams);

                    ImageView middleArrow = new ImageView(this);
                    middleArrow.setImageResource(R.drawable.hints_circle2);
                    middleArrow.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    ImageView middleArrow2 = new ImageView(this);
                    middleArrow2.setImageResource(R.drawable.hints_circle2);
                    middleArrow2.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);

                    LinearLayout rightSide3 = new LinearLayout(this);
                    rightSide3.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams rightSide3Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rightSide3.setLayoutParams(rightSide3Params);

                    topRow3.addView(leftSide3);
                    topRow3.addView(leftSide3Arrow);
                    topRow3.addView(middle);
                    topRow3.addView(middleArrow);
                    topRow3.addView(rightSide3);

                    int sidePadding2 = (int)(100 * density);

                    LinearLayout row4 = new LinearLayout(this);
                    row4.setHorizontalGravity(Gravity.NO_GRAVITY);
                    row4.setBackgroundColor(topColor);

                    TextView row4TextView = new TextView(this);
                    // An empty spacer as wide as extraTPad shifts this row's labels by the inset.
                    // It is zero width once loaded.
                    row4TextView.setWidth(extraTPad);

                    TextView row5TextView = new TextView(this);
                    row5TextView.setText(getString(R.string.HintsStudentOptions));
                    row5TextView.setTextSize(regularTextSize);
                    row5TextView.setTextColor(Color.WHITE);
                    row5TextView.setGravity(Gravity.START);
                    row5TextView.setWidth(sidePadding2);
                    row5TextView.setPadding(padding, 0, 0, 0);

                    TextView row6TextView = new TextView(this);
                    row6TextView.setText(getString(R.string.StudentDetails));
                    row6TextView.setTextSize(regularTextSize);
                    row6TextView.setTextColor(Color.WHITE);
                    row6TextView.setGravity(Gravity.START);
                    row6TextView.setPadding(padding, 0, 0, 0);
                    // Same width as the data column, so the label lines up with the column it
                    // describes.
                    row6TextView.setWidth(columnWidth);

                    row4.addView(row4TextView);
                    row4.addView(row5TextView);
                    row4.addView(row6TextView);

                    // Height left for the tutorials band once the fixed rows are taken away: four
                    // 37dp rows, the 55dp spacer, three 20dp and two 40dp rows, and 50dp more,
                    // 393dp in all. With density 2 and screenHeight 1600 that is 1600 - 786 = 814
                    // px. The result must stay positive, because -1 and -2 as a height mean
                    // MATCH_PARENT and WRAP_CONTENT.
                    float bottomHeight = (screenHeight - (37 * 4f * density) - topSpacerHeight - ((20 * density * 3) + (40 * 2f * density)) - (50 * density));

                    LinearLayout bottomRow5 = new LinearLayout(this);
                    bottomRow5.setOrientation(LinearLayout.VERTICAL);
                    bottomRow5.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams bottomRow5Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)bottomHeight);
                    bottomRow5.setLayoutParams(bottomRow5Params);
                    bottomRow5.setGravity(Gravity.CENTER_HORIZONTAL);

                    LinearLayout bottomRow5Text = new LinearLayout(this);
                    bottomRow5Text.setGravity(Gravity.CENTER);

                    TextView bottomRow5Text2 = new TextView(this);
                    bottomRow5Text2.setText(getString(R.string.YouTubeTutorials));
                    bottomRow5Text2.setTextSize(22.0f);
                    bottomRow5Text2.setTextColor(Color.WHITE);
                    bottomRow5Text2.setGravity(Gravity.CENTER_HORIZONTAL);
                    bottomRow5Text2.setTypeface(null, Typeface.BOLD);
                    bottomRow5Text2.setPadding(0, padding * 4, 0, 0);

                    // Only this label opens the tutorials. Taps anywhere else on the panel go to
                    // the panel's hide listener.
                    bottomRow5Text2.setOnClickListener(new TutorialClickListener(this));

                    bottomRow5Text.addView(bottomRow5Text2);
                    bottomRow5.addView(bottomRow5Text);

                    ImageView circle6 = new ImageView(this);
                    circle6.setImageResource(R.drawable.hints_circle2);
                    circle6.setColorFilter(topColor, PorterDuff.Mode.MULTIPLY);
                    LinearLayout.LayoutParams circle6Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    circle6.setLayoutParams(circle6Params);

                    LinearLayout topRow7 = new LinearLayout(this);
                    topRow7.setOrientation(LinearLayout.HORIZONTAL);

                    // Together with the 170dp width of middle7, this puts the label flush against
                    // the right screen edge. With density 2 and screenWidth 1080 the spacer is
                    // 1080 - 340 = 740 px.
                    int leftPadding7 = (int)(screenWidth - (density * 170));

                    LinearLayout leftSide7 = new LinearLayout(this);
                    leftSide7.setBackgroundColor(topColor);
                    LinearLayout.LayoutParams leftSide7Params = new LinearLayout.LayoutParams(leftPadding7, LinearLayout.LayoutParams.MATCH_PARENT);
                    leftSide7.setLayoutParams(leftSide7Params);

                    TextView middle7 = new TextView(this);

                    if(attendanceMode)
                    {
                        middle7.setText(getString(R.string.NewAttendance));
                    }
                    else
                    {
                        middle7.setText(getString(R.string.NewAssignment));
                    }

                    middle7.setTextSize(16);
                    middle7.setWidth((int)(170 * density));
                    middle7.setGravity(Gravity.START);
                    middle7.setBackgroundColor(topColor);
                    middle7.setTextColor(Color.WHITE);

                    topRow7.addView(leftSide7);
                    topRow7.addView(middle7);

                    LinearLayout lastRow = new LinearLayout(this);
                    lastRow.setBackgroundColor(topColor);
                    // The last row takes whatever height is left, so the overlay covers the screen
                    // even when the rows above come up short.
                    LayoutSizer.setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, lastRow);

                    // The order of addView is the top-to-bottom order on screen. The fixed heights
                    // above assume this sequence.
                    tipsOverlay.addView(topBar);
                    tipsOverlay.addView(tipTextSizeRow);
                    tipsOverlay.addView(topSpacerLine);
                    tipsOverlay.addView(topRow);
                    tipsOverlay.addView(topRow2);
                    tipsOverlay.addView(topRow3);
                    tipsOverlay.addView(row4);
                    tipsOverlay.addView(bottomRow5);
                    tipsOverlay.addView(topRow7);
                    tipsOverlay.addView(lastRow);

                    // addContentView lays the panel over the existing content instead of replacing
                    // it. The panel's click listener then takes taps on the whole screen.
                    addContentView(tipsOverlay,panelJParam);
                }

                break;
            case R.id.Website:

                Uri websiteUri = Uri.parse("http://www.app-website.example");

                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, websiteUri);
                startActivity(websiteIntent);

                break;
            default: 
        }

        // The superclass result is returned for every item, including the ones handled above, so
        // handled items are not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPause() {
        super.onPause();

        long currentTime = System.currentTimeMillis();

        // A backup runs only when more than 60 whole minutes have passed since the last one, or
        // when the activity is finishing. The division truncates, so 60 min 59 s gives 60 and is
        // skipped, while 61 min (3,660,000 ms / 60000 = 61) runs. With lastBackupTime at 0, the
        // first pause always backs up.
        if ((currentTime - lastBackupTime) / 60000 > 60 || isFinishing()) {
            // The time is stored and committed before any file is written. A write that fails
            // partway still counts, and the next pause within the hour does not retry it.
            lastBackupTime = System.currentTimeMillis();
            prefsEditor.putLong("lastBackupTimeMS", lastBackupTime);
            prefsEditor.commit();
            ClassDataDeleter backupMgr = new ClassDataDeleter();
            // Characters not allowed in file names (\ / ? : " * > < |) become "-", so "Math 7/8"
            // gives "Math 7-8". yearNames[currentYear] must be non-null here.
            String classNameDateRevised = yearNames[currentYear].replaceAll("[\\\\/?:\"*><|]", "-");
            // The month is a locale abbreviation taken from the current clock, while the year and
            // day come from the static backupYear and backupDay. The same day can therefore
            // produce different file names under different locales.
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            String monthName = sdfMonth.format(date);
            String dayString;

            // The day is zero-padded to two digits, so 7 becomes "07" and 12 stays "12".
            if (backupDay > 9) {
                dayString = backupDay + "";
            } else {
                dayString = "0" + backupDay;
            }

            autoBackupFileName = "Autobackup_" + classNameDateRevised + "_" + backupYear + "-" +
                    monthName + "-" + dayString + ".txt";
            backupMgr.writeBackup(this, getExternalFilesDir(null)
                    + "/AutoBackup/" + autoBackupFileName, deviceType);
            // The settings backup is named only by the locale's short weekday name. The same seven
            // names recur every week, so at most one file per weekday exists in a given locale.
            SimpleDateFormat dayOfTheWeek = new SimpleDateFormat("E", Locale.getDefault());
            String dayName = dayOfTheWeek.format(date);
            settingsBackupFileName = "TAProSettingsAutobackup_" + dayName + ".txt";
            // This path must match settingsBackupFileName set just above.
            new BackupSettingsWriter().writeSettings(this, getExternalFilesDir(null)
                    + "/SettingsBackup/TAProSettingsAutobackup_" + dayName + ".txt", deviceType);

            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no network this returns null, so the check below guards against it. Local
            // backups are written either way; only the cloud uploads depend on connectivity.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = (activeNetwork != null && activeNetwork.isConnected());

            if (isConnected) {
                // The Dropbox and Drive uploads are independent, and both run when both are
                // linked.
                if (dropboxClient != null) {
                    new DropboxBackupTask().execute("hi", null, null);

                }

                if (driveCredential.getSelectedAccount() != null) {
                    new DriveBackupTask().execute("hi", null, null);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The import item is always hidden, whatever the theme or premium state.
        MenuItem item0 = menu.findItem(R.id.ImportV2);
        item0.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.ClassOptions);
        MenuItem item1b = menu.findItem(R.id.TipsOverlay);
        item1b.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);

        // On narrow screens the tips item moves into the overflow menu.
        if (screenWidth2 < 350) {
            item1b.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        MenuItem item1c = menu.findItem(R.id.SearchStudents);
        MenuItem item1d = menu.findItem(R.id.ManageStudents);
        MenuItem item2 = menu.findItem(R.id.DarkMode);

        // With MULTIPLY, white leaves the icon's own colours and dark grey darkens them, matching
        // the current theme.
        if (darkMode) {
            item2.setTitle(getString(R.string.LightMode));
            item1.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item1b.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item1c.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item1d.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            item2.setTitle(getString(R.string.DarkMode));
            item1.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item1b.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item1c.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item1d.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // Without premium, the first year, term and class (all indices 0) are left plain. Anywhere
        // else, the premium menu titles are drawn in UAColor.
        if (!premiumUnlocked && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)) {

            // Combining term grades is only marked when the user is away from the first year.
            if (currentYear != 0) {
                MenuItem item40 = menu.findItem(R.id.CombineTermGrades);
                String itemText = getString(R.string.MenuCombineTermGrades);
                SpannableString ss = new SpannableString(itemText);
                int color = getColor(R.color.UAColor);
                ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
                item40.setTitle(ss);
            }

            MenuItem item4 = menu.findItem(R.id.PDFReports);
            String itemText = getString(R.string.MenuPDFTextReports);
            SpannableString ss = new SpannableString(itemText);
            int color = getColor(R.color.UAColor);
            ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
            item4.setTitle(ss);

            MenuItem item5 = menu.findItem(R.id.CSVExport);
            String itemText5 = getString(R.string.ExportCSV);
            SpannableString ss5 = new SpannableString(itemText5);
            color = getColor(R.color.UAColor);
            ss5.setSpan(new ForegroundColorSpan(color), 0, ss5.length(), 0);
            item5.setTitle(ss5);

            MenuItem item6 = menu.findItem(R.id.AtRisk);
            String itemText6 = getString(R.string.AtRiskStudents);
            SpannableString ss6 = new SpannableString(itemText6);
            color = getColor(R.color.UAColor);
            ss6.setSpan(new ForegroundColorSpan(color), 0, ss6.length(), 0);
            item6.setTitle(ss6);

            MenuItem item65 = menu.findItem(R.id.Charts);
            String itemText65 = getString(R.string.Charts);
            SpannableString ss65 = new SpannableString(itemText65);
            color = getColor(R.color.UAColor);
            ss65.setSpan(new ForegroundColorSpan(color), 0, ss65.length(), 0);
            item65.setTitle(ss65);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // Product data is only logged; a failed request is not retried here.
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAide", "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        Log.d("TeacherAide", "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        // Only successful purchases reach the receipt handler; every other status is ignored.
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                response.getRequestId().toString();
                handleSubscriptionReceipt(receipt, response.getUserData());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d("TeacherAide", "successful purchase updates");
                for (final Receipt receipt : response.getReceipts()) {
                    response.getRequestId().toString();
                    handleSubscriptionReceipt(receipt, response.getUserData());
                }

                // Updates arrive in pages. Passing false asks for the next page rather than
                // starting over, and each page comes back through this same callback.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAide", "not supported purchase updates");
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the flag stops a rotation or recreation from prompting for biometrics
            // again.
            biometricAuthenticated = savedInstanceState.getBoolean("biometricIsAuthenticated");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored Dropbox token is used directly as the client's access token. The client is
        // built only once per activity instance.
        accountName = prefs.getString("dropboxToken", null);

        if (accountName != null && dropboxClient == null) {
            DbxRequestConfig requestConfig = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(requestConfig, accountName);
        }

        // This block runs once per version, whenever the stored run number is below
        // currentVersionCode (91).
        if (firstRunCount < currentVersionCode) {
            boolean isClassPlannerInstalled = false, isRubricScorerInstalled = false;

            try {
                // getApplicationInfo throws when the package is absent, which leaves the flag
                // false.
                getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
                isClassPlannerInstalled = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
                isRubricScorerInstalled = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            // Notification channels need API 26, so below that no promotion notification is
            // posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The user-visible name of the channel.
                CharSequence channelName = getString(R.string.ChannelName);
                // The user-visible description of the channel.
                String channelDescription = getString(R.string.ChannelDescription);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel("channel_updates",
                        channelName, importance);
                // Configure the notification channel.
                channel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(channel);

                NotificationCompat.Builder builder;

                // Only one notification is posted per upgrade, in this priority: the rubric app,
                // then the planner app, then the social page.
                if (!isRubricScorerInstalled) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String uriString = "";

                    if (market.equals("Google")) {
                        uriString = "market://details?id=com.apps.ips.rubricscorer2";
                    } else if (market.equals("Amazon")) {
                        uriString = "amzn://apps/android?p=com.apps.ips.rubricscorer2";
                    } else if (market.equals("SS")) {
                        uriString = "samsungapps://ProductDetail/com.apps.ips.rubricscorer2";
                    }

                    i.setData(Uri.parse(uriString));
                    // Request code 0 is shared by all three branches. FLAG_IMMUTABLE is required
                    // for pending intents on recent Android versions.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                            i, PendingIntent.FLAG_IMMUTABLE);
                    builder = new NotificationCompat.Builder(this, "channel_updates");
                    builder.setSmallIcon(R.drawable.vector_import);
                    builder.setContentTitle(getString(R.string.RubricScorerApp));
                    builder.setContentText(getString(R.string.TryOutRubricScorer));
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    builder.setContentIntent(resultPendingIntent);
                    builder.setAutoCancel(true);
                    // Each notification uses its own id, so posting one never replaces another.
                    NotificationManagerCompat.from(this).notify(3976, builder.build());
                } else if (!isClassPlannerInstalled) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String uriString = "";

                    if (market.equals("Google")) {
                        uriString = "market://details?id=com.apps.ips.classplanner2";
                    } else if (market.equals("Amazon")) {
                        uriString = "amzn://apps/android?p=com.apps.ips.classplanner2";
                    } else if (market.equals("SS")) {
                        uriString = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
                    }

                    i.setData(Uri.parse(uriString));
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                            i, PendingIntent.FLAG_IMMUTABLE);
                    builder = new NotificationCompat.Builder(this, "channel_updates");
                    builder.setSmallIcon(R.drawable.vector_import);
                    builder.setContentTitle(getString(R.string.ClassPlannerApp));
                    builder.setContentText(getString(R.string.TryOutClassPlanner));
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    builder.setContentIntent(resultPendingIntent);
                    builder.setAutoCancel(true);
                    NotificationManagerCompat.from(this).notify(1342, builder.build());
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    boolean isFBInstalled = false;

                    try {
                        getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                        isFBInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }

                    if (isFBInstalled) {
                        i.setData(Uri.parse("fb://page/110112692412647"));
                    } else {
                        i.setData(Uri.parse("https://www.facebook.com/TeacherAidePro/"));
                    }

                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                            i, PendingIntent.FLAG_IMMUTABLE);
                    builder = new NotificationCompat.Builder(this, "channel_updates");
                    builder.setSmallIcon(R.drawable.vector_facebook);
                    builder.setContentTitle(getString(R.string.OFaceBookNotificationTitle));
                    builder.setContentText(getString(R.string.OFaceBookNotificationMessage));
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    builder.setContentIntent(resultPendingIntent);
                    builder.setAutoCancel(true);
                    NotificationManagerCompat.from(this).notify(5476, builder.build());
                }
            }

            // Purchases are restored only for the "Google" market and only when upgrading from
            // below 81. A missing "Premium" entitlement is treated the same as an inactive one. An
            // error leaves the current premium state unchanged.
            if (firstRunCount < 81) {

                GlobalVar app = (GlobalVar) getApplicationContext();

                if (market.equals("Google")) {

                    Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                        @Override
                        public void onReceived(PurchaserInfo purchaserInfo) {

                            if (purchaserInfo.getEntitlements().get("Premium") != null) {
                                if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                                    app.setPremium(true);
                                    premiumUnlocked = true;
                                    updateIconColors();
                                    updateLabelColors();
                                } else {
                                    app.setPremium(false);
                                    premiumUnlocked = false;
                                    updateIconColors();
                                    updateLabelColors();
                                }
                            } else {
                                app.setPremium(false);
                                premiumUnlocked = false;
                                updateIconColors();
                                updateLabelColors();
                            }
                        }

                        @Override
                        public void onError(PurchasesError purchasesError) {
                        }
                    });
                }
            }

            // Below API 26 a stored "islamic" format is reset to "western". The put is saved by
            // the commit that both branches below perform.
            if (firstRunCount < 85) {
                String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");

                if (dateDisplayFormat.equals("islamic") && Build.VERSION.SDK_INT < 26) {
                    prefsEditor.putString("dateDisplayFormat", "western");
                }
            }

            // A run number of 0 means a fresh install, which gets the welcome dialog. A higher
            // number is an upgrade, and WhatsNew receives the old number. The new number is
            // committed before anything is shown, so this block cannot repeat for the same
            // version.
            if (firstRunCount > 0) {
                Intent firstIntent = new Intent(this, WhatsNew.class);
                firstIntent.putExtra("firstRunNumber", firstRunCount);
                firstIntent.putExtra("deviceType", deviceType);
                firstIntent.putExtra("scale", density);
                firstIntent.putExtra("darkMode", darkMode);
                firstIntent.putExtra("market", market);
                firstRunCount = currentVersionCode;
                prefsEditor.putInt("firstRunDialog", firstRunCount);
                prefsEditor.commit();
                startActivity(firstIntent);
            } else {
                firstRunCount = currentVersionCode;
                prefsEditor.putInt("firstRunDialog", firstRunCount);
                prefsEditor.commit();

                // The "Amazon" market gets its own welcome text.
                if (market.equals("Amazon")) {
                    String announcement = getString(R.string.WhatsNewFreeAmazon);
                    showMessageDialog(getString(R.string.Welcome), announcement);
                } else {
                    String announcement = getString(R.string.WhatsNewFree);
                    showMessageDialog(getString(R.string.Welcome), announcement);
                }
            }
        } else {
            // Remind the user to set up a cloud backup when none is linked
            boolean cloudBackupSet = dropboxClient != null;

            if (driveCredential.getSelectedAccount() != null) {
                cloudBackupSet = true;
            }

            // -1000 means the reminder timer has never been seeded.
            long lastCloudCheck1 = prefs.getLong("lastCloudCheck", -1000);
            long sixDaysAgo = System.currentTimeMillis() - 86400000L * 6;

            if (lastCloudCheck1 == -1000) {
                // The first check seeds the timer six days back. Since the reminder needs more
                // than 10 whole days, the first one can appear about five days later. The timer is
                // seeded even when a cloud account is already linked.
                prefsEditor.putLong("lastCloudCheck", sixDaysAgo);
                prefsEditor.commit();
            } else if (!cloudBackupSet) {
                long daysSinceCheck = (System.currentTimeMillis() - lastCloudCheck1) / 86400000L;

                // Whole days are counted, so reminders repeat at most every 11 days while no cloud
                // backup is linked.
                if (daysSinceCheck > 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString((R.string.CloudBackupMessage)))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.GoToCloudBackup),
                                    new OpenCloudAccountListener(this))
                            .setNegativeButton(getString(R.string.Dismiss)
                                    , new TeacherAideCancelListener(this));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The timestamp is reset when the dialog is shown, whichever button is
                    // pressed.
                    prefsEditor.putLong("lastCloudCheck", System.currentTimeMillis());
                    prefsEditor.commit();
                }
            }
        }

        if (!biometricAuthenticated) {
            if (prefs.getBoolean("useFingerPrint", false)) {
                BiometricManager mgr = BiometricManager.from(this);

                // 0 means biometrics are available. Without usable hardware or enrolment, no
                // prompt is shown.
                if (mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == 0) {
                    // The flag is set before the prompt starts, so the onResume that follows
                    // returning from it does not launch the prompt again.
                    biometricAuthenticated = true;
                    Intent intent = new Intent(this, BiometricAuthentication.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("darkMode", darkMode);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This pairs with onRestoreInstanceState, keeping the key names identical.
        savedInstanceState.putBoolean("biometricIsAuthenticated", biometricAuthenticated);
    }




    public int nextLicenseCheckInDays;

    public int scrollOffset = 0;




    public int menuCount = 0;
    public String[] menuLabels = new String[30];
    public String[] menuIcons = new String[30];
    public String[] menuTargets = new String[30];





    /**
     * Order matters: settings and period count must load before the period is clamped, and classId
     * must be set before class data loads.
     */
    @Override
    public void onStart() {
        super.onStart();

        final GlobalVar globalVar = (GlobalVar) getApplicationContext();

        currentTerm = prefs.getInt("currentMP", 0);
        currentPeriod = prefs.getInt("currentPeriod", 0);
        boolean newDarkMode = prefs.getBoolean("darkMode", false);

        // A changed dark mode setting restarts this screen with the same intent, so it is rebuilt
        // under the new mode.
        if (newDarkMode != darkMode){
            final Intent fiveLine = getIntent();
            finish();
            startActivity(fiveLine);
        }

        Log.e("TAPRO33", "onstart");

        String oldAccount = prefs.getString("classRoomAccountName", null);
        // A null saved account name clears the Classroom service, so later calls must check it for
        // null.
        if (oldAccount != null) {
            credential.setSelectedAccountName(oldAccount);
            classroomService = new Classroom.Builder(httpTransport, jsonFactory, credential)
                    .setRootUrl(System.getProperty("google.api.root", Classroom.DEFAULT_ROOT_URL))
                    .setApplicationName(getString(R.string.app_name)).build();
        } else {
            credential.setSelectedAccountName(null);
            classroomService = null;
        }

        // Google premium comes from RevenueCat asynchronously. Other markets decide from the saved
        // check day at once.
        if (market.equals("Google")) {
            Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {

                @Override
                public void onReceived(PurchaserInfo purchaserInfo) {

                    // A missing or inactive "Premium" entitlement both mean no premium. Every
                    // branch refreshes the colors because this runs after onStart has drawn them.
                    if (purchaserInfo.getEntitlements().get("Premium") == null) {
                        globalVar.setPremium(Boolean.FALSE);
                        premiumUnlocked = false;

                        updateIconColors();
                        updateLabelColors();
                    } else {
                        if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                            globalVar.setPremium(Boolean.TRUE);
                            premiumUnlocked = true;

                            updateIconColors();
                            updateLabelColors();
                        } else {
                            globalVar.setPremium(Boolean.FALSE);
                            premiumUnlocked = false;

                            updateIconColors();
                            updateLabelColors();
                        }
                    }
                }

                @Override
                public void onError(PurchasesError error) {

                }
            });
        } else {
            // -1000 marks that no license check day has been saved yet; the store re-queries below
            // skip it for that reason.
            nextLicenseCheckInDays = prefs.getInt("nextLicenseCheckInDays", -1000);

            // Days left until the next license check.
            lastIndex = nextLicenseCheckInDays - (int) (System.currentTimeMillis() / 86400000L);

            if (lastIndex > 15) {
                prefsEditor.remove("nextLicenseCheckInDays");
                prefsEditor.commit();

                globalVar.setPremium(Boolean.FALSE);
                premiumUnlocked = false;

                updateLabelColors();
            } else if (lastIndex > 0){
                globalVar.setPremium(Boolean.TRUE);
                premiumUnlocked = true;

                updateLabelColors();
            } else {
                globalVar.setPremium(Boolean.FALSE);
                premiumUnlocked = false;

                updateLabelColors();
            }


            if (market.equals("Amazon")){
                // Re-query the store only when a check day exists and 2 or fewer days remain,
                // including days already past.
                if (nextLicenseCheckInDays != -1000 && lastIndex <= 2) {
                    PurchasingService.getUserData();
                    PurchasingService.getPurchaseUpdates(false);
                }
            }

            if (market.equals("SS")){
                if (nextLicenseCheckInDays != -1000 && lastIndex <= 2) {
                    billingClient.queryOwnedItems("all", this);
                }
            }
        }

        if (premiumUnlocked) {
            // -100 means no prompt time has been saved. The first premium start only records the
            // time and does not prompt.
            long lastReview = prefs.getLong("lastReviewPromptMS", -100);
            long now = System.currentTimeMillis();

            if (lastReview != -100) {
                // Whole days by integer division of milliseconds, so the prompt appears once more
                // than 60 full days have passed.
                long dayDifference = (now - lastReview) / (1000 * 60 * 60 * 24);

                // Ask Teacher for a favorable review.
                if (dayDifference > 60) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);

                    // Set title
                    alertDialogBuilder.setTitle(getString(R.string.EnjoyingTeacherAide))
                            .setMessage(getString(R.string.PleaseConsiderLeavingReview))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.LeaveReview), new ReviewPromptClickListener(TeacherAidePro.this))
                            .setNeutralButton(getString(R.string.AlreadyDone), new ReviewPromptListener(TeacherAidePro.this))
                            .setNegativeButton(getString(R.string.Later), new ReviewPromptSaveListener(TeacherAidePro.this));
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            } else {
                prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEditor.commit();
            }
        }

        // Credentials are rebuilt on every start with exponential backoff. Drive gets a service
        // only when an account name was saved.
        googleCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(gmailScopes))
                .setBackOff(new ExponentialBackOff());
        // The Gmail account of the bulk email options sends the auto messages, as in ViewAssignment.
        accessToken = prefs.getString("GmailAccountName", null);
        emailEnabled = accessToken != null;
        gmailService = new Gmail.Builder(httpTransport, jsonFactory, googleCredential.setSelectedAccountName(accessToken))
                .setRootUrl(System.getProperty("google.api.root", Gmail.DEFAULT_ROOT_URL))
                .setApplicationName(getString(R.string.app_name)).build();

        driveCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(driveScopes))
                .setBackOff(new ExponentialBackOff());

        String oldDriveAccount = prefs.getString("driveAccountName", null);
        if (oldDriveAccount != null) {
            driveCredential.setSelectedAccountName(oldDriveAccount);
            driveService = new Drive.Builder(
                    httpTransport, jsonFactory, driveCredential)
                    .setRootUrl(System.getProperty("google.api.root", Drive.DEFAULT_ROOT_URL))
                    .setApplicationName(getString(R.string.app_name)).build();
        }

        loadSettings();

        // Load the slide in menu items.
        String[] advisorOptions = prefs.getString("advisors", " , ")
                .split(",");

        int items;
        items = (advisorOptions.length - 2) / 4;
        menuCount = 0;
        for (int i = 0; i < items; i++){
            // Items with an empty label are skipped, so menuCount counts only kept items. The menu
            // arrays hold 30.
            if (!advisorOptions[i * 4 + 1].equals("")){
                menuLabels[menuCount] = advisorOptions[i * 4 + 1];
                menuIcons[menuCount] = advisorOptions[i * 4 + 2];
                menuTargets[menuCount] = advisorOptions[i * 4 + 3];
                menuCount += 1;
            }
        }

        // The active mode's tab is drawn white in dark mode or in the toolbar color otherwise. The
        // other tab is drawn gray.
        if (attendanceMode) {
            getSupportActionBar().setTitle(
                    getString(R.string.AttendanceIconText));

            if (darkMode){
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
        } else {
            getSupportActionBar().setTitle(
                    getString(R.string.AssignmentsText));

            if (darkMode){
                attendanceLabel.setTextColor(Color.rgb(120, 120, 120));
                attendanceIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.WHITE);
                assignmentsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            } else {
                attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
                attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(getColor(R.color.ToolBarColor));
                assignmentsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
        }

        // Retrieve if paid. -----------------------------
        if (firstRunCount == 0) {

            // Retrieve if paid.
            if (market.equals("Google")) {

                Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {

                    @Override
                    public void onReceived(PurchaserInfo purchaserInfo) {
                        if (purchaserInfo.getEntitlements().get("Premium") == null) {
                            globalVar.setPremium(Boolean.FALSE);
                            premiumUnlocked = false;

                            updateIconColors();
                            updateLabelColors();
                        } else {
                            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                                globalVar.setPremium(Boolean.TRUE);
                                premiumUnlocked = true;

                                updateIconColors();
                                updateLabelColors();
                            } else {
                                globalVar.setPremium(Boolean.FALSE);
                                premiumUnlocked = false;

                                updateIconColors();
                                updateLabelColors();
                            }
                        }
                    }

                    @Override
                    public void onError(PurchasesError error) {

                    }
                });
            }

            if (market.equals("Amazon")){
                PurchasingService.getUserData();
                PurchasingService.getPurchaseUpdates(false);
            }

            if (market.equals("SS")){
                billingClient.queryOwnedItems("all", this);
            }

            seedDemoData();
        }

        invalidateOptionsMenu();

        // First make sure the currentPeriod number is valid, if not make it so.
        if (periodCount < currentPeriod + 1) {

            currentPeriod = periodCount - 1;

            prefsEditor.putInt("currentPeriod", currentPeriod);
            prefsEditor.commit();
        }

        // Packs year, term and period into one key. Year 1, term 2, period 3 gives 10203, so term
        // and period must stay below 100.
        classId = currentYear * 10000 + currentTerm * 100 + currentPeriod;

        // set up names in spinners.
        String[] yearsPref = prefs.getString(
                "yearNames",
                " ," + getString(R.string.Year) + " 1,"
                        + getString(R.string.Year) + " 2," + getString(R.string.Year)
                        + " 3, ").split(",");

        yearNames[0] = yearsPref[1];
        yearNames[1] = yearsPref[2];
        yearNames[2] = yearsPref[3];

        loadTermNames();
        loadPeriodData();

        // Set the labels.
        periodLabel.setText(yearNames[currentYear].replace("*!", ","));
        // Stored names are comma-separated lists, so a comma inside a name is saved as "*!" and
        // restored here.
        secondaryLabel.setText(termNames[currentTerm].replace("*!", ","));
        classLabel.setText(classNames[currentPeriod].replace(
                "*!", ","));

        loadClassData();

        applyLayout();

        // All 200 column views are rebuilt on each start. The tag holds the column index for the
        // shared click listener.
        for (int k = 0; k < 200; k++) {
            columnLayouts[k] = new LinearLayout(this);
            columnLayouts[k].setOrientation(LinearLayout.VERTICAL);
            columnLayouts[k].setBackgroundResource(selectableBackground.resourceId);
            columnLayouts[k].setTag(k);

            columnLayouts[k].setOnClickListener(attendanceClickListener);

            // Column title view.
            headerTitleViews[k] = new TextView(this);
            headerTitleViews[k].setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
            headerTitleViews[k].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            headerTitleViews[k].setPadding(
                    padding, 0, padding * 1, 0);

            headerTitleViews[k].setTextSize(textSize - 2);
            headerTitleViews[k].setSingleLine(true);
            headerTitleViews[k].setTypeface(null, Typeface.BOLD);
            headerTitleViews[k].setWidth(cellWidth);

            if (darkMode) {
                headerTitleViews[k].setTextColor(Color.rgb(230, 230, 230));
            } else {
                headerTitleViews[k].setTextColor(Color.rgb(80, 80, 80));
            }

            headerTitleViews[k].setEllipsize(TextUtils.TruncateAt.END);
            // This width is set after cellWidth, so it is the one that applies.
            headerTitleViews[k].setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            // Column footer view.
            footerViews[k] = new TextView(this);
            footerViews[k].setGravity(Gravity.CENTER_HORIZONTAL);
            footerViews[k].setWidth(cellWidth);
            footerViews[k].setTextSize(textSize - 3);
            footerViews[k].setSingleLine(true);
            footerViews[k].setTextColor(Color.rgb(120, 120, 120));

            // Column date view.
            headerDateViews[k] = new TextView(this);
            headerDateViews[k].setGravity(Gravity.CENTER_HORIZONTAL);
            headerDateViews[k].setWidth(cellWidth);
            headerDateViews[k].setTextSize(textSize - 3);
            headerDateViews[k].setSingleLine(true);

            if (darkMode) {
                headerDateViews[k].setTextColor(Color.rgb(200, 200, 200));
            } else {
                headerDateViews[k].setTextColor(Color.rgb(120, 120, 120));
            }

            columnLayouts[k].addView(headerTitleViews[k]);
            columnLayouts[k].addView(footerViews[k]);
            columnLayouts[k].addView(headerDateViews[k]);
        }

        new ThumbnailLoadTask().execute(new String[]{"hi", null, null});

        refreshStudentList();

        rebuildGrid(true);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // No request status changes any state here.
        UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
            case FAILED:
            case NOT_SUPPORTED:
                break;
        }
    }

    public void buildBottomLayout(){
        // Both containers are emptied first because a view can belong to only one parent, and
        // re-adding an attached view throws.
        scrollRow.removeAllViews();
        headerLayout2.removeAllViews();
        headerLayout2.addView(bottomContainer);
        headerLayout2.addView(columnLayouts[0]);
        headerLayout2.addView(headerContainer);

        scrollRow.addView(headerLayout2);
    }

    /**
     * Offers to open the subscription screen with the current scale, dark mode, device type and
     * market. Dismiss does nothing.
     */
    public void showSubscriptionAlert(String alertMessage){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);

        // Set title
        alertDialogBuilder.setTitle(getString(R.string.Alert))
                .setMessage(alertMessage)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.SubscriptionScreen),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                final Intent subscriptionIntent = new Intent(TeacherAidePro.this, SettingsSubscription.class);

                                subscriptionIntent.putExtra("scale", density);

                                subscriptionIntent.putExtra("darkMode", darkMode);
                                subscriptionIntent.putExtra("deviceType", deviceType);
                                subscriptionIntent.putExtra("market", market);
                                startActivity(subscriptionIntent);
                            }
                        })
                .setNegativeButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        AlertDialog mainBackAlert = alertDialogBuilder.create();

        mainBackAlert.show();
    }

    /**
     * Returns whether the given value has any saved student list.
     */
    public boolean hasStudentsInClass(int period){
        GlobalVar globalVar = ((GlobalVar) getApplicationContext());

        boolean whetherStudentsFound = false;

        // Unlocked or premium users always count as having students; otherwise a saved student
        // list must exist.
        if (globalVar.trial || globalVar.premium){
            whetherStudentsFound = true;
        } else {
            for (int i = 1; i < 6; i++) {
                for (int j = 0; j < 20; j++) {
                    if (prefs.contains(
                            "classStudentNames"
                                    + (10000 * period + 100 * i + j))) {
                        whetherStudentsFound = true;
                    }
                }
            }
        }

        return whetherStudentsFound;
    }



    public int totalRows;





    /**
     * Picks one active, not-yet-called student at random, speaks the name and shows it. Once
     * everyone eligible has been called, all call states reset and the pick is retried.
     */
    public void pickRandomStudent() {
        int eligibleCount = 0;
        String[][] eligibleNames = new String[studentCount][5];

        // Only the latest entry column (entryCount - 1) is checked, so a UA or AE mark on an
        // earlier date does not exclude a student.
        for (int i = 0; i < studentCount; i++) {
            //Skip students already called, inactive, or marked UA/AE in the latest entry
            if (!callStates[i].equals("called") &&
                    activeFlags[i].equals("active")) {
                if (entryCount > 0) {
                    if (!attendanceMarks[i][entryCount - 1].equals("UA") &&
                            !attendanceMarks[i][entryCount - 1].equals("AE")) {
                        eligibleNames[eligibleCount][0] = firstNames[i];
                        eligibleNames[eligibleCount][1] = lastNames[i];
                        eligibleNames[eligibleCount][2] = studentIds[i];
                        eligibleNames[eligibleCount][3] = contactTitles[i];
                        eligibleNames[eligibleCount][4] = studentPhones[i];
                        eligibleCount++;
                    }
                } else {
                    eligibleNames[eligibleCount][0] = firstNames[i];
                    eligibleNames[eligibleCount][1] = lastNames[i];
                    eligibleNames[eligibleCount][2] = studentIds[i];
                    eligibleNames[eligibleCount][3] = contactTitles[i];
                    eligibleNames[eligibleCount][4] = studentPhones[i];
                    eligibleCount++;
                }
            }
        }
        // The count below is stricter than the first pass because it also skips blank latest
        // marks. Anyone it counts is eligible once every state is "available", so the retry finds
        // a student and recurses at most once.
        if (eligibleCount == 0) {
            for (int i = 0; i < studentCount; i++) {
                callStates[i] = "available";
                // The reset is saved per student, so a toast with nobody available still leaves
                // every call state as "available".
                saveYearData(i);
                if (entryCount > 0) {
                    if (!attendanceMarks[i][entryCount - 1].equals("") &&
                            !attendanceMarks[i][entryCount - 1].equals("UA") &&
                            !attendanceMarks[i][entryCount - 1].equals("AE") &&
                            activeFlags[i].equals("active")) {
                        eligibleCount++;
                    }
                } else if (activeFlags[i].equals("active")) {
                    eligibleCount++;
                }
            }
            if (eligibleCount > 0) {
                pickRandomStudent();
            } else {
                showToast(getString(R.string.NoStudentAvailable));
            }
        } else {
            Random rand = new Random();
            int randomNumber = rand.nextInt(eligibleCount);
            String pickedFirstName = eligibleNames[randomNumber][0];
            String pickedLastName = eligibleNames[randomNumber][1];
            String pickedStudentId = eligibleNames[randomNumber][2];
            prefsEditor.commit();
            String pickedSpeechName;
            if (eligibleNames[randomNumber][3].equals("")) {
                pickedSpeechName = pickedFirstName;
            } else {
                pickedSpeechName = eligibleNames[randomNumber][3];
            }
            if (hasPermission && tts != null) {
                // The fifth field (studentPhones) acts as a voice flag here: "0" selects the
                // device locale, and any other value selects es-MX if that voice is installed.
                if (eligibleNames[randomNumber][4].equals("0")) {
                    tts.setLanguage(Locale.getDefault());
                } else {
                    if (tts.isLanguageAvailable(new Locale("es", "MX")) >= 0) {
                        tts.setLanguage(new Locale("es", "MX"));
                    } else {
                        tts.setLanguage(Locale.getDefault());
                        showToast("Spanish voice not available.");
                    }
                }
                // While animating only the speech name is spoken. Otherwise the last name is
                // appended, e.g. "Ana" + " " + "Lopez".
                if (!isAnimating) {
                    String speakName = pickedSpeechName + " " + pickedLastName;
                    tts.speak(speakName, TextToSpeech.QUEUE_ADD, null);
                } else {
                    tts.speak(pickedSpeechName, TextToSpeech.QUEUE_ADD, null);
                }
            }
            // The pick is matched back by first name, last name and id together. Every row with
            // the same three values is marked called.
            for (int i = 0; i < studentCount; i++) {
                if (eligibleNames[randomNumber][0].equals(firstNames[i]) &&
                        eligibleNames[randomNumber][1].equals(lastNames[i]) &&
                        eligibleNames[randomNumber][2].equals(studentIds[i])) {
                    callStates[i] = "called";
                    saveYearData(i);
                }
            }

            if (autoAdvance) {
                updateRowBackgrounds();
            }
            showStudentDialog(pickedFirstName, pickedLastName, pickedStudentId);
        }
    }

    /**
     * Purchased or upgraded installs always report data. Otherwise data exists only if either
     * saved student-list key is present.
     */
    public boolean hasStudentData() {
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        if (!globalVar.premium && !globalVar.trial) {
            boolean foundData = prefs.contains("allStudentsList1");
            if (prefs.contains("allStudentsList2")) {
                foundData = true;
            }
            return foundData;
        } else {
            return true;
        }
    }

    /**
     * Bubble sort of entry columns by date, oldest first. The strict > leaves entries with equal
     * dates in their current order. With fewer than two entries no swap happens, but everything is
     * still saved.
     */
    public void sortStudents() {
        boolean check;
        do {
            check = false;
            for (int i = 0; i < entryCount - 1; i++) {
                if (dateMillis[i] > dateMillis[i + 1]) {
                    // Keeps selectedColumn on the same entry as it moves. Swapping columns 3 and 4
                    // turns a selection of 3 into 4.
                    if (selectedColumn == i) {
                        selectedColumn++;
                    } else if (selectedColumn == i + 1) {
                        selectedColumn--;
                    }
                    Long dateHolder = dateMillis[i + 1];
                    dateMillis[i + 1] = dateMillis[i];
                    dateMillis[i] = dateHolder;
                    String notesHolder = classNotes[i + 1];
                    classNotes[i + 1] = classNotes[i];
                    classNotes[i] = notesHolder;
                    // Marks and comments move with their date for every student row, so each
                    // column stays aligned with its dateMillis and classNotes.
                    for (int j = 0; j < studentCount; j++) {
                        String studentEntryHolder = attendanceMarks[j][i + 1];
                        attendanceMarks[j][i + 1] = attendanceMarks[j][i];
                        attendanceMarks[j][i] = studentEntryHolder;
                        String studentCodeHolder = attendanceComments[j][i + 1];
                        attendanceComments[j][i + 1] = attendanceComments[j][i];
                        attendanceComments[j][i] = studentCodeHolder;
                    }
                    check = true;
                }
            }
        } while (check);
        saveAttendance();
        saveClassNotes();
        prefsEditor.commit();
    }

    public void checkGoogleDocs() {
        useGoogleDocs = false;
        PackageManager pm = getPackageManager();
        try {
            // Only used as an installed-check. NameNotFoundException means Google Docs is absent,
            // so useGoogleDocs stays false.
            pm.getApplicationInfo("com.google.android.apps.docs", 0);
            useGoogleDocs = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void openProgressReport(int index) {
        Intent settingsIntent = new Intent(this, ProgressReport.class);
        settingsIntent.putExtra("currentStudent", index);
        // Fields are joined with no separator, e.g. "Ana" + "Lopez" + "12" gives "AnaLopez12".
        settingsIntent.putExtra("studentString", firstNames[index] + lastNames[index] + studentIds[index]);
        settingsIntent.putExtra("scale", density);
        settingsIntent.putExtra("deviceType", deviceType);
        settingsIntent.putExtra("market", market);
        settingsIntent.putExtra("darkMode", darkMode);
        settingsIntent.putExtra("currentYear", currentYear);
        settingsIntent.putExtra("currentTerm", currentTerm);
        settingsIntent.putExtra("currentClass", currentPeriod);
        settingsIntent.putExtra("isClassView", true);
        if (attendanceMode) {
            settingsIntent.putExtra("mode", "Attendance");
        } else {
            settingsIntent.putExtra("mode", "Assignments");
        }
        startActivity(settingsIntent);
    }

    public void selectClassPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int i=0; i<periodCount; i++) {
            // Class names store commas as "*!", so they are turned back into commas for display.
            popup.getMenu().add(0,i,0,classNames[i].replace("*!",","));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addFab.show();
                clearSelection();
                // The menu item id is the period index, set from i when the menu was built.
                currentPeriod = item.getItemId();
                prefsEditor.putInt("currentPeriod", currentPeriod);
                prefsEditor.commit();
                invalidateOptionsMenu();
                updateIconColors();
                // Packs year, term and period into one id, e.g. year 3, term 2, period 5 gives
                // 30205. Terms and periods of 100 or more would overlap with the next field.
                classId = currentYear * 10000 + currentTerm * 100 + currentPeriod;
                classLabel.setText(classNames[currentPeriod].replace("*!",","));
                // Selections are cleared before the new class is loaded, so stale column indexes
                // never point into the new class's data.
                selectedAssignmentIndex = -1;
                selectedColumn = -1;
                loadClassData();
                new ThumbnailLoadTask().execute("hi", null, null);
                refreshStudentList();
                rebuildGrid(true);

                // Warn about memory use of large grids in scroll view, at most every 10 days
                int cellLimit = Build.MANUFACTURER.equals("Amazon") ? 1000 : 2000;
                int rows;
                int columns;
                if (attendanceMode) {
                    rows = studentCount;
                    columns = entryCount;
                } else {
                    rows = studentCount;
                    columns = assignmentCount2;
                }
                long lastAlert = prefs.getLong("scrollAlertLong", 0L);
                // 86400000 ms is one day. With no saved alert the default 0 gives a very large day
                // count, so the first qualifying class shows the alert.
                int daysSinceAlert = (int) ((System.currentTimeMillis() - lastAlert) / 86400000L);
                if (isLoaded && rows * columns > cellLimit && daysSinceAlert > 10) {
                    // The time is saved before the dialog shows, so the 10-day gap applies
                    // whichever button is pressed.
                    prefsEditor.putLong("scrollAlertLong", System.currentTimeMillis());
                    prefsEditor.commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(TeacherAidePro.this);
                    builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ScrollViewMemoryAlertMessage))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Dismiss),
                                    new TeacherAideDismissListener(TeacherAidePro.this))
                            .setNeutralButton(getString(R.string.ScrollSetting),
                                    new OpenDisplayOptionsListener(TeacherAidePro.this));
                    builder.create().show();
                }
                return true;
            }
        });
        popup.show();
    }



    private static final String TAG = "TAPro3";



    public String currentText;




    public int[] studentRanks = new int[201];
    public String[] textValues = new String[100];


    /**
     * Builds the eight-item sort menu. Item ids equal positions 0..7, and the handler below
     * depends on that order.
     */
    public void showSortMenu(View view) {

        PopupMenu popupMenu = new PopupMenu(this, view);

        String[] sortMenuItems;

        // Both branches fill exactly eight slots, which the add loop assumes. Only slot 5 differs:
        // absences in attendance mode, grade otherwise.
        if (attendanceMode) {
            sortMenuItems = new String[8];
            sortMenuItems[0] = getString(R.string.SortStudentsLastAZ);
            sortMenuItems[1] = getString(R.string.SortStudentsFirstAZ);
            sortMenuItems[2] = getString(R.string.SortStudentsById);
            sortMenuItems[3] = getString(R.string.SortStudentsByDroppedStatus);
            sortMenuItems[4] = getString(R.string.GenderHeader);
            sortMenuItems[5] = getString(R.string.NumberOfAbsences);
            sortMenuItems[6] = pairLabels[0];
            sortMenuItems[7] = pairLabels[1];
        } else {
            sortMenuItems = new String[8];
            sortMenuItems[0] = getString(R.string.SortStudentsLastAZ);
            sortMenuItems[1] = getString(R.string.SortStudentsFirstAZ);
            sortMenuItems[2] = getString(R.string.SortStudentsById);
            sortMenuItems[3] = getString(R.string.SortStudentsByDroppedStatus);
            sortMenuItems[4] = getString(R.string.GenderHeader);
            sortMenuItems[5] = getString(R.string.SortStudentByGrade);
            sortMenuItems[6] = pairLabels[0];
            sortMenuItems[7] = pairLabels[1];
        }

        for(int i = 0; i < 8; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, sortMenuItems[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Ids 0-4 dispatch by id because those slots are the same in both modes. Slots 5-7
                // dispatch by title text, so slot 5 reaches the right sort in either mode. The
                // first matching branch wins: if a pair label equals the grade or absences title,
                // or both labels are equal, the later branch is never reached.
                if (item.getItemId() == 0) {
                    sortLastAZ();
                } else if (item.getItemId() == 1) {
                    sortFirstAZ();
                } else if (item.getItemId() == 2) {
                    sortById();
                } else if (item.getItemId() == 3) {
                    sortByActive();
                } else if (item.getItemId() == 4) {
                    sortGender();
                } else if (item.getTitle().toString().equals(getString(R.string.SortStudentByGrade))) {
                    sortByWeight();
                } else if (item.getTitle().toString().equals(getString(R.string.NumberOfAbsences))) {
                    sortByAbsences();
                } else if (item.getTitle().toString().equals(pairLabels[0])) {
                    sortLabel1();
                } else if (item.getTitle().toString().equals(pairLabels[1])) {
                    sortLabel2();
                }
                return true;
            }
        });

        popupMenu.show();

    }

    /**
     * Sorts rows by last name, ascending, using the default-locale Collator rather than raw char
     * order. It then saves the new order for classId and redraws.
     */
    private void sortLastAZ() {
        Collator collator = Collator.getInstance();
        boolean sorted;

        // Bubble sort that repeats full passes until a pass makes no swap. With studentCount 0 or
        // 1 the inner loop never runs and one pass ends it.
        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                // Swaps only on a strict greater-than, so rows with equal keys keep their previous
                // order. The sort is stable: sorting by first name and then by last name leaves
                // each surname group in first-name order. All entries below studentCount must be
                // non-null for the Collator comparison.
                if (collator.compare(lastNames[tempIndex], lastNames[tempIndex + 1]) > 0) {

                    // First, last, id and status are swapped as one unit so each row stays one
                    // student. Arrays not swapped here keep their old positions.
                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    sorted = true;
                }
            }
        } while(sorted);

        // Each student is stored as first name, last name, id and dropped status, comma separated
        String studentNames = " ,";

        // Example: students (Ann, Lee, 7, a) and (Bo, Kim, 8, b) give " ,Ann,Lee,7,a,Bo,Kim,8,b,"
        // before the closing concat. With no students only " ," remains. Fields are comma
        // separated, so a comma inside a name or id would shift every later field.
        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        // The commit task is built from the same editor after putIndexedString, so the new order
        // is included in what it commits.
        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        // Refresh runs only after the write and commit have been issued.
        refreshStudentList();
        refreshView();
    }

    /**
     * Same as sortLastAZ, keyed on first name, ascending and stable.
     */
    private void sortFirstAZ() {
        Collator collator = Collator.getInstance();
        boolean sorted = false;

        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                if (collator.compare(firstNames[tempIndex], firstNames[tempIndex + 1]) > 0) {

                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    sorted = true;
                }
            }
        } while(sorted);

        // Same stored layout as in sortLastAZ.
        String studentNames = " ,";

        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        refreshStudentList();
        refreshView();
    }

    /**
     * Ids are compared as text by the Collator, not as numbers. For example, "10" sorts before "9"
     * because '1' precedes '9'.
     */
    private void sortById() {
        Collator collator = Collator.getInstance();
        boolean sorted;

        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                if (collator.compare(studentIds[tempIndex], studentIds[tempIndex + 1]) > 0) {

                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    sorted = true;
                }
            }
        } while (sorted);

        String studentNames = " ,";

        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        refreshStudentList();
        refreshView();
    }

    /**
     * Groups rows by the text of their status flag, in Collator order. Order within a group is
     * kept.
     */
    private void sortByActive() {
        Collator collator = Collator.getInstance();
        boolean sorted = false;

        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                if (collator.compare(activeFlags[tempIndex], activeFlags[tempIndex + 1]) > 0) {

                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    sorted = true;
                }
            }
        } while (sorted);

        String studentNames = " ,";

        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        refreshStudentList();
        refreshView();
    }

    /**
     * Sorts on studentClubs in descending Collator order, because the test below swaps when the
     * left key is smaller. This is the GenderHeader menu item.
     */
    private void sortGender() {
        Collator collator = Collator.getInstance();
        boolean sorted;

        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                // Reversed comparison (< 0) puts the larger key first. studentClubs is swapped
                // along with the four stored arrays so the key follows its row.
                if (collator.compare(studentClubs[tempIndex], studentClubs[tempIndex + 1]) < 0) {

                    // Logs once per swap, so a large unsorted roster writes many lines.
                    Log.d(TAG, "sortGender");

                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    x = studentClubs[tempIndex];
                    studentClubs[tempIndex] = studentClubs[tempIndex + 1];
                    studentClubs[tempIndex + 1] = x;

                    sorted = true;
                }
            }
        } while (sorted);

        String studentNames = " ,";

        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        refreshStudentList();
        refreshView();
    }

    /**
     * Sorts rows by rowWeights, largest first. For example, weights 70.5, 92.0 become 92.0, 70.5.
     * Equal weights keep their order. A NaN weight never compares as less and so is never swapped
     * past by a larger value from the right.
     */
    private void sortByWeight() {
        boolean sorted;

        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                if (rowWeights[tempIndex] < rowWeights[tempIndex + 1]) {

                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    // rowWeights is swapped too. Otherwise later comparisons in the same pass
                    // would test stale keys against moved rows.
                    float y;

                    y = rowWeights[tempIndex];
                    rowWeights[tempIndex] = rowWeights[tempIndex + 1];
                    rowWeights[tempIndex + 1] = y;

                    sorted = true;
                }
            }
        } while (sorted);

        String studentNames = " ,";

        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        refreshStudentList();
        refreshView();
    }

    /**
     * Sorts rows by studentRanks, highest count first (descending). Equal counts keep their order.
     */
    private void sortByAbsences() {
        boolean sorted;

        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                if (studentRanks[tempIndex] < studentRanks[tempIndex + 1]) {

                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    // The rank key moves with its row for the same reason as rowWeights in
                    // sortByWeight.
                    int y;

                    y = studentRanks[tempIndex];
                    studentRanks[tempIndex] = studentRanks[tempIndex + 1];
                    studentRanks[tempIndex + 1] = y;

                    sorted = true;
                }
            }
        } while (sorted);

        String studentNames = " ,";

        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        refreshStudentList();
        refreshView();
    }

    /**
     * Ascending Collator sort on custom1Values. The key array is swapped with the four stored
     * arrays so it stays aligned.
     */
    private void sortLabel1() {
        Collator collator = Collator.getInstance();
        boolean sorted;

        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                if (collator.compare(custom1Values[tempIndex], custom1Values[tempIndex + 1]) > 0) {

                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    x = custom1Values[tempIndex];
                    custom1Values[tempIndex] = custom1Values[tempIndex + 1];
                    custom1Values[tempIndex + 1] = x;

                    sorted = true;
                }
            }
        } while (sorted);

        String studentNames = " ,";

        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        refreshStudentList();
        refreshView();
    }

    /**
     * Ascending Collator sort on custom2Values. The key array is swapped with the four stored
     * arrays so it stays aligned.
     */
    private void sortLabel2() {
        Collator collator = Collator.getInstance();
        boolean sorted;

        do {
            sorted = false;

            for (int tempIndex = 0; tempIndex < studentCount - 1; tempIndex++) {

                if (collator.compare(custom2Values[tempIndex], custom2Values[tempIndex + 1]) > 0) {

                    String x = firstNames[tempIndex];
                    firstNames[tempIndex] = firstNames[tempIndex + 1];
                    firstNames[tempIndex + 1] = x;

                    x = lastNames[tempIndex];
                    lastNames[tempIndex] = lastNames[tempIndex + 1];
                    lastNames[tempIndex + 1] = x;

                    x = studentIds[tempIndex];
                    studentIds[tempIndex] = studentIds[tempIndex + 1];
                    studentIds[tempIndex + 1] = x;

                    x = activeFlags[tempIndex];
                    activeFlags[tempIndex] = activeFlags[tempIndex + 1];
                    activeFlags[tempIndex + 1] = x;

                    x = custom2Values[tempIndex];
                    custom2Values[tempIndex] = custom2Values[tempIndex + 1];
                    custom2Values[tempIndex + 1] = x;

                    sorted = true;
                }
            }
        } while (sorted);

        String studentNames = " ,";

        for (int tempIndex = 0; tempIndex < studentCount; tempIndex++) {
            studentNames += firstNames[tempIndex] + ",";
            studentNames += lastNames[tempIndex] + ",";
            studentNames += studentIds[tempIndex] + ",";
            studentNames += activeFlags[tempIndex] + ",";
        }

        studentNames = studentNames + " ";

        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), classId, prefsEditor, studentNames);

        TeacherAideCommitHelper.commitAndCreate(prefsEditor, this, this, null).execute(new String[]{"hi", null, null});

        refreshStudentList();
        refreshView();
    }




  public int toolbarHeight;
  public int layoutMode;
  public String[] labels = new String[5];
  public int[] labelValues = new int[5];



  public int[] studentCredits = new int[201];
  public int[] missingCounts = new int[201];

  public String[] assignmentDescriptions2 = new String[200];

  public int headerRebuildThreshold;
  public int touchCount = 0;
  public int dragCount = 0;
  public int missingTally = 0;

  public boolean editMode;




  // Init
  public void checkLicense() {
    if (getPackageName().equals(("com.apps.ips" + ".teacheraidepro3"))) {
      isPackageValid = true;
    }
    else {
      isPackageValid = false;
    }
    // Integer division truncates toward zero (86400000 ms per day), so 36 hours left gives 1, and
    // the result is negative once expiryTime has passed.
    daysLeft = (int)((expiryTime - System.currentTimeMillis()) / 86400000);
    // isTablet is true only while expiryTime is still in the future.
    if (expiryTime > System.currentTimeMillis()) {
      isTablet = true;
    }
    else {
      isTablet = false;
    }
  }

  public void computeAverages() {
    GradeCalculator gradeCalculator = new GradeCalculator();
    float weighted;
    for (int i = 0; i < studentCount; i++) {
      // The grade key is first name, last name and id joined with no separator.
      String gradeKey = firstNames[i] + lastNames[i] + studentIds[i];
      long dateFrom = 1451635200000L;
      // The window runs from a fixed start to 90 days past now (7776000000 ms).
      long dateTo = System.currentTimeMillis() + 7776000000L;
      weighted = gradeCalculator.computeFinalGrade(this, gradeKey, classId, dateFrom, dateTo);
      rowWeights[i] = weighted;
    }
  }

  public void countLockedStudents() {
    // The count is rebuilt from selectedFlags each time rather than kept up to date incrementally.
    selectedCount = 0;
    for (int s = 0; s < studentCount; s++) {
      if (selectedFlags[s]) { selectedCount++; }
    }
  }

  public void updateStudentSummaries() {
    GradeCalculator gradeCalculator;
    // With no assignments, every row shows N/A and no counts are computed.
    if (assignmentCount2 > 0) {
      gradeCalculator = new GradeCalculator();
      for (int i = 0; i < studentCount; i++) {
        missingTally = 0;
        for (int j = 0; j < assignmentCount2; j++) {
          // Both MISSING and ABSENT count as missing; every score in the first assignmentCount2
          // columns must be non-null.
          if ((scoreGrid[i][j].equals("MISSING")) || (scoreGrid[i][j].equals("ABSENT"))) {
        	  missingTally++;
          }
        }
        missingCounts[i] = missingTally;
        // A weight of -1 shows N/A after the missing count instead of a percentage.
        if (rowWeights[i] == -1) {
          TextAppender.appendAndSetText(new StringBuilder(), missingCounts[i], "  N/A ", firstNameViews[i]);
        }
        else {
          // The letter grade is added only once dataLoaded is set.
          if (dataLoaded) {
            firstNameViews[i].setText(missingCounts[i] + "  " + formatPercent(rowWeights[i]) + "%  " + gradeCalculator.getLetterGrade(this, rowWeights[i], classId) + " ");
          }
          else {
            firstNameViews[i].setText(missingCounts[i] + "  " + formatPercent(rowWeights[i]) + "% ");
          }
        }
      }
    }
    else {
      for (int i = 0; i < studentCount; i++) {
        firstNameViews[i].setText("    N/A ");
      }
    }
  }

  public void updateStatusSummaries() {
    for (int i = 0; i < studentCount; i++) {
      touchCount = 0;
      dragCount = 0;
      for (int j = 0; j < entryCount; j++) {
        // The UA count goes into studentRanks and the TU count into studentCredits; other status
        // codes are not tallied. Every mark in the first entryCount columns must be non-null.
        if (attendanceMarks[i][j].equals("UA")) { dragCount++;}
        if (attendanceMarks[i][j].equals("TU")) { touchCount++;}
      }
      studentCredits[i] = touchCount;
      studentRanks[i] = dragCount;
      // Index 1 of statusCodes is "UA" and index 2 is "TU", so assignmentNames[1] labels the UA
      // tally (studentRanks) and assignmentNames[2] labels the TU tally (studentCredits).
      firstNameViews[i].setText(assignmentNames[1] + " " + studentRanks[i] + "  " + assignmentNames[2] + " " + studentCredits[i] + "  ");
    }
  }

  // Formatters
  public String formatPercent(float value) {
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    if (decimalSeparator.equals(".")) {
      symbols.setDecimalSeparator('.');
      symbols.setGroupingSeparator(',');
    }
    else {
      symbols.setDecimalSeparator(',');
      symbols.setGroupingSeparator('.');
    }
    DecimalFormat formatter = new DecimalFormat("###,###.###", symbols);
    formatter.setRoundingMode(RoundingMode.HALF_UP);
    formatter.setMinimumFractionDigits(0);
    // At most one decimal, rounded half up: 87.25 gives "87.3", and 1234.5 gives "1,234.5" or
    // "1.234,5" depending on decimalSeparator.
    formatter.setMaximumFractionDigits(1);
    return formatter.format(value);
  }

  public final void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  public String formatGrade(float value) {
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    if (decimalSeparator.equals(".")) {
      symbols.setDecimalSeparator('.');
      symbols.setGroupingSeparator(',');
    }
    else {
      symbols.setDecimalSeparator(',');
      symbols.setGroupingSeparator('.');
    }
    DecimalFormat formatter = new DecimalFormat("###,###.###", symbols);
    formatter.setRoundingMode(RoundingMode.HALF_UP);
    // Always exactly two decimals, so 7 gives "7.00".
    formatter.setMinimumFractionDigits(2);
    formatter.setMaximumFractionDigits(2);
    return formatter.format(value);
  }

  // UI
  public void updateIconColors() {
    // Only the all-zero year, term and period selection stays unlocked without premium.
    if (!premiumUnlocked && (currentYear != 0 || currentTerm != 0 || currentPeriod != 0)) {
      logoImage.setImageResource(R.drawable.vector_lock_closed);
      groupsIcon.setImageResource(R.drawable.vector_lock_closed);
      if (darkMode) {
        logoImage.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        groupsIcon.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
      }
      else {
        logoImage.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        groupsIcon.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
      }
    }
    else {
      logoImage.setImageResource(R.drawable.vector_seat);
      groupsIcon.setImageResource(R.drawable.vector_groups);
      if (darkMode) {
        logoImage.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        groupsIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
      }
      else {
        logoImage.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
        groupsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
      }
    }
  }

  public void refreshView() {
    if (attendanceMode) {
      updateStatusSummaries();
      if (commentPerRow) {
        updateAssignmentHeaders();
        updateCells();
      }
      else {
        updateNavButtons();
        updateInfoPanel();
        updateCommentColumn();
      }
    }
    else {
      // computeAverages must run before updateStudentSummaries, which reads rowWeights.
      computeAverages();
      updateStudentSummaries();
      // commentPerRow selects the full grid; otherwise one assignment column is shown with
      // navigation.
      if (commentPerRow) {
        updateHeaders();
        populateGrid();
      }
      else {
        updateNavButtons();
        updateSelectedAssignmentHeader();
        updateScoreColumn();
      }
    }
  }

  // Cell coloring methods
  public void colorScoreCell(int rowIndex, int colIndex) {
    int viewIndex;
    // With commentPerRow off only view column 0 exists on screen, so colIndex picks the data
    // column while the view stays at 0.
    viewIndex = (commentPerRow) ? colIndex : 0;
    scoreViews[rowIndex][viewIndex].setTextColor(Color.WHITE);
    scoreViews[rowIndex][viewIndex].setBackgroundResource(R.drawable.background_with_corners);

    GradeCalculator gradeCalculator = new GradeCalculator();
    int bgColor = gradeCalculator.getScoreColor(this, scoreGrid[rowIndex][colIndex], maxPoints[colIndex], classId);

    scoreViews[rowIndex][viewIndex].getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
  }

  public void populateGrid() {
    int cellHeight;
    GradeCalculator gradeCalculator = new GradeCalculator();

    cellHeight = rowHeight + (int)(30 * density);
    cellWidth = (int)(120 * density);

    for (int i = 0; i < studentCount; i++) {
      for (int j = 0; j < assignmentCount2; j++) {
        // Make visible first
        cellRows[i][j].setVisibility(View.VISIBLE);

        // Then resize
        if (!isFirstRun) {
          cellContainers[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight / 2));
          cellRows[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight / 2));
        }

        // Score text.
        // If the grade is numeric, append " / maxPoints".
        try {
          // Numeric scores get " / maxPoints" appended; any other text is shown as it is.
          Double.parseDouble(scoreGrid[i][j]);
          scoreViews[i][j].setText(gradeCalculator.getDisplayScore(this, scoreGrid[i][j], classId) + " / " + maxPoints[j]);
        } catch (NumberFormatException e) {
          scoreViews[i][j].setText(gradeCalculator.getDisplayScore(this, scoreGrid[i][j], classId));
        }

        colorScoreCell(i, j);

        // Comments
        if (assignmentComments[i][j].equals("")) {
          commentViews[i][j].setText(getString(R.string.AddComments));
          commentViews[i][j].setTypeface(null, Typeface.ITALIC);
          if (darkMode) {
            commentViews[i][j].setTextColor(Color.rgb(120, 120, 120));
          }
          else {
            commentViews[i][j].setTextColor(Color.rgb(160, 160, 160));
          }
        }
        else {
          // Commas are stored as "*!" and restored for display.
          commentViews[i][j].setText(assignmentComments[i][j].replace("*!", ","));
          commentViews[i][j].setTypeface(null, Typeface.NORMAL);
          if (darkMode) {
            commentViews[i][j].setTextColor(Color.rgb(230, 230, 230));
          }
          else {
            commentViews[i][j].setTextColor(Color.rgb(80, 80, 80));
          }
        }
      }
    }
  }

  public void colorStatusCell(int rowIndex, int colIndex) {
    String hex;
    int viewIndex;
    viewIndex = (commentPerRow) ? colIndex : 0;
    scoreViews[rowIndex][viewIndex].setTextColor(Color.WHITE);
    if (attendanceMarks[rowIndex][colIndex].equals("")) {
      scoreViews[rowIndex][viewIndex].setText("");
      scoreViews[rowIndex][viewIndex].setBackgroundResource(R.drawable.background_with_corners);

      // Masking with 0xFFFFFF drops alpha, so the parsed colour is opaque; Color.rgb(180, 180,
      // 180) becomes "#B4B4B4".
      hex = String.format("#%06X", (0xFFFFFF & Color.rgb(180, 180, 180)));
      scoreViews[rowIndex][viewIndex].getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
    }
    else {
      // The bound 12 matches statusCodes, assignmentNames and assignmentColors. A mark matching no
      // code leaves the view's earlier text and background.
      for (int v = 0; v < 12; v++) {
        if (attendanceMarks[rowIndex][colIndex].equals(statusCodes[v])) {
          scoreViews[rowIndex][viewIndex].setText(assignmentNames[v]);
          scoreViews[rowIndex][viewIndex].setBackgroundResource(R.drawable.background_with_corners);

          hex = String.format("#%06X", (0xFFFFFF & assignmentColors[v]));
          scoreViews[rowIndex][viewIndex].getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
        }
      }
    }
  }

  // Classroom
  public class PublishAssignmentTask extends AsyncTask<String, String, String> {
    public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
    public String errorLog = "";
    public String progressPercent = "0";

    @Override
    public String doInBackground(String... strings) {
      double sGrade;

      CourseWork courseWork = new CourseWork();
      // Stored text encodes commas as "*!" and, in descriptions, newlines as "#!"; they are
      // decoded before sending.
      courseWork.setTitle(assignmentTitles2[gradeColumn].replace("*!", ","));
      if (!assignmentDescriptions2[gradeColumn].equals("")) {
        courseWork.setDescription(assignmentDescriptions2[gradeColumn].replace("*!", ",").replace("#!", "\n"));
      }
      courseWork.setMaxPoints((double)maxPoints[gradeColumn]);
      courseWork.setWorkType("ASSIGNMENT");
      courseWork.setState("PUBLISHED");
      // One try wraps the whole loop, so the first failing call skips all remaining students; the
      // error text collects in errorLog.
      try {
        CourseWork getCourseWork = classroomService
                .courses()
                .courseWork()
                .create(courseId, courseWork)
                .execute();
        courseWorkId = getCourseWork.getId();

        // The new Classroom id is stored and saved before any grades are sent, so it is kept even
        // if a later student call fails.
        assignmentClassroomIds[gradeColumn] = courseWorkId;
        saveClassroomIds();

        for (int s = 0; s < studentCount; s++) {
          // Integer percentage taken before each student is sent, so it starts at 0 and stays
          // under 100; for example, s = 1 of 3 students gives 33. When studentCount is 0 the loop
          // never runs, so there is no division by zero.
          progressPercent = "" + (s * 100) / studentCount;
          publishProgress(progressPercent);
          StudentSubmission submission = new StudentSubmission();
          // A blank or non-numeric score is sent as a null draft grade.
          if (!scoreGrid[s][gradeColumn].equals("")) {
            try {
              sGrade = Double.parseDouble(scoreGrid[s][gradeColumn]);
              submission.setDraftGrade(sGrade);
              Log.e("TAPRO33", "sGrade: " + sGrade);
            } catch (NumberFormatException nfe) {
              submission.setDraftGrade(null);
              Log.e("TAPRO33", "sGrade not decimal error: ");
            }
          }
          else {
            submission.setDraftGrade(null);
            Log.e("TAPRO33", "sGrade null");
          }
          ListStudentSubmissionsResponse response = classroomService
                  .courses()
                  .courseWork()
                  .studentSubmissions()
                  .list(courseId, getCourseWork.getId())
                  .setUserId(studentEmails2[s])
                  .execute();
          if (response != null) {
            List<StudentSubmission> responseList = response.getStudentSubmissions();
            if (responseList != null) {
              // Only the first submission returned for the student's email is patched. The update
              // mask limits the change to draftGrade.
              if (responseList.size() > 0) {
                StudentSubmission studentSubmission = response.getStudentSubmissions().get(0);
                String submissionId = studentSubmission.getId();
                classroomService
                        .courses()
                        .courseWork()
                        .studentSubmissions()
                        .patch(courseId, getCourseWork.getId(), submissionId, submission)
                        .setUpdateMask("draftGrade")
                        .execute();
              }
            }
          }
        }
      }
      catch (Exception e) {
        errorLog += e.toString();
        Log.e ("TAPRO33", e.toString());
      }
      return null;
    }

    @Override
    public void onPostExecute( String result) {
      if (progressDialog.isShowing()){
        progressDialog.dismiss();
      }
      showMessageDialog(getString(R.string.Alert), getString(R.string.AssignmentAddedToClassroomMessage));
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      if (darkMode) {
        // In dark mode the dialog built at field init is replaced by a themed one with a
        // transparent window background.
        progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      }
      progressDialog.setMessage(getString(R.string.AddingAssignmentToClassroom));
      progressDialog.setCancelable(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setProgress(0);
      progressDialog.show();
    }

    @Override
    public void onProgressUpdate(String... text) {
      // Reads the shared field rather than the published value; the field always holds an integer
      // string.
      progressDialog.setProgress(Integer.parseInt(progressPercent));
    }
  }

    public boolean syncEnabled;
    public LinearLayout footerLayout1;
    public int fontSize;
    public ImageView footerImage;
    public int classCount;
    public boolean featureFlag = false;
    public int assignmentCount = 0;


    /**
     * This fetches each student's Classroom grade for one coursework item. It either appends the
     * grade to a stored per-student list or writes it into scoreGrid at gradeColumn, depending on
     * action.
     */
    public class GradeImportTask extends AsyncTask<String, String, String>
    {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorLog = "";
        /**
         * The array is sized from studentCount when the task is created, so studentCount must not
         * grow before doInBackground runs.
         */
        public String[] gradeValues = new String[studentCount];
        public String progressText = "0";


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(darkMode)
            {
                // This replaces the default dialog created by the field initializer with a themed
                // one on a transparent window.
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.ImportingGrades));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params)
        {
            ListStudentSubmissionsResponse response;

            for(int x = 0; x < studentCount; x++)
            {
                // This gives the percentage done before student x. For example, x=3 with 8
                // students gives 37. The last value shown is below 100 (7*100/8 = 87). With no
                // students the loop never runs, so there is no division by zero.
                progressText = "" + (x*100/studentCount);
                publishProgress("" + progressText);

                if(!studentEmails2[x].equals(""))
                {
                    try
                    {
                        response = classroomService.courses().courseWork().studentSubmissions().list(courseId, courseWorkId).setUserId(studentEmails2[x]).execute();

                        if(response != null)
                        {
                            List<StudentSubmission> submissions = response.getStudentSubmissions();
                            if(submissions != null)
                            {
                                if(submissions.size()>0)
                                {
                                    // Only the first submission is read. The assigned grade takes
                                    // priority, and the draft grade is used only when no assigned
                                    // grade exists.
                                    if(submissions.get(0).getAssignedGrade()!=null || submissions.get(0).getDraftGrade()!=null)
                                    {
                                        if (submissions.get(0).getAssignedGrade() != null)
                                        {
                                            gradeValues[x] = submissions.get(0).getAssignedGrade().toString();
                                        } else
                                        {
                                            gradeValues[x] = submissions.get(0).getDraftGrade().toString();
                                        }
                                    }
                                    else
                                    {
                                        gradeValues[x] = "";
                                    }
                                }
                                else
                                {
                                    gradeValues[x] = "";
                                }
                            }
                        }
                        else
                        {
                            gradeValues[x] = "";
                        }

                        // A grade that reads as the text "null" is stored as empty.
                        if(gradeValues[x].equals("null"))
                            gradeValues[x] = "";

                        if(action.equals("importAssignment"))
                        {
                            String identifier = firstNames[x] + lastNames[x] + studentIds[x];
                            // The stored list is trimmed and then prefixed with one space before
                            // the new grade is appended. For example, the default " , " becomes "
                            // ," and then " ,9, ". A stored "5, 7, " becomes " 5, 7,9, ".
                            String existingScores = " " + prefs.getString("as" + classId + identifier, " , ").trim();

                            existingScores += gradeValues[x] + ", ";

                            // This only stages the value. Nothing is written until
                            // prefsEditor.commit() runs in onPostExecute.
                            prefsEditor.putString("as" + classId + identifier, existingScores);
                        }
                        else
                        {
                            // gradeColumn must be below 200, the column count of scoreGrid.
                            scoreGrid[x][gradeColumn] = gradeValues[x];
                            saveAssignmentScores(x);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        errorLog += e.toString() + "\n";
                        // A failed request still records an empty grade for this student, so the
                        // per-student lists stay the same length.
                        gradeValues[x] = "";

                        if(action.equals("importAssignment"))
                        {
                            String identifier = firstNames[x] + lastNames[x] + studentIds[x];
                            String existingScores = " " + prefs.getString("as" + classId + identifier, " , ").trim();

                            existingScores += gradeValues[x] + ", ";

                            prefsEditor.putString("as" + classId + identifier, existingScores);
                        }
                        else
                        {
                            scoreGrid[x][gradeColumn] = gradeValues[x];
                            saveAssignmentScores(x);
                        }
                    }
                }
                else
                {
                    // A student with no email still gets an empty entry. Every student therefore
                    // gains exactly one entry per import, which keeps the stored lists the same
                    // length across the class.
                    gradeValues[x] = "";

                    if(action.equals("importAssignment"))
                    {
                        String identifier = firstNames[x] + lastNames[x] + studentIds[x];
                        String existingScores = " " + prefs.getString("as" + classId + identifier, " , ").trim();

                        existingScores += gradeValues[x] + ", ";

                        prefsEditor.putString("as" + classId + identifier, existingScores);
                    }
                    else
                    {
                        scoreGrid[x][gradeColumn] = gradeValues[x];
                        saveAssignmentScores(x);
                    }
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(String... progress)
        {
            // This reads the field progressText, which holds the same value that was just
            // published.
            progressDialog.setProgress(Integer.parseInt(progressText));
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // This single commit writes every putString call made during the loop.
            prefsEditor.commit();
            // Class data is reloaded after the commit. An imported assignment then rebuilds the
            // grid, and a grade import only refreshes the view.
            loadClassData();

            if (action.equals("importAssignment"))
                rebuildGrid(true);
            else
                refreshView();
        }

    }



    /**
     * This sends each student's scoreGrid value in gradeColumn to Classroom as a draft grade on
     * the chosen coursework.
     */
    public class GradeExportTask extends AsyncTask<String, String, String>
    {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorLog = "";
        public boolean succeeded = false;
        private String gradeValues[] = new String[studentCount];


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (darkMode)
            {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.ExportingGradesToClassroom));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params)
        {
            CourseWork courseWork=null;

            try
            {
                courseWork = classroomService.courses().courseWork().get(courseId, courseWorkId).execute();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if(courseWork!=null)
            {
                // Grades are exported only when this flag is present and true. In every other case
                // succeeded stays false, and onPostExecute shows the not-created-by-app alert.
                if (courseWork.getAssociatedWithDeveloper() != null)           // may be null
                {
                    if (courseWork.getAssociatedWithDeveloper())
                    {
                        // This is set before the loop, so it stays true even when every student's
                        // request fails.
                        succeeded = true;

                        for (int x = 0; x < studentCount; x++)
                        {
                            if (!studentEmails2[x].equals(""))
                            {
                                // This shows a 1-based counter, for example "3/25". Students
                                // without an email are skipped and get no message.
                                publishProgress(getString(R.string.ExportingGradesToClassroom) + ":  " + (x+1) + "/" + studentCount);

                                try
                                {
                                    StudentSubmission studentSubmission = new StudentSubmission();

                                    // A blank or non-numeric cell is sent as a null draft grade.
                                    if (!scoreGrid[x][gradeColumn].equals(""))
                                    {
                                        try
                                        {
                                            studentSubmission.setDraftGrade(Double.parseDouble(scoreGrid[x][gradeColumn]));
                                        } catch (NumberFormatException nfe)
                                        {
                                            studentSubmission.setDraftGrade(null);
                                        }
                                    }
                                    else
                                        studentSubmission.setDraftGrade(null);


                                    ListStudentSubmissionsResponse response = classroomService.courses().courseWork().studentSubmissions().list(courseId, courseWorkId).setUserId(studentEmails2[x]).execute();
                                    if (response != null)
                                    {
                                        List<StudentSubmission> submissions = response.getStudentSubmissions();
                                        if (submissions != null)
                                        {
                                            if (submissions.size() > 0)
                                            {
                                                String submissionId = submissions.get(0).getId();

                                                // The update mask limits the patch to draftGrade.
                                                // The otherwise empty StudentSubmission therefore
                                                // changes no other field.
                                                classroomService.courses().courseWork().studentSubmissions().patch(courseId, courseWorkId, submissionId, studentSubmission).setUpdateMask("draftGrade").execute();
                                            }
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    errorLog += e.toString();
                                    Log.e("TAPRO33", e.toString());
                                }
                            }
                        }
                    }
                    Log.e("TAPRO33", "" + courseWork.getAssociatedWithDeveloper());
                }
                else
                {
                    Log.e("TAPRO33","not with developer");
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            super.onProgressUpdate(progress);
            progressDialog.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if (!succeeded)
            {
                showMessageDialog(getString(R.string.Alert), getString(R.string.ClassroomAssignmentNotCreatedByApp));
                return;
            }
        }
    }



    /**
     * This lists the course's coursework into parallel arrays and offers the titles in a chooser.
     * When syncing, only coursework carrying the associatedWithDeveloper key is included.
     */
    public class AssignmentListTask extends AsyncTask<String, String, Long>
    {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(darkMode)
            {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.AssignmentListLoading));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }


        @Override
        protected Long doInBackground(String... params)
        {
            ListCourseWorkResponse courseWorkResponse = null;
            List<CourseWork> courseWorkList;

            // Get class assignments
            try
            {
                // Only the returned page is used, because no page token is followed.
                courseWorkResponse = classroomService.courses().courseWork().list(courseId).setPageSize(0).execute();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (courseWorkResponse != null)
            {
                courseWorkList = courseWorkResponse.getCourseWork();

                if (courseWorkList != null)
                {
                    assignmentCount = 0;

                    // Count assignments; when syncing, only those created by this app
                    for (CourseWork courseWork : courseWorkList)
                    {
                        // Assignments are counted first so the arrays below can be sized exactly.
                        // The second loop must use the same filter, or it would overrun the arrays
                        // or leave trailing nulls. Only the presence of the key is tested, not its
                        // value.
                        if (courseWork.containsKey("associatedWithDeveloper") || !action.equals("syncAssignmentToClassroom"))
                            assignmentCount++;
                    }


                    // Fill arrays with assignment info
                    assignmentTitles = new String[assignmentCount];
                    assignmentDescriptions  = new String[assignmentCount];
                    assignmentMaxPoints = new int[assignmentCount];
                    assignmentDueDates = new long[assignmentCount];
                    assignmentStates = new String[assignmentCount];
                    assignmentIds = new String[assignmentCount];
                    int x = 0;
                    for (CourseWork courseWork : courseWorkList)
                    {
                        if (courseWork.containsKey("associatedWithDeveloper") || !action.equals("syncAssignmentToClassroom"))
                        {
                            // Line breaks in titles become spaces.
                            assignmentTitles[x] = courseWork.getTitle().replace("\n", " ").replace("\r", " ");

                            if (courseWork.getDescription() != null)
                                assignmentDescriptions[x] = courseWork.getDescription().replace("\n", "#!").replace("#!", " ").replace(",", "*!");
                            else
                                assignmentDescriptions[x] = "";

                            // Fractional maximum points are truncated toward zero, and missing
                            // values become 0.
                            if (courseWork.getMaxPoints() != null)
                                assignmentMaxPoints[x] = courseWork.getMaxPoints().intValue();
                            else
                                assignmentMaxPoints[x] = 0;

                            assignmentStates[x] = courseWork.getState();

                            assignmentIds[x] = courseWork.getId();

                            if(courseWork.getDueDate()!=null)
                            {
                                int year = courseWork.getDueDate().getYear();
                                int month = courseWork.getDueDate().getMonth();
                                int day = courseWork.getDueDate().getDay();

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                // Calendar months are zero-based, so Classroom month 3 (March)
                                // becomes Calendar.MONTH 2. Hour, minute and second keep the
                                // current time of day, because only the date fields are set.
                                calendar.set(Calendar.MONTH, month - 1);
                                calendar.set(Calendar.DAY_OF_MONTH, day - 1);

                                assignmentDueDates[x] = calendar.getTimeInMillis();
                            }
                            else
                            {
                                // An assignment with no due date gets the current time.
                                assignmentDueDates[x] = System.currentTimeMillis();
                            }
                            x++;
                        }
                    }
                } else
                {
                    assignmentCount = 0;
                }
            } else
            {
                assignmentCount = 0;
            }
            return (long) 0;
        }


        @Override
        protected void onPostExecute(Long numBytes)
        {
            progressDialog.dismiss();

            if ( assignmentCount > 0 )       // if we have assignments
            {
                String title = "";

                if(action.equals("importAssignment"))
                    title = getString(R.string.SelectAssignmentToImport);
                else if(action.equals("syncAssignmentToClassroom"))
                    title = getString(R.string.SelectClassroomAssignmentToSyncGradesTo);
                else
                    title = getString(R.string.SelectAssignmentToImportGradesFrom);


                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);
                dialogBuilder.setTitle(title);
                // The items follow array order, so a chosen index refers to the same position in
                // every assignment array.
                dialogBuilder.setItems(assignmentTitles, new ImportAssignmentListener(TeacherAidePro.this));
                dialogBuilder.show();
            }
            else        // if we have no assignments
            {
                showMessageDialog(getString(R.string.Alert), getString(R.string.NoClassroomAssignments));
            }
        }
    }




    /**
     * This collects the signed-in teacher's active Classroom courses, up to 100, and offers them
     * in a chooser.
     */
    public class CourseListTask extends AsyncTask<String, String, String>
    {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(darkMode)
            {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params)
        {
            ListCoursesResponse listCoursesResponse;

            try
            {
                List<Course> courseList;

                // Get list of classroom courses
                listCoursesResponse = classroomService.courses().list().setPageSize(0).setTeacherId("me").execute();

                courseList = listCoursesResponse.getCourses();

                // Fill arrays with active class names and IDs
                if (courseList != null)
                {
                    // classCount is not reset here, so courses are appended after any already
                    // counted.
                    for (Course c : courseList)
                    {
                        // Only active courses are listed.
                        if (c.getCourseState().equals("ACTIVE"))
                        {
                            // The cap matches the size of classNames2 and classIds.
                            if (classCount < 100)
                            {
                                classNames2[classCount] = c.getName().replace("\n", " ").replace("\r", " ");
                                classIds[classCount] = c.getId();
                                classCount++;
                            }
                        }
                    }
                }
            }
            catch (final GooglePlayServicesAvailabilityIOException availabilityException)
            {
            }
            catch (UserRecoverableAuthIOException userRecoverableException)
            {
                // This starts the account's consent screen under request code 1001.
                startActivityForResult(userRecoverableException.getIntent(), 1001);
            }
            catch (Exception e)
            {
            }

            return null;
        }


        @Override
        protected void onPostExecute(String string)
        {
            if(progressDialog!=null)
            {
                progressDialog.dismiss();
                // The field is cleared after dismissing, so a second call to this method skips the
                // dismiss.
                progressDialog = null;
            }

            if (classCount > 0)
            {
                String title = "";

                if(action.equals("importAssignment"))
                    title = getString(R.string.SelectClassToImportAssignmentFrom);
                else
                    title = getString(R.string.SelectClassWhereAssignmentIsLocated);


                String[] items = new String[classCount];
                for(int x=0;x<classCount;x++)
                {
                    items[x] = classNames2[x];
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);
                dialogBuilder.setTitle(title);
                dialogBuilder.setItems(items, new ClassroomSelectListener(TeacherAidePro.this));
                dialogBuilder.show();
            } else     // if we found no classes
            {
                showMessageDialog(getString(R.string.Alert), getString(R.string.NoGoogleClassesFound));
            }
        }
    }


    /**
     * Sent with the authorization recovery intent so its result can be told apart from other
     * requests.
     */
    private static final int REQUEST_CODE_AUTHORIZE = 60;

    public String lastSelected;
    public boolean initialized;
    public ImageView clearImage;
    public int viewMode;
    public boolean firstRun = true;
    public boolean smsStudents = false;
    public int selectedStudent = -1;
    public String[] savedMessages = new String[100];

    public interface Listener {}

    //***********************************************************************************************************************************************************************************

    public class SendMessagesTask extends AsyncTask<String, String, String> {

        String dayOfWeek;
        String dateText;
        String progressText = "0";
        ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);

        //***********************************************************************************************************************************************************************************

        protected void onPreExecute() {
            super.onPreExecute();
            // Display a progress dialog
            if (screenWidth < screenHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // Dark mode replaces the dialog made at construction with a themed one that has a
            // transparent window background.
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.SendingMessagesBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The user cannot dismiss the dialog while the background loop is still sending.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        //***********************************************************************************************************************************************************************************

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // The bar is set from the progressText field, which the background pass writes just
            // before each publishProgress call. progress[0] is only logged.
            progressDialog.setProgress(Integer.parseInt(progressText));
        }

        //***********************************************************************************************************************************************************************************

        protected String doInBackground(String... params) {

            // sendCount reserves one step per student for each pass that will run. It is the
            // denominator for the progress bar, so it must match the passes below.
            int sendCount = 0;
            if (emailStudents) {
                sendCount += studentCount;
            }
            if (notifyParents) {
                sendCount += studentCount;
            }
            int countIndex = 0;

            SimpleDateFormat dateFormatX = new SimpleDateFormat("d-MMM", Locale.getDefault());
            SimpleDateFormat dayFormatX = new SimpleDateFormat("E", Locale.getDefault());
            // selectedRow picks the date column. It must be within 0..199, the size of dateMillis
            // and of the second index of the attendance arrays.
            Date dateX = new Date(dateMillis[selectedRow]);
            dateText = dateFormatX.format(dateX);
            dayOfWeek = dayFormatX.format(dateX);

            String className;
            // A non-null class name is required. An empty one falls back to the Period string plus
            // a 1-based number, so currentPeriod 0 gives "... 1".
            if (classNames[currentPeriod].equals("")) {
                className = getString(R.string.Period) + " " + (currentPeriod + 1);
            } else {
                // Each "*!" in the stored name becomes a comma before it goes into messages.
                className = classNames[currentPeriod].replace("*!", ",");
            }

            for (int i = 0; i < studentCount; i++) {
                // countIndex grows before the active and email checks, so skipped students still
                // move the bar. Each pass therefore ends at its full share.
                countIndex++;
                // Student messages need all three: an "active" flag, emailEnabled and
                // emailStudents. They go to studentEmails2, not studentEmails.
                if (activeFlags[i].equals("active") && emailEnabled && emailStudents) {
                    // Percent of all planned sends done so far. With both passes on and
                    // studentCount 25, sendCount is 50, so the 10th student gives 10*100/50 = 20.
                    // In the second pass countIndex goes on from 25, so the 10th student there
                    // gives 35*100/50 = 70. The division is only reached when the pass's own flag
                    // is set, so sendCount is at least studentCount and is never zero here.
                    progressText = (countIndex * 100 / sendCount) + "";
                    publishProgress(progressText);
                    if (attendanceMarks[i][selectedRow].equals("UA")) {
                        checkEmail(studentEmails2[i]);
                        if (emailValid) {

                            // The message is built in the shared fields lastSelected, exportPath
                            // and backupStatus, which are then passed to buildMessage. After the
                            // task they hold the values of the last message built.
                            lastSelected = getString(R.string.RecordedAsMessage) + " " + assignmentTexts[1] + " " + getString(R.string.For) + " " + className + " " + dayOfWeek + ", " + dateText;
                            exportPath = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            backupStatus = studentEmails2[i];
                            try {
                                sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                            } catch (javax.mail.MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException userException) {
                                // Starts the recovery screen with REQUEST_CODE_AUTHORIZE and
                                // carries on with the next recipient. Other failures are printed
                                // and skipped, so one bad send never stops the loop.
                                startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (attendanceMarks[i][selectedRow].equals("TU")) {
                        checkEmail(studentEmails2[i]);
                        if (emailValid) {
                            lastSelected = getString(R.string.RecordedAsMessage) + " " + assignmentTexts[2] + " " + getString(R.string.For) + " " + className + " " + dayOfWeek + ", " + dateText;
                            exportPath = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            backupStatus = studentEmails2[i];
                            try {
                                sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                            } catch (javax.mail.MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException userException) {
                                startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The parent pass runs only when notifyParents is set. It uses the same marks, date and
            // class name as the student pass.
            if (notifyParents) {
                for (int i = 0; i < studentCount; i++) {
                    countIndex++;
                    if (activeFlags[i].equals("active")) {
                        if (emailEnabled) {
                            progressText = (countIndex * 100 / sendCount) + "";
                            publishProgress(progressText);

                            if (attendanceMarks[i][selectedRow].equals("UA")) {
                                String tempString = firstNames[i] + " " + lastNames[i] + "\n" +
                                        getString(R.string.Period) + ": " + className + "\n" +
                                        assignmentTexts[1] + "  " + dayOfWeek + ", " + dateText;
                                exportPath = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                                // A value of "Both" or "Email" in studentGenders selects the
                                // primary parent address. parentContactMethods does the
                                // same for the alternate address below.
                                if (studentGenders[i].equals("Both") || studentGenders[i].equals("Email")) {
                                    checkEmail(parentEmails[i]);
                                    if (emailValid) {
                                        backupStatus = parentEmails[i];
                                        // Only this body, primary parent with a "UA" mark, has no
                                        // leading newline. The other three parent bodies start
                                        // with "\n".
                                        lastSelected = "" + tempString;
                                        try {
                                            sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                                        } catch (javax.mail.MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException userException) {
                                            startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (parentContactMethods[i].equals("Both") || parentContactMethods[i].equals("Email")) {
                                    checkEmail(secondaryParentEmails[i]);
                                    if (emailValid) {
                                        backupStatus = secondaryParentEmails[i];
                                        lastSelected = "" + "\n" + tempString;
                                        try {
                                            sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                                        } catch (javax.mail.MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException userException) {
                                            startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (attendanceMarks[i][selectedRow].equals("TU")) {
                                String tempString = firstNames[i] + " " + lastNames[i] + "\n" +
                                        getString(R.string.Period) + ": " + className + "\n" +
                                        assignmentTexts[2] + "  " + dayOfWeek + ", " + dateText;
                                exportPath = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];

                                if (studentGenders[i].equals("Both") || studentGenders[i].equals("Email")) {
                                    checkEmail(parentEmails[i]);
                                    if (emailValid) {
                                        backupStatus = parentEmails[i];
                                        lastSelected = "" + "\n" + tempString;
                                        try {
                                            sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                                        } catch (javax.mail.MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException userException) {
                                            startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (parentContactMethods[i].equals("Both") || parentContactMethods[i].equals("Email")) {
                                    checkEmail(secondaryParentEmails[i]);
                                    if (emailValid) {
                                        backupStatus = secondaryParentEmails[i];
                                        lastSelected = "" + "\n" + tempString;

                                        try {
                                            sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                                        } catch (javax.mail.MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException userException) {
                                            startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        //***********************************************************************************************************************************************************************************

        protected void onPostExecute(String result) {

            progressDialog.dismiss();
            // After the emails, the SMS screen opens when smsStudents or notifyParents is set. These two
            // flags go out as "smsStudents" and "smsParents".
            if (smsStudents || notifyParents) {
                Intent smsIntent = new Intent(TeacherAidePro.this, SMSIntentView.class);
                smsIntent.putExtra("scale", density);
                smsIntent.putExtra("deviceType", deviceType);
                smsIntent.putExtra("darkMode", darkMode);
                smsIntent.putExtra("smsStudents", smsStudents);
                smsIntent.putExtra("smsParents", notifyParents);
                smsIntent.putExtra("type", currentFilter);

                // Index 1 holds the text used for "UA" and index 2 the text for "TU", the same as
                // in the emails.
                smsIntent.putExtra("UADescription", assignmentTexts[1]);
                smsIntent.putExtra("TUDescription", assignmentTexts[2]);

                // Only "*!" is replaced here. An empty stored name is sent as empty, without the
                // Period fallback used in the emails.
                smsIntent.putExtra("className", classNames[currentPeriod].replace("*!", ","));

                String dateTitle = dayOfWeek + ", " + dateText;
                smsIntent.putExtra("dateTitle", dateTitle);

                // The data extra is a flat comma list. It starts with " ," and has seven
                // comma-terminated fields per student marked "UA" or "TU": first, last, id,
                // student email, guardian, title, mark. It ends with " ". One such student gives "
                // ,F,L,7,e,g,t,UA, ". A comma inside any field shifts every later field.
                String classList = " ,";
                for (int i = 0; i < studentCount; i++) {
                    if (attendanceMarks[i][selectedRow].equals("UA")
                            || attendanceMarks[i][selectedRow].equals("TU")) {
                        classList += firstNames[i] + "," + lastNames[i] + "," + studentIds[i] + "," +
                                studentEmails[i] + "," + guardianNames[i] + "," + alternateParentEmails[i] + "," + attendanceMarks[i][selectedRow] + ",";
                    }
                }

                smsIntent.putExtra("data", classList + " ");
                startActivity(smsIntent);
            }

        }
    }

//***********************************************************************************************************************************************************************************

    public class DropboxBackupTask extends AsyncTask<String, Integer, String> {
        /**
         * Uploads two local files to Dropbox one after the other. Each upload has its own try, so
         * a failure in the first still lets the second run. Errors are dropped and nothing is
         * reported back.
         */
        File file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... x) {

            StringBuilder sb = new StringBuilder();
            String aPath = ExternalPathBuilder.buildExternalPath(TeacherAidePro.this, null, sb, "/AutoBackup/");

            file = new File(aPath, autoBackupFileName);
            // try-with-resources closes the file stream even when the upload throws, and a missing
            // local file lands in the same catch.
            try (InputStream inputStream = new FileInputStream(file)) {
                // Upload the backup file to Dropbox
                dropboxClient.files().uploadBuilder("/AutoBackup/" + autoBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
            }

            // The second path is built with a new StringBuilder, not the one already filled for
            // the first path.
            sb = new StringBuilder();
            aPath = ExternalPathBuilder.buildExternalPath(TeacherAidePro.this, null, sb, "/SettingsBackup/");

            file = new File(aPath, settingsBackupFileName);
            try (InputStream inputStream = new FileInputStream(file)) {
                // Upload the settings file to Dropbox
                dropboxClient.files().uploadBuilder("/Settings/" + settingsBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
        }


    }

    public ImageView iconView;
    public LinearLayout mainLinearLayout;

    public class ThumbnailLoadTask extends AsyncTask {
        int photoCount;
        RoundedBitmapDrawable[] drawables;
        boolean[] loaded;

        /**
         * Takes a snapshot of studentCount when the task is created. The arrays are sized to that
         * count, so students added later are not covered by this run.
         */
        public ThumbnailLoadTask() {
            photoCount = studentCount;
            drawables = new RoundedBitmapDrawable[studentCount];
            loaded = new boolean[studentCount];
        }

        @Override
        public Object doInBackground(Object[] input) {
            // A single placeholder drawable is shared by every student who has no usable photo.
            final RoundedBitmapDrawable drawable;
            // thumbnailSize must be positive, because Bitmap.createBitmap rejects a zero or
            // negative size.
            Bitmap bitMap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitMap);

            // Placeholder grey is rgb 100 in dark mode and rgb 200 otherwise.
            if (darkMode) {canvas.drawColor(Color.rgb(100,100,100));}
            else {canvas.drawColor(Color.rgb(200,200,200));}

            canvas.drawBitmap(bitMap, 0, 0, null);
            // round grey placeholder for students without a photo
            drawable = RoundedBitmapDrawableFactory.create(getResources(), bitMap);
            drawable.setCircular(true);

            // Runs off the UI thread and only fills the drawables and loaded arrays. Views are
            // touched only in onPostExecute.
            for (int i=0; i<photoCount;i++) {
                String fileName, scrubFirstName, scrubLastName, scrubId;

                // Replaces the characters \ / ? : " * > < | with '-', so the path matches the name
                // the photo was saved under. For example, first name "Ann", last name "O:Neil" and
                // id "7" look up Photos/Ann_O-Neil_7.jpg.
                scrubFirstName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
                scrubLastName = lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
                scrubId = studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");

                StringBuilder sb = new StringBuilder();
                sb.append(getExternalFilesDir(null)).append("/Photos/").append(scrubFirstName).append("_").append(scrubLastName).append("_").append(scrubId).append(".jpg");
                fileName = sb.toString();
                if (new java.io.File(fileName).exists()) {
                    try {
                        Drawable d = new BitmapDrawable(getResources(), fileName);
                        Bitmap photo = ((BitmapDrawable) d).getBitmap();

                        // Scales and center-crops the photo to a thumbnailSize square before it is
                        // made circular.
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(photo, thumbnailSize, thumbnailSize);
                        drawables[i] = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
                        drawables[i].setCircular(true);
                        loaded[i] = true;

                    } catch (Exception e) {
                        // Any failure while decoding or scaling the photo falls back to the
                        // placeholder, so the student shows initials instead.
                        drawables[i] = drawable;
                        loaded[i] = false;
                    }
                } else {
                    drawables[i] = drawable;
                    loaded[i] = false;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread. photoViews and captionViews need a view for every index below
            // photoCount.
            for (int i=0; i<photoCount;i++) {
                String caption = "";

                if (loaded[i]) {
                    photoViews[i].setImageDrawable(drawables[i]);
                    // Clears the caption so initials are not drawn over a real photo.
                    captionViews[i].setText("");
                }
                else {
                    // show the student's initials instead of a photo
                    if (firstNames[i].length()>0) {
                        caption = firstNames[i].substring(0, 1);
                    }
                    if (lastNames[i].length()>0) {
                        caption = caption + lastNames[i].substring(0, 1);
                    }
                    photoViews[i].setImageDrawable(drawables[i]);
                    captionViews[i].setText(caption);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class DriveBackupTask extends AsyncTask<String, Void, String> {
        public boolean rootFound = false;
        public boolean autoBackupFound = false;
        public boolean settingsBackupFound = false;
        public String rootFolderId = "";
        public String autoBackupFolderId = "";
        public String settingsBackupFolderId = "";

        @Override
        public String doInBackground(String... strings) {
            try {
                String pageToken = null;
                // Pages through every match. If several root folders share this name, the last one
                // listed is used.
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // A new folder is created only when none was found, so repeated backups reuse the
                // same folder.
                if (!rootFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetaData)
                        .setFields("id")
                        .execute();
                    rootFolderId = file.getId();
                }

                // The subfolders are looked up under rootFolderId, so the root folder must be
                // resolved before this point.
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='AutoBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFolderId = file.getId();
                        autoBackupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!autoBackupFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("AutoBackup");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetaData)
                        .setFields("id")
                        .execute();
                    autoBackupFolderId = file.getId();
                }

                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='SettingsBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsBackupFolderId = file.getId();
                        settingsBackupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!settingsBackupFound) {
                    com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("SettingsBackup");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetaData)
                        .setFields("id")
                        .execute();
                    settingsBackupFolderId = file.getId();
                }


                //search for existing autobackup file
                boolean fileFound = false;
                String fileId = "";
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='" + autoBackupFileName + "' and '" + autoBackupFolderId + "' in parents and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileFound = true;
                        fileId = file.getId();
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                //get autobackup file
                java.io.File uploadFile = new java.io.File(getExternalFilesDir(null) + "/AutoBackup/" + autoBackupFileName);
                com.google.api.services.drive.model.File fileMeta = new com.google.api.services.drive.model.File();
                // Both backup files are uploaded with the text/plain type.
                com.google.api.client.http.FileContent uploadContent = new com.google.api.client.http.FileContent("text/plain", uploadFile);
                fileMeta.setName(autoBackupFileName);
                fileMeta.setParents(Collections.singletonList(autoBackupFolderId));

                //overwrite autobackup file or create new file, depending on whether the file already exists
                if (fileFound) {
                    driveService.files().delete(fileId).execute();
                    driveService.files().create(fileMeta, uploadContent).setFields("id").execute();
                }
                else {
                    driveService.files().create(fileMeta, uploadContent).setFields("id").execute();
                }

                //search for existing settingsbackup file
                boolean fileFound2 = false;
                String fileId2 = "";
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='" + settingsBackupFileName + "' and '" + settingsBackupFolderId + "' in parents and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileFound2 = true;
                        fileId2 = file.getId();
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                //get settingsbackup file
                java.io.File uploadFile2 = new java.io.File(getExternalFilesDir(null) + "/SettingsBackup/" + settingsBackupFileName);
                com.google.api.services.drive.model.File fileMeta2 = new com.google.api.services.drive.model.File();
                com.google.api.client.http.FileContent uploadContent2 = new com.google.api.client.http.FileContent("text/plain", uploadFile2);
                fileMeta2.setName(settingsBackupFileName);
                fileMeta2.setParents(Collections.singletonList(settingsBackupFolderId));

                //overwrite settingsbackup file or create new file, depending on whether the file already exists
                if (fileFound2) {
                    driveService.files().delete(fileId2).execute();
                    driveService.files().create(fileMeta2, uploadContent2).setFields("id").execute();
                }
                else {
                    driveService.files().create(fileMeta2, uploadContent2).setFields("id").execute();
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
