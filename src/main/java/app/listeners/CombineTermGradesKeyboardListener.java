/*
 * Dialog button handler that hides the soft keyboard opened for the given EditText. It uses the
 * EditText's window token and never reads or stores the typed text.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.CombineTermGrades;

public class CombineTermGradesKeyboardListener implements DialogInterface.OnClickListener {

    public final CombineTermGrades grades;
    public final EditText text;

    public CombineTermGradesKeyboardListener(CombineTermGrades grades, EditText text) {
        this.grades = grades;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) grades.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 means HIDE_IMPLICIT_ONLY is not set, so the keyboard is hidden even if the user
        // opened it explicitly.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
