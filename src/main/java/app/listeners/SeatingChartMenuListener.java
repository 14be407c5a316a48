/*
 * Handles a seating-chart menu dialog by rearranging the seat views held in the shared chart
 * object. Choice 0 shuffles active students among seats, choice 1 restores index order, and choice
 * 2 sorts the student rows by last name. Each of these clears the layout, redraws the desks and
 * re-adds one view per active student at a position from savedPositions or defaultPositions. It
 * then calls updateSeatPositions and refreshChart. The parallel arrays indexed by student row must
 * each hold at least studentCount entries.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import java.text.Collator;
import java.util.Random;

public class SeatingChartMenuListener implements DialogInterface.OnClickListener {

    public final SeatingChartNew chart;

    public SeatingChartMenuListener(SeatingChartNew scn) {
        chart = scn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shuffle the students into random seats
        if (which == 0) {
            int i;
            View v;
            chart.updateSeatPositions();
            // num[k] is the index of the view that goes into seat k, starting as the identity
            // mapping.
            int[] num = new int[chart.studentCount];
            for (i = 0; i < chart.studentCount; i++) {
                num[i] = i;
            }
            Random rand = new Random();
            int index, tmp;
            // Fisher–Yates shuffle over active slots: active slot i swaps with a random active slot
            // in 0..i, so every ordering of active students is equally likely. With 3 active
            // students num might become {2,0,1}, putting view 2 in seat 0.
            for (i = chart.studentCount - 1; i > 0; i--) {
                // Inactive slots are never chosen as i or as index, so their entry keeps num[k] =
                // k and their view is not moved.
                if (!chart.studentStatuses[i].equals("active")) {
                    continue;
                }
                // The retry loop always ends, because index i itself is active and lies in 0..i.
                do {
                    index = rand.nextInt(i + 1);
                } while (!chart.studentStatuses[index].equals("active"));
                tmp = num[index];
                num[index] = num[i];
                num[i] = tmp;
            }

            // Saved positions are used only when a saved layout is set and its seat count reaches
            // studentCount; otherwise default positions apply. Example: 30 students with 28 saved
            // seats falls back to the defaults.
            if (chart.savedLayout != 0 && (chart.savedSeatCount >= chart.studentCount)) {
                chart.chartLayout.removeAllViews();
                chart.drawDesks();

                for (int k = 0; k < chart.studentCount; k++) {
                    if (chart.studentStatuses[k].equals("active")) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                chart.seatWidth,
                                chart.seatHeight);
                        // Each margin is the stored coordinate less 3, and every branch applies
                        // the same offset.
                        params.leftMargin = chart.savedPositions[k][0] - 3;
                        params.topMargin = chart.savedPositions[k][1] - 3;
                        // Seat k receives the view picked by the shuffle rather than view k.
                        v = chart.seatViews[num[k]];
                        chart.chartLayout.addView(v, params);
                    }
                }
            } else {
                chart.chartLayout.removeAllViews();
                chart.drawDesks();
                for (int k = 0; k < chart.studentCount; k++) {
                    if (chart.studentStatuses[k].equals("active")) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                chart.seatWidth,
                                chart.seatHeight);
                        params.leftMargin = chart.defaultPositions[k][0] - 3;
                        params.topMargin = chart.defaultPositions[k][1] - 3;
                        v = chart.seatViews[num[k]];
                        chart.chartLayout.addView(v, params);
                    }
                }
            }
            chart.updateSeatPositions();
            chart.refreshChart();
        }
        // Place the students back in their original order
        if (which == 1) {
            chart.updateSeatPositions();
            // With the identity mapping each view returns to its own seat, for example view 4 to
            // seat 4.
            int[] num = new int[chart.studentCount];
            for (int i = 0; i < chart.studentCount; i++) {
                num[i] = i;
            }
            if (chart.savedLayout != 0 && (chart.savedSeatCount >= chart.studentCount)) {
                chart.chartLayout.removeAllViews();
                chart.drawDesks();

                for (int k = 0; k < chart.studentCount; k++) {
                    if (chart.studentStatuses[k].equals("active")) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                chart.seatWidth,
                                chart.seatHeight);
                        params.leftMargin = chart.savedPositions[k][0] - 3;
                        params.topMargin = chart.savedPositions[k][1] - 3;
                        chart.chartLayout.addView(chart.seatViews[num[k]], params);
                    }
                }
            } else {
                chart.chartLayout.removeAllViews();
                chart.drawDesks();
                for (int k = 0; k < chart.studentCount; k++) {
                    if (chart.studentStatuses[k].equals("active")) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                chart.seatWidth,
                                chart.seatHeight);
                        params.leftMargin = chart.defaultPositions[k][0] - 3;
                        params.topMargin = chart.defaultPositions[k][1] - 3;
                        chart.chartLayout.addView(chart.seatViews[num[k]], params);
                    }
                }
            }

            chart.updateSeatPositions();
            chart.refreshChart();
        }
        // Sort the students by name (bubble sort, keeping the name arrays in step)
        if (which == 2) {
            chart.updateSeatPositions();
            // The collator follows the default locale's ordering rules instead of raw character
            // codes when comparing names.
            Collator myCollator = Collator.getInstance();
            boolean swapped;
            // Passes repeat until one makes no swap, so n students need at most n-1 passes plus a
            // final pass that finds no swap. Example: {Lee, Adams, Kim} becomes {Adams, Kim, Lee}
            // in the first pass, and the second pass makes no swap.
            do {
                swapped = false;
                for (int i = 0; i < chart.studentCount - 1; i++) {
                    // Only last names are compared, and swaps happen only on a strict
                    // greater-than, so equal last names keep their relative order. First names, ids
                    // and statuses move with the last name so each row stays one student; row k then
                    // takes seat k with view k, which the refresh relabels.
                    if (myCollator.compare(chart.lastNames[i], chart.lastNames[i + 1]) > 0) {
                        String temp2 = chart.firstNames[i];
                        chart.firstNames[i] = chart.firstNames[i + 1];
                        chart.firstNames[i + 1] = temp2;
                        String temp3 = chart.lastNames[i];
                        chart.lastNames[i] = chart.lastNames[i + 1];
                        chart.lastNames[i + 1] = temp3;
                        String temp4 = chart.studentIds[i];
                        chart.studentIds[i] = chart.studentIds[i + 1];
                        chart.studentIds[i + 1] = temp4;
                        String temp5 = chart.studentStatuses[i];
                        chart.studentStatuses[i] = chart.studentStatuses[i + 1];
                        chart.studentStatuses[i + 1] = temp5;
                        swapped = true;
                    }
                }
            } while (swapped);

            chart.chartLayout.removeAllViews();
            chart.drawDesks();
            for (int k = 0; k < chart.studentCount; k++) {
                if (chart.studentStatuses[k].equals("active")) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            chart.seatWidth,
                            chart.seatHeight);
                    // In this choice positions always come from savedPositions.
                    params.leftMargin = chart.savedPositions[k][0] - 3;
                    params.topMargin = chart.savedPositions[k][1] - 3;
                    // No num mapping is used here, so view k goes straight to seat k.
                    chart.chartLayout.addView(chart.seatViews[k], params);
                }
            }
            chart.updateSeatPositions();
            chart.refreshChart();
        }
        if (which == 3) {
            // Nothing to do
        }
    }
}
