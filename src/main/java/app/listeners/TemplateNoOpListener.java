/*
 * Dialog click listener with an empty handler; the seating template screen passed to the
 * constructor is not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class TemplateNoOpListener implements DialogInterface.OnClickListener {
    public TemplateNoOpListener(SeatingChartTemplate seatingChartTemplate) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
