/*
 * Mirrors each toggle in a multi-choice dialog into a caller-owned boolean array, so the array
 * tracks every item's checked state.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener
{
    /**
     * Indexed by dialog item position, so it must be at least as long as the item list; the
     * constructor ignores its activity argument.
     */
    public final boolean[] checked;

    public CheckedItemsListener(GroupUI activity, boolean[] checked)
    {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        if (isChecked)
            checked[which] = true;
        else
            checked[which] = false;
    }
}
