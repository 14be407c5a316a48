/*
 * Opens the SettingsBulkEmailOptions screen. It passes the caller's density, device type, market
 * and dark mode as extras under the keys scale, deviceType, market and darkMode.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideProSettingsListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro teacher;

    public TeacherAideProSettingsListener(TeacherAidePro teacher) {
        this.teacher = teacher;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent settings = new Intent(teacher, SettingsBulkEmailOptions.class);
        // The density is sent under the key "scale", so the receiving screen must read that name
        // rather than "density".
        settings.putExtra("scale", teacher.density);
        settings.putExtra("deviceType", teacher.deviceType);
        settings.putExtra("market", teacher.market);
        settings.putExtra("darkMode", teacher.darkMode);
        teacher.startActivity(settings);
    }
}
