/*
 * Handles the student popup menu: when the Edit Student entry is picked, it opens the EditStudent
 * screen for the student at the stored roster position, passing along the classroom's display and
 * class settings.
 */
package app.listeners;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.ManageClassroom;

/**
 * OnMenuItemClickListener for the student-specific popup menu that
 * offers "Edit Student".
 */
public class AddStudentMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ManageClassroom classroom;
    private final int position;

    public AddStudentMenuListener(ManageClassroom classroomActivity, int studentPosition) {
        this.classroom = classroomActivity;
        this.position = studentPosition;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only item id 0 is acted on; any other item is still reported as handled.
        if (item.getItemId() == 0) {
            // Edit Student
            Intent intent = new Intent(classroom, EditStudent.class);
            intent.putExtra("scale", classroom.scale);
            intent.putExtra("deviceType", classroom.deviceType);
            intent.putExtra("currentYear", classroom.currentYear);
            intent.putExtra("currentTerm", classroom.currentTerm);
            intent.putExtra("currentClass", classroom.currentClass);
            intent.putExtra("newStudent", false);
            intent.putExtra("darkMode", classroom.darkMode);
            // The student is identified by first name, last name and id joined with no separator,
            // and newStudent false above marks this as an edit.
            intent.putExtra("loadNameString", classroom.firstNames[position] + classroom.lastNames[position] + classroom.studentIds[position]);
            classroom.startActivity(intent);
        }
        return true;
    }
}
