/*
 * Handles the choice of a year in a dialog. It loads that year's term names into GradeScale's
 * copyTermNames, then opens a second dialog listing the year's visible terms. The choice in that
 * second dialog goes to a GradeScaleCopyListener that carries the same year index.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class TermPickerListener implements DialogInterface.OnClickListener {
    public final GradeScale scale;

    public TermPickerListener(GradeScale scaleActivity) {
        this.scale = scaleActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] termNamesPreviousYearArray = PreferenceSplitter.getSplitPreference("termNames", which, scale.prefs, " ,,,,,,, ", ",");
        for (int term = 0; term < 6; term++) {
            // Entries 1 to 6 are the six term names after a leading element. An empty entry is
            // replaced by the R.string.Term text and the number term+1, so the first term becomes
            // that text followed by " 1".
            if (termNamesPreviousYearArray[term + 1].equals("")) {
                scale.copyTermNames[term] = scale.getString(R.string.Term) + " " + (term + 1);
            } else {
                scale.copyTermNames[term] = termNamesPreviousYearArray[term + 1];
            }
        }
        // Defaults to 6 when the year has no setting. Only the first visibleTerms names are
        // listed, so a value of 4 offers terms 1 to 4 and the picked item index equals the term
        // index.
        int visibleTerms = scale.prefs.getInt("visibleTerms" + which, 6);

        String[] termArray = new String[visibleTerms];
        for (int term = 0; term < visibleTerms; term++) {
            termArray[term] = scale.copyTermNames[term];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(scale);
        builder.setTitle(scale.getString(R.string.CopyCategoriesTermMessage));
        builder.setItems(termArray, new GradeScaleCopyListener(scale,which));

        AlertDialog copyCategory = builder.create();
        copyCategory.show();
    }
}
