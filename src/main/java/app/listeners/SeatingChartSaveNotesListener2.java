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
            if (seatingChart.selectedRows[index]) {
                // The key is "sNotes" plus period, row, column and seat, and it must match the key
                // written below. With nothing stored, the default trims to ",".
                String valueNotes = new StringBuilder().append(" ").append(
                        seatingChart.preferences.getString(
                                new StringBuilder().append("sNotes").append(seatingChart.periodId).append(seatingChart.rowKeys[index]).append(seatingChart.colKeys[index]).append(seatingChart.seatKeys[index]).toString(),
                                " , "
                        ).trim()
                ).append(System.currentTimeMillis()).append(",").toString();
                // Commas and line breaks in the note are escaped for the comma-separated store
                String finalValue = valueNotes + notes[i].replace(",", "*!").replace("\n", "|") + ",N, ";
                PreferenceWriter.putPreference(
                        new StringBuilder().append("sNotes").append(seatingChart.periodId).append(seatingChart.rowKeys[index]).append(seatingChart.colKeys[index]),
                        seatingChart.seatKeys[index],
                        seatingChart.preferencesEditor,
                        finalValue
                );
            }
        }
        // There is one commit for all the selected students, after the loop.
        seatingChart.preferencesEditor.commit();
        seatingChart.refreshChart();
        seatingChart.selectedIndex = 0;
        // The activity is finished before its reference is cleared, and later code sees null here.
        seatingChart.activity.finish();
        seatingChart.activity = null;
    }
}
