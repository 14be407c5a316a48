/*
 * On confirm, adds one assignment built from a matched rubric import to the selected class's
 * stored gradebook, then restarts the app. Each assignment field (title, max points, date,
 * category, classroom id) is a comma-separated list in preferences under one year, marking period
 * and class key, and the new entry is appended to each list. A score and a comment entry are then
 * appended for each rostered student. All edits are staged in preferencesEditor and committed
 * together before the activity finishes and the launch intent starts.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;
import com.apps.ips.teacheraidepro3.R;

public class ImportAssignmentsCSVAutoConfirmListener implements DialogInterface.OnClickListener {

    public final ImportAssignmentsCSVAuto auto;

    public ImportAssignmentsCSVAutoConfirmListener(ImportAssignmentsCSVAuto auto) {
        this.auto = auto;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // When the class uses categories but none was chosen, an alert is shown and nothing is
        // written.
        if (auto.categoriesEnabled && auto.selectedCategory.equals("")) {
            String alertTitle = auto.getString(R.string.Alert);
            String alertMessage = auto.getString(R.string.SetAssignmentCategoryMessage);
            AlertDialog.Builder builder = new AlertDialog.Builder(auto);
            builder.setTitle(alertTitle);
            builder.setMessage(alertMessage);
            builder.setPositiveButton(auto.getString(R.string.Dismiss), new ImportAssignmentsListener(auto));
            builder.show();
            return;
        }
        // Packs year, marking period and class into one number; for example, year 1, period 2,
        // class 3 gives 10203. The fields stay distinct only while period and class are each below
        // 100.
        int baseKey = auto.currentYear * 10000 + auto.currentMarkingPeriod * 100 + auto.selectedClass;
        // A missing key defaults to " , ", which trims to ",", so a new list begins with an empty
        // first entry. The classroom id list defaults to empty instead.
        String titlePrefs = auto.preferences.getString("title" + baseKey, " , ").trim();
        String maxPointsPrefs = auto.preferences.getString("mxp" + baseKey, " , ").trim();
        String datePrefs = auto.preferences.getString("Adate" + baseKey, " , ").trim();
        String transitionsPrefs = auto.preferences.getString("Acat" + baseKey, " , ").trim();
        String classroomIdPrefs = auto.preferences.getString("AclassroomId" + baseKey, "").trim();
        StringBuilder sb = new StringBuilder();
        sb.append(" ").append(titlePrefs);
        // Commas in the rubric title become *! so the title cannot split the comma-separated list.
        sb.append(auto.rubricTitle.replace(",", "*!"));
        sb.append(", ");
        String title = sb.toString();
        String maxPoints = " " + maxPointsPrefs + auto.rubricMaxPoints + ", ";
        // The assignment date is the current time in milliseconds.
        String date = " " + datePrefs + System.currentTimeMillis() + ", ";
        String transitions;
        if (auto.categoriesEnabled) {
            transitions = " " + transitionsPrefs + auto.selectedCategory + ", ";
        } else {
            transitions = " " + transitionsPrefs + ", ";
        }
        String classroomId = " " + classroomIdPrefs + ", ";
        auto.preferencesEditor.putString("title" + baseKey, title);
        auto.preferencesEditor.putString("mxp" + baseKey, maxPoints);
        auto.preferencesEditor.putString("Adate" + baseKey, date);
        auto.preferencesEditor.putString("Acat" + baseKey, transitions);
        auto.preferencesEditor.putString("AclassroomId" + baseKey, classroomId);
        // Every student of the class gets exactly one new score and comment entry, empty when no
        // rubric row matched, so list positions line up with the assignment entries.
        for (int row = 0; row < auto.rosterCount; row++) {
            // The student's key, first name, last name and ID joined with no separator.
            String rowID = auto.rosterKeys[row];
            String assignmentComment = auto.preferences.getString("assignmentCom" + baseKey + rowID, " , ").trim();
            String assignmentScores = auto.preferences.getString("as" + baseKey + rowID, " , ").trim();
            if (auto.rowFlags[row]) {
                // The score is taken from column4 of the matching rubric row.
                auto.preferencesEditor.putString("as" + baseKey + rowID, " " + assignmentScores + auto.column4[auto.rowOffsets[row]] + ", ");
            } else {
                auto.preferencesEditor.putString("as" + baseKey + rowID, " " + assignmentScores + ", ");
            }
            auto.preferencesEditor.putString("assignmentCom"+ baseKey + rowID, " " + assignmentComment + ", ");
        }
        // Stores the imported class as currentPeriod in the same commit as the assignment data.
        auto.preferencesEditor.putInt("currentPeriod", auto.selectedClass);
        auto.preferencesEditor.commit();
        auto.finish();
        Intent restartApp;
        restartApp = auto.getPackageManager().getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
        auto.startActivity(restartApp);
    }
}
