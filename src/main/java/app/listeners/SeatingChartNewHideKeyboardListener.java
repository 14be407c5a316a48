/*
 * Closes the soft keyboard for a dialog's EditText when a button of that dialog is clicked,
 * getting the input method service from the SeatingChartNew activity.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartNewHideKeyboardListener implements DialogInterface.OnClickListener {
    private final SeatingChartNew chart;
    private final EditText input;

    public SeatingChartNewHideKeyboardListener(SeatingChartNew chart, EditText input) {
        this.chart = chart;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token selects which window's keyboard is hidden.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
