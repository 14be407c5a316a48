/*
 * Lays out a new seat grid in a SeatingChartTemplate when its size dialog is confirmed: it clears
 * seatCanvas, places seatLayouts row by row with row 0 at the bottom, centres the grid when it
 * fits, updates the count label, then saves and redraws. Nothing happens unless seatsPerRow and
 * totalSeats are both positive, and seatLayouts needs at least totalSeats entries.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class SeatingChartSizeListener implements DialogInterface.OnClickListener {
    private final SeatingChartTemplate chart;
    private final TextView countView;

    public SeatingChartSizeListener(SeatingChartTemplate chart, TextView countView) {
        this.chart = chart;
        this.countView = countView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (chart.seatsPerRow > 0 && chart.totalSeats > 0) {
            chart.seatCount = chart.totalSeats;
            int mTopMargin = (int) (20f * chart.scale);
            chart.seatCanvas.removeAllViews();
            // Rows round up: 10 seats at 4 per row give 2 full rows plus 1, so 3 rows.
            int rowCount = chart.seatCount / chart.seatsPerRow;
            if (chart.seatCount % chart.seatsPerRow > 0) {
                rowCount = rowCount + 1;
            }
            int classWidth = (chart.seatWidth + chart.gap) * chart.seatsPerRow;
            int seatHeight = chart.seatHeight;
            int mLeftMargin = 0;
            // Centres the grid only when it is narrower than the scroll view; otherwise it starts
            // at the left edge.
            if (classWidth < chart.scrollView.getWidth()) {
                mLeftMargin = (chart.scrollView.getWidth() - classWidth) / 2;
            }
            for (int i = 0; i < chart.seatCount; i++) {
                int row = i / chart.seatsPerRow;
                int col = i % chart.seatsPerRow;
                RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                mParam.leftMargin = mLeftMargin + ((chart.seatWidth + chart.gap) * col) + chart.gap;
                // Row 0 gets the largest top margin, so it sits lowest; with 3 rows it is offset
                // by two seat heights plus gaps, plus mTopMargin.
                mParam.topMargin = (chart.seatHeight + chart.gap) * (rowCount - row - 1) + mTopMargin;
                chart.seatCanvas.addView(chart.seatLayouts[i], mParam);
            }
            countView.setText(" " + chart.seatCount);
            chart.saveCoordinates();
            chart.placeSeats();
            chart.scrollToLowestSeat();
        }
    }
}
