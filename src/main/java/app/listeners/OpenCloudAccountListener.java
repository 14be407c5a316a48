/*
 * Dialog button handler that opens the cloud-account settings activity from the main screen,
 * passing along the current display and market settings.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsCloudAccount;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Opens the cloud-account settings screen.
 */
public class OpenCloudAccountListener implements DialogInterface.OnClickListener {

    private final TeacherAidePro pro;

    public OpenCloudAccountListener(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // open the cloud account settings
        Intent myIntent;
        myIntent = new Intent(pro, SettingsCloudAccount.class);
        // The new activity can only get these four values through these key names, so scale,
        // deviceType, market and darkMode must stay as the keys the settings screen reads.
        myIntent.putExtra("scale", pro.density);
        myIntent.putExtra("deviceType", pro.deviceType);
        myIntent.putExtra("market", pro.market);
        myIntent.putExtra("darkMode", pro.darkMode);
        pro.startActivity(myIntent);

    }

}
