package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;

import app.listeners.GradeCalculator;
import app.listeners.TextAppender;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class TeacherAidePro extends AppCompatActivity
                            implements TextToSpeech.OnInitListener, PurchasingListener, iaplistener.ActivityCallback {

  // Status
  public final String[] statusCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

  // Misc
  public float density;
  public SharedPreferences preferences;
  public SharedPreferences.Editor preferencesEditor;
  public int toolbarHeight;
  public int screenWidth, screenHeight, screenWidth2;
  public int headerHeight;
  public int layoutMode;
  public int selectedCount;
  public int daysLeft;
  public int classId;
  public String decimalSeparator;
  public String statusText = "";
  public long expiryTime = 1656572400000L;
  public ActionMode actionMode = null;
  public String[] labels = new String[5];
  public int[] labelValues = new int[5];

  // Table counters
  public int studentCount = 0;
  public int entryCount = 0;
  public int assignmentCount2 = 0;
  public int currentYear = 0;
  public int currentTerm = 0;
  public int currentPeriod = 0;

  // Table arrays
  public String[] assignmentNames = new String[12];
  public String[] assignmentTexts = new String[12];
  public int[] assignmentColors = new int[12];

  /**
   * Row arrays hold 201 students and column arrays 200 entries, so studentCount, entryCount and
   * assignmentCount2 must stay within these bounds.
   */
  public boolean[] selectedFlags = new boolean[201];
  public String[] firstNames = new String[201];
  public String[] lastNames = new String[201];
  public String[] studentIds = new String[201];
  public String[] studentEmails2 = new String[201];
  public int[] studentRanks = new int[201];
  public int[] studentCredits = new int[201];
  public int[] missingCounts = new int[201];

  public String[][] attendanceMarks = new String[201][200];
  public String[] assignmentTitles2 = new String[200];
  public String[] assignmentDescriptions2 = new String[200];
  public String[][] scoreGrid = new String[201][200];
  public String[][] assignmentComments = new String[201][200];
  public int[] maxPoints = new int[200];
  public String[] assignmentClassroomIds = new String[200];
  public float[] rowWeights = new float[201];

  // UI dimensions
  public int columnGap;
  public int headerRebuildThreshold;
  public int touchCount = 0;
  public int dragCount = 0;
  public int missingTally = 0;
  public int cellWidth = 0;
  public int gradeColumn = 0;

  // Flags
  public boolean attendanceMode;
  public boolean commentPerRow;
  public boolean dataLoaded;
  public boolean isPackageValid;
  public boolean isTablet;
  public boolean editMode;
  public boolean premiumUnlocked = false;
  public boolean darkMode = false;
  public boolean isFirstRun = true;

  // Classroom
  public Classroom classroomService;
  public String courseId;
  public String courseWorkId;

  // Views
  public Toolbar toolbar;
  public LinearLayout footerLayout2;
  public LinearLayout contentLayout;
  public ImageView headerImage;
  public ImageView menuIcon;
  public ImageView logoImage;
  public ImageView groupsIcon;
  public final TextView[] firstNameViews = new TextView[201];

  public LinearLayout[][] cellContainers = new LinearLayout[201][200];
  public TextView[][] scoreViews = new TextView[201][200];
  public LinearLayout[][] cellLayouts = new LinearLayout[201][200];
  public TextView[][] commentViews = new TextView[201][200];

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

    cellHeight = headerHeight + (int)(30 * density);
    cellWidth = (int)(120 * density);

    for (int i = 0; i < studentCount; i++) {
      for (int j = 0; j < assignmentCount2; j++) {
        // Make visible first
        cellLayouts[i][j].setVisibility(View.VISIBLE);

        // Then resize
        if (!isFirstRun) {
          cellContainers[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight / 2));
          cellLayouts[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight / 2));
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
}
