/*
 * Hides the soft keyboard for a seating chart dialog's text field when a dialog button is pressed.
 * It uses the field's window token so input closes for that window.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartHideKeyboardListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final EditText input;
    public SeatingChartHideKeyboardListener(SeatingChartNew chart, EditText input) {
        this.chart = chart;
        this.input = input;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
