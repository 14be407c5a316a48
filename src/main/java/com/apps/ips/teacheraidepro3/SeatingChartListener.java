package com.apps.ips.teacheraidepro3;

/**
 * Holds the seating chart being edited. applied starts false.
 */
public class SeatingChartListener implements SeatingChartNew.SeatingChartEditState {

    public final SeatingChartNew chart;
    public boolean applied;

    public SeatingChartListener(SeatingChartNew seatingChart) {
        this.chart = seatingChart;
        applied = false;
    }
}
