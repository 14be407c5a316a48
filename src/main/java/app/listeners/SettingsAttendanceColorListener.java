/*
 * Applies the color chosen in the dialog to one attendance entry, updating its swatch view and
 * saving the index list. The entry comes from the constructor's index and the color from
 * selectedColorIndex; the clicked position is not used.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class SettingsAttendanceColorListener implements DialogInterface.OnClickListener {

    public final SettingsAttendance attendance;
    public final int index;

    public SettingsAttendanceColorListener(SettingsAttendance settingsAttendance, int i) {
        this.attendance = settingsAttendance;
        this.index = i;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // selectedColorIndex must already be set by the dialog before this click and be a valid
        // index into colors.
        attendance.colorIndexes[index] = attendance.selectedColorIndex;
        attendance.colorViews[index].setBackgroundColor(attendance.colors[attendance.colorIndexes[index]]);
        attendance.saveColorIndexes();
    }
}
