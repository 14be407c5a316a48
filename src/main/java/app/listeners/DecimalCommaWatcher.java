/*
 * Rewrites the field as the user types so it uses a comma as the decimal separator. Calling
 * setText here runs this watcher again, but by then the text holds no period, so the second pass
 * changes nothing.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/*
 * listens for typing in a text field, replacing the decimal point, ".", with a comma, ","
*/
@SuppressWarnings("ALL")
public class DecimalCommaWatcher implements TextWatcher {

    private final EditText editText;

    public DecimalCommaWatcher(TeacherAidePro context, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {// unused
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String etText = editText.getText().toString();
        int index;
        // A period typed after an existing comma is just removed: "1,5." becomes "1,5" with the
        // cursor at 3.
        if (etText.endsWith(".") && etText.contains(",")) {
            etText = etText.replace(".", "");
            editText.setText(etText.replace(".", ","));
            index = etText.length();
            editText.setSelection(index);
            return;
        }
        // Otherwise each period becomes a comma, so "2.5" becomes "2,5" and the length stays the
        // same.
        if (etText.contains(".")) {
            editText.setText(etText.replace(".", ","));
            index = etText.length();
            editText.setSelection(index);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {// unused
    }
}
