/*
 * Handles a tap on one of eighteen day cells: the cell's Integer tag is saved as the screen's
 * selectedColorIndex, and only that cell then shows an X.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceDayClickListener implements View.OnClickListener {
    public final SettingsAttendance attendance;
    public final TextView[] dayViews;

    public AttendanceDayClickListener(SettingsAttendance attendance, TextView[] dayViews) {
        this.attendance = attendance;
        this.dayViews = dayViews;
    }

    @Override
    public void onClick(View view) {
        int selectedDay = ((Integer) view.getTag()).intValue();
        attendance.selectedColorIndex = selectedDay;
        // Every cell is cleared first so the old X goes away; dayViews needs at least 18 entries.
        for (int currentDay = 0; currentDay < 18; currentDay++) {
            dayViews[currentDay].setText("");
            if (currentDay == attendance.selectedColorIndex) {
                dayViews[currentDay].setText("X");
            }
        }
    }
}
