/*
 * Removes from the current year's student list every student who is not on the roster of any class
 * in that year, then reloads the list and refreshes the ManageStudentList screen. Each removed
 * student loses its entry in allStudentsList and its per-year preference key. The edited list is
 * committed, read back from preferences and split into the parallel name and email arrays. The
 * screen is then refreshed, refiltered with the current search text, an alert is shown and the
 * bottom sheet is dismissed.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;


public class DeleteUnassignedStudentsListener implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public DeleteUnassignedStudentsListener(ManageStudentList manageStudentList, BottomSheetDialog myBottomSheetDialogHelp) {
        this.list = manageStudentList;
        this.dialog = myBottomSheetDialogHelp;
    }


    @Override
    public void onClick(View v) {
        boolean deleteStudent;

        // A student is kept when ",first,last,email," occurs in the roster text of any term and
        // period of the current year. The leading comma keeps a longer entry ending in the same
        // text from matching.
        for (int student = 0; student < list.studentCount2; student++) {
            deleteStudent = true;
            String tempString = new StringBuilder().append(list.firstNames[student]).append(",")
                    .append(list.lastNames[student]).append(",").append(list.studentEmails[student]).append(",").toString();

            // Scans six terms and periods up to list.initialCapacity; IndexMath.linearIndex turns
            // each term and period pair into the class key whose roster is read.
            for (int term = 0; term < 6; term++) {
                for (int period = 0; period < list.initialCapacity; period++) {
                    int classID = IndexMath.linearIndex(term, 100, list.currentYear * 10000, period);
                    String studentsInClass = list.prefs.getString("classStudentNames" + classID, " , ");
                    if (studentsInClass.contains("," + tempString)) {
                        deleteStudent = false;
                    }
                }
            }

            if (deleteStudent) {
                // String.replace drops every occurrence of the comma-prefixed allStudentExtra
                // entry and keeps one comma, so the entries on either side stay separated.
                list.allStudentsList = list.allStudentsList.replace("," + list.allStudentExtra[student], ",");
                list.prefsEditor.remove(new StringBuilder("year").append(list.currentYear).append(list.firstNames[student])
                        .append(list.lastNames[student]).append(list.studentEmails[student]).toString());
            }
        }
        // The list is saved and committed before it is read back, so the arrays below are rebuilt
        // from the stored value.
        list.prefsEditor.putString(new StringBuilder("allStudentsList").append(list.currentYear).toString(), list.allStudentsList);
        list.prefsEditor.commit();
        list.allStudentsList = PreferenceKeyHelper.getPreferenceString(new StringBuilder("allStudentsList"), list.currentYear, list.prefs, " , ");

        String[] allStudentsArray = list.allStudentsList.split(",");
        // Entries come in threes (first name, last name, email) between a leading and a trailing
        // element, so a split of length 8 gives (8-2)/3 = 2 students.
        list.studentCount2 = ((allStudentsArray.length - 2) / 3);
        for (int student = 0; student < list.studentCount2; student++) {
            list.firstNames[student] = allStudentsArray[3 * student + 1];
            list.lastNames[student] = allStudentsArray[3 * student + 2];
            list.studentEmails[student] = allStudentsArray[3 * student + 3];

        }
        list.refreshStudentList();
        list.filterStudents(list.nameInput.getText().toString());
        list.showAlert(list.getString(R.string.Alert), list.getString(R.string.AllStudentsNotAssignedDeleted));
        dialog.dismiss();
    }
}
