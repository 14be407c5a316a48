package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;


/**
 * Applies the chosen value to every selected student for the current assignment, saves each
 * student's row and ends the action mode.
 */
public class SeatingChartSaveListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final String[] names;
    public final String[] labels;
    public SeatingChartSaveListener(SeatingChartNew chart, String[] names, String[] labels){
        this.chart = chart;
        this.names = names;
        this.labels = labels;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        for(int i = 0; i < chart.studentCount; i++) {
            if (chart.selected[i]) {
                // which indexes both arrays. names holds the stored value and labels holds the
                // text shown.
                chart.assignmentScores[i][chart.currentAssignment] = names[which];
                chart.valueViews[i].setText(labels[which]); //sets the chart choice in the view
                //builds the saved string of this student's values for every assignment
                String saveStr = " ,";
                // The row string starts with " ," and gets every assignment's value, not only the
                // changed one.
                for (int j = 0; j < chart.assignmentCount; j++) saveStr = new StringBuilder(saveStr).append(chart.assignmentScores[i][j]).append(",").toString();
                saveStr = saveStr + " ";
                // The key is "as" + classId + first name + last name, combined with the id.
                // ClearClassListener removes the same key shape.
                PreferenceWriter.putPreference(new StringBuilder("as").append(chart.classId).append(chart.firstNames[i]).append(chart.lastNames[i]), chart.studentIds[i], chart.prefsEditor, saveStr);
                chart.updateStudentScore(i, names[which]);
            }
        }
        // One commit after the loop writes every edit at once.
        chart.prefsEditor.commit(); //save to preferences
        chart.refreshChart(); //refresh layout with new values
        chart.selectionMode = 0; //toggle off long press state
        chart.actionMode.finish();
        // actionMode must be non-null on entry, since finish is called on it.
        chart.actionMode = null;
    }
}
