package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ManageStudentList;


/**
 * Renames the current class and persists the full list of class names to
 * SharedPreferences.
 */
public class SaveClassNameListener implements DialogInterface.OnClickListener {

    private final ManageStudentList list;
    private final EditText text;

    public SaveClassNameListener(ManageStudentList list, EditText text) {
        this.list = list;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The stored name is escaped: commas become "*!", and newlines and carriage returns are
        // dropped, so the name stays one entry in the comma-joined list. The label shows the raw
        // text.
        list.classNames[list.currentClass] = EditTextReplaceTwice.replaceInText(text, ",", "*!", "\n", "").replace("\r", "");
        list.classNameLabel.setText(text.getText().toString());
        // save the changes in the class name label and array of class names
        String classData = " ,";
        int counter = 0;
        // All initialCapacity class slots are written, not just the current one, so each slot must
        // be non-null.
        while (counter < list.initialCapacity) {
            classData = new StringBuilder(classData).append(list.classNames[counter]).append(",").toString();
            counter = counter + 1;
        }
        // The key number is currentYear * 100 + currentTerm: year 5 with term 2 gives 502. Terms
        // must stay below 100, or two year-and-term pairs could share a key.
        PreferenceStringWriter.putConcatenated(classData, " ", list.prefsEditor,
                "cn" + (list.currentYear * 100 + list.currentTerm));
        list.prefsEditor.commit();

        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) list.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token of the EditText is used, so the field must still be attached when this
        // runs.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

}
