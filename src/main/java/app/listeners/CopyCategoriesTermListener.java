package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

/**
 * Listener that reads the term names for the chosen entry and shows
 * them so a term can be picked to copy categories from.
 */
public class CopyCategoriesTermListener implements DialogInterface.OnClickListener {

    private final CategoriesAndWeightingNew activity;

    public CopyCategoriesTermListener(CategoriesAndWeightingNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // read term names
        String[] termNames;
        // which is the chosen entry, used as the key suffix for both termNames and visibleTerms.
        // The blank default keeps indexes 1 to 6 present.
        termNames = PreferenceSplitter.getSplitPreference("termNames", which, activity.prefs, " ,,,,,,, ", ",");
        for (int i = 0; i < 6; i++) {
            // A blank term name falls back to "Term N", counted from 1.
            if (termNames[i + 1].equals("")) {
                activity.termNames[i] = activity.getString(R.string.Term) + " " + (i + 1);
            } else {
                activity.termNames[i] = termNames[i + 1];
            }
        }

        // get the number of visible terms for the selected entry
        String[] reservedTermsTemp = new String[activity.prefs.getInt("visibleTerms" + which, 6)];

        // trim names array to match the number of visible terms
        for (int i = 0; i < reservedTermsTemp.length; i++) {
            // Only the first visibleTerms names are offered. The default of 6 offers all of them.
            reservedTermsTemp[i] = activity.termNames[i];
        }

        AlertDialog.Builder quarter1 = new AlertDialog.Builder(activity);
        quarter1.setTitle(activity.getString(R.string.CopyCategoriesTermMessage));
        // The picked term index is passed on together with the chosen entry.
        quarter1.setItems(reservedTermsTemp, new CopyCategoriesListener(activity, which));
        quarter1.create().show();
    }
}
