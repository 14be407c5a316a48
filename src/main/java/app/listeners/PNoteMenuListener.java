/*
 * Appends a chosen quick note, tagged P, to one seated student's note string in preferences and
 * commits it.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;


import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class PNoteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final String[] noteTexts;
    public final int seatIndex;
    public final SeatingChartNew chart;

    public PNoteMenuListener(SeatingChartNew chart, int seatPosition, String[] notes) {
        this.chart = chart;
        seatIndex = seatPosition;
        noteTexts = notes;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Existing notes are read under sNotes plus class id, names and student id; the default "
        // , " trims to ",".
        String student = chart.prefs.getString("sNotes" + chart.classId + chart.firstNames[seatIndex] + chart.lastNames[seatIndex] + chart.studentIds[seatIndex], " , ").trim();
        StringBuilder newNote = new StringBuilder(" " + student
                + System.currentTimeMillis() + ",");
        // Commas in the text become *! and newlines become |, keeping the comma-separated layout.
        // Example: text Good gives " ,<millis>,Good,P, " when there are no earlier notes.
        String note = newNote.append(noteTexts[item.getItemId()].replace(",", "*!").replace("\n", "|")).append(",P, ").toString();
        PreferenceWriter.putPreference(new StringBuilder("sNotes" + chart.classId + chart.firstNames[seatIndex] + chart.lastNames[seatIndex]), chart.studentIds[seatIndex], chart.prefsEditor, note);
        chart.prefsEditor.commit();
        return true;
    }
}
