package com.apps.ips.teacheraidepro3;

import pub.devrel.easypermissions.EasyPermissions;
import androidx.appcompat.app.AppCompatActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.listeners.PreferenceListHelper;
import app.listeners.ShowPlayServicesErrorTask;
import app.listeners.StudentFamilyNames;
import app.listeners.StudentNameUtil;
import app.listeners.ManageStudentListUpdater;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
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
import java.util.List;

// Two background tasks that load Google Classroom courses and their students
// and add them to the local student lists.
public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * fetchIndex picks the course in classKeys whose roster StudentImportTask downloads.
     */
    public int courseCount, fetchIndex;
    /**
     * courseNames and classKeys are parallel arrays and hold at most 100 courses, the cap
     * CourseLoadTask enforces.
     */
    public String[] courseNames = new String[100];
    public String[] classKeys = new String[100];

    public int maxStudents = 200;
    public int studentCount, studentCount2;
    /**
     * firstNames, lastNames and studentEmails are parallel, and onPostExecute reads entries 0
     * through studentCount2 - 1.
     */
    public String[] firstNames = new String[2000];
    public String[] lastNames = new String[2000];
    public String[] activeFirstNames = new String[200];

    public Classroom classroomService;

    public String classStudentNames;
    public int classId;

    public int currentYear;
    public String allStudentsList;
    public int currentTerm;

    public String[] activeIds = new String[200];
    public String[] activeStatuses = new String[200];
    public int activeIndex;
    public boolean darkMode = false;
    public EditText nameInput;

    public LinearLayout rosterLayout;
    public String attendanceValue, attendanceComment;
    public String assessmentValue, assignmentComment;
    public String[] studentEmails = new String[2000];

    /**
     * Downloads the roster of classKeys[fetchIndex], up to three pages, adding each named student
     * with up to two guardians and a profile photo.
     */
    public class StudentImportTask extends AsyncTask<String, Void, Long> {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);  // ProgressDialog instance
        public boolean dataFound = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // In dark mode the default dialog from the field initializer is replaced by a themed
            // one. The transparent window background leaves the drawing to the theme.
            if (darkMode){
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage (getString(R.string.BePatientStudentRosterDownloading));
            // The dialog cannot be closed by the back key or an outside touch, so it stays up
            // until onPostExecute dismisses it.
            progressDialog. setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();  // Show progress dialog
        }

        private boolean isInPhotosFolder(File file) {
            try {
                String base = new File(getExternalFilesDir(null) + "/Photos").getCanonicalPath();
                // Both paths are made canonical before they are compared. A name or email
                // containing ".." or separators that resolves outside the Photos folder therefore
                // fails the check. The trailing separator keeps a sibling folder such as "Photos2"
                // from matching.
                return file.getCanonicalPath().startsWith(base + File.separator);
            } catch (IOException e) {
                // If either path cannot be resolved, the photo is skipped rather than written.
                return false;
            }
        }

        @Override
        public Long doInBackground (String... names) {

            String firstName, familyName, email, guardian1Name, guardian2Name, guardian1Email, guardian2Email, picLink;
            ListGuardiansResponse guardianResponse;
            List<Guardian> guardianList = null;
            List<Student> listStudents = null;
            String[] dateTitle;
            InputStream in = null;
            OutputStream out = null;
            int temp;

            int dateCount, titleCount;
            dateTitle = PreferenceListHelper.getSplitValues(new StringBuilder("date"), classId, prefs, " , ", ",");
            // The split list carries one padding entry at each end, so two are subtracted. For
            // example, four split values mean two dates.
            dateCount = dateTitle.length - 2;
            dateTitle = PreferenceListHelper.getSplitValues(new StringBuilder("title"), classId, prefs, " , ", ",");
            titleCount = dateTitle.length - 2;

            // Each new student's rows start with " ," and end with " ", with one entry per
            // existing date, so they line up with the columns already stored for this class. With
            // two dates the values become " ,E,E, " and the comments " ,,, ".
            attendanceValue = " ,";
            attendanceComment = " ,";
            for (temp = 0; temp < dateCount; temp++) {
                attendanceValue = new StringBuilder().append(attendanceValue).append("E,").toString();
                attendanceComment = new StringBuilder().append(attendanceComment).append(",").toString();
            }
            attendanceValue = new StringBuilder().append(attendanceValue).append(" ").toString();
            attendanceComment = new StringBuilder().append(attendanceComment).append(" ").toString();

            // The assessments use the same layout. Each existing assignment gets "EXEMPT" and an
            // empty comment, so the new student has a value in every existing assignment column.
            assessmentValue = " ,";
            assignmentComment = " ,";
            for (temp = 0; temp < titleCount; temp++) {
                assessmentValue = new StringBuilder().append(assessmentValue).append("EXEMPT,").toString();
                assignmentComment = new StringBuilder().append(assignmentComment).append(",").toString();
            }
            assessmentValue = new StringBuilder().append(assessmentValue).append(" ").toString();
            assignmentComment = new StringBuilder().append(assignmentComment).append(" ").toString();

            // Get the first page of students
            ListStudentsResponse studentResponse = null;
            // A failure on the first page leaves studentResponse null. No further pages are then
            // requested, and dataFound stays false.
            try {
                studentResponse = classroomService.courses().students().list(classKeys[fetchIndex]).execute();
                listStudents = studentResponse.getStudents();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (listStudents != null){
                // This is set as soon as any page returns a list, even if every student in it is
                // skipped. In that case onPostExecute saves and refreshes instead of showing the
                // alert.
                dataFound = true;

                for (Student student : listStudents){
                    if (student.getProfile() != null){
                        String givenName, familyName2,emailAddress,photoLink;
                        if (StudentNameUtil.getStudentGivenName(student) != null) {
                            givenName = StudentNameUtil.getStudentGivenName(student);
                        } else {
                            givenName = "";
                        }

                        if (StudentFamilyNames.getFamilyName2(student) != null) {
                            familyName2 = StudentFamilyNames.getFamilyName2(student);
                        } else {
                            familyName2 = "";
                        }

                        if (student.getProfile().getEmailAddress() != null) {
                            emailAddress = student.getProfile().getEmailAddress();
                        } else {
                            emailAddress = "";
                        }

                        if (student.getProfile().getPhotoUrl() != null && !student.getProfile().getPhotoUrl().contains(".jpg")) {
                            // The "https:" prefix assumes the profile URL is scheme-relative,
                            // starting with "//". URLs that contain ".jpg" are not downloaded.
                            photoLink = new StringBuilder("https:").append(student.getProfile().getPhotoUrl()).toString();
                        } else {
                            photoLink = "";
                        }

                        guardian1Name = "";
                        guardian1Email = "";
                        guardian2Name = "";
                        guardian2Email = "";
                        // Guardians are looked up by the student's email. With no email, or when
                        // the lookup fails, the guardian fields stay blank and the student is
                        // still added.
                        if (!emailAddress.equals("")) {
                            try{
                                guardianResponse = classroomService.userProfiles().guardians().list(emailAddress.toString()).execute();
                                guardianList = guardianResponse.getGuardians();
                            } catch (IOException e) {
                                e.printStackTrace();
                                guardianList = null;
                            }

                            if (guardianList != null)
                            {
                                // Only the first two guardians are kept. Here temp counts every
                                // entry, so a null or profile-less guardian still uses up one of
                                // the two slots.
                                temp = 0;
                                for (Guardian guardian : guardianList)
                                {
                                    if (temp == 0) {
                                        if (guardian != null && guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                            guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                        }
                                        if (guardian != null && guardian.getInvitedEmailAddress() != null) {
                                            guardian1Email = guardian.getInvitedEmailAddress();
                                        }
                                    }
                                    if (temp == 1) {
                                        if (guardian != null && guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                            guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                        }
                                        if (guardian != null && guardian.getInvitedEmailAddress() != null) {
                                            guardian2Email = guardian.getInvitedEmailAddress();
                                        }
                                    }
                                    temp += 1;
                                }
                            }
                        }

                        firstName = givenName;
                        familyName = familyName2;
                        email = emailAddress;
                        picLink = photoLink;

                        // A student with neither a given nor a family name is skipped entirely,
                        // with no record and no photo.
                        if (firstName.equals("") && familyName.equals("")) {
                            continue;
                        }

                        // Students past maxStudents (200) are not added and get no photo. The
                        // active arrays are sized to the same 200.
                        if (studentCount < maxStudents)
                        {
                            addStudentRecord(firstName, familyName, email, guardian1Name, guardian1Email, guardian2Name, guardian2Email);
                            File file = new File(getExternalFilesDir(null) + "/Photos/" + firstName + "_" + familyName + "_" + email + ".jpg");

                            if (!picLink.equals("") && isInPhotosFolder(file)) {
                                // An existing photo file is kept and not downloaded again.
                                if (!file.exists()) {
                                    // A failed download is ignored, and the student record added
                                    // above remains.
                                    try {
                                        URL url = new URL(picLink);
                                        in = new BufferedInputStream(url.openStream());
                                        out = new BufferedOutputStream(new FileOutputStream(file));
                                        for (int i; (i = in.read()) != -1; ) {
                                            out.write(i);
                                        }
                                        in.close();
                                        out.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // At most three pages are read; any page after the third is ignored.
            if (studentResponse != null && studentResponse.getNextPageToken() != null)   // If more students, get them
            {

                try {
                    studentResponse = classroomService.courses().students().list(classKeys[fetchIndex]).setPageToken(studentResponse.getNextPageToken()).execute();
                    listStudents = studentResponse.getStudents();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing studentResponse stops the third-page request after a failed second
                    // page.
                    studentResponse = null;
                    listStudents = null;
                }

                if (listStudents != null){
                    dataFound = true;

                    for (Student student : listStudents){
                        if (student.getProfile() != null){
                            String givenName, familyName2,emailAddress,photoLink;
                            if (StudentNameUtil.getStudentGivenName(student) != null) {
                                givenName = StudentNameUtil.getStudentGivenName(student);
                            } else {
                                givenName = "";
                            }
                            if (StudentFamilyNames.getFamilyName2(student) != null) {
                                familyName2 = StudentFamilyNames.getFamilyName2(student);
                            } else {
                                familyName2 = "";
                            }
                            if (student.getProfile().getEmailAddress() != null) {
                                emailAddress = student.getProfile().getEmailAddress();
                            } else {
                                emailAddress = "";
                            }

                            if (student.getProfile().getPhotoUrl() != null && !student.getProfile().getPhotoUrl().contains(".jpg")) {
                                photoLink = new StringBuilder("https:").append(student.getProfile().getPhotoUrl()).toString();
                            } else {
                                photoLink = "";
                            }

                            guardian1Name = "";
                            guardian1Email = "";
                            guardian2Name = "";
                            guardian2Email = "";
                            if (!emailAddress.equals("")) {
                                try{
                                    guardianResponse = classroomService.userProfiles().guardians().list(emailAddress.toString()).execute();
                                    guardianList = guardianResponse.getGuardians();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    guardianList = null;
                                }

                                if (guardianList != null)
                                {
                                    // Here temp advances only for guardians with a profile, so
                                    // entries without one do not take a slot.
                                    temp = 0;
                                    for (Guardian guardian : guardianList)
                                    {
                                        if (guardian.getGuardianProfile() != null)
                                        {
                                            if (temp == 0) {
                                                guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                                guardian1Email = guardian.getInvitedEmailAddress();
                                            }
                                            if (temp == 1) {
                                                guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                                guardian2Email = guardian.getInvitedEmailAddress();
                                            }
                                            temp += 1;
                                        }
                                    }
                                }
                            }

                            firstName = givenName;
                            familyName = familyName2;
                            email = emailAddress;
                            guardianList = null;
                            picLink = photoLink;

                            if (firstName.equals("") && familyName.equals("")) {
                                continue;
                            }

                            if (studentCount < maxStudents)
                            {
                                addStudentRecord(firstName, familyName, email, guardian1Name, guardian1Email, guardian2Name, guardian2Email);
                                File file = new File(getExternalFilesDir(null) + "/Photos/" + firstName + "_" + familyName + "_" + email + ".jpg");

                                if (!picLink.equals("") && isInPhotosFolder(file)) {
                                    if (!file.exists()) {
                                        try {
                                            URL url = new URL(picLink);
                                            in = new BufferedInputStream(url.openStream());
                                            out = new BufferedOutputStream(new FileOutputStream(file));
                                            for (int i; (i = in.read()) != -1; ) {
                                                out.write(i);
                                            }
                                            in.close();
                                            out.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (studentResponse != null && studentResponse.getNextPageToken() != null)   // If more students, get them
                {
                    try {
                        studentResponse = classroomService.courses().students().list(classKeys[fetchIndex]).setPageToken(studentResponse.getNextPageToken()).execute();
                        listStudents = studentResponse.getStudents();
                    } catch (IOException e) {
                        e.printStackTrace();
                        listStudents = null;
                    }

                    if (listStudents != null){
                        dataFound = true;

                        for (Student student : listStudents){
                            if (student.getProfile() != null){
                                String givenName, familyName2,emailAddress;
                                if (StudentNameUtil.getStudentGivenName(student) != null) {
                                    givenName = StudentNameUtil.getStudentGivenName(student);
                                } else {
                                    givenName = "";
                                }
                                if (StudentFamilyNames.getFamilyName2(student) != null) {
                                    familyName2 = StudentFamilyNames.getFamilyName2(student);
                                } else {
                                    familyName2 = "";
                                }
                                if (student.getProfile().getEmailAddress() != null) {
                                    emailAddress = student.getProfile().getEmailAddress();
                                } else {
                                    emailAddress = "";
                                }
                                guardian1Name = "";
                                guardian1Email = "";
                                guardian2Name = "";
                                guardian2Email = "";
                                if (!emailAddress.equals("")) {
                                    try{
                                        guardianResponse = classroomService.userProfiles().guardians().list(emailAddress.toString()).execute();
                                        guardianList = guardianResponse.getGuardians();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        guardianList = null;
                                    }
                                    if (guardianList != null)
                                    {
                                        temp = 0;
                                        for (Guardian guardian : guardianList)
                                        {
                                            if (temp == 0) {
                                                if (guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                                }
                                                if (guardian.getInvitedEmailAddress() != null) {
                                                    guardian1Email = guardian.getInvitedEmailAddress();
                                                }
                                            }
                                            if (temp == 1) {
                                                if (guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                                }
                                                if (guardian.getInvitedEmailAddress() != null) {
                                                    guardian2Email = guardian.getInvitedEmailAddress();
                                                }
                                            }
                                            temp += 1;
                                        }
                                    }
                                }

                                firstName = givenName;
                                familyName = familyName2;
                                email = emailAddress;

                                if (firstName.equals("") && familyName.equals("")) {
                                    continue;
                                }

                                if (studentCount < maxStudents) {
                                    addStudentRecord(firstName, familyName, email, guardian1Name, guardian1Email, guardian2Name, guardian2Email);
                                }
                            }
                        }
                    }
                }
            }

            // The result is unused; onPostExecute relies on dataFound.
            return 0L;
        }

        @Override
        public void onPostExecute(Long result)
        {
            int temp;

            // The dialog is cleared after dismissing so a later call does not dismiss it twice.
            if (progressDialog != null)	// Is the progress dialog showing?
            {
                progressDialog.dismiss();  // Close the progress dialog
                progressDialog = null;
            }

            if (dataFound == true)
            {
                allStudentsList = " ,";
                for (temp = 0; temp < studentCount2; temp++) {
                    allStudentsList = new StringBuilder().append(allStudentsList).append(firstNames[temp]).append(",").toString();
                    allStudentsList = new StringBuilder().append(allStudentsList).append(lastNames[temp]).append(",").toString();
                    allStudentsList = new StringBuilder().append(allStudentsList).append(studentEmails[temp]).append(",").toString();
                }
                // The list is keyed by year, so each year keeps its own full list, while
                // classStudentNames below is keyed by class.
                prefsEditor.putString(new StringBuilder("allStudentsList").append(currentYear).toString(), allStudentsList + " ");

                // This pads classStudentNames with a space at each end before saving.
                classStudentNames = new StringBuilder(" ").append(classStudentNames).append(" ").toString();
                prefsEditor.putString(new StringBuilder("classStudentNames").append(classId).toString(), classStudentNames);

                // commit blocks until the values are written, before the list is rebuilt below.
                prefsEditor.commit ();

                resetAddButton();
                refreshStudentList();
                rebuildStudentViews();
                // This reapplies the text in the search field so the refreshed list stays
                // filtered.
                filterStudents(nameInput.getText().toString());
            }
            else
            {
                showAlert (getString(R.string.Alert), getString(R.string.NoClassroomStudentsAddedYet));
                resetAddButton();

            }
        }

    }

    /**
     * Lists up to two pages of the signed-in teacher's courses into courseNames and classKeys,
     * then offers them in a picker.
     */
    public class CourseLoadTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);  // ProgressDialog instance

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode){
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage (getString(R.string.ClassroomNamesDownloading));
            progressDialog. setCancelable(false);
            progressDialog.show();  // Show progress dialog

        }

        @Override
        public String doInBackground (String... args)
        {
            ListCoursesResponse courseResponse;
            List<Course> listCourses;

            try                                // Get list of classes
            {
                // "me" asks for the courses the signed-in user teaches. Each page holds at most 30
                // and only two pages are read, so at most 60 courses are seen.
                courseResponse = classroomService.courses().list().setPageSize(30).setTeacherId("me").execute();
                listCourses = courseResponse.getCourses();

                if (listCourses != null)
                {
                    for (Course course : listCourses)
                    {
                        // Courses whose state is not ACTIVE are skipped.
                        if (course.getCourseState().equals("ACTIVE"))
                        {
                            // The cap of 100 matches the size of courseNames and classKeys.
                            if (courseCount < 100)
                            {
                                courseNames[courseCount] = course.getName();
                                classKeys[courseCount] = course.getId();
                                courseCount += 1;
                            }
                        }
                    }
                }

                if (courseResponse.getNextPageToken() != null)
                {
                    courseResponse = classroomService.courses().list().setPageToken(courseResponse.getNextPageToken()).setPageSize(30).setTeacherId("me").execute();
                    listCourses = courseResponse.getCourses();

                    if (listCourses != null)
                    {
                        for (Course course : listCourses)
                        {
                            if (courseCount < 100)
                            {
                                courseNames[courseCount] = course.getName();
                                classKeys[courseCount] = course.getId();
                                courseCount += 1;
                            }

                        }
                    }
                }
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                // Errors are shown through runOnUiThread because doInBackground runs off the UI
                // thread.
                runOnUiThread(new ShowPlayServicesErrorTask(ManageStudentList.this, availabilityException.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // This opens the consent screen; its result returns to onActivityResult with
                // request code 1001.
                startActivityForResult(userRecoverableException.getIntent(), 1001);
            } catch (Exception e) {
                runOnUiThread(new ManageStudentListUpdater(ManageStudentList.this,new StringBuilder("The following error occurred:\n").append(e.getMessage()).toString()));
            }

            // The result is unused; onPostExecute reads courseCount instead.
            return null;
        }

        @Override
        public void onPostExecute(String result)
        {
            int temp;

            if (progressDialog != null)	// Is the progress dialog showing?
            {
                progressDialog.dismiss();  // Close the progress dialog
                progressDialog = null;
            }

            if (courseCount > 0)
            {
                // Only filled slots are copied, in the same order as classKeys, so a picked
                // position also indexes classKeys.
                String[] courseOptions = new String[courseCount];
                for (temp = 0; temp < courseCount; temp++)
                {
                    courseOptions[temp] = courseNames[temp];
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(ManageStudentList.this);
                alert.setTitle(getString(R.string.SelectRosterToImport));
                alert.setItems(courseOptions, new PeriodPickerListener(ManageStudentList.this, courseOptions));
                alert.show();
            }
            else
            {
                showAlert (getString(R.string.Alert), getString(R.string.NoGoogleClassesFound));
            }
        }
    }
}
