package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * OnClickListener for deleting a student from the roster.
 * It removes the student data and all related preference keys, then
 * updates the roster in shared preferences and refreshes the UI.
 */
public class DeleteStudentListener implements DialogInterface.OnClickListener {

    private final ManageStudentList list;
    private final int position;

    public DeleteStudentListener(ManageStudentList list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Per-student preference keys end in first name + last name + id. This suffix must be
        // taken before the arrays are rebuilt, because the rebuild moves later students into this
        // position.
        String studentClassLoadID = list.activeFirstNames[position] + list.activeLastNames[position] + list.activeIds[position];
        // delete student name from global class student string

        String newClassStudents = " ,";

        // build a new version of the class student string without the selected student
        // and store it under the current class key

        for (int i = 0; i < list.studentCount; i++) {
            if (i != position) {
                // Each student takes four fields: first name, last name, id and status. The " ,"
                // start and " " end pad the string so that splitting it gives a padding entry at
                // each end.
                newClassStudents = newClassStudents + list.activeFirstNames[i] + "," + list.activeLastNames[i] + "," + list.activeIds[i] + "," + list.activeStatuses[i] + ",";
            }
        }

        newClassStudents = newClassStudents + " ";
        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), list.classId, list.prefsEditor, newClassStudents);

        // delete any attendance, comment, assignment and note entries of that student
        list.prefsEditor.remove("attendance" + list.classId + studentClassLoadID);
        list.prefsEditor.remove("attendanceCom" + list.classId + studentClassLoadID);

        list.prefsEditor.remove("as" + list.classId + studentClassLoadID);
        list.prefsEditor.remove("assignmentCom" + list.classId + studentClassLoadID);
        list.prefsEditor.remove("sNotes" + list.classId + studentClassLoadID);

        // The commit comes before the roster is read back from prefs below.
        list.prefsEditor.commit();

        // get name
        list.classStudentNames = PreferenceKeyHelper.getPreferenceString(new StringBuilder("classStudentNames"), list.classId, list.prefs, " , ");
        // Example: two students give " ,a,b,c,d,e,f,g,h, ", which splits into 10 entries, so (10 -
        // 2) / 4 = 2. An empty roster " , " gives 0.
        String[] studentArray = list.classStudentNames.split(",");

        // get studentcount
        list.studentCount = (studentArray.length - 2) / 4;

        // rebuild name arrays

        for (int i = 0; i < list.studentCount; i++) {
            // Fields start at index 1 because index 0 is the leading padding entry.
            list.activeFirstNames[i] = studentArray[i * 4 + 1];
            list.activeLastNames[i] = studentArray[i * 4 + 2];
            list.activeIds[i] = studentArray[i * 4 + 3];
            list.activeStatuses[i] = studentArray[i * 4 + 4];
        }

        // rebuild UI
        list.rebuildStudentViews();

        // The current search text is applied again to the rebuilt views.
        list.filterStudents(list.nameInput.getText().toString());
        list.updateRowColors();
    }
}
