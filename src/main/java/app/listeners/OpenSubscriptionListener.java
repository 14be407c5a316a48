/*
 * Dialog button handler that opens the subscription settings activity from the Charts screen,
 * carrying over its display and market settings.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.Charts;
import com.apps.ips.teacheraidepro3.SettingsSubscription;

/**
 * Opens the subscription settings screen from the Charts screen.
 */
public class OpenSubscriptionListener implements DialogInterface.OnClickListener {

    private final Charts charts;

    public OpenSubscriptionListener(Charts charts) {
        this.charts = charts;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // open subscription screen
        Intent myIntent = new Intent(charts, SettingsSubscription.class);
        // The chart's scale, dark mode, device type and market travel only as these named extras,
        // so the key strings must match the ones the subscription screen reads.
        myIntent.putExtra("scale", charts.scale);
        myIntent.putExtra("darkMode", charts.darkMode);
        myIntent.putExtra("deviceType", charts.deviceType);
        myIntent.putExtra("market", charts.market);
        charts.startActivity(myIntent);

    }

}
