package com.apps.ips.teacheraidepro3;

import pub.devrel.easypermissions.EasyPermissions;
import androidx.appcompat.app.AppCompatActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import app.listeners.AddStudentToClassListener;
import app.listeners.DismissSheetListener;
import app.listeners.CloudAccountLaunchListener;
import app.listeners.DeleteStudentListener;
import app.listeners.DeleteUnassignedStudentsListener;
import app.listeners.DismissSheetClickListener;
import app.listeners.MasterStudentListExporter;
import app.listeners.StudentDialogClickListener;
import app.listeners.StudentDialogClickListener;
import app.listeners.StudentListNoOpListener;

/**
 * Screen for one class's student list. The arrays below are parallel: index i in every array
 * refers to the same student row, and only the first studentCount entries are read.
 */
public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public int studentCount;
    public String courseName;
    public GoogleAccountCredential classroomCredential;
    public LinearLayout llTotal;
    public float density;
    public int activeIndex;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int periodCount;
    public String deviceType;
    public int layoutThreshold;
    public int screenWidthDp;
    public int currentYear;
    public int currentTerm;
    public int currentClass;
    public int classId;
    public boolean darkMode = false;
    /**
     * Room for 200 students; a row index of 200 or more throws ArrayIndexOutOfBoundsException.
     */
    public String[] activeFirstNames = new String[200];
    public String[] activeLastNames = new String[200];
    public String[] activeIds = new String[200];
    public String[] activeStatuses = new String[200];
    public TextView[] primaryViews = new TextView[200];
    public TextView[] secondaryViews = new TextView[200];
    public TextView[] footnoteViews = new TextView[2000];
    public String[] classNames;

    /**
     * Shows the per-row menu. Each item id equals its position in menuItems, and the listener
     * branches on those ids. studentIndex must be below studentCount with its status and views
     * already set.
     */
    public void showStudentPopup(View view, final int studentIndex) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // The third label depends on the current status. Any status other than "active" is treated
        // as inactive and offers MarkActive.
        String[] menuItems = {getString(R.string.EditStudentInfo), getString(R.string.CopyToAnotherClass), this.activeStatuses[studentIndex].equals("active") ? getString(R.string.MarkInactive) : getString(R.string.MarkActive), getString(R.string.Remove)};
        for (int i = 0; i < 4; i++) {
            popupMenu.getMenu().add(0, i, 0, menuItems[i]);
        }
        // The span only reaches the Remove entry because getItem(3) is the fourth item added.
        // Reordering menuItems moves the tint.
        SpannableString str = new SpannableString(menuItems[3]);
        ForegroundColorSpan span = new ForegroundColorSpan(getColor(R.color.UAColor));
        str.setSpan(span, 0, str.length(), 0);
        popupMenu.getMenu().getItem(3).setTitle(str);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Intent i1 = new Intent(ManageStudentList.this, EditStudent.class);
                    i1.putExtra("scale", ManageStudentList.this.density);
                    i1.putExtra("deviceType", ManageStudentList.this.deviceType);
                    i1.putExtra("currentYear", ManageStudentList.this.currentYear);
                    i1.putExtra("currentTerm", ManageStudentList.this.currentTerm);
                    i1.putExtra("currentClass", ManageStudentList.this.currentClass);
                    i1.putExtra("newStudent", false);
                    i1.putExtra("darkMode", ManageStudentList.this.darkMode);
                    // The three parts are joined with no separator, so first "Ann", last "Lee" and
                    // id "7" give "AnnLee7".
                    i1.putExtra("loadNameString", ManageStudentList.this.activeFirstNames[studentIndex] + ManageStudentList.this.activeLastNames[studentIndex] + ManageStudentList.this.activeIds[studentIndex]);
                    ManageStudentList.this.startActivity(i1);
                }
                if (item.getItemId() == 1) {
                    // Every class except the current one is offered as a copy target
                    String[] periodList = new String[ManageStudentList.this.periodCount - 1];
                    int[] periodIndices = new int[ManageStudentList.this.periodCount - 1];
                    int z = 0;
                    for (int i2 = 0; i2 < ManageStudentList.this.periodCount; i2++) {
                        if (i2 != ManageStudentList.this.currentClass) {
                            // Maps a dialog position to a class index. With periodCount 4 and
                            // currentClass 1 this gives {0, 2, 3}.
                            periodIndices[z] = i2;
                            // Stored names carry "*!" where a comma is shown, so "Math*! A"
                            // displays as "Math, A". An empty name falls back to a 1-based "Period
                            // n".
                            if (!ManageStudentList.this.classNames[i2].equals("")) {
                                periodList[z] = ManageStudentList.this.classNames[i2].replace("*!", ",");
                            } else {
                                periodList[z] = ManageStudentList.this.getString(R.string.Period) + " " + (i2 + 1);
                            }
                            z++;
                        }
                    }
                    AlertDialog.Builder selectClassDialog = new AlertDialog.Builder(ManageStudentList.this);
                    selectClassDialog.setTitle(ManageStudentList.this.getString(R.string.Copy) + " " + ManageStudentList.this.activeFirstNames[studentIndex] + " " + ManageStudentList.this.activeLastNames[studentIndex] + " " + ManageStudentList.this.getString(R.string.To));
                    selectClassDialog.setItems(periodList, new AddStudentToClassListener(ManageStudentList.this, periodIndices, studentIndex));
                    selectClassDialog.create().show();
                }
                // Flips the status, recolours the row's three views, then rewrites the whole class
                // list so the change is stored.
                if (item.getItemId() == 2) {
                    if (ManageStudentList.this.activeStatuses[studentIndex].equals("active")) {
                        ManageStudentList.this.activeStatuses[studentIndex] = "inactive";
                        ManageStudentList.this.primaryViews[studentIndex].setTextColor(ManageStudentList.this.getColor(R.color.UAColor));
                        ManageStudentList.this.secondaryViews[studentIndex].setTextColor(ManageStudentList.this.getColor(R.color.UAColor));
                        ManageStudentList.this.footnoteViews[studentIndex].setTextColor(ManageStudentList.this.getColor(R.color.UAColor));
                    } else {
                        ManageStudentList.this.activeStatuses[studentIndex] = "active";
                        ManageStudentList.this.primaryViews[studentIndex].setTextColor(Color.rgb(30, 30, 30));
                        ManageStudentList.this.secondaryViews[studentIndex].setTextColor(Color.rgb(30, 30, 30));
                        ManageStudentList.this.footnoteViews[studentIndex].setTextColor(Color.rgb(30, 30, 30));
                    }
                    // Stored as " ,first,last,id,status,... " for the current class
                    String studentNames = " ,";
                    // No field may contain a comma, since the comma separates fields. Two students
                    // give " ,Ann,Lee,7,active,Bo,Kim,8,inactive, ".
                    for (int i3 = 0; i3 < ManageStudentList.this.studentCount; i3++) {
                        studentNames = studentNames + ManageStudentList.this.activeFirstNames[i3] + "," + ManageStudentList.this.activeLastNames[i3] + "," + ManageStudentList.this.activeIds[i3] + "," + ManageStudentList.this.activeStatuses[i3] + ",";
                    }
                    String studentNames2 = studentNames + " ";
                    // Keyed by classId, not by the currentClass position.
                    ManageStudentList.this.prefsEditor.putString("classStudentNames" + ManageStudentList.this.classId, studentNames2);
                    // commit() writes synchronously, so the list is stored before this handler
                    // returns.
                    ManageStudentList.this.prefsEditor.commit();
                }
                // Only asks for confirmation. The removal itself is done by DeleteStudentListener,
                // and cancelling does nothing to the list.
                if (item.getItemId() == 3) {
                    ManageStudentList thisActivity = ManageStudentList.this;
                    int iR = studentIndex;
                    AlertDialog.Builder delete = new AlertDialog.Builder(thisActivity);
                    delete.setTitle(thisActivity.getString(R.string.Remove) + " " + thisActivity.activeFirstNames[iR] + " " + thisActivity.activeLastNames[iR]).setMessage(thisActivity.getString(R.string.RemoveStudentAlertText)).setCancelable(true).setPositiveButton(thisActivity.getString(R.string.Remove), new DeleteStudentListener(thisActivity, iR)).setNegativeButton(thisActivity.getString(R.string.Dismiss), new StudentListNoOpListener(thisActivity));
                    delete.create().show();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Shows the master-list menu. Item ids match positions in strArr, and the last entry is tinted
     * like Remove above.
     */
    public void masterListOptionsPopup(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        String[] strArr = {getString(R.string.ImportOptions), getString(R.string.ExportOptions), getString(R.string.RemoveNamesNotInClass)};
        for (int i = 0; i < 3; i++) {
            popupMenu.getMenu().add(0, i, 0, strArr[i]);
        }
        SpannableString str = new SpannableString(strArr[2]);
        ForegroundColorSpan span = new ForegroundColorSpan(getColor(R.color.UAColor));
        str.setSpan(span, 0, str.length(), 0);
        popupMenu.getMenu().getItem(2).setTitle(str);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    View bv = ManageStudentList.this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom = (LinearLayout) bv.findViewById(R.id.llBottom);
                    if (ManageStudentList.this.darkMode) {
                        llBottom.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog listDialog = new BottomSheetDialog(ManageStudentList.this);
                    listDialog.setContentView(bv);
                    listDialog.setCanceledOnTouchOutside(true);
                    listDialog.setCancelable(true);
                    TextView tvHeader = (TextView) bv.findViewById(R.id.tvHeader);
                    tvHeader.setText(ManageStudentList.this.getString(R.string.MasterListImportOptions));
                    tvHeader.setTextColor(Color.rgb(130, 130, 130));
                    TextView tvDescription = (TextView) bv.findViewById(R.id.tvDescription);
                    // 0 is View.VISIBLE.
                    tvDescription.setVisibility(0);
                    tvDescription.setText(ManageStudentList.this.getString(R.string.MasterListImportMessage));
                    tvDescription.setTextColor(Color.rgb(130, 130, 130));
                    // With the default " ,Year 1,Year 2,Year 3," the split gives [" ", "Year 1",
                    // "Year 2", "Year 3"]. Element 0 is a placeholder, so year k sits at
                    // yearNames[k + 1]. A stored value must split into at least four elements.
                    String[] yearNames = ManageStudentList.this.prefs.getString("yearNames", " ," + ManageStudentList.this.getString(R.string.Year) + " 1," + ManageStudentList.this.getString(R.string.Year) + " 2," + ManageStudentList.this.getString(R.string.Year) + " 3,").split(",");
                    // The two options offer the lists of the years other than the current one
                    String classYearName1;
                    String classYearName2;
                    int listChoiceOne = 0;
                    int listChoiceTwo = 1;
                    // currentYear 0 offers years 1 and 2, and 1 offers 0 and 2. Any other value is
                    // treated as year 2 and offers 0 and 1.
                    if (ManageStudentList.this.currentYear == 0) {
                        listChoiceOne = 1;
                        listChoiceTwo = 2;
                        classYearName1 = yearNames[2];
                        classYearName2 = yearNames[3];
                    } else if (ManageStudentList.this.currentYear == 1) {
                        listChoiceTwo = 2;
                        classYearName1 = yearNames[1];
                        classYearName2 = yearNames[3];
                    } else {
                        classYearName1 = yearNames[1];
                        classYearName2 = yearNames[2];
                    }
                    LinearLayout ll1 = (LinearLayout) bv.findViewById(R.id.ll1);
                    ll1.setVisibility(0);
                    TextView tvOption1 = (TextView) bv.findViewById(R.id.tvOption1);
                    tvOption1.setText(ManageStudentList.this.getString(R.string.Import) + " " + classYearName1 + " " + ManageStudentList.this.getString(R.string.List));
                    if (ManageStudentList.this.darkMode) {
                        tvOption1.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    tvOption1.setOnClickListener(new StudentDialogClickListener(ManageStudentList.this, listChoiceOne, listDialog));
                    LinearLayout ll2 = (LinearLayout) bv.findViewById(R.id.ll2);
                    ll2.setVisibility(0);
                    TextView tvOption2 = (TextView) bv.findViewById(R.id.tvOption2);
                    tvOption2.setText(ManageStudentList.this.getString(R.string.Import) + " " + classYearName2 + " " + ManageStudentList.this.getString(R.string.List));
                    if (ManageStudentList.this.darkMode) {
                        tvOption2.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    tvOption2.setOnClickListener(new StudentDialogClickListener(ManageStudentList.this, listChoiceTwo, listDialog));
                    LinearLayout ll3 = (LinearLayout) bv.findViewById(R.id.ll3);
                    ll3.setVisibility(0);
                    TextView tvOption3 = (TextView) bv.findViewById(R.id.tvOption3);
                    if (ManageStudentList.this.darkMode) {
                        tvOption3.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    // Third option: Drive when an account is selected, otherwise Dropbox when
                    // courseName is set, otherwise a prompt to enable cloud options.
                    // classroomCredential must be non-null here.
                    if (ManageStudentList.this.classroomCredential.getSelectedAccountName() != null) {
                        tvOption3.setText(ManageStudentList.this.getString(R.string.FromDrive));
                        tvOption3.setOnClickListener(new AddStudentSheetListener(ManageStudentList.this, listDialog));
                    } else if (ManageStudentList.this.courseName != null) {
                        tvOption3.setText(ManageStudentList.this.getString(R.string.FromDropbox));
                        tvOption3.setOnClickListener(new ImportStudentSheetListener(ManageStudentList.this, listDialog));
                    } else {
                        tvOption3.setText(ManageStudentList.this.getString(R.string.EnableCloudOptions));
                        tvOption3.setOnClickListener(new CloudAccountLaunchListener(ManageStudentList.this, listDialog));
                    }
                    TextView tvCancel = (TextView) bv.findViewById(R.id.tvCancel);
                    tvCancel.setText(ManageStudentList.this.getString(R.string.Cancel));
                    tvCancel.setVisibility(0);
                    // Style 1 is Typeface.BOLD.
                    tvCancel.setTypeface(null, 1);
                    tvCancel.setOnClickListener(new DismissSheetListener(ManageStudentList.this, listDialog));
                    listDialog.show();
                    // Sized after show(), because showing runs the dialog's own setup, which sizes
                    // the window. On screens wider than 500dp the sheet is capped at 500dp in
                    // pixels, e.g. 1000px at density 2.0. A height of -1 is MATCH_PARENT.
                    if (ManageStudentList.this.screenWidthDp > 500) {
                        int width = (int) (500.0f * ManageStudentList.this.density);
                        listDialog.getWindow().setLayout(width, -1);
                    }
                }
                // The export sheet fills only the first option row and Cancel.
                if (item.getItemId() == 1) {
                    View bv2 = ManageStudentList.this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom2 = (LinearLayout) bv2.findViewById(R.id.llBottom);
                    if (ManageStudentList.this.darkMode) {
                        llBottom2.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog export = new BottomSheetDialog(ManageStudentList.this);
                    export.setContentView(bv2);
                    export.setCanceledOnTouchOutside(true);
                    export.setCancelable(true);
                    TextView tvHeader2 = (TextView) bv2.findViewById(R.id.tvHeader);
                    tvHeader2.setText(ManageStudentList.this.getString(R.string.MasterListExportOptions));
                    tvHeader2.setTextColor(Color.rgb(130, 130, 130));
                    TextView tvDescription2 = (TextView) bv2.findViewById(R.id.tvDescription);
                    tvDescription2.setVisibility(0);
                    tvDescription2.setText(ManageStudentList.this.getString(R.string.MasterListExportMessage));
                    tvDescription2.setTextColor(Color.rgb(130, 130, 130));
                    LinearLayout ll12 = (LinearLayout) bv2.findViewById(R.id.ll1);
                    ll12.setVisibility(0);
                    TextView tvOption12 = (TextView) bv2.findViewById(R.id.tvOption1);
                    tvOption12.setText(ManageStudentList.this.getString(R.string.EmailMasterList));
                    if (ManageStudentList.this.darkMode) {
                        tvOption12.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    tvOption12.setOnClickListener(new MasterStudentListExporter(ManageStudentList.this, export));
                    TextView tvCancel2 = (TextView) bv2.findViewById(R.id.tvCancel);
                    tvCancel2.setText(ManageStudentList.this.getString(R.string.Cancel));
                    tvCancel2.setVisibility(0);
                    tvCancel2.setTypeface(null, 1);
                    tvCancel2.setOnClickListener(new DismissSheetClickListener(ManageStudentList.this, export));
                    export.show();
                    if (ManageStudentList.this.screenWidthDp > 500) {
                        int width2 = (int) (500.0f * ManageStudentList.this.density);
                        export.getWindow().setLayout(width2, -1);
                    }
                }
                // This sheet only confirms; DeleteUnassignedStudentsListener performs the removal.
                if (item.getItemId() == 2) {
                    View bv3 = ManageStudentList.this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom3 = (LinearLayout) bv3.findViewById(R.id.llBottom);
                    if (ManageStudentList.this.darkMode) {
                        llBottom3.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog export2 = new BottomSheetDialog(ManageStudentList.this);
                    export2.setContentView(bv3);
                    export2.setCanceledOnTouchOutside(true);
                    export2.setCancelable(true);
                    TextView tvHeader3 = (TextView) bv3.findViewById(R.id.tvHeader);
                    tvHeader3.setText(ManageStudentList.this.getString(R.string.RemoveStudentsFromMasterList));
                    tvHeader3.setTextColor(Color.rgb(130, 130, 130));
                    TextView tvDescription3 = (TextView) bv3.findViewById(R.id.tvDescription);
                    tvDescription3.setVisibility(0);
                    tvDescription3.setText(ManageStudentList.this.getString(R.string.RemoveStudentsDescription));
                    tvDescription3.setTextColor(Color.rgb(130, 130, 130));
                    LinearLayout ll13 = (LinearLayout) bv3.findViewById(R.id.ll1);
                    ll13.setVisibility(0);
                    TextView tvOption13 = (TextView) bv3.findViewById(R.id.tvOption1);
                    tvOption13.setText(ManageStudentList.this.getString(R.string.RemoveStudents));
                    if (ManageStudentList.this.darkMode) {
                        tvOption13.setTextColor(ManageStudentList.this.getColor(R.color.ToolBarColorDark));
                    }
                    tvOption13.setOnClickListener(new DeleteUnassignedStudentsListener(ManageStudentList.this, export2));
                    TextView tvCancel3 = (TextView) bv3.findViewById(R.id.tvCancel);
                    tvCancel3.setText(ManageStudentList.this.getString(R.string.Cancel));
                    tvCancel3.setVisibility(0);
                    tvCancel3.setTypeface(null, 1);
                    tvCancel3.setOnClickListener(new DismissSheetListener(ManageStudentList.this, export2));
                    export2.show();
                    if (ManageStudentList.this.screenWidthDp > 500) {
                        int width3 = (int) (500.0f * ManageStudentList.this.density);
                        export2.getWindow().setLayout(width3, -1);
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Reapplies text colours for the first studentCount rows from their status and darkMode. Any
     * status other than "active" gets UAColor in both modes. All three view arrays must be filled
     * for those rows.
     */
    public void updateRowColors() {
        for (int i = 0; i < this.studentCount; i++) {
            if (this.activeStatuses[i].equals("active")) {
                if (this.darkMode) {
                    this.secondaryViews[i].setTextColor(Color.rgb(240, 240, 240));
                    this.primaryViews[i].setTextColor(Color.rgb(240, 240, 240));
                    this.footnoteViews[i].setTextColor(Color.rgb(210, 210, 210));
                } else {
                    this.secondaryViews[i].setTextColor(Color.rgb(60, 60, 60));
                    this.primaryViews[i].setTextColor(Color.rgb(60, 60, 60));
                    this.footnoteViews[i].setTextColor(Color.rgb(100, 100, 100));
                }
            } else {
                this.primaryViews[i].setTextColor(getColor(R.color.UAColor));
                this.secondaryViews[i].setTextColor(getColor(R.color.UAColor));
                this.footnoteViews[i].setTextColor(getColor(R.color.UAColor));
            }
        }
    }
}
