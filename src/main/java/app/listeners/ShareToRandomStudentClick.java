package app.listeners;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Sends the active students, plus any saved photos, to the random student app's CSV import screen.
 */
public class ShareToRandomStudentClick extends ShareStudentsClickListener {

    public ShareToRandomStudentClick(ManageStudentList _list, BottomSheetDialog _dialog) {
        super(_list, _dialog);
        appPackage = "com.apps.ips.randomstudent3";
    }
}
