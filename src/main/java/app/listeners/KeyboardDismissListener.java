/*
 * Hides the soft keyboard used by a text input on the main screen when a dialog button is clicked,
 * using the input's window token.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class KeyboardDismissListener implements DialogInterface.OnClickListener
{
    public final TeacherAidePro activity;
    public final EditText input;

    public KeyboardDismissListener(TeacherAidePro activity, EditText input)
    {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
