package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Applies the typed assignment name, saves it and hides the keyboard.
 */
public class AssignmentNameClickListener implements DialogInterface.OnClickListener
{
    public final ViewAssignment assignment;
    public final EditText nameField;

    public AssignmentNameClickListener(ViewAssignment assignment, EditText nameField) {
        this.assignment = assignment;
        this.nameField = nameField;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex)
    {
        // Assigned before the two save calls so that both of them see the new name.
        assignment.assignmentName = this.nameField.getText().toString();
        this.assignment.saveNameChange();
        // The string argument is only a placeholder.
        this.assignment.new SaveAssignmentTask(null).execute(
                "hi",   // dummy
                null,
                null
        );
        InputMethodManager keyboard = (InputMethodManager) assignment.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
    }
}
