/*
 * Records each tick or untick in a multi-choice class dialog into BulkMessaging.classChoices,
 * using the dialog row as the array index.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private final BulkMessaging messaging;

    public BulkMessagingChoiceListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        // The value stays in classChoices after the dialog closes, so the selection listener can
        // read it later; which must be a valid index into that array.
        if (isChecked) {
            messaging.classChoices[which] = true;
        } else {
            messaging.classChoices[which] = false;
        }
    }
}
