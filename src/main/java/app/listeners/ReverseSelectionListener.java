/*
 * Maps a choice from a list shown in reverse order back to a column index and refreshes the view;
 * with 5 entries, picking item 0 selects column 4.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ReverseSelectionListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro pro;

    public ReverseSelectionListener(TeacherAidePro _pro) {
        pro = _pro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pro.selectedColumn = (pro.entryCount - 1) - which;
        pro.refreshView();
    }
}
