/*
 * Cancel handler with an empty body, so cancelling triggers nothing beyond the dialog's own
 * closing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartCancelListener2 implements DialogInterface.OnCancelListener {

    public SeatingChartCancelListener2(SeatingChartNew seatingChart) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }
}
