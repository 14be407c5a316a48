package com.apps.ips.teacheraidepro3;

import pub.devrel.easypermissions.EasyPermissions;
import androidx.appcompat.app.AppCompatActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.listeners.ShareToRubricScorerClick;
import app.listeners.ShareToRandomStudentClick;
import app.listeners.ShareStudentsClickListener;
import app.listeners.OpenOtherAppsListener;
import app.listeners.DismissDialogListener;
import app.listeners.DeleteClassDataListener;
import app.listeners.ClearClassListener;
import app.listeners.ManageListNoOpDialogListener;
import app.listeners.ManageStudentListDismissListener2;
import app.listeners.SaveStudentNameListener;
import app.listeners.ManageStudentListHideKeyboardListener;
import java.io.File;

public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks
{

  public int maxStudents= 200;
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;
  public boolean darkMode= false;
  public String attendanceValue;
  public String assessmentValue;
  public String attendanceComment;
  public String assignmentComment;
  public EditText nameInput;
  public LinearLayout studentLayout;
  public int dpUnit, screenWidthDp;
  public int lastIndex;
  public int activeIndex;
  public float density;

  public int classId;

  public int currentClass;
  public int currentTerm;
  public int currentYear;

  public String deviceType;

  public int studentCount;
  public int studentCount2;
  public String[] allStudentExtra= new String[2000];
  public String[] activeFirstNames= new String[200];
  public String[] activeLastNames= new String[200];
  public String[] activeIds= new String[200];
  public String[] activeStatuses= new String[200];
  public String[] classNames;
  public String[] classroomIds;

  public void classMorePopup(View v) {
    PopupMenu popup = new PopupMenu(this, v);
    String[] popUpContents;
    if (classroomIds[currentClass].equals("")) {
      popUpContents = new String[]{getString(R.string.EditClassNames), getString(R.string.ExportClassLists), getString(R.string.RemoveAllStudents), getString(R.string.ResetClass)};
    }
    else
    {
      popUpContents = new String[]{getString(R.string.EditClassNames), getString(R.string.ExportClassLists), getString(R.string.RemoveAllStudents), getString(R.string.ResetClass), getString(R.string.UnlinkFromClassroom)};
    }

    for (int i=0;i<popUpContents.length;i++) {
      popup.getMenu().add(Menu.NONE, i, Menu.NONE, popUpContents[i]);
    }
    // Destructive options are shown in the alert color
    MenuItem item2 = popup.getMenu().getItem(2);
    // The ids given above match the positions in popUpContents, so the ids, getItem positions and
    // click handlers below must stay in step.
    SpannableString s2 = new SpannableString(popUpContents[2]);
    s2.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s2.length(), 0);
    item2.setTitle(s2);

    MenuItem item3 = popup.getMenu().getItem(3);
    SpannableString s3 = new SpannableString(popUpContents[3]);
    s3.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s3.length(), 0);
    item3.setTitle(s3);

    // Item 4 exists only when the class has a classroom link; without this guard getItem(4) would
    // throw on an unlinked class.
    if (!classroomIds[currentClass].equals("")) {
      MenuItem item4 = popup.getMenu().getItem(4);
      SpannableString s4 = new SpannableString(popUpContents[4]);
      s4.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s4.length(), 0);
      item4.setTitle(s4);
    }

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == 0) {
          AlertDialog.Builder dialog= new AlertDialog.Builder(ManageStudentList.this);
          dialog.setTitle(getString(R.string.EditClassNames));
          LinearLayout myLayout= new LinearLayout(ManageStudentList.this);
          myLayout.setOrientation(LinearLayout.VERTICAL);
          myLayout.setPadding(2*dpUnit, dpUnit, 2*dpUnit, dpUnit);
          int editWidth= (int) (180 * density);
          EditText eName= new EditText(ManageStudentList.this);
          eName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
          eName.setWidth(editWidth);
          // Class names keep commas as "*!" because the stored lists are comma-separated; convert
          // back for display.
          eName.setText(classNames[currentClass].replace("*!", ","));
          // The hint numbers periods from 1, while currentClass counts from 0.
          eName.setHint(getString(R.string.Period)+" "+(currentClass+1));
          eName.setSelection(eName.getText().length());
          myLayout.addView(eName);


          dialog.setView(myLayout);
          dialog.setPositiveButton(getString(R.string.Save), new SaveStudentNameListener(ManageStudentList.this, eName));

          dialog.setNegativeButton(getString(R.string.Cancel), new ManageStudentListHideKeyboardListener(ManageStudentList.this, eName));
          AlertDialog alert= dialog.create();
          alert.show();
        }

        if (item.getItemId() == 1) {
          boolean rubricScorer = true;
          // getApplicationInfo throws NameNotFoundException when the package is absent, so each
          // export option appears only for an installed companion app.
          try
          {
            getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
          } catch (PackageManager.NameNotFoundException e)
          {
            rubricScorer = false;
          }
          boolean randomStudent = true;
          try
          {
            getPackageManager().getApplicationInfo("com.apps.ips.randomstudent3", 0);
          } catch (PackageManager.NameNotFoundException e)
          {
            randomStudent = false;
          }
          boolean teacherNotes = true;
          try
          {
            getPackageManager().getApplicationInfo("com.apps.ips.teachernotes3", 0);
          } catch (PackageManager.NameNotFoundException e)
          {
            teacherNotes = false;
          }

          View bottomSheet = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
          LinearLayout layout = bottomSheet.findViewById(R.id.llBottom);
          if (darkMode)
          {
            layout.setBackgroundColor(Color.rgb(50, 50, 50));
          }
          final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ManageStudentList.this);
          mBottomSheetDialog.setContentView(bottomSheet);
          mBottomSheetDialog.setCanceledOnTouchOutside(true);
          mBottomSheetDialog.setCancelable(true);

          TextView tvHeader = bottomSheet.findViewById(R.id.tvHeader);
          tvHeader.setText(getString(R.string.ExportStudentList));
          tvHeader.setTextColor(Color.rgb(130, 130, 130));
          TextView tvDescription = bottomSheet.findViewById(R.id.tvDescription);
          tvDescription.setVisibility(View.VISIBLE);
          tvDescription.setText(getString(R.string.ClassListExportMessage));
          tvDescription.setTextColor(Color.rgb(130, 130, 130));

          if (rubricScorer)
          {
            LinearLayout llFirst = bottomSheet.findViewById(R.id.ll1);
            llFirst.setVisibility(View.VISIBLE);
            TextView tvOption = bottomSheet.findViewById(R.id.tvOption1);
            tvOption.setText(getString(R.string.ExportToRubricScorer));
            if (darkMode)
            {
              tvOption.setTextColor(getColor(R.color.ToolBarColorDark));
            }
            tvOption.setOnClickListener(new ShareToRubricScorerClick(ManageStudentList.this, mBottomSheetDialog));
          }
          if (randomStudent)
          {
            LinearLayout llSecond = bottomSheet.findViewById(R.id.ll2);
            llSecond.setVisibility(View.VISIBLE);
            TextView tvOption = bottomSheet.findViewById(R.id.tvOption2);
            tvOption.setText(getString(R.string.ExportToRandomStudent));
            if (darkMode)
            {
              tvOption.setTextColor(getColor(R.color.ToolBarColorDark));
            }
            tvOption.setOnClickListener(new ShareToRandomStudentClick(ManageStudentList.this, mBottomSheetDialog));
          }
          if (teacherNotes)
          {
            LinearLayout llThird = bottomSheet.findViewById(R.id.ll3);
            llThird.setVisibility(View.VISIBLE);
            TextView tvOption = bottomSheet.findViewById(R.id.tvOption3);
            tvOption.setText(getString(R.string.ExportToTeacherNotes));
            if (darkMode)
            {
              tvOption.setTextColor(getColor(R.color.ToolBarColorDark));
            }
            tvOption.setOnClickListener(new ShareStudentsClickListener(ManageStudentList.this, mBottomSheetDialog));
          }

            // The other-apps option is always shown, whatever is installed.
            LinearLayout llFourth = bottomSheet.findViewById(R.id.ll4);
            llFourth.setVisibility(View.VISIBLE);
            TextView tvOption = bottomSheet.findViewById(R.id.tvOption4);
          if (darkMode)
          {
            tvOption.setTextColor(getColor(R.color.ToolBarColorDark));
          }
            tvOption.setText(getString(R.string.MenuOtherApps));
            tvOption.setOnClickListener(new OpenOtherAppsListener(ManageStudentList.this, mBottomSheetDialog));

          final TextView tvCancel = bottomSheet.findViewById(R.id.tvCancel);
          tvCancel.setText(getString(R.string.Cancel));
          tvCancel.setVisibility(View.VISIBLE);
          tvCancel.setTypeface(null, Typeface.BOLD);
          tvCancel.setOnClickListener(new DismissDialogListener(ManageStudentList.this, mBottomSheetDialog));
          mBottomSheetDialog.show();
          // Applied after show(); on screens wider than 500dp the sheet is capped at 500dp instead
          // of spanning the width.
          if (screenWidthDp > 500)
          {
            int width = (int)(500*density);
            mBottomSheetDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
          }
        }

        if (item.getItemId() == 2) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ManageStudentList.this);
            // Not cancelable, so the user must choose a button to leave this destructive prompt.
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.DeleteClassStudentsHeader)+" "+classNames[currentClass].replace("*!", ","));
            dialog.setMessage(getString(R.string.AllStudentsDeleteMessage));
            dialog.setPositiveButton(getString(R.string.RemoveAllStudents), new DeleteClassDataListener(ManageStudentList.this));

            dialog.setNegativeButton(getString(R.string.Cancel), new ClearClassListener(ManageStudentList.this));
            AlertDialog alert = dialog.create();
            alert.show();
          }

          if (item.getItemId() == 3) {
            AlertDialog.Builder dialog= new AlertDialog.Builder(ManageStudentList.this);
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.ResetClass));
            dialog.setMessage(getString(R.string.ResetClassMessage));
            dialog.setPositiveButton(getString(R.string.ResetTitle), new ManageStudentListDismissListener2(ManageStudentList.this));

            dialog.setNegativeButton(getString(R.string.Cancel), new ManageListNoOpDialogListener(ManageStudentList.this));
            AlertDialog alert= dialog.create();
            alert.show();
          }

          if (item.getItemId() == 4) {
            // Unlinking takes effect at once, with no confirmation step.
            classroomIds[currentClass] = "";
            saveClassData();
            showAlert(getString(R.string.Alert), getString(R.string.UnlinkClassMessage));

          }
          return true;
        }
      });
    popup.show();
  }

  public String[] firstNames= new String[2000];
  public String[] lastNames= new String[2000];
  public String[] studentEmails= new String[2000];
  public String classStudentNames;
  /**
   * Writes are only staged on prefsEditor; nothing here commits them.
   */
  public void addStudentRecord (String cFirstName, String cLastName, String cEmail, String cParent1, String cParEmail1, String cParent2, String cParEmail2)
  {
    String eFirstName=cFirstName, eLastName="", recordEmail=cEmail;
    String foundFirstName="", foundLastName="", foundEmail="";
    int recordFound= 0;
    // With no break, the recordFound flag makes the first matching student win.
    for (int j= 0;j<studentCount2;j++)
    {
      if (recordFound==0)
      {
        // Names match case-insensitively, but the key below is built from the incoming casing of
        // cFirstName and cLastName.
        if (cFirstName.toLowerCase().equals(firstNames[j].toLowerCase()) && cLastName.toLowerCase().equals(lastNames[j].toLowerCase()))
        {
          // If no record is stored under that key, the default's field 8 is empty, so only an
          // empty cEmail counts as a match.
          String[] studentArray= prefs.getString("year"+currentYear+cFirstName+cLastName+studentEmails[j], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");
          if (studentArray[8].equals(cEmail)) {
            foundFirstName= firstNames[j];
            foundLastName= lastNames[j];
            foundEmail= studentEmails[j];
            recordFound=1;
          }
        }
      }
    }
    if (recordFound==0)
    {

      // The email lands in field 3 and again in field 8; field 8 is what the lookup above
      // compares. For example, " ,Ann,Lee,a@x,,0,M,,a@x,..." splits to field 8 = "a@x".
      prefsEditor.putString("year" + currentYear + cFirstName + cLastName + cEmail, " ," + cFirstName + "," + cLastName + "," + cEmail + ",,0,M,," + cEmail + ",,,,,,," + cParent1 + ",,," + cParEmail1 + ",0,Email," + cParent2 + ",,," + cParEmail2 + ",0,Email,,,, ");
      // Nothing here checks studentCount2 against the 2000 slots of these arrays.
      firstNames[studentCount2]= cFirstName;
      lastNames[studentCount2]= cLastName;
      studentEmails[studentCount2]= cEmail;
      studentCount2+=1;
      eLastName= cLastName;
    }
    else
    {
      // An existing record is reused with its stored casing and email, so the class entry points
      // at that record.
      recordEmail= foundEmail;
      eFirstName= foundFirstName;
      eLastName= foundLastName;
    }
    // Class entries are first,last,email,status, each followed by a comma; the trailing comma
    // keeps a match from ending partway into a longer email.
    if (!(classStudentNames.contains(eFirstName + "," + eLastName + "," + recordEmail + ","))) {
      // Above 198 class members the student record is still staged but is not added to the class.
      if (studentCount < 199)
      {
        classStudentNames = classStudentNames + eFirstName + "," + eLastName + "," + recordEmail + ",active,";
        activeFirstNames[studentCount] = eFirstName;
        activeLastNames[studentCount] = eLastName;
        activeIds[studentCount] = recordEmail;
        activeStatuses[studentCount] = "active";
        studentCount += 1;
        // The per-class keys concatenate name and email with no separator.
        String loadAttributes=eFirstName+eLastName+recordEmail;

        prefsEditor.putString("attendance"+classId+loadAttributes, attendanceValue);

        prefsEditor.putString("as"+classId+loadAttributes, assessmentValue);

        prefsEditor.putString("attendanceCom"+classId+loadAttributes, attendanceComment);

        prefsEditor.putString("assignmentCom"+classId+loadAttributes, assignmentComment);

      }
    }
  }

  public void openAddStudent() {
    // Current edits are saved before leaving for the editor.
    saveStudentData();
    //Remove temp photo
    File sdCard = getExternalFilesDir(null);
    String unitedStates = sdCard.toString();
    // A leftover temp photo is removed so the new student's editor starts without one.
    File s = new File(unitedStates+"/Photos/TempPhoto.jpg");
    if (s.exists()) {
      s.delete();
    }
    // The limit here is maxStudents (200), while addStudentRecord stops at 199.
    if (studentCount < maxStudents) {
      Intent intent = new Intent(this, EditStudent.class);
      intent.putExtra("scale", density);
      intent.putExtra("deviceType", deviceType);
      intent.putExtra("currentYear", currentYear);
      intent.putExtra("currentTerm", currentTerm);
      intent.putExtra("currentClass", currentClass);
      intent.putExtra("newStudent", true);
      intent.putExtra("loadNameString", "");
      intent.putExtra("darkMode", darkMode);
      startActivity(intent);
    } else {
      Toast.makeText(this, getString(R.string.MaxStudentsWarning), Toast.LENGTH_LONG).show();
    }

  }

  public void reactivateStudent(int reactIndex) {
    // The stored list is wrapped in single spaces; trim, append, then re-pad so the padding never
    // builds up in the middle.
    classStudentNames = classStudentNames.trim();
    // The status "active," follows the saved entry for that student in allStudentExtra.
    classStudentNames += (allStudentExtra[reactIndex] + "active,");
    classStudentNames = " " + classStudentNames + " ";
    prefsEditor.putString("classStudentNames"+classId, classStudentNames);
    activeFirstNames[studentCount] = firstNames[reactIndex];
    activeLastNames[studentCount] = lastNames[reactIndex];
    activeIds[studentCount] = studentEmails[reactIndex];
    activeStatuses[studentCount] = "active";
    studentCount += 1;
    // The stored lists are padded with a leading and trailing entry
    int maxDates = prefs.getString("date" + classId, " , ").split(",").length-2;
    int maxTitles = prefs.getString("title" + classId, " , ").split(",").length-2;
    // These locals shadow the fields of the same names, so the fields are left untouched.
    String attendanceValue = " ,";
    String attendanceComment = " ,";
    String assessmentValue =" ,";
    String assignmentComment = " ,";
    // One entry per existing date or title keeps the lists aligned with the class columns. With 2
    // dates and 1 title: " ,E,E, " and " ,EXEMPT, ".
    for (int j = 0; j<maxDates; j++)
    {
      // Dates and assessments from before the reactivation are filled as "E" and "EXEMPT" rather
      // than left blank.
      attendanceValue += "E,";
      attendanceComment += ",";
    }
    attendanceValue += " ";
    attendanceComment += " ";
    for (int j=0;j<maxTitles;j++)
    {
      assessmentValue+= "EXEMPT,";
      assignmentComment+= ",";
    }
    assessmentValue+= " ";
    assignmentComment+= " ";
    String classAttKey= firstNames[reactIndex]+lastNames[reactIndex]+studentEmails[reactIndex];
    prefsEditor.putString("attendance" + classId +classAttKey, attendanceValue);
    prefsEditor.putString("as" + classId + classAttKey, assessmentValue);
    prefsEditor.putString("attendanceCom" + classId +classAttKey, attendanceComment);
    prefsEditor.putString("assignmentCom" + classId +classAttKey, assignmentComment);
    // commit() writes synchronously, so the stored lists are updated before the views are rebuilt.
    prefsEditor.commit();
    rebuildStudentViews();
    // The current search text is applied again, so the rebuilt list keeps the user's filter.
    filterStudents(nameInput.getText().toString());
    updateRowColors();
  }

}
