/*
 * Deletes the attendance column at index from a TeacherAidePro by shifting dates, class notes and
 * each student's marks and comments one place left, then saves attendance and notes and rebuilds
 * the grid.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideProDeleteListener implements DialogInterface.OnClickListener {
    private final TeacherAidePro pro;
    private final int index;

    public TeacherAideProDeleteListener(TeacherAidePro pro, int index) {
        this.pro = pro;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shift the following entries down over the removed one
        for (int j = index; j < pro.entryCount; j++) {
            pro.dateMillis[j] = pro.dateMillis[j + 1];
            pro.classNotes[j] = pro.classNotes[j + 1];
            for (int k = 0; k < pro.studentCount; k++) {
                pro.attendanceMarks[k][j] = pro.attendanceMarks[k][j + 1];
                pro.attendanceComments[k][j] = pro.attendanceComments[k][j + 1];
            }
        }
        // If the last column was selected, the selection moves one left so it stays inside the
        // shorter range.
        if (pro.selectedColumn == (pro.entryCount - 1)) {
            pro.selectedColumn--;
        }
        pro.entryCount--;
        pro.saveAttendance();
        pro.saveClassNotes();
        pro.prefsEditor.commit();
        pro.rebuildGrid(false);
    }
}
