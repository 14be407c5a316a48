package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;

/**
 * Stores the option chosen at index which for the row at position, then saves and redraws. which
 * must be a valid index into googleClassIds.
 */
public class ClassroomAssignListener implements DialogInterface.OnClickListener {
    public final ManageClassroom classroom;
    public final int position;
    public ClassroomAssignListener(ManageClassroom classroom, int position) {
        this.classroom = classroom;
        this.position = position;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        classroom.linkedCourseIds[position] = classroom.googleClassIds[which];
        classroom.saveClassLinks();
        classroom.rebuildClassList();
        classroom.rebuildStudentList();
    }
}
