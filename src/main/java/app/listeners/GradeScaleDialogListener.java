/*
 * Copies the custom grades or grade scale saved for another class into the current class. The
 * chosen index, year and term form the offset used to look up the source string. A non-empty
 * result is written under the current class key, and an empty one raises an alert. The editor is
 * committed and the content refreshed on both paths.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class GradeScaleDialogListener implements DialogInterface.OnClickListener {
    public final GradeScale scale;
    public final int year, term;

    public GradeScaleDialogListener(GradeScale scale, int year, int term) {
        this.scale = scale;
        this.year = year;
        this.term = term;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Builds one number from three parts. For year 2, term 5 and which 3 it is 20503. The
        // parts stay distinct only while which and term are below 100.
        int offset = 10000 * year + 100 * term + which;
        String cloneArray;

        // Mode "grades" selects the customGrades prefix; any other mode uses gradeScale.
        if (scale.mode.equals("grades")) {
            cloneArray = PrefKeyLookup.getIndexed("customGrades", offset, scale.prefs, "");
            // The empty string is both the lookup default and the sign that the source class has
            // nothing to copy.
            if (!cloneArray.equals("")) {
                PrefsWriter.putIndexedString(new StringBuilder("customGrades"), scale.classKey, scale.editor, cloneArray);
            } else {
                scale.showAlert(scale.getString(R.string.Alert), scale.getString(R.string.ClassHasNoCustomGrades));
            }
        } else {
            cloneArray = PrefKeyLookup.getIndexed("gradeScale", offset, scale.prefs, "");
            if (!cloneArray.equals("")) {
                PrefsWriter.putIndexedString(new StringBuilder("gradeScale"), scale.classKey, scale.editor, cloneArray);
            } else {
                scale.showAlert(scale.getString(R.string.Alert), scale.getString(R.string.ClassHasNoGradeScale));
            }
        }

        // Commit and refresh run whether or not anything was copied.
        scale.editor.commit();
        scale.updateContent();
    }
}
