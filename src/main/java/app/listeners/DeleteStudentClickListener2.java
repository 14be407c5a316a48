package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;


/**
 * Deletes one student from every class this year and from the master list, then reloads both lists
 * into the screen.
 */
public class DeleteStudentClickListener2 implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;
    public final int index;
    public DeleteStudentClickListener2(ManageStudentList list, BottomSheetDialog dialog, int index) {
        this.list = list;
        this.dialog = dialog;
        this.index = index;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        //remove this student from the SharedPreferences so that the student doesn't show in any classes or in the master class list.
        //attendance, student assignment grades, assignment comments, student notes
        String fullName = new StringBuilder().append(this.list.firstNames[index]).append(",").append(this.list.lastNames[index]).append(",").append(this.list.studentEmails[index]).append(",").toString();

        // No separators here. This is the suffix of every per-student key, matching
        // ClearClassListener's first + last + id.
        String specialName = this.list.firstNames[index] + this.list.lastNames[index] + this.list.studentEmails[index];
        //remove this student from all classes
        for(int c = 0; c < 6; c++) {
            for(int block = 0; block < this.list.initialCapacity; block++) {
                int currentClass = IndexMath.linearIndex(c, 100, this.list.currentYear * 10000, block);
                String indexedStudentName = PrefKeyLookup.getIndexed("classStudentNames", currentClass, this.list.prefs, " , ");
                // contains only screens the list. Records are then compared exactly, field by
                // field.
                if (indexedStudentName.contains(fullName)) {
                    String[] namePieces = indexedStudentName.split(",");
                    String newIndexedNameList = " ,";
                    // A class list is a leading " " piece, then four fields per student (first,
                    // last, id, status), then a trailing piece. The fallback " , " gives 2 pieces
                    // and (2 - 2) / 4 = 0 students.
                    for (int i = 0; i < (namePieces.length - 2) / 4; i++) {
                        String checkName = namePieces[(4 * i) + 1] + ",";
                        checkName += namePieces[(4 * i) + 2] + ",";
                        checkName += namePieces[(4 * i) + 3] + ",";
                        if (!checkName.equals(fullName)) {
                            StringBuilder builder = new StringBuilder(newIndexedNameList).append(namePieces[(4 * i) + 1]).append(",")
                                    .append(namePieces[(4 * i) + 2]).append(",").append(namePieces[(4 * i) + 3]).append(",");
                            // Kept records are copied through with their fourth field, the status.
                            newIndexedNameList = builder.append(namePieces[(4 * i) + 4]).append(",").toString();
                        }
                    }
                    newIndexedNameList = newIndexedNameList + " ";
                    SharedPrefsWriter.putIndexedString("classStudentNames", currentClass, this.list.prefsEditor, newIndexedNameList);
                    // The attendance, comments, grades and notes for this student in this class
                    // are dropped with the record.
                    this.list.prefsEditor.remove("attendance" + currentClass + specialName);
                    this.list.prefsEditor.remove("attendanceCom" + currentClass + specialName);
                    this.list.prefsEditor.remove("as" + currentClass + specialName);
                    this.list.prefsEditor.remove("assignmentCom" + currentClass + specialName);
                    this.list.prefsEditor.remove("sNotes" + currentClass + specialName);
                }
            }
        }
        // The master list is rebuilt without every record that equals fullName, field by field.
        String[] masterPieces = this.list.allStudentsList.split(",");
        String newAllStudentsList = " ,";
        for (int i = 0; i < (masterPieces.length - 2) / 3; i++) {
            String checkName = masterPieces[(3 * i) + 1] + "," + masterPieces[(3 * i) + 2] + "," + masterPieces[(3 * i) + 3] + ",";
            if (!checkName.equals(fullName)) {
                newAllStudentsList += checkName;
            }
        }
        this.list.allStudentsList = newAllStudentsList + " ";
        this.list.prefsEditor.remove(new StringBuilder("year").append(this.list.currentYear).append(specialName).toString());
        this.list.prefsEditor.putString(new StringBuilder("allStudentsList").append(this.list.currentYear).toString(), this.list.allStudentsList);
        // Commit before reloading so that the reads below see the removal.
        this.list.prefsEditor.commit();
        //reload the student list
        this.list.allStudentsList = PreferenceKeyHelper.getPreferenceString(new StringBuilder("allStudentsList"), this.list.currentYear, list.prefs, " , ");
        //use this class list to fill out the lists of students displayed in the UI.
        String[] allStudentPieces = this.list.allStudentsList.split(",");
        // Master list records have three fields (first, last, email), hence dividing by 3. Array
        // slots past the new count are not cleared.
        this.list.studentCount2 = (allStudentPieces.length - 2) / 3; //gets the original length of student lists
        for (int i = 0; i < this.list.studentCount2; i++) {
            this.list.firstNames[i] = allStudentPieces[(3 * i) + 1];
            this.list.lastNames[i] = allStudentPieces[(3 * i) + 2];
            this.list.studentEmails[i] = allStudentPieces[(3 * i) + 3];
        }

        this.list.classStudentNames = PreferenceKeyHelper.getPreferenceString(new StringBuilder("classStudentNames"), this.list.classId, this.list.prefs, " , ");
        //use the class list to determine which of these students are checked for this class.
        String[] classStudentPieces = this.list.classStudentNames.split(",");
        // Class list records have four fields, hence dividing by 4.
        this.list.studentCount = (classStudentPieces.length - 2) / 4; //gets the original length of student lists
        for (int i = 0; i < this.list.studentCount; i++) {
            this.list.activeFirstNames[i] = classStudentPieces[(4 * i) + 1];
            this.list.activeLastNames[i] = classStudentPieces[(4 * i) + 2];
            this.list.activeIds[i] = classStudentPieces[(4 * i) + 3];
            this.list.activeStatuses[i] = classStudentPieces[(4 * i) + 4];
        }
        this.list.refreshStudentList(); //refresh the view of the student names and text boxes
        this.list.filterStudents(this.list.nameInput.getText().toString()); //filters students by name
    }
}
