package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import app.listeners.PrefsWriter;
import app.listeners.TeacherAideCommitHelper;
import java.lang.reflect.Array;
import java.text.Collator;
import iaplistener.ActivityCallback;

/**
 * Activity that keeps one class roster in parallel arrays indexed by row. Entry i of every
 * per-student array describes the same student, so any reordering must move them together.
 */
public class TeacherAidePro extends AppCompatActivity
        implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {

    private static final String TAG = "TAPro3";

    public ImageView logoImage;
    public Toolbar toolbar;
    public LinearLayout footerLayout2;
    public LinearLayout contentLayout;
    public LinearLayout columnHeaderLayout;

    public SharedPreferences.Editor prefsEditor;

    public String currentText;

    public ActionMode actionMode = null;

    public boolean attendanceMode;
    public boolean firstLoad = true;

    public int selectedRow;
    public int currentIndex;
    public int classId;
    public int studentCount = 0;

    /**
     * Per-student arrays hold up to 201 rows. Every loop here runs to studentCount, so
     * studentCount must never exceed 201.
     */
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public float[] rowWeights = new float[201];
    public String[] studentIds = new String[201];
    public String[] activeFlags = new String[201];
    public String[] studentClubs = new String[201];
    public String[] custom1Values = new String[201];
    public String[] custom2Values = new String[201];
    public int[] studentRanks = new int[201];
    /**
     * One row of 200 cell strings per student row, indexed the same way as the name arrays.
     */
    public String[][] cellValues = (String[][]) Array.newInstance(String.class, 201, 200);
    public String[] textValues = new String[100];

    /**
     * These two labels become menu titles and are matched back by title text in the click handler.
     */
    public String[] pairLabels = new String[2];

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

}
