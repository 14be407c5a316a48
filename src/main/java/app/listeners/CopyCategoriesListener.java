/*
 * First step of copying categories: after an item is picked, it loads the class names stored for
 * that year and item. It then offers those names in a second dialog, whose pick is handled by
 * CopyCategoriesClickListener.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

import androidx.appcompat.app.AlertDialog;

public class CopyCategoriesListener implements DialogInterface.OnClickListener
{
    public final CategoriesAndWeightingNew activity;
    public final int year;

    public CopyCategoriesListener(CategoriesAndWeightingNew activity, int year)
    {
        this.activity = activity;
        this.year = year;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The key packs year and the picked item as year * 100 + which; for example year 3 and
        // item 1 give 301.
        String[] oldNames = PreferenceSplitter.getSplitPreference("cn", (year * 100) + which, activity.prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i=0; i<activity.visibleClasses; i++)
        {
            // Entry i + 1 skips the leading padding field; a missing or empty name falls back to
            // the label "Period" followed by the 1-based number i + 1.
            if (oldNames.length > i + 1)
            {
                if (oldNames[i + 1].equals(""))
                    activity.periodNum[i] = activity.getString(R.string.Period) + " " + (i + 1);
                else
                    activity.periodNum[i] = oldNames[i + 1].replace("*!", ",");
            }
            else
                activity.periodNum[i] = activity.getString(R.string.Period) + " " + (i + 1);
        }

        // The dialog lists only the first visibleClasses names.
        String[] namesCopy = new String[activity.visibleClasses];
        for (int i=0; i<activity.visibleClasses; i++)
            namesCopy[i] = activity.periodNum[i];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.CopyCategoriesClassMessage));
        // The item picked in this dialog is passed on as the third argument, next to year.
        builder.setItems(namesCopy, new CopyCategoriesClickListener(activity, year, which));
        AlertDialog dialog2 = builder.create();
        dialog2.show();
    }
}
