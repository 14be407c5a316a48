/*
 * Saves the edited name for group index: commas are turned into spaces, the groups are saved, the
 * on-screen label is updated and the soft keyboard is hidden.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupNameEditListener implements DialogInterface.OnClickListener {
    public final GroupUI groupUi;
    public final int index;
    public final EditText input;

    public GroupNameEditListener(GroupUI groupUi, int index, EditText input) {
        this.groupUi = groupUi;
        this.index = index;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Replacing commas keeps a group name from containing the comma character at all.
        groupUi.groupNames[index] = input.getText().toString().replace(",", " ");
        groupUi.saveGroups(true);
        groupUi.groupLabels[index].setText(groupUi.groupNames[index]);
        InputMethodManager inputMethodManager = (InputMethodManager) groupUi.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(),0);
    }
}
