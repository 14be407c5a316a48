/*
 * Links class slot index to the Google Classroom course picked at position which. If the class
 * still has its default period name, the course name replaces it. Links are saved, and the class
 * and student lists are rebuilt.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

public class ClassroomPeriodListener implements DialogInterface.OnClickListener {
    public final ManageClassroom classroom;
    public final int index;

    public ClassroomPeriodListener(ManageClassroom classroom, int index) {
        this.classroom = classroom;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        classroom.linkedCourseIds[index] = classroom.googleClassIds[which];
        // Only the untouched default name (Period label plus index + 1) is replaced, so a name the
        // teacher already set is kept.
        if (classroom.classNames[index].equals(classroom.getString(R.string.Period) + " " + (index + 1))) {
            // A comma is stored as "*!", since the name list is comma separated.
            classroom.classNames[index] = classroom.googleClassNames[which].replace(",", "*!");
            classroom.saveClassNames();
        }
        classroom.saveClassLinks();
        classroom.rebuildClassList();
        classroom.rebuildStudentList();
    }
}
