/*
 * Forwards a click to the seating chart's value menu, passing the stored image and EditText.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartTextListener implements View.OnClickListener {
    public final SeatingChartNew chart;
    public final ImageView view;
    public final EditText text;
    public SeatingChartTextListener(SeatingChartNew chart, ImageView view, EditText text) {
        this.chart = chart;
        this.view = view;
        this.text = text;
    }
    @Override
    public void onClick(View view) {
        // The clicked view parameter is unused; the menu anchor is the ImageView stored at
        // construction.
        this.chart.showValueMenu(this.view, text);
    }
}
