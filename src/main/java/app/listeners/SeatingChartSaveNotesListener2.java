package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Adds the chosen note, with a timestamp, to every selected student's note list.
 */
public class SeatingChartSaveNotesListener2 implements DialogInterface.OnClickListener {

    public final SeatingChartNew seatingChart;
    public final String[] notes;

    public SeatingChartSaveNotesListener2(SeatingChartNew seatingChart, String[] notes) {
        this.seatingChart = seatingChart;
        this.notes = notes;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        for (int index = 0; index < seatingChart.studentCount; index++) {
            if (seatingChart.selected[index]) {
                // The key is "sNotes" plus class, first name, last name and id, and it must match the key
                // written below. With nothing stored, the default trims to ",".
                String valueNotes = new StringBuilder().append(" ").append(
                        seatingChart.prefs.getString(
                                new StringBuilder().append("sNotes").append(seatingChart.classId).append(seatingChart.firstNames[index]).append(seatingChart.lastNames[index]).append(seatingChart.studentIds[index]).toString(),
                                " , "
                        ).trim()
                ).append(System.currentTimeMillis()).append(",").toString();
                // Commas and line breaks in the note are escaped for the comma-separated store
                String finalValue = valueNotes + notes[i].replace(",", "*!").replace("\n", "|") + ",N, ";
                PreferenceWriter.putPreference(
                        new StringBuilder().append("sNotes").append(seatingChart.classId).append(seatingChart.firstNames[index]).append(seatingChart.lastNames[index]),
                        seatingChart.studentIds[index],
                        seatingChart.prefsEditor,
                        finalValue
                );
            }
        }
        // There is one commit for all the selected students, after the loop.
        seatingChart.prefsEditor.commit();
        seatingChart.refreshChart();
        seatingChart.selectionMode = 0;
        // The activity is finished before its reference is cleared, and later code sees null here.
        seatingChart.actionMode.finish();
        seatingChart.actionMode = null;
    }
}
