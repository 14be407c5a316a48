/*
 * Turns the text typed for one class name into a stored name, saves the names, redraws the class
 * list and closes the keyboard. The name is written into the shared classNames array first, so
 * saveClassNames and rebuildClassList both see the new value.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ManageClassroom;

/*
 * saves the edited text for the entry at the given index
*/
public class ClassNameEditListener implements DialogInterface.OnClickListener {

    private final int index;//index of the edited entry
    private final EditText text;
    private final ManageClassroom classroom;

    public ClassNameEditListener(ManageClassroom classroom, int index, EditText text) {
        this.classroom = classroom;
        this.index = index;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        classroom.classNames[index] = EditTextReplaceTwice.replaceInText(text, ",", "*!", "\n", "");//commas become "*!", line breaks are removed
        // Carriage returns are dropped as well, so a Windows-style line break "\r\n" leaves
        // nothing behind.
        classroom.classNames[index] = classroom.classNames[index].replace("\r", "");

        classroom.saveClassNames();
        classroom.rebuildClassList();

        InputMethodManager inputManager = (InputMethodManager)
                classroom.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
