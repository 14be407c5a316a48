/*
 * Appends the chosen quick note to the notes of each selected student on the seating chart, then
 * commits, refreshes the chart and ends selection. Each note entry is a timestamp, then the note
 * text with commas as "*!" and newlines as "|", then the letter P. It is added after the student's
 * existing saved notes.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;


public class SeatingChartSaveNotesListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final String[] notes;

    public SeatingChartSaveNotesListener(SeatingChartNew seatingChartNew, String[] positiveNotes) {
        chart = seatingChartNew;
        notes = positiveNotes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int count1 = 0; count1 < chart.studentCount; count1++) {
            if (chart.selected[count1]) {

                // The key is "sNotes", classId, first name, last name and id with no separators. The
                // default " , " trims to ",".
                String savedNotes = chart.prefs.getString(
                        new StringBuilder().append("sNotes").append(chart.classId)
                                .append(chart.firstNames[count1])
                                .append(chart.lastNames[count1]).append(chart.studentIds[count1]).toString(), " , ")
                        .trim();
                // For a saved value of ",", this builds " ," + millis + "," + note + ",P, ": a
                // leading space, the old text, then the new entry.
                StringBuilder noteBuilder = new StringBuilder().append(" ").append(savedNotes)
                        .append(System.currentTimeMillis())
                        .append(",");
                // which is the index picked in the dialog and chooses the note from the array.
                String note = notes[which];
                note = noteBuilder.append(note.replace(",", "*!").replace("\n", "|")).append(",P, ").toString();
                PreferenceWriter.putPreference(
                        new StringBuilder().append("sNotes").append(chart.classId)
                                .append(chart.firstNames[count1])
                                .append(chart.lastNames[count1]), chart.studentIds[count1], chart.prefsEditor, note);
            }
        }
        // One commit covers all selected students.
        chart.prefsEditor.commit();
        chart.refreshChart();
        // Selection mode 0 and a null actionMode leave the chart out of multi-select. finish is
        // called while the reference is still set.
        chart.selectionMode = 0;
        chart.actionMode.finish();
        chart.actionMode = null;
    }
}
