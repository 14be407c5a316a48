/*
 * Closes a bottom sheet and opens the OtherApps screen, carrying the student list screen's market,
 * device type and dark-mode values as extras. The sheet is dismissed before the new screen starts,
 * so it is gone when the user comes back.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.OtherApps;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class OpenOtherAppsListener implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public OpenOtherAppsListener(ManageStudentList _list, BottomSheetDialog _dialog) {
        list = _list;
        dialog = _dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        final Intent intent = new Intent(list, OtherApps.class);
        intent.putExtra("market", list.market);
        intent.putExtra("deviceType", list.deviceType);
        intent.putExtra("darkMode", list.darkMode);
        list.startActivity(intent);
    }
}
