/*
 * A dialog button listener whose click does nothing; the EditStudent argument is accepted and
 * discarded.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentDismissListener3 implements DialogInterface.OnClickListener {
    public EditStudentDismissListener3(EditStudent ignoredEditStudent) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
