/*
 * Selects the neutral note type on a seating chart. It clears the chart's selected mark to an
 * empty string. It then restyles three labels so the third is dark and bold and the first two are
 * grey and normal, which shows the third as the active choice.
 */
package app.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class NeutralNoteTypeListener implements View.OnClickListener {
    public final SeatingChartNew chart;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    public NeutralNoteTypeListener(SeatingChartNew _chart, TextView _firstLabel, TextView _secondLabel, TextView _thirdLabel) {
        chart = _chart;
        firstLabel = _firstLabel;
        secondLabel = _secondLabel;
        thirdLabel = _thirdLabel;
    }

    @Override
    public void onClick(View v) {
        chart.selectedMark = "";

        firstLabel.setTextColor(Color.rgb(100, 100, 100));
        firstLabel.setTypeface(null, Typeface.NORMAL);

        secondLabel.setTextColor(Color.rgb(100, 100, 100));
        secondLabel.setTypeface(null, Typeface.NORMAL);

        thirdLabel.setTextColor(Color.rgb(30, 30, 30));
        thirdLabel.setTypeface(null, Typeface.BOLD);
    }
}
