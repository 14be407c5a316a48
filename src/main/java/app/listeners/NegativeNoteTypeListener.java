package app.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/*
 * listens for a tap on the N choice in the Options dialog
*/
public class NegativeNoteTypeListener implements View.OnClickListener {

    private final SeatingChartNew seatingChart;
    private final TextView pTextView;
    private final TextView nTextView;
    private final TextView otherTextView;

    public NegativeNoteTypeListener(SeatingChartNew seatingChart, TextView pTextView, TextView nTextView, TextView otherTextView) {
        this.seatingChart = seatingChart;
        this.pTextView = pTextView;
        this.nTextView = nTextView;
        this.otherTextView = otherTextView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Only N becomes bold and red. PositiveNoteTypeListener styles the choices the same way
        // for P, so the gray values must stay in step.
        seatingChart.selectedMark = "N";//store the letter N as the selected mark
        pTextView.setTextColor(Color.rgb(100, 100, 100));//unselected P choice is gray
        pTextView.setTypeface(null, Typeface.NORMAL);
        // rgb(206, 65, 59) is the red for the selected N choice.
        nTextView.setTextColor(Color.rgb(206, 65, 59));//selected N choice is red
        nTextView.setTypeface(null, Typeface.BOLD);
        otherTextView.setTextColor(Color.rgb(100, 100, 100));//unselected Other choice is gray
        otherTextView.setTypeface(null, Typeface.NORMAL);
    }
};
