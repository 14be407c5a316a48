/*
 * Second step of copying categories: on a class pick it reads the category string stored under "w"
 * for the chosen year, term and class. It copies that string to the current period's key, or shows
 * an alert when nothing is stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

public class CopyCategoriesClickListener implements DialogInterface.OnClickListener
{
    public final CategoriesAndWeightingNew activity;
    public final int year;
    /**
     * The item picked in the first dialog, which CopyCategoriesListener passes in as term.
     */
    public final int term;

    public CopyCategoriesClickListener(CategoriesAndWeightingNew activity, int year, int term)
    {
        this.activity = activity;
        this.year = year;
        this.term = term;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // year is scaled by 10000, then combined with term and the picked item to form the
        // source key for "w".
        int yearOffset = year * 10000;
        String catString = PrefKeyLookup.getIndexed("w", IndexMath.linearIndex(term, 100, yearOffset, which), activity.prefs, "");
        // An empty string, whether missing or stored empty, copies nothing, so the current
        // categories stay as they are.
        if (!catString.equals(""))
            PrefsWriter.putIndexedString(new StringBuilder("w"), activity.periodKey, activity.prefsEditor, catString);
        else
            activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.ClassHasNoCategories));
        // Committed on both branches; reloading and refreshing visibility afterwards make the
        // screen show the copied categories.
        activity.prefsEditor.commit();

        activity.loadCategories();
        activity.updateModeVisibility();
    }
}
