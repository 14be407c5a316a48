/*
 * On confirmation, deletes the current class's data through ClassDataDeleter and reports it. It
 * then re-reads the roster and empties the in-memory student arrays so the list shows an empty
 * class.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

public class DeleteClassDataListener implements DialogInterface.OnClickListener
{
    public final ManageStudentList activity;

    public DeleteClassDataListener(ManageStudentList activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ClassDataDeleter manager = new ClassDataDeleter();
        manager.clearClassData(activity, activity.currentYear, activity.currentTerm, activity.currentClass, true);
        activity.showAlert(activity.getString(R.string.Alert),
                String.format(activity.getResources().getString(R.string.AllClassDataHasBeenDeleted), activity.classNames[activity.currentClass].replace("*!", ",")));

        // Re-read after the deletion, with " , " as the empty-roster default.
        activity.classStudentNames = PreferenceKeyHelper.getPreferenceString(
                new StringBuilder("classStudentNames"), activity.classId, activity.prefs, " , ");
        activity.studentCount = 0;
        // Clears every slot up to maxStudents, not only the first studentCount entries.
        for (int cC2=0; cC2<activity.maxStudents; cC2++)
        {
            activity.activeFirstNames[cC2] = "";
            activity.activeLastNames[cC2] = "";
            activity.activeIds[cC2] = "";
            activity.activeStatuses[cC2] = "";
        }
        // Rebuilds the views, then reapplies whatever search text is in the name field.
        activity.rebuildStudentViews();
        activity.filterStudents(activity.nameInput.getText().toString());
    }
}
