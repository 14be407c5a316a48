/*
 * Cancel handler that receives a SeatingChartNew screen but keeps nothing and does nothing when
 * the dialog is cancelled.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartCancelListener implements DialogInterface.OnCancelListener {

    public SeatingChartCancelListener(SeatingChartNew seatingChart) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }


}
