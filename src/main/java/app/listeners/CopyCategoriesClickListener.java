package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

public class CopyCategoriesClickListener implements DialogInterface.OnClickListener
{
    public final CategoriesAndWeightingNew activity;
    public final int period;
    public final int classId;

    public CopyCategoriesClickListener(CategoriesAndWeightingNew activity, int period, int classId)
    {
        this.activity = activity;
        this.period = period;
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // period is scaled by 10000, then combined with classId and the picked item to form the
        // source key for "w".
        int yearOffset = period * 10000;
        String catString = PrefKeyLookup.getIndexed("w", IndexMath.linearIndex(classId, 100, yearOffset, which), activity.prefs, "");
        // Copies the category string into the current class key only when it is non-empty;
        // otherwise an alert is shown and nothing is copied.
        if (!catString.equals(""))
            PrefsWriter.putIndexedString(new StringBuilder("w"), activity.periodKey, activity.prefsEditor, catString);
        else
            activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.ClassHasNoCategories));
        // Commits in both cases, then reloads categories and updates mode visibility so the screen
        // matches what is stored.
        activity.prefsEditor.commit();

        activity.loadCategories();
        activity.updateModeVisibility();
    }
}
