/*
 * Applies the seating chart options dialog. It reads the template, icon size and lock switches
 * into the chart, saves them, then rebuilds the layout at the new seat size. Seat positions are
 * captured first, and sizes and padding are derived from chart.scale. The views are then cleared,
 * nested again and redrawn in a fixed order. A changed template also triggers refreshChart.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartOptionsListener implements DialogInterface.OnClickListener {
    public final SwitchCompat templateOneBox, templateTwoBox, largeIconsBox, lockBox;
    public final SeatingChartNew chart;

    public SeatingChartOptionsListener(SeatingChartNew chart, SwitchCompat templateOne, SwitchCompat templateTwo,
                                       SwitchCompat largeIcons, SwitchCompat lockSeats) {
        this.chart = chart;
        templateOneBox = templateOne;
        templateTwoBox = templateTwo;
        largeIconsBox = largeIcons;
        lockBox = lockSeats;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int originalSeatTemplate;
        float factor;
        int width, height, textSize, leftAdjustment;
        // get current seat template and save
        chart.updateSeatPositions();
        chart.updateSeatPositions();
        originalSeatTemplate = chart.seatTemplate;
        // Template one wins if both template switches are on; when neither is on, the template is
        // 0.
        if (templateOneBox.isChecked()) {
            chart.seatTemplate = 1;
        } else if (templateTwoBox.isChecked()) {
            chart.seatTemplate = 2;
        } else {
            chart.seatTemplate = 0;
        }
        // Chart number 1 and any other chart number save their templates under separate per-class
        // keys.
        if (chart.chartNumber == 1) {
            chart.prefsEditor.putInt("seatingChartTemplateInt"
                    + chart.classId, chart.seatTemplate);
        } else {
            chart.prefsEditor.putInt("seatingChartTemplateIntTwo"
                    + chart.classId, chart.seatTemplate);
        }
        // get large icon status and save
        chart.useLargeIcons = largeIconsBox.isChecked();
        chart.prefsEditor.putBoolean("useLargeIcons", chart.useLargeIcons);
        // lock or unlock chart
        chart.seatsLocked = !lockBox.isChecked();
        chart.prefsEditor.putBoolean("seatsLocked", chart.seatsLocked);
        chart.prefsEditor.commit();
        // updated seat sizes and chart parameters
        if (chart.useLargeIcons) {
            // Example: scale 2 with large icons gives 150 by 180 seats and a 2732 square chart;
            // small icons give 100 by 120 seats and 1820.
            factor = (float) chart.scale;
            chart.seatWidth = (int) (75 * factor);
            chart.seatHeight = (int) (90 * factor);
            height = (int) (1366 * factor);
            width = (int) (1366 * factor);
            textSize = 16;
        } else {
            factor = (float) chart.scale;
            chart.seatWidth = (int) (50 * factor);
            chart.seatHeight = (int) (60 * factor);
            height = (int) (910 * factor);
            width = (int) (910 * factor);
            textSize = 13;
        }
        // A screen wider than the chart centres it with left padding. Example: screen 2000 and
        // chart 1820 give 90.
        if (chart.screenWidth > width) {
            leftAdjustment = (chart.screenWidth - width) / 2;
            chart.outerLayout.setPadding(leftAdjustment, 0, 0, 0);
        } else {
            chart.outerLayout.setPadding(0, 0, 0, 0);
        }
        // The inner seat is 6 pixels smaller on each axis than the seat.
        chart.innerSeatWidth = chart.seatWidth - 6;
        chart.innerSeatHeight = chart.seatHeight - 6;
        // All three layouts are emptied before chartLayout is nested in innerLayout and that in
        // outerLayout. Adding a view that still has a parent throws.
        chart.outerLayout.removeAllViews();
        chart.innerLayout.removeAllViews();
        chart.chartLayout.removeAllViews();

        chart.chartLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        chart.innerLayout.addView(chart.chartLayout);
        chart.outerLayout.addView(chart.innerLayout);

        for (int j = 0; j < chart.studentCount; j++) {
            // Labels use textSize minus 4: 12 with large icons and 9 with small ones.
            chart.firstNameLabels[j].setTextSize(textSize - 4);
            chart.lastNameLabels[j].setTextSize(textSize - 4);
            chart.valueViews[j].setTextSize(textSize - 4);
        }

        // Seats are rebuilt in this order: views, desks, students, labels, colors.
        chart.createSeatViews();
        chart.drawDesks();
        chart.placeStudents();
        chart.updateSeatLabels();
        chart.updateSeatColors();

        // Refresh if template has been changed
        if (originalSeatTemplate != chart.seatTemplate) {
            chart.refreshChart();
        }
    }
}
