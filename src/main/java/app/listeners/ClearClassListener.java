/*
 * Wipes the current class when the dialog is confirmed. For each active student it removes the
 * per-class preference entries, then removes the class roster. It then commits, reloads the
 * roster, and rebuilds and re-filters the student views.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;


public class ClearClassListener implements DialogInterface.OnClickListener {
    public final ManageStudentList list;
    public ClearClassListener(ManageStudentList list) {this.list = list;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This loop must run before studentCount is reset below, because it relies on the old
        // count and the active name arrays to rebuild each student's keys.
        for(int i = 0; i < this.list.studentCount; i++){
            // Keys are the prefix, then classId, first name, last name and id joined with no
            // separators, the same layout LateCommentSaveListener uses for attendanceCom.
            String specialName = this.list.activeFirstNames[i] + this.list.activeLastNames[i] + this.list.activeIds[i];
            list.prefsEditor.remove(new StringBuilder("attendance").append(this.list.classId).append(specialName).toString());
            list.prefsEditor.remove(new StringBuilder("attendanceCom").append(this.list.classId).append(specialName).toString());
            list.prefsEditor.remove(new StringBuilder("as").append(this.list.classId).append(specialName).toString());
            list.prefsEditor.remove(new StringBuilder("assignmentCom").append(this.list.classId).append(specialName).toString());
            list.prefsEditor.remove(new StringBuilder("sNotes").append(this.list.classId).append(specialName).toString());
        }
        this.list.prefsEditor.remove(new StringBuilder("classStudentNames").append(this.list.classId).toString());
        // The removals are committed first, so the read on the next line sees the roster already
        // deleted.
        this.list.prefsEditor.commit();
        this.list.classStudentNames = PreferenceKeyHelper.getPreferenceString(new StringBuilder("classStudentNames"), this.list.classId, this.list.prefs, " , ");
        String[] classStudentPieces = this.list.classStudentNames.split(",");
        // Rosters are " ," plus four fields per student plus a trailing " "; for example "
        // ,a,b,c,d, " splits into 6 pieces, giving (6-2)/4 = 1 student, and " , " gives 2 pieces
        // and 0 students.
        this.list.studentCount = (classStudentPieces.length - 2)/ 4; //get original length of students
        this.list.rebuildStudentViews(); //adds text fields for names
        this.list.filterStudents(this.list.nameInput.getText().toString()); //filters students by name
    }
}
