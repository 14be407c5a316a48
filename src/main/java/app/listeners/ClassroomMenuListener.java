package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

/*
 * listens for clicking on Link or Unlink in the Classroom menu
*/
public class ClassroomMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final int index;
    private final ManageClassroom classroom;

    public ClassroomMenuListener(ManageClassroom classroom, int index) {
        this.classroom = classroom;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Items are told apart by their localized title, so the menu must be built from these same
        // string resources.
        if (item.getTitle().toString().equals(classroom.getString(R.string.LinkToClassroomAssignment))) {//gets the name of the clicked item in the shown menu
            // Only the first classroomAssignmentCount names are listed, so a dialog position maps
            // directly to that entry.
            String[] assignmentNames = new String[classroom.classroomAssignmentCount];
            for (int i = 0; i < classroom.classroomAssignmentCount; i++) {
                assignmentNames[i] = classroom.classroomAssignmentNames[i];
            }
            // let the user choose the Classroom assignment to link
            AlertDialog.Builder builder = new AlertDialog.Builder(classroom);
            builder.setTitle(classroom.getString(R.string.SelectAssignmentToLink));
            builder.setItems(assignmentNames, new ClassroomAssignmentLinkListener(classroom, index));
            builder.show();
        }
        if (item.getTitle().toString().equals(classroom.getString(R.string.UnlinkFromClassroom))) {//the clicked item is Unlink
            // An empty id means no link. It is saved before the display refreshes so the screen
            // shows stored data.
            classroom.classroomLinkIds[index] = "";//clear the Classroom link for this record
            classroom.saveLinks();
            classroom.saveData();
            classroom.refreshDisplay();
        }

        // True is returned even when neither title matched.
        return true;
    }
}
