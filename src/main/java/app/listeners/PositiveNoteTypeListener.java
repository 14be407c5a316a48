package app.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/*
 * listens for a tap on the P choice in the Options dialog
*/
public class PositiveNoteTypeListener implements View.OnClickListener {

    private final SeatingChartNew seatingChart;
    private final TextView pTextView;
    private final TextView nTextView;
    private final TextView otherTextView;

    public PositiveNoteTypeListener(SeatingChartNew seatingChart, TextView pTextView, TextView nTextView, TextView otherTextView) {
        this.seatingChart = seatingChart;
        this.pTextView = pTextView;
        this.nTextView = nTextView;
        this.otherTextView = otherTextView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Only P becomes bold and colored. NegativeNoteTypeListener styles the choices the same
        // way for N, so the two gray values must stay in step.
        seatingChart.selectedMark = "P";//store the letter P as the selected mark
        pTextView.setTextColor(seatingChart.getColor(R.color.PColor));//selected P choice uses PColor
        pTextView.setTypeface(null, Typeface.BOLD);
        // rgb(100, 100, 100) is the shared gray for every unselected choice.
        nTextView.setTextColor(Color.rgb(100, 100, 100));//unselected N choice is gray
        nTextView.setTypeface(null, Typeface.NORMAL);
        otherTextView.setTextColor(Color.rgb(100, 100, 100));//unselected Other choice is gray
        otherTextView.setTypeface(null, Typeface.NORMAL);
    }
};
