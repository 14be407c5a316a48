package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GroupGrades;
import com.apps.ips.teacheraidepro3.GroupUI;
import com.apps.ips.teacheraidepro3.R;

import androidx.appcompat.app.AlertDialog;

/**
 * Handles taps on items inside a group row's popup menu. The menu can
 * assign grades to a group, rename the group, add a student, remove the
 * group, or remove a student from the group.
 *
 * The group index ({@code position}) is captured at construction time.
 */
public class GroupMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    private final GroupUI group;
    private final int position;

    public GroupMenuItemListener(GroupUI group, int position) {
        this.group = group;
        this.position = position;
    }

    /**
     * Items are matched by their shown title against localized strings, so titles must be
     * distinct. Each branch is a separate if, and the tap is reported as handled even when no
     * title matches.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle().toString().equals(group.getString(R.string.AssignGrade))) {
            // start the group grades activity
            int index = 0;
            String data;

            // find index of the first student in this group
            int counter = 0;
            // All groups' members sit back to back in the member arrays, in group order. The start
            // of this group is the sum of the earlier sizes: sizes {3,2,4} with position 2 give
            // index 5.
            while (counter < position) {
                index = index + this.group.groupSizes[counter];
                counter = counter + 1;
            }
            // pass the student data of this group to the grades window
            counter = 0;
            data = " ,";

            // Each member adds three entries in the order first name, last name, id, so the
            // receiver must read the data in threes.
            while (counter < this.group.groupSizes[position]) {
                data = new StringBuilder(data).append(this.group.memberFirstNames[index + counter]).append(",").toString();
                data = new StringBuilder(data).append(this.group.memberLastNames[index + counter]).append(",").toString();
                data = new StringBuilder(data).append(this.group.memberIds[index + counter]).append(",").toString();
                counter++;
            }
            data = data + " ";

            Intent myIntent;
            myIntent = new Intent(this.group, GroupGrades.class);
            myIntent.putExtra("classIdInt", this.group.classId);
            myIntent.putExtra("scale", this.group.density);
            myIntent.putExtra("darkMode", this.group.darkMode);
            myIntent.putExtra("data", data); // first names, last names and ids delimited by ,
            // selectedAssignment must be a valid index into both assignmentMaxPoints and
            // assignmentTitles.
            myIntent.putExtra("maxPoints", this.group.assignmentMaxPoints[this.group.selectedAssignment]);
            myIntent.putExtra("assignmentTitle", this.group.assignmentTitles[this.group.selectedAssignment]);
            myIntent.putExtra("selectedAssignmentInt", this.group.selectedAssignment);
            myIntent.putExtra("totalAssignments", this.group.assignmentCount);
            this.group.startActivity(myIntent);

        }
        if (item.getTitle().toString().equals(group.getString(R.string.EditGroupName))) {
            // launch a window that allows the user to type the
            // new name of the group
            AlertDialog.Builder alertCheckName = new AlertDialog.Builder(group);
            alertCheckName.setTitle(group.getString(R.string.EnterGroupName));

            // Set an EditText view to get user input
            EditText dropZonesTextEntryName = new EditText(group);
            dropZonesTextEntryName.setText(group.groupNames[position]);
            dropZonesTextEntryName.setInputType(InputType.TYPE_CLASS_TEXT
                    |InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            // The minimum width of 160 is scaled by density so the field keeps the same physical
            // size on any screen.
            dropZonesTextEntryName.setMinWidth((int) (group.density * 160.0F));
            alertCheckName.setView(dropZonesTextEntryName);

            // position tells the save listener which group name to replace. Both buttons get the
            // EditText so they can read it or hide its keyboard.
            alertCheckName.setPositiveButton(group.getString(R.string.Save),
                    new GroupNameEditListener(group, position, dropZonesTextEntryName)
            );

            alertCheckName.setNegativeButton(group.getString(R.string.Cancel),
                    new GroupHideKeyboardListener(group, dropZonesTextEntryName)
            );

            // Create and show the alert dialog
            AlertDialog dialog = alertCheckName.create();
            dialog.show();
            // Open up the text edit keyboard
            dropZonesTextEntryName.requestFocus();
            InputMethodManager imm = (InputMethodManager) group.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so both dialog
            // buttons have to close it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }
        if (item.getTitle().toString().equals(group.getString(R.string.AddStudent))) {
            // start the student selector for this group to add new student
            boolean[] checkedItemsArray = new boolean[group.availableCount];
            int groupToAddTo = 0;
            int studentCount = 0;
            // groupToAddTo ends up as the offset of this group's first member, found the same way
            // as in the assign-grade branch.
            while (studentCount < position) {
                groupToAddTo = groupToAddTo + group.groupSizes[studentCount];
                studentCount = studentCount + 1;
            }
            String[] nameList = new String[group.availableCount];
            studentCount = 0;
            while (studentCount < group.availableCount) {
                nameList[studentCount] = group.availableFirstNames[studentCount] + "  " + group.availableLastNames[studentCount];
                studentCount = studentCount + 1;
            }
            AlertDialog.Builder alertStudents = new AlertDialog.Builder(group);
            alertStudents.setTitle(group.getString(R.string.AddTheseStudents));
            alertStudents.setMultiChoiceItems(nameList, null, new MultiChoiceCheckListener(group, checkedItemsArray));
            alertStudents.setPositiveButton(group.getString(R.string.Add),
                    new GroupAddStudentsListener(group, checkedItemsArray, position, groupToAddTo)
            );

            alertStudents.setNegativeButton(group.getString(R.string.Cancel),
                    new GroupUIDismissListener(group)
            );

            // Create and show the alert dialog
            AlertDialog dialog = alertStudents.create();
            dialog.show();

        }

        if (item.getTitle().toString().equals(group.getString(R.string.RemoveGroup))) {
            group.setLoading(true);

            // The group's members leave the member arrays first, so each later group keeps its own
            int first = 0;
            for (int g = 0; g < position; g++) {
                first = first + group.groupSizes[g];
            }
            for (int m = first; m < group.studentCount - group.groupSizes[position]; m++) {
                group.memberFirstNames[m] = group.memberFirstNames[m + group.groupSizes[position]];
                group.memberLastNames[m] = group.memberLastNames[m + group.groupSizes[position]];
                group.memberIds[m] = group.memberIds[m + group.groupSizes[position]];
            }
            group.studentCount = group.studentCount - group.groupSizes[position];

            // Slide the groups to remove this one
            int groupCount = position;
            while (groupCount < group.groupCount-1) {
                group.groupSizes[groupCount] = group.groupSizes[groupCount + 1];
                group.groupNames[groupCount] = group.groupNames[groupCount + 1];
                group.positions[groupCount][0] = group.positions[groupCount + 1][0];
                group.positions[groupCount][1] = group.positions[groupCount + 1][1];
                group.groupLabels[groupCount] = group.groupLabels[groupCount + 1];
                groupCount = groupCount + 1;
            }
            // The last slot now repeats its neighbour's size and name, so it is cleared before the
            // count drops by one.
            group.groupSizes[group.groupCount - 1] = 0;
            group.groupNames[group.groupCount - 1] = "";
            group.groupCount = group.groupCount - 1;

            group.setLoading(false);
            group.saveGroups(true);
            group.refreshGroups();
        }

        if (item.getTitle().toString().equals(group.getString(R.string.RemoveStudent))) {
            // start the student selector for this group to remove a student
            boolean[] checkedItemsArray = new boolean[group.groupSizes[position]];
            // The size is captured now and passed to the remove listener along with the group's
            // start offset.
            int studentCount = group.groupSizes[position];
            String[] nameList = new String[group.groupSizes[position]];
            int index = 0;
            int counter = 0;
            // find index of the first student in this group
            while (counter < position) {
                index = index + group.groupSizes[counter];
                counter = counter + 1;
            }
            counter = 0;
            while (counter < group.groupSizes[position]) {
                nameList[counter] = group.memberFirstNames[index + counter] + " " + group.memberLastNames[index + counter];
                counter = counter + 1;
            }

            AlertDialog.Builder alertStudents = new AlertDialog.Builder(group);
            alertStudents.setTitle(group.getString(R.string.RemoveTheseStudents));
            alertStudents.setMultiChoiceItems(nameList, null, new CheckedItemsListener(group, checkedItemsArray));
            alertStudents.setPositiveButton(group.getString(R.string.Remove),
                    new DeleteStudentsListener(group, studentCount, checkedItemsArray, index, position)
            );

            alertStudents.setNegativeButton(group.getString(R.string.Cancel),
                    new GroupUiNoOpListener(group)
            );

            // Create and show the alert dialog
            AlertDialog dialog = alertStudents.create();
            dialog.show();

        }

        return true;

    }
}
