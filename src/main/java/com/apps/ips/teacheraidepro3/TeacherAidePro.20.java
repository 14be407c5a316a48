package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.List;

public class TeacherAidePro  extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, iaplistener.ActivityCallback
{
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String[] assignmentTitles, assignmentDescriptions;
    public int[] assignmentMaxPoints;
    public long[] assignmentDueDates;
    public String[] assignmentStates, assignmentIds;
    public int screenWidth;
    public int screenHeight;
    public String exportPath;
    public ImageView headerImage;
    public boolean syncEnabled;
    public LinearLayout footerLayout1;
    public Toolbar toolbar;
    public int classId;
    public int fontSize;
    public Classroom classroomService;
    public ImageView footerImage;
    public String action;
    public String courseId;
    public String courseWorkId;
    public LinearLayout footerLayout2;
    public int classCount;
    public String appStore = "Google";
    public boolean featureFlag = false;
    public boolean darkMode = false;
    public int selectedIndex = 0;
    public ActionMode actionMode = null;
    public int studentCount = 0;
    /**
     * There are 201 student slots per class. scoreGrid and assignmentComments add 200 assignment
     * columns per student.
     */
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentEmails2 = new String[201];
    public String[][] scoreGrid = (String[][]) Array.newInstance(String.class, 201, 200);
    public String[][] assignmentComments = (String[][]) Array.newInstance(String.class, 201, 200);
    /**
     * There are 100 course slots, matching the cap in CourseListTask.
     */
    public String[] classNames2 = new String[100];
    public String[] classIds = new String[100];
    public int assignmentCount = 0;
    public int gradeColumn = 0;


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
}
