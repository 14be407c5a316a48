/*
 * Closes the bottom sheet and opens the Cloud Account settings screen, passing along the display
 * and setup values that ManageStudentList holds.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.SettingsCloudAccount;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/*
 * closes the dialog and opens the Cloud Account settings page
*/
public class CloudAccountLaunchListener implements View.OnClickListener {

    private final BottomSheetDialog dialog;
    private final ManageStudentList manageStudentList;

    public CloudAccountLaunchListener(ManageStudentList manageStudentList, BottomSheetDialog dialog) {
        this.manageStudentList = manageStudentList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before the new screen starts, so it is not left open when the
        // user comes back.
        dialog.dismiss();

        Intent newActivity = new Intent(manageStudentList, SettingsCloudAccount.class);
        // The density value travels under the key "scale"; these key names must match the ones the
        // settings screen reads.
        newActivity.putExtra("scale", manageStudentList.density);
        newActivity.putExtra("deviceType", manageStudentList.deviceType);
        newActivity.putExtra("market", manageStudentList.market);
        newActivity.putExtra("darkMode", manageStudentList.darkMode);
        manageStudentList.startActivity(newActivity);//launch the Cloud Account settings page
    }
}
