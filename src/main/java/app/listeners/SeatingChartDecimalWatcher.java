package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/*
 * replaces the period, ".", current decimal point separator character with a comma, ","
*/
@SuppressWarnings("ALL")
public class SeatingChartDecimalWatcher implements TextWatcher {

    /**
     * A comma already present wins: a later period is dropped, and otherwise every period becomes
     * a comma.
     */
    private final EditText editText;


    public SeatingChartDecimalWatcher(SeatingChartNew context, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {// nothing on before
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The field is read directly rather than the charSequence argument.
        String text = editText.getText().toString();
        if (text.endsWith(".") && text.contains(",")) {//a comma is already there, so drop the typed period
            // Example: "3,5." becomes "3,5"; the new length is the end of the text set below.
            text = text.replace(".", "");
            editText.setText(text.replace(".", ","));
            editText.setSelection(text.length());//put the cursor at the end of the text
            return;
        }
        if (text.contains(".")) {//if a period occurs
            // One character replaces one, so the length stays the same: "3." becomes "3,".
            editText.setText(text.replace(".", ","));//replace with ,
            editText.setSelection(text.length());//put the cursor at the end of the text
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {// nothing on after
    }
}
