/*
 * Closes the soft keyboard tied to the given text field's window when a seating chart dialog
 * button is clicked; the flags value 0 requests no special hiding behaviour.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingKeyboardHideListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final EditText input;

    public SeatingKeyboardHideListener(SeatingChartNew chart, EditText input) {
        this.chart = chart;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
