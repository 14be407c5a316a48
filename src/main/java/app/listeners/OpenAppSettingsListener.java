/*
 * Dialog handler that opens this app's system details settings page, built from the package name,
 * so that the user can change permissions there. A toast first tells them to tap the permissions
 * box.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

public class OpenAppSettingsListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public OpenAppSettingsListener(ManageStudentList manageStudentList) {
        list = manageStudentList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", list.getPackageName(), null));
        // NEW_TASK starts the settings screen in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ManageStudentList.showToast(list, list.getString(R.string.TapOnPermissonsBox));
        list.startActivity(intent);
    }
}
