/*
 * Appends a chosen quick note, tagged N, to one seated student's note string in preferences and
 * commits it.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;


import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class NNoteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SeatingChartNew chart;
    public final String[] noteTexts;
    public final int seatIndex;

    public NNoteMenuListener(SeatingChartNew chart, int seatPosition, String[] notes) {
        this.chart = chart;
        seatIndex = seatPosition;
        noteTexts = notes;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The key is sNotes plus class id, first name, last name and student id. When no notes
        // exist, the default " , " trims to ",".
        String student = chart.prefs.getString("sNotes" + chart.classId + chart.firstNames[seatIndex] + chart.lastNames[seatIndex]
                + chart.studentIds[seatIndex], " , ").trim();
        StringBuilder newNote = new StringBuilder(" " + student
                + System.currentTimeMillis() + ",");
        // Commas separate fields, so commas in the note text become *! and newlines become |.
        // Example: no earlier notes and the text Late give " ,<millis>,Late,N, ".
        String note = newNote.append(noteTexts[item.getItemId()].replace(",", "*!").replace("\n", "|")).append(",N, ").toString();
        // The key prefix and the student id go to PreferenceWriter.putPreference as separate
        // arguments.
        PreferenceWriter.putPreference(new StringBuilder("sNotes" + chart.classId + chart.firstNames[seatIndex] + chart.lastNames[seatIndex]),
                chart.studentIds[seatIndex], chart.prefsEditor, note);
        chart.prefsEditor.commit();
        return true;
    }
}
