/*
 * Dialog click handler that turns the chosen row into a default attendance index, shows its label
 * or the empty text, and stores the index through prefsEditor under "defaultAttendanceIntValue".
 * values maps dialog rows to positions in labels.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceDefaultListener implements DialogInterface.OnClickListener {

    public final SettingsAttendance attendance;
    public final int[] values;
    public final String[] labels;

    public AttendanceDefaultListener(SettingsAttendance attendance, int[] is, String[] ss) {
        this.attendance = attendance;
        values = is;
        labels = ss;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A value of -1 means no default. Example: values {-1, 0, 2} with which 2 shows labels[2]
        // and stores 2.
        if (values[which] == -1) {
            attendance.defaultTextView.setText(attendance.getString(R.string.Empty));
            attendance.defaultIndex = -1;
        } else {
            attendance.defaultTextView.setText(labels[values[which]]);
            attendance.defaultIndex = values[which];
        }
        attendance.prefsEditor.putInt("defaultAttendanceIntValue", attendance.defaultIndex);
        attendance.prefsEditor.commit();
    }
}
