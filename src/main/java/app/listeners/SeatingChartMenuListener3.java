/*
 * Records a value picked from a seating chart popup menu for one student on the current assignment
 * and updates that seat's label. It saves the student's whole score row, then passes the value to
 * updateStudentScore.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.SeatingChartNew;


public class SeatingChartMenuListener3 implements PopupMenu.OnMenuItemClickListener
{
    public final SeatingChartNew seatingChart;
    /**
     * Row of the student in the chart's per-student arrays.
     */
    public final int index;
    /**
     * names holds the stored values and labels the displayed text, both indexed by menu item id.
     */
    public final String[] names;
    public final String[] labels;

    public SeatingChartMenuListener3(SeatingChartNew seatingChart, int index, String[] names, String[] labels)
    {
        this.seatingChart = seatingChart;
        this.index = index;
        this.names = names;
        this.labels = labels;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Item ids serve directly as array indexes, so the menu items must carry ids 0 to n-1 that
        // match both arrays.
        seatingChart.assignmentScores[index][seatingChart.currentAssignment] = names[item.getItemId()];
        seatingChart.valueViews[index].setText(labels[item.getItemId()]);

        // Rebuilds this student's whole row as " ,v1,v2, ... , " from all assignmentCount columns, then
        // saves it under "as" + classId + first + last name + id.
        String assignments = " ,";
        for (int s=0; s<seatingChart.assignmentCount; s++)
            assignments = new StringBuilder(assignments).append(seatingChart.assignmentScores[index][s]).append(",").toString();

        assignments = assignments + " ";

        PreferenceWriter.putPreference(new StringBuilder("as").append(seatingChart.classId)
                        .append(seatingChart.firstNames[index]).append(seatingChart.lastNames[index]),
                seatingChart.studentIds[index], seatingChart.prefsEditor, assignments);
        // Committed before updateStudentScore runs.
        seatingChart.prefsEditor.commit();

        seatingChart.updateStudentScore(index, names[item.getItemId()]);
        return true;
    }
}
