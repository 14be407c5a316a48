/*
 * Appends a timestamped note with the selected mark to the student's notes record in preferences,
 * commits it right away and hides the keyboard.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class NoteSaveListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew seatingChart;
    public final EditText text;
    public final int index;

    public NoteSaveListener(SeatingChartNew seatingChart, EditText text, int index) {
        this.seatingChart = seatingChart;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Commas become "*!" and newlines become "|", so the note fits as one field on one line of
        // the comma-separated record.
        String currentNoteString = EditTextReplaceTwice.replaceInText(text, ",", "*!", "\n", "|");
        // When no notes exist, the default " , " trims to ",", and a space is added in front, so
        // the first save yields " ," followed by "time,note,mark, ".
        String noteEntries = " " + seatingChart.prefs.getString("sNotes" + seatingChart.classId + seatingChart.firstNames[index] + seatingChart.lastNames[index] + seatingChart.studentIds[index], " , ").trim()
                + System.currentTimeMillis() + "," + currentNoteString + "," + seatingChart.selectedMark + ", ";
        PreferenceWriter.putPreference(new StringBuilder("sNotes").append(seatingChart.classId).append(seatingChart.firstNames[index]).append(seatingChart.lastNames[index]), seatingChart.studentIds[index], seatingChart.prefsEditor, noteEntries);
        // commit() writes synchronously before the dialog closes.
        seatingChart.prefsEditor.commit();
        InputMethodManager manager = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(text.getWindowToken(),0);
    }
}
