/*
 * The constructor ignores its GroupGrades argument and onClick is empty, so a tap only lets the
 * dialog close as AlertDialog buttons do.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupGrades;

/*
 * dialog button listener that does nothing
*/
@SuppressWarnings("ALL")
public class GradesNoOpListener implements DialogInterface.OnClickListener {

    public GradesNoOpListener(GroupGrades context) {
    }

    @Override
    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
    }
}
