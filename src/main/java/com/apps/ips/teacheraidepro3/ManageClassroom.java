/*
 * onCreate reads the term's class names and Classroom links from "UserDB", builds a Classroom
 * client only when an account name is stored, draws the class rows and the selected class's
 * students, and then starts CourseLoadTask to fetch course names for those rows. Both lists are
 * drawn from the arrays each time: a row tap changes currentClass and redraws both, and onStart
 * redraws the students. The row and student menus hand this activity and a row index to listeners
 * in app.listeners. RosterImportTask makes its network calls off the main thread, writes the new
 * records through the shared editor and redraws the students when it ends.
 */
package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListGuardiansResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import app.listeners.AddStudentMenuListener;
import app.listeners.ClassroomAssignListener;
import app.listeners.ClassroomMenuListener2;
import app.listeners.StudentFamilyNames;
import app.listeners.StudentNameUtil;

/**
 * Links the classes of the current term to Google Classroom classes ("classClassroomIds" + year *
 * 100 + term, read by the student list and the main screen) and imports a linked class's roster,
 * with guardians and photos, into the class and the year's master list.
 */
public class ManageClassroom extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public String deviceType;
    public boolean darkMode;
    public int padding;
    /**
     * currentClass is the index of the selected class in classNames and linkedCourseIds;
     * periodCount is how many class rows rebuildClassList draws.
     */
    public int currentYear, currentTerm, currentClass, periodCount;

    public String[] classNames = new String[20];
    /**
     * One Classroom course id per class, an empty string when the class is unlinked.
     */
    public String[] linkedCourseIds = new String[20];
    /**
     * googleClassNames and googleClassIds run in parallel, filled by CourseLoadTask up to 100
     * entries; only the first googleClassCount entries are valid.
     */
    public String[] googleClassNames = new String[100];
    public String[] googleClassIds = new String[100];
    public int googleClassCount;

    /**
     * The selected class's students as drawn by rebuildStudentList; the index given to
     * AddStudentMenuListener points into these arrays.
     */
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public int studentCount;

    public LinearLayout classListLayout, studentListLayout;
    public TextView importLabel;

    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public GoogleAccountCredential credential;
    public Classroom classroomService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        padding = (int) (5 * scale);
        // Without a stored "visibleClasses" value, ten class rows are shown.
        periodCount = prefs.getInt("visibleClasses", 10);

        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Class names and links of the term; an empty name shows as "Period n".
        String[] names = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        // Index i + 1 skips the leading " " slot of the stored " ,a,b,..., " layout; the trailing
        // " " keeps split from dropping empty trailing fields, so each of the 20 slots can be
        // read.
        String[] ids = prefs.getString("classClassroomIds" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int i = 0; i < 20; i++) {
            classNames[i] = (names.length > i + 1 && !names[i + 1].equals("")) ? names[i + 1] : getString(R.string.Period) + " " + (i + 1);
            // Trimmed so an entry holding only a space reads as unlinked in the equals("") checks
            // below.
            linkedCourseIds[i] = ids.length > i + 1 ? ids[i + 1].trim() : "";
        }

        // The credential asks for the scopes ManageStudentList declares, and its back-off retries
        // failed token requests with growing waits.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(ManageStudentList.classroomScopes)).setBackOff(new ExponentialBackOff());
        credential.setSelectedAccountName(prefs.getString("classRoomAccountName", null));
        // Without a stored account, classroomService stays null: no course list is fetched and the
        // import label stays hidden.
        if (credential.getSelectedAccountName() != null) {
            // The root URL can be replaced through the "google.api.root" system property;
            // otherwise the library's default Classroom address is used.
            classroomService = new Classroom.Builder(httpTransport, jsonFactory, credential).setRootUrl(System.getProperty("google.api.root", Classroom.DEFAULT_ROOT_URL)).setApplicationName(getString(R.string.app_name)).build();
        }

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(darkMode ? Color.BLACK : getColor(R.color.ToolBarColor2));

        Toolbar toolBar = new Toolbar(this);
        setSupportActionBar(toolBar);
        Drawable abIndicator = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolBar.setBackgroundColor(Color.BLACK);
            toolBar.setTitleTextColor(Color.WHITE);
            abIndicator.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            toolBar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolBar.setTitleTextColor(Color.DKGRAY);
            abIndicator.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(abIndicator);
        getSupportActionBar().setTitle(getString(R.string.ManageGoogleClassroom));
        rootLayout.addView(toolBar);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout listsLayout = new LinearLayout(this);
        listsLayout.setOrientation(LinearLayout.VERTICAL);
        listsLayout.setPadding(padding * 2, padding, padding * 2, padding * 4);
        scrollView.addView(listsLayout);
        rootLayout.addView(scrollView);

        classListLayout = new LinearLayout(this);
        classListLayout.setOrientation(LinearLayout.VERTICAL);
        listsLayout.addView(classListLayout);

        importLabel = new TextView(this);
        importLabel.setText(getString(R.string.ImportFromGoogleClassroom));
        importLabel.setTextSize(16);
        importLabel.setPadding(padding * 2, padding * 3, padding * 2, padding * 2);
        importLabel.setTextColor(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor));
        importLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RosterImportTask().execute("hi", null, null);
            }
        });
        listsLayout.addView(importLabel);

        studentListLayout = new LinearLayout(this);
        studentListLayout.setOrientation(LinearLayout.VERTICAL);
        listsLayout.addView(studentListLayout);

        // Drawn before any course has loaded, so linked rows first show their raw course ids until
        // CourseLoadTask calls rebuildClassList.
        rebuildClassList();
        rebuildStudentList();
        setContentView(rootLayout);

        if (classroomService != null) {
            new CourseLoadTask().execute("hi", null, null);
        }
    }

    /** One row per visible class: its name, the linked Classroom class and the class menu. */
    public void rebuildClassList() {
        // Rows are rebuilt from scratch each time, so the highlight and course names always follow
        // the current arrays.
        classListLayout.removeAllViews();
        for (int i = 0; i < periodCount; i++) {
            final int position = i;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            // The selected class is the row with the grey background.
            if (i == currentClass)
                row.setBackgroundColor(darkMode ? Color.rgb(70, 70, 70) : Color.rgb(230, 230, 230));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a class redraws both lists so the highlight, the student list and
                    // the import label all follow the new class.
                    currentClass = position;
                    rebuildClassList();
                    rebuildStudentList();
                }
            });

            LinearLayout textLayout = new LinearLayout(this);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView nameView = new TextView(this);
            nameView.setText(classNames[i].replace("*!", ","));
            nameView.setTextSize(16);
            nameView.setTextColor(darkMode ? Color.rgb(240, 240, 240) : Color.rgb(30, 30, 30));
            textLayout.addView(nameView);

            // The linked class by name once the course list has loaded, else by id; a tap picks another.
            TextView courseView = new TextView(this);
            // Falls back to the id when no loaded course matches; for example a link "123" shows
            // "123" before the load and the course's name after it, while an empty link shows the
            // link prompt.
            String courseName = linkedCourseIds[i];
            for (int c = 0; c < googleClassCount; c++) {
                if (googleClassIds[c].equals(linkedCourseIds[i])) courseName = googleClassNames[c];
            }
            courseView.setText(linkedCourseIds[i].equals("") ? getString(R.string.LinkToClassroomCourse) : courseName);
            courseView.setTextSize(13);
            courseView.setTextColor(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor));
            courseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the googleClassCount loaded names are offered, in the same order as
                    // googleClassIds, so the index picked in the dialog lines up with a course id;
                    // before the load the list is empty.
                    String[] googleClasses = Arrays.copyOf(googleClassNames, googleClassCount);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageClassroom.this);
                    builder.setTitle(getString(R.string.SelectClassroomClassToLink));
                    builder.setItems(googleClasses, new ClassroomAssignListener(ManageClassroom.this, position));
                    builder.show();
                }
            });
            textLayout.addView(courseView);

            final ImageView moreView = new ImageView(this);
            moreView.setImageResource(R.drawable.vector_more_vert);
            if (darkMode) moreView.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            else moreView.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            moreView.setPadding(padding, padding, padding, padding);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(ManageClassroom.this, moreView);
                    // The item ids 0, 1 and 2 tell ClassroomMenuListener2 which action was picked;
                    // unlinking is offered only for a linked class.
                    popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.EditClassNames));
                    popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.LinkToClassroomCourse));
                    if (!linkedCourseIds[position].equals(""))
                        popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.UnlinkFromClassroom));
                    popupMenu.setOnMenuItemClickListener(new ClassroomMenuListener2(ManageClassroom.this, position));
                    popupMenu.show();
                }
            });

            row.addView(textLayout);
            row.addView(moreView);
            classListLayout.addView(row);
        }
    }

    /** The students of the selected class ("classStudentNames" + class id), each with its menu. */
    public void rebuildStudentList() {
        studentListLayout.removeAllViews();
        // The class key is year * 10000 + term * 100 + class. Each student is four fields, so "
        // ,Ann,Lee,7,active, " splits into 6 parts and gives (6 - 2) / 4 = 1 student.
        String[] classSplit = prefs.getString("classStudentNames" + (currentYear * 10000 + currentTerm * 100 + currentClass), " , ").split(",");
        studentCount = Math.min((classSplit.length - 2) / 4, 200);
        // Import makes sense only for a linked class with a working Classroom client, so otherwise
        // the label is hidden.
        importLabel.setVisibility(linkedCourseIds[currentClass].equals("") || classroomService == null ? View.GONE : View.VISIBLE);
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = classSplit[1 + i * 4];
            lastNames[i] = classSplit[2 + i * 4];
            studentIds[i] = classSplit[3 + i * 4];
            final int position = i;
            final TextView studentView = new TextView(this);
            // The id line is left out when a student has no id.
            studentView.setText(lastNames[i] + ", " + firstNames[i] + (studentIds[i].equals("") ? "" : "\n" + studentIds[i]));
            studentView.setTextSize(15);
            studentView.setPadding(padding * 3, padding, padding, padding);
            studentView.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(60, 60, 60));
            studentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(ManageClassroom.this, studentView);
                    popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.EditStudentInfo));
                    popupMenu.setOnMenuItemClickListener(new AddStudentMenuListener(ManageClassroom.this, position));
                    popupMenu.show();
                }
            });
            studentListLayout.addView(studentView);
        }
    }

    /** Stores the class names as " ,n1,...,n20, " ("cn" + year * 100 + term). */
    public void saveClassNames() {
        String names = " ,";
        // All 20 slots are written, not just the visible rows, so names of hidden classes are
        // kept.
        for (int i = 0; i < 20; i++) names = names + classNames[i] + ",";
        prefsEditor.putString("cn" + (currentYear * 100 + currentTerm), names + " ");
        // commit writes at once, so a read right after sees the new names.
        prefsEditor.commit();
    }

    /** Stores the linked Classroom class ids as " ,id1,...,id20, ". */
    public void saveClassLinks() {
        String ids = " ,";
        // Same layout as read in onCreate; an unlinked class writes an empty field between commas.
        for (int i = 0; i < 20; i++) ids = ids + linkedCourseIds[i] + ",";
        prefsEditor.putString("classClassroomIds" + (currentYear * 100 + currentTerm), ids + " ");
        prefsEditor.commit();
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws from storage each time the screen becomes visible again, including after an edit
        // dialog's screen returns.
        rebuildStudentList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** Lists the teacher's active Classroom classes into googleClassNames and googleClassIds. */
    public class CourseLoadTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... args) {
            try {
                String pageToken = null;
                // The count starts over so a second load replaces rather than appends.
                googleClassCount = 0;
                do {
                    // Pages of up to 30 courses where the signed-in user ("me") is a teacher.
                    ListCoursesResponse courseResponse = classroomService.courses().list().setPageToken(pageToken).setPageSize(30).setTeacherId("me").execute();
                    if (courseResponse.getCourses() != null) {
                        for (Course course : courseResponse.getCourses()) {
                            // Archived and other non-active courses are skipped; past 100 courses
                            // the rest are dropped.
                            if ("ACTIVE".equals(course.getCourseState()) && googleClassCount < 100) {
                                googleClassNames[googleClassCount] = course.getName();
                                googleClassIds[googleClassCount] = course.getId();
                                googleClassCount += 1;
                            }
                        }
                    }
                    // A null next-page token ends the loop.
                    pageToken = courseResponse.getNextPageToken();
                } while (pageToken != null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread, so the views can be rebuilt here.
            rebuildClassList();
        }
    }

    /**
     * Adds the roster of the selected class's linked Classroom class, with up to two guardians and
     * the profile photo of each student, to the class and the master list, as the student list's
     * import does.
     */
    public class RosterImportTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The dialog belongs to this task run and is shown before and dismissed after the
         * download.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ManageClassroom.this);

        @Override
        public void onPreExecute() {
            progressDialog.setMessage(getString(R.string.BePatientStudentRosterDownloading));
            // Not cancelable, so the screen stays blocked until the import ends.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(String... args) {
            int classId = currentYear * 10000 + currentTerm * 100 + currentClass;
            // trim drops the spaces around the stored lists so records can be appended after the
            // leading comma; the spaces are put back before saving.
            String allStudentsList = prefs.getString("allStudentsList" + currentYear, " , ").trim();
            String classStudentNames = prefs.getString("classStudentNames" + classId, " , ").trim();
            // A new class member gets one "E" per existing date and one "EXEMPT" per assignment.
            int dateCount = prefs.getString("date" + classId, " , ").split(",").length - 2;
            // For example a title list " ,Quiz,Test, " splits into 4 parts, so titleCount is 2 and
            // scores becomes " ,EXEMPT,EXEMPT,".
            int titleCount = prefs.getString("title" + classId, " , ").split(",").length - 2;
            String attendance = " ,", attendanceComment = " ,", scores = " ,", scoreComment = " ,";
            for (int i = 0; i < dateCount; i++) {
                attendance += "E,";
                attendanceComment += ",";
            }
            for (int i = 0; i < titleCount; i++) {
                scores += "EXEMPT,";
                scoreComment += ",";
            }
            // Becomes true once any page lists students, even if each one is later skipped.
            boolean dataFound = false;
            try {
                String pageToken = null;
                do {
                    ListStudentsResponse studentResponse = classroomService.courses().students().list(linkedCourseIds[currentClass]).setPageToken(pageToken).execute();
                    if (studentResponse.getStudents() != null) {
                        dataFound = true;
                        for (Student student : studentResponse.getStudents()) {
                            // A student without a profile has no name or email to store.
                            if (student.getProfile() == null) continue;
                            String firstName = StudentNameUtil.getStudentGivenName(student) != null ? StudentNameUtil.getStudentGivenName(student) : "";
                            String familyName = StudentFamilyNames.getFamilyName2(student) != null ? StudentFamilyNames.getFamilyName2(student) : "";
                            String email = student.getProfile().getEmailAddress() != null ? student.getProfile().getEmailAddress() : "";
                            // A student with neither a given nor a family name is skipped.
                            if (firstName.equals("") && familyName.equals("")) continue;
                            // Two slots each; only the first two guardians listed are kept.
                            String[] guardianNames = {"", ""}, guardianEmails = {"", ""};
                            if (!email.equals("")) {
                                try {
                                    // Guardians are looked up by the student's email; an error
                                    // leaves the guardian fields empty and the import goes on.
                                    ListGuardiansResponse guardianResponse = classroomService.userProfiles().guardians().list(email).execute();
                                    if (guardianResponse.getGuardians() != null) {
                                        int g = 0;
                                        for (Guardian guardian : guardianResponse.getGuardians()) {
                                            if (g < 2 && guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null)
                                                guardianNames[g] = guardian.getGuardianProfile().getName().getFullName();
                                            if (g < 2 && guardian.getInvitedEmailAddress() != null)
                                                guardianEmails[g] = guardian.getInvitedEmailAddress();
                                            // g counts every guardian, so later ones never
                                            // overwrite the first two slots.
                                            g++;
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A student is identified by first name, family name and email, both
                            // in the list records and in the per-student key.
                            String record = firstName + "," + familyName + "," + email + ",";
                            String key = firstName + familyName + email;
                            // The leading comma anchors the match at a record start, so
                            // ",Ann,Lee,a@x," is not found inside ",Joann,Lee,a@x,".
                            if (!allStudentsList.contains("," + record)) {
                                allStudentsList += record;
                                // A new master-list entry for the year, holding the email, the two
                                // guardian names and the two guardian emails in their fixed slots.
                                prefsEditor.putString("year" + currentYear + key, " ," + firstName + "," + familyName + "," + email + ",,0,M,," + email + ",,,,,,," + guardianNames[0] + ",,," + guardianEmails[0] + ",0,Email," + guardianNames[1] + ",,," + guardianEmails[1] + ",0,Email,,,, ");
                            }
                            // The 200 limit counts records as (fields - 1) / 4:
                            // ",Ann,Lee,a@x,active," splits into 5 parts, which is 1 student.
                            if (!classStudentNames.contains("," + record) && (classStudentNames.split(",").length - 1) / 4 < 200) {
                                // A new member is "active" and gets attendance and score rows
                                // sized to the class's existing dates and assignments, so its
                                // columns line up with the others.
                                classStudentNames += record + "active,";
                                prefsEditor.putString("attendance" + classId + key, attendance + " ");
                                prefsEditor.putString("attendanceCom" + classId + key, attendanceComment + " ");
                                prefsEditor.putString("as" + classId + key, scores + " ");
                                prefsEditor.putString("assignmentCom" + classId + key, scoreComment + " ");
                            }
                            // The photo is kept as first_last_email.jpg in Photos, unless one is there.
                            String photoUrl = student.getProfile().getPhotoUrl();
                            File file = new File(getExternalFilesDir(null) + "/Photos/" + firstName + "_" + familyName + "_" + email + ".jpg");
                            // No download when there is no URL, the URL holds ".jpg", the file
                            // already exists, or the resolved path would fall outside the Photos
                            // folder because a name contains path parts.
                            if (photoUrl != null && !photoUrl.contains(".jpg") && !file.exists()
                                    && file.getCanonicalPath().startsWith(new File(getExternalFilesDir(null) + "/Photos").getCanonicalPath() + File.separator)) {
                                // Prefixing "https:" gives a full address when photoUrl begins
                                // with "//".
                                try (InputStream in = new BufferedInputStream(new URL("https:" + photoUrl).openStream());
                                     OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                                    // Copies one byte at a time; the buffered streams keep this
                                    // from reading and writing the file byte by byte.
                                    for (int b; (b = in.read()) != -1; ) {
                                        out.write(b);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // Student pages continue until the response has no next-page token.
                    pageToken = studentResponse.getNextPageToken();
                } while (pageToken != null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nothing is written when no page listed students, so the stored lists stay as they
            // were and the alert is shown instead.
            if (dataFound) {
                prefsEditor.putString("allStudentsList" + currentYear, " " + allStudentsList + " ");
                prefsEditor.putString("classStudentNames" + classId, " " + classStudentNames + " ");
                // commit finishes the write on this background thread before onPostExecute redraws
                // the list from storage.
                prefsEditor.commit();
            }
            return dataFound;
        }

        @Override
        public void onPostExecute(Boolean dataFound) {
            progressDialog.dismiss();
            // The redraw reads the lists just committed, so the imported students appear at once.
            if (dataFound) {
                rebuildStudentList();
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoClassroomStudentsAddedYet));
            }
        }
    }
}
