package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Sends the current grade with the typed message and hides the keyboard.
 */
public class BulkMessageSendListener implements DialogInterface.OnClickListener
{
    public final ViewAssignment assignment;
    public final EditText messageField;

    public BulkMessageSendListener(ViewAssignment assignment, EditText messageField) {
        this.assignment = assignment;
        this.messageField = messageField;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex)
    {
        // The typed message heads every grade message; gradeTexts is filled before the send.
        assignment.customMessage = this.messageField.getText().toString();
        this.assignment.fillGradeText();
        // The string argument is only a placeholder.
        this.assignment.new BulkSendTask().execute(
                "hi",   // dummy
                null,
                null
        );
        InputMethodManager keyboard = (InputMethodManager) assignment.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
    }
}
