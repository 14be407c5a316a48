/*
 * Handles the class popup menu for one class position. Item id 0 opens a dialog to rename the
 * class, whose Save button hands the EditText to ClassNameEditListener; the link and unlink
 * entries are recognised by their title text. Linking lists the loaded Classroom course names and
 * passes the chosen one to ClassroomPeriodListener, while unlinking clears the stored course id
 * and rebuilds the class and student lists.
 */
package app.listeners;

import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

/**
 * OnMenuItemClickListener for the class-level popup menu that handles
 * Edit Class Names, Link to Classroom Course and Unlink from Classroom.
 */
public class ClassroomMenuListener2 implements PopupMenu.OnMenuItemClickListener {

    private final ManageClassroom classroom;
    private final int position;

    public ClassroomMenuListener2(ManageClassroom classroomActivity, int classPosition) {
        this.classroom = classroomActivity;
        this.position = classPosition;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {

        if (item.getItemId() == 0) {
            // Edit Class Names
            AlertDialog.Builder noteDialog = new AlertDialog.Builder(classroom);
            noteDialog.setTitle(classroom.getString(R.string.EditClassNames));

            LinearLayout classNameLL = new LinearLayout(classroom);
            classNameLL.setOrientation(LinearLayout.VERTICAL);
            classNameLL.setPadding(classroom.padding * 2, classroom.padding, classroom.padding * 2, classroom.padding);
            @SuppressWarnings("NumericCastThatLosesPrecision")
            int editorTextWidth = (int) (180 * classroom.scale);

            final EditText classNameET = new EditText(classroom);
            classNameET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            classNameET.setWidth(editorTextWidth);
            // Names are stored with commas as *!, so they are turned back into commas for editing.
            classNameET.setText(classroom.classNames[position].replace("*!", ","));
            // The hint numbers periods from one, so position 0 shows Period 1.
            classNameET.setHint(classroom.getString(R.string.Period) + " " + (position + 1));
            // Places the cursor after the existing text.
            classNameET.setSelection(classNameET.getText().length());
            classNameLL.addView(classNameET);
            noteDialog.setView(classNameLL);

            noteDialog.setPositiveButton(classroom.getString(R.string.Save), new ClassNameEditListener(classroom, position, classNameET));
            noteDialog.setNegativeButton(classroom.getString(R.string.Cancel), new ClassroomNoOpListener(classroom));
            noteDialog.create().show();
        }

        // These checks are separate ifs on the title, not the item id, so each entry is matched by
        // its localized label.
        if (item.getTitle().toString().equals(classroom.getString(R.string.LinkToClassroomCourse))) {
            if (classroom.googleClassCount > 0) {
                // Only the first googleClassCount names are copied, so the choice list has exactly
                // that many entries.
                String[] googleClasses = new String[classroom.googleClassCount];
                for (int i = 0; i < classroom.googleClassCount; i++) {
                    googleClasses[i] = classroom.googleClassNames[i];
                }
                AlertDialog.Builder linkToGoogleDialog = new AlertDialog.Builder(classroom);
                linkToGoogleDialog.setTitle(classroom.getString(R.string.SelectClassroomClassToLink));

                linkToGoogleDialog.setItems(googleClasses, new ClassroomPeriodListener(classroom, position));
                linkToGoogleDialog.show();
            }
            else {
                // With no courses loaded, an alert says so instead of showing an empty list.
                AlertDialog.Builder noGoogleClassesDialog = new AlertDialog.Builder(classroom);
                DialogBuilderUtil.applyDialogSettings(noGoogleClassesDialog, classroom.getString(R.string.Alert), classroom.getString(R.string.NoGoogleClassesFound), true).setPositiveButton(classroom.getString(R.string.Dismiss), new ClassroomNoOpListener(classroom));
                noGoogleClassesDialog.create().show();
            }
        }

        if (item.getTitle().toString().equals(classroom.getString(R.string.UnlinkFromClassroom))) {
            // An empty string marks the class as unlinked; the links are saved, then both lists
            // are rebuilt.
            classroom.linkedCourseIds[position] = "";
            classroom.saveClassLinks();
            classroom.rebuildClassList();
            classroom.rebuildStudentList();
        }

        // Returns true for every item, so the click always counts as handled.
        return true;
    }
}
