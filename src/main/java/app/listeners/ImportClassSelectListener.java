package app.listeners;

import android.content.DialogInterface;
import android.view.View;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;
import com.apps.ips.teacheraidepro3.R;

/**
 * Step 1 of the rubric import: the class picked. Each of its students is matched to the rubric
 * row with the same first name, last name and ID, then the save step is shown, with the category
 * choice where the class uses categories.
 */
public class ImportClassSelectListener implements DialogInterface.OnClickListener {

    public final ImportAssignmentsCSVAuto auto;
    public final String[] classNames;

    public ImportClassSelectListener(ImportAssignmentsCSVAuto auto, String[] classNames) {
        this.auto = auto;
        this.classNames = classNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        auto.selectedClass = which;
        auto.targetName = classNames[which];
        auto.selectClassButton.setText(" " + classNames[which].toUpperCase());
        int classId = auto.currentYear * 10000 + auto.currentMarkingPeriod * 100 + which;
        // Four entries a student: first name, last name, ID and status
        String[] roster = auto.preferences.getString("classStudentNames" + classId, " , ").split(",");
        auto.rosterCount = (roster.length - 2) / 4;
        for (int i = 0; i < auto.rosterCount; i++) {
            auto.rosterKeys[i] = roster[i * 4 + 1] + roster[i * 4 + 2] + roster[i * 4 + 3];
            auto.rowFlags[i] = false;
            for (int row = 0; row < auto.rowCount; row++) {
                if (auto.rosterKeys[i].equals(auto.column1[row] + auto.column2[row] + auto.column3[row])) {
                    auto.rowFlags[i] = true;
                    auto.rowOffsets[i] = row;
                }
            }
        }
        // A category chosen for another class does not carry over
        auto.selectedCategory = "";
        auto.categoryButton.setText(auto.getString(R.string.SelectCategory));
        auto.categoriesEnabled = auto.preferences.getBoolean("categoryEnabled" + classId, false);
        auto.categoryButton.setVisibility(auto.categoriesEnabled ? View.VISIBLE : View.GONE);
        auto.saveRow.setVisibility(View.VISIBLE);
    }
}
