/*
 * The SeatingChartNew argument is ignored and onClick is empty, so the button's only effect is the
 * dialog closing as AlertDialog buttons do.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/*
 * dialog button listener that does nothing
*/
@SuppressWarnings("ALL")
public class SeatingChartClickListener implements DialogInterface.OnClickListener {

    public SeatingChartClickListener(SeatingChartNew context) {
    }

    @Override
    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
    }
}
