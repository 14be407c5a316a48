/*
 * Dialog confirm handler that restores the ten positive and ten negative quick notes from
 * comma-separated default string resources, then reloads the settings fields from those arrays.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsQuickNotes;

public class ResetQuickNotesListener implements DialogInterface.OnClickListener {

    public final SettingsQuickNotes notes;

    public ResetQuickNotesListener(SettingsQuickNotes settingsQuickNotes) {
        notes = settingsQuickNotes;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String[] positiveDefaults = notes.getString(R.string.DefaultPositiveNotes).split(",");
        String[] negativeDefaults = notes.getString(R.string.DefaultNegativeNotes).split(",");
        // the first entry of each default list is skipped
        for (int index = 0; index < 10; index++) {
            // Each default string must split into at least 11 entries, or index+1 runs past the
            // end of the array.
            notes.positiveNotes[index] = positiveDefaults[index + 1];
            notes.negativeNotes[index] = negativeDefaults[index + 1];
        }
        notes.loadNotesIntoFields();
    }
}
