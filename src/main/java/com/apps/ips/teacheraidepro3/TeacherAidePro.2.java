package com.apps.ips.teacheraidepro3;

import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.amazon.device.iap.PurchasingListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import app.listeners.AssignmentMenuListener;
import app.listeners.AttendanceDateMenuListener;
import app.listeners.GradeColorMenuListener;
import app.listeners.LateMinutesMenuListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, iaplistener.ActivityCallback {

    public int screenWidth;
    // Whether every column is shown, one per row entry
    public boolean commentPerRow;
    // Layout views
    public LinearLayout footerLayout2;
    public Toolbar toolbar;
    public ImageView logoImage;
    public int selectedRow;
    public boolean useGoogleDocs;
    public GoogleAccountCredential credential;
    public int lastSeenCount;
    public LinearLayout contentLayout;
    // Preference flags
    public boolean attendanceMode;
    public boolean isGrouped;
    public boolean premiumUnlocked = false;
    /**
     * Position i pairs with assignmentNames[i] and assignmentTexts[i]; all three hold 12 entries,
     * and the grade menu depends on that pairing.
     */
    public final String[] statusCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] gradeRangeColors = new int[5];
    public int entryCount = 0;
    public int assignmentCount2 = 0;
    /**
     * Starts at -1, and dateMillis is indexed with it when an attendance header is clicked, so a
     * real column must be selected by then.
     */
    public int selectedColumn = -1;
    public int selectedAssignmentIndex = -1;
    public String[] assignmentKeys = new String[20];
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentPeriod = 0;
    // Student data arrays
    public String[] assignmentNames = new String[12];
    public String[] assignmentTexts = new String[12];
    /**
     * Student-indexed arrays hold 201 rows and column-indexed ones 200, so a column index must
     * stay below 200.
     */
    public String[] studentIds = new String[201];
    public long[] dateMillis = new long[200];
    public String[][] assignmentComments = new String[201][200];
    // UI components for student name display
    public final TextView[] nameViews = new TextView[201];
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
                    // The date shown always comes from selectedColumn, whichever mode is active.
                    String displayDate = dateFormat.format(new Date(dateMillis[selectedColumn]));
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

}
