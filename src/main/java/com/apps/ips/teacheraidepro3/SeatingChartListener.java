package com.apps.ips.teacheraidepro3;

/**
 * Holds the seating chart being edited. changed starts false.
 */
public class SeatingChartListener implements SeatingChartNew.SeatingChartEditState {

    public final SeatingChartNew seatingChart;
    public boolean changed;

    public SeatingChartListener(SeatingChartNew seatingChart) {
        this.seatingChart = seatingChart;
        changed = false;
    }
}
