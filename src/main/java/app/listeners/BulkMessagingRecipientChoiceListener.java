/*
 * Copies each tick or untick in the recipient multi-choice dialog into
 * BulkMessaging.recipientChoices at the item's position. The recipients text listener reads
 * positions 0 to 2 of that array when the dialog is confirmed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingRecipientChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final BulkMessaging messaging;

    public BulkMessagingRecipientChoiceListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
        if (b) {
            messaging.recipientChoices[i] = true;
        } else {
            messaging.recipientChoices[i] = false;
        }
    }
}
