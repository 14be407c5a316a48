/*
 * Opens the term names settings screen from a view click, passing density, device type, current
 * year and dark mode as extras.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsTermNames;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class OpenTermNamesListener implements View.OnClickListener
{
    public final TeacherAidePro activity;
    public final Dialog dialog;

    public OpenTermNamesListener(TeacherAidePro activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        Intent sString = new Intent(activity, SettingsTermNames.class);
        sString.putExtra("scale", activity.density);
        sString.putExtra("deviceType", activity.deviceType);
        sString.putExtra("currentYear", activity.currentYear);
        sString.putExtra("darkMode", activity.darkMode);
        activity.startActivity(sString);
        // Dismisses the dialog the button sits in, after the new screen has been started.
        dialog.dismiss();
    }
}
