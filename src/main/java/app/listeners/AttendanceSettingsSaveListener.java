/*
 * Applies the edits from an attendance-symbol dialog to one slot of a SettingsAttendance screen
 * when the dialog button is pressed. The slot index picks the same position in the screen's
 * symbol, text and absence arrays and in their matching views, so each of them must be at least
 * index+1 long. After the arrays and views are updated, it asks the screen to save its defaults
 * and closes the soft keyboard.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceSettingsSaveListener implements DialogInterface.OnClickListener {
    public final SettingsAttendance attendance;
    public final int index;
    public final EditText nameInput;
    public final EditText valueInput;
    public final androidx.appcompat.widget.SwitchCompat checkBox;

    public AttendanceSettingsSaveListener(SettingsAttendance _attendance, int _index, EditText _nameInput,
                                          EditText _valueInput, androidx.appcompat.widget.SwitchCompat _checkBox) {
        attendance = _attendance;
        index = _index;
        nameInput = _nameInput;
        valueInput = _valueInput;
        checkBox = _checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas become spaces, so a symbol typed as "A,B" is stored and shown as "A B"; the same
        // rule applies to the text on the next lines.
        attendance.symbols[index] = nameInput.getText().toString().replace(",", " ");
        attendance.symbolViews[index].setText(attendance.symbols[index]);
        attendance.texts[index] = valueInput.getText().toString().replace(",", " ");
        attendance.textViews[index].setText(attendance.texts[index]);
        // The switch state sets the absence flag, and the icon follows it: the cancel icon tinted
        // with UAColor when it is on, the check icon tinted with PColor when it is off.
        attendance.countAsAbsence[index] = checkBox.isChecked();
        if(attendance.countAsAbsence[index]) {
            attendance.imageViews[index].setImageResource(R.drawable.vector_cancel);
            attendance.imageViews[index].setColorFilter(attendance.getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        }
        else {
            attendance.imageViews[index].setImageResource(R.drawable.vector_check);
            attendance.imageViews[index].setColorFilter(attendance.getColor(R.color.PColor), PorterDuff.Mode.MULTIPLY);
        }
        // Runs only after all three arrays hold the new values, so whatever saveDefaults writes
        // from them includes this edit.
        attendance.saveDefaults();
        ((InputMethodManager) attendance.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
