/*
 * After the user confirms, removes one term of the current year: its name key, its classroom-id
 * entry and each period's class data. It then commits once and shows an alert naming the deleted
 * term.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class SettingsTermNamesDeleteListener implements DialogInterface.OnClickListener {

    public final SettingsTermNames names;
    public final int index;

    public SettingsTermNamesDeleteListener(SettingsTermNames names, int index) {
        this.names = names;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ClassDataDeleter deleter = new ClassDataDeleter();
        int year = names.currentYear;
        int term = index;
        // Uses the UserDB preferences and their editor only if the deleter has none yet.
        if (deleter.prefs == null) deleter.prefs = names.getSharedPreferences("UserDB", 0);
        if (deleter.editor == null) deleter.editor = deleter.prefs.edit();
        // Term keys are year * 100 + term, so year 3, term 2 gives the key cn302.
        deleter.editor.remove("cn" + (year * 100 + term));
        PreferenceRemover.removeIndexedPreference("classClassroomIds", year * 100 + term, deleter.editor);
        for (int j = 0; j < deleter.periodCount; j++) {
            deleter.clearClassData(names, year, term, j, false);
        }
        deleter.editor.commit();
        String alertTitle = names.getString(R.string.Alert);
        // Term names store commas as *!, so they are turned back into commas for display.
        String alertMessage = String.format(names.getString(R.string.AllTermDataHasBeenDeleted), names.termNames[index].replace("*!", ","));
        AlertDialog.Builder builder = new AlertDialog.Builder(names);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);
        builder.setPositiveButton(names.getString(R.string.Dismiss), new TermNamesDialogListener(names));
        builder.show();
    }
}
