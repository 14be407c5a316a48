/*
 * Click handler for a tab of three labels. It sets the chart's selectedMark to "N" and restyles
 * all three labels so that only the second one is bold and red while the first and third are gray
 * and normal.
 */
package app.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class AttendanceTabListener implements View.OnClickListener {
    private final SeatingChartNew chart;
    private final TextView firstLabel;
    private final TextView secondLabel;
    private final TextView thirdLabel;

    public AttendanceTabListener(SeatingChartNew chart, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.chart = chart;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    @Override public void onClick(View v) {
        chart.selectedMark = "N";
        // All three labels are restyled on each click, which clears any highlight an earlier tab
        // click left on another label.
        firstLabel.setTextColor(Color.rgb(100,100,100));
        firstLabel.setTypeface(null, Typeface.NORMAL);
        secondLabel.setTextColor(Color.rgb(206,65,59));
        secondLabel.setTypeface(null, Typeface.BOLD);
        thirdLabel.setTextColor(Color.rgb(100,100,100));
        thirdLabel.setTypeface(null, Typeface.NORMAL);
    }
}
