/*
 * Opens the display options settings screen from a dialog click, passing the main activity's
 * density, device type, market, dark mode and current year as intent extras.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsDisplayOptions;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class OpenDisplayOptionsListener implements DialogInterface.OnClickListener
{
    public final TeacherAidePro activity;

    public OpenDisplayOptionsListener(TeacherAidePro activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(activity, SettingsDisplayOptions.class);
        // The density value travels under the extra name "scale".
        intent.putExtra("scale", activity.density);
        intent.putExtra("deviceType", activity.deviceType);
        intent.putExtra("market", activity.market);
        intent.putExtra("darkMode", activity.darkMode);
        intent.putExtra("currentYear", activity.currentYear);
        activity.startActivity(intent);
    }
}
