/*
 * Dialog click handler that, for each student, splits that student's stored attendance list for
 * the edited assignment and keeps one entry chosen by the clicked item. It then shows the item's
 * label on the date button and ticks the attendance box.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class AttendanceSelectListener implements DialogInterface.OnClickListener {
    private final EditAssignment assignment;
    private final int index;
    private final String[] labels;

    public AttendanceSelectListener(EditAssignment editAssignment, int i, String[] strArr) {
        this.assignment = editAssignment;
        this.index = i;
        this.labels = strArr;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        int x;
        for (x = 0; x < assignment.studentCount; x++) {
            String[] attendanceString;
            attendanceString = PreferenceSplitter2.splitPreference(new StringBuilder("attendance").append(assignment.assignmentKey).append(assignment.studentFirstNames[x]).append(assignment.studentLastNames[x]), assignment.studentIds[x], assignment.prefs, " , ", ",");
            // The entry is counted back from index: index 5 with item 2 selects element 3.
            assignment.attendance[x] = attendanceString[index - i];
        }
        assignment.attendanceDateButton.setText(labels[i]);
        assignment.attendanceCheck.setChecked(true);
    }
}
