/*
 * Dialog click handler that hides the on-screen keyboard attached to a given text field, using the
 * chart activity to reach the input method service.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class HideKeyboardListener2 implements DialogInterface.OnClickListener {

    public final SeatingChartNew chart;
    public final EditText input;

    public HideKeyboardListener2(SeatingChartNew scn, EditText text) {
        chart = scn;
        input = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the text field, so the keyboard is hidden for the window
        // that field belongs to.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
