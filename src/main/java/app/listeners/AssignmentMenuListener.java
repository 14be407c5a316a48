/*
 * Handles clicks in an assignment's popup menu. It compares the clicked item's label with string
 * resources and runs the matching action: choosing another assignment, opening ViewAssignment,
 * sorting students by this assignment's score, auto-filling scores, importing from a spreadsheet,
 * Google Classroom options, an assignment PDF report, or deletion. All state is read from the
 * TeacherAidePro activity and written back to it. Several actions only open a dialog or submenu,
 * and that dialog's own listener does the rest of the work. Import, Classroom and report actions
 * need premiumUnlocked, though import and report are also allowed when currentPeriod, currentTerm
 * and currentYear are all 0.
 */
package app.listeners;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAideMenuItemListener;
import com.apps.ips.teacheraidepro3.TeacherAidePro;
import com.apps.ips.teacheraidepro3.ViewAssignment;

public class AssignmentMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final TeacherAidePro activity;
    /**
     * Menu labels indexed by menu item id, so the menu must have added each item with an id equal
     * to its position in this array.
     */
    public final String[] assignmentNames;
    /**
     * Column of this assignment in scoreGrid, maxPoints and assignmentClassroomIds.
     */
    public final int assignmentIndex;
    /**
     * View the Google Classroom submenu is anchored to.
     */
    public final View anchorView;

    public AssignmentMenuListener(TeacherAidePro activity, String[] assignmentNames, int assignmentIndex, View anchorView) {
        this.activity = activity;
        this.assignmentNames = assignmentNames;
        this.assignmentIndex = assignmentIndex;
        this.anchorView = anchorView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Routing goes by label text rather than by id, so each branch is a separate if and the
        // resource strings must match those used to build the menu.
        if (assignmentNames[item.getItemId()].equals(activity.getString(R.string.ShowAnotherAssignment))) {
            // Titles are written in reverse, so the last stored title appears first in the dialog;
            // "*!" is turned back into a comma for display.
            String[] showNames = new String[activity.assignmentCount2];
            for (int i = 0; i<activity.assignmentCount2; i++) {
                showNames[activity.assignmentCount2-i-1] = activity.assignmentTitles2[i].replace("*!",",");
            }
            AlertDialog.Builder assignmentBuilder = new AlertDialog.Builder(activity);
            assignmentBuilder.setTitle(activity.getString(R.string.ShowAnotherAssignment));
            assignmentBuilder.setItems(showNames, new TeacherAideProChoiceListener(activity));
            AlertDialog assignmentDialog = assignmentBuilder.create();
            assignmentDialog.show();
        }
        if (assignmentNames[item.getItemId()].equals(activity.getString(R.string.ViewDetails))) {
            Intent intent = new Intent(activity, ViewAssignment.class);
            intent.putExtra("studentNumber", activity.studentCount);
            intent.putExtra("currentYear", activity.currentYear);
            intent.putExtra("currentMP", activity.currentTerm);
            intent.putExtra("currentPeriod", activity.currentPeriod);
            intent.putExtra("currentAssignment", assignmentIndex);
            intent.putExtra("deviceType", activity.deviceType);
            intent.putExtra("market", activity.market);
            intent.putExtra("darkMode", activity.darkMode);
            intent.putExtra("scale", activity.density);
            intent.putExtra("totalAssignments", activity.assignmentCount2);
            // An unnamed class falls back to the Period label plus its 1-based number, so
            // currentPeriod 2 shows as period 3.
            if (activity.classNames[activity.currentPeriod].equals("")) {
                intent.putExtra("className", activity.getString(R.string.Period) + " " + (activity.currentPeriod + 1));
            } else {
                intent.putExtra("className", activity.classNames[activity.currentPeriod].replace("*!", ","));
            }
            activity.startActivity(intent);
        }
        if (assignmentNames[item.getItemId()].equals(activity.getString(R.string.SortStudentsByAssignmentGrade))) {
            // Each student's score for this assignment is computed through GradeCalculator against
            // maxPoints, giving one double per student in the current order.
            GradeCalculator calculator = new GradeCalculator();
            double[] scores = new double[activity.studentCount];
            for (int i = 0; i < activity.studentCount; i++) {
                scores[i] = calculator.getScoreValue(activity, activity.scoreGrid[i][assignmentIndex], activity.maxPoints[assignmentIndex], activity.classId);
            }
            // Bubble sort the students by descending score
            boolean swapped;
            // Only a strictly lower score triggers a swap, so tied students keep their relative
            // order. First names, last names, ids, active flags and the score copy are all swapped
            // together so the parallel arrays stay aligned.
            do {
                swapped = false;
                for (int i = 0; i < activity.studentCount - 1; i++) {
                    if (scores[i] < scores[i + 1]) {
                        String firstName = activity.firstNames[i];
                        activity.firstNames[i] = activity.firstNames[i + 1];
                        activity.firstNames[i + 1] = firstName;
                        String lastName = activity.lastNames[i];
                        activity.lastNames[i] = activity.lastNames[i + 1];
                        activity.lastNames[i + 1] = lastName;
                        String studentId = activity.studentIds[i];
                        activity.studentIds[i] = activity.studentIds[i + 1];
                        activity.studentIds[i + 1] = studentId;
                        String info = activity.activeFlags[i];
                        activity.activeFlags[i] = activity.activeFlags[i + 1];
                        activity.activeFlags[i + 1] = info;
                        double score = scores[i];
                        scores[i] = scores[i + 1];
                        scores[i + 1] = score;
                        swapped = true;
                    }
                }
            } while (swapped);
            // The saved record starts with " ," and adds "first,last,id,flag," per student, then a
            // trailing space, so two students give " ,f1,l1,i1,a1,f2,l2,i2,a2, ".
            String studentNames = " ,";
            for (int i = 0; i < activity.studentCount; i++) {
                studentNames = studentNames + activity.firstNames[i] + "," + activity.lastNames[i] + "," + activity.studentIds[i] + "," + activity.activeFlags[i] + ",";
            }
            String savedNames = studentNames + " ";
            PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), activity.classId, activity.prefsEditor, savedNames);
            // The reordered list is committed first, then the student list and view are rebuilt
            // from the activity's state.
            TeacherAideCommitHelper.commitAndCreate(activity.prefsEditor, activity, activity, null).execute(new String[]{"hi", null, null});
            activity.refreshStudentList();
            activity.refreshView();
        }
        if (assignmentNames[item.getItemId()].equals(activity.getString(R.string.AutoFill))) {
            // There are six fixed entries (Custom, Max points, Zero, Missing, Absent, Exempt) plus
            // one per custom grade.
            int optionCount = activity.customGradeCount + 6;
            String[] fillOptions = new String[optionCount];
            String[] fillValues = new String[optionCount];
            fillOptions[0] = activity.getString(R.string.CustomValue);
            fillOptions[1] = activity.getString(R.string.MaxPointsValue);
            fillOptions[2] = activity.getString(R.string.ZeroValue);
            // fillValues runs one slot behind fillOptions because the Custom entry has no preset
            // value: fillValues[0] pairs with Max points and fillValues[1] pairs with Zero.
            fillValues[0] = activity.maxPoints[assignmentIndex] + "";
            fillValues[1] = "0";
            // With customGradeCount 2, the options are Custom, Max, Zero, g0, g1, Missing, Absent,
            // Exempt (indices 0–7). The values are max, "0", g0, g1, MISSING, ABSENT, EXEMPT
            // (indices 0–6).
            for (int i = 0; i < activity.customGradeCount; i++) {
                fillOptions[i + 3] = activity.customGrades[i];
                fillValues[i + 2] = activity.customGrades[i];
            }
            fillOptions[activity.customGradeCount + 3] = activity.getString(R.string.MissingValue);
            fillOptions[activity.customGradeCount + 3 + 1] = activity.getString(R.string.AbsentValue);
            fillOptions[activity.customGradeCount + 3 + 2] = activity.getString(R.string.ExemptValue);
            // Value slot customGradeCount+2 pairs with option customGradeCount+3 (Missing). The
            // two after it pair with Absent and Exempt.
            int valueStart = activity.customGradeCount + 2;
            fillValues[valueStart] = "MISSING";
            fillValues[valueStart + 1] = "ABSENT";
            fillValues[valueStart + 2] = "EXEMPT";
            AlertDialog.Builder fillBuilder = new AlertDialog.Builder(activity);
            fillBuilder.setTitle(activity.getString(R.string.AutoFillHeader));
            fillBuilder.setItems(fillOptions, new AutoFillDialogListener(activity, assignmentIndex, fillValues));
            fillBuilder.show();
        }
        if (assignmentNames[item.getItemId()].equals(activity.getString(R.string.ImportFromSpreadsheet))) {
            // Importing is free only when period, term and year indices are all 0; any other
            // combination needs premiumUnlocked.
            if ((activity.currentPeriod != 0 || activity.currentTerm != 0 || activity.currentYear != 0) && !activity.premiumUnlocked) {
                activity.showSubscriptionAlert(activity.getString(R.string.ImportingGradesSubscriptionAlert));
            } else {
                String[] importOptions = {activity.getString(R.string.ImportFromClipboard), activity.getString(R.string.Tutorial)};
                AlertDialog.Builder importBuilder = new AlertDialog.Builder(activity);
                importBuilder.setTitle(activity.getString(R.string.ScoresFromSpreadsheet));
                importBuilder.setItems(importOptions, new ScoreImportClickListener(activity, assignmentIndex));
                importBuilder.show();
            }
        }
        if (assignmentNames[item.getItemId()].equals(activity.getString(R.string.GoolgeClassroomOptions))) {
            if (!activity.premiumUnlocked) {
                activity.showSubscriptionAlert(activity.getString(R.string.ClassroomAssignmentSyncSubscriptionMessage));
            } else {
                PopupMenu popupMenu = new PopupMenu(activity, anchorView);
                String[] googleClassroomOptions;
                // An empty Classroom id means the assignment is not linked yet, so Add is offered.
                // A linked assignment gets Unlink instead, at position 2.
                if (activity.assignmentClassroomIds[assignmentIndex].equals("")) {
                    googleClassroomOptions = new String[]{activity.getString(R.string.AddAssignmentToClassroom), activity.getString(R.string.ExportGradesToClassroom), activity.getString(R.string.ImportGradesFromClassroom), activity.getString(R.string.YouTubeTutorial)};
                } else {
                    googleClassroomOptions = new String[]{activity.getString(R.string.ExportGradesToClassroom), activity.getString(R.string.ImportGradesFromClassroom), activity.getString(R.string.UnlinkFromClassroom), activity.getString(R.string.YouTubeTutorial)};
                }
                for (int i = 0; i < googleClassroomOptions.length; i++) {
                    // Item ids equal array positions, which is the lookup convention the submenu's
                    // listener receives through googleClassroomOptions.
                    popupMenu.getMenu().add(0, i, 0, googleClassroomOptions[i]);
                }
                if (!activity.assignmentClassroomIds[assignmentIndex].equals("")) {
                    // Position 2 is Unlink only in the linked case, and it is recoloured with
                    // UAColor across its whole title.
                    MenuItem item1 = popupMenu.getMenu().getItem(2);
                    String title = googleClassroomOptions[2];
                    SpannableString s = new SpannableString(title);
                    s.setSpan(new ForegroundColorSpan(activity.getColor(R.color.UAColor)), 0, s.length(), 0);
                    item1.setTitle(s);
                }
                TeacherAideMenuItemListener menuItemListener = new TeacherAideMenuItemListener(activity, googleClassroomOptions, assignmentIndex);
                popupMenu.setOnMenuItemClickListener(menuItemListener);
                popupMenu.show();
            }
        }
        if (assignmentNames[item.getItemId()].equals(activity.getString(R.string.AssignmentReport))) {
            // This is the same free-or-premium condition as the import gate, written the other way
            // round.
            if ((activity.currentPeriod == 0 && activity.currentTerm == 0 && activity.currentYear == 0) || activity.premiumUnlocked) {
                activity.exportAssignmentPdf(assignmentIndex);
            } else {
                activity.showSubscriptionAlert(activity.getString(R.string.NeedSubscriptionForReport));
            }
        }
        if (assignmentNames[item.getItemId()].equals(activity.getString(R.string.DeleteText))) {
            AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(activity);
            deleteBuilder.setTitle(activity.getString(R.string.ConfirmAssignmentDeletion));
            // Deletion only happens from the positive button, through DeleteAssignmentListener;
            // the negative button gets an EmptyClickListener.
            deleteBuilder.setPositiveButton(activity.getString(R.string.Delete), new DeleteAssignmentListener(activity, assignmentIndex));
            deleteBuilder.setNegativeButton(activity.getString(R.string.Cancel), new EmptyClickListener(activity));
            deleteBuilder.show();
        }
        // Returns true for every item, including labels that match no branch, so the click is
        // always reported as handled.
        return true;
    }

}
