/*
 * On confirm, builds a label from the three recipientChoices flags in the fixed order Students,
 * Parents, Advisors. It copies the flags into the sendTo fields and shows the label on
 * selectRecipientsView.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;
import com.apps.ips.teacheraidepro3.R;

public class BulkMessagingRecipientsTextListener implements DialogInterface.OnClickListener {

    public final BulkMessaging messaging;

    public BulkMessagingRecipientsTextListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String selectionText = "";
        // Counts the groups already added, so ", " goes only between names and never before the
        // first one.
        int anchor = 0;

        if (messaging.recipientChoices[0]) {
            anchor++;
            selectionText = selectionText + messaging.getString(R.string.Students);
        }
        if (messaging.recipientChoices[1]) {
            if (anchor == 0) {
                selectionText = selectionText + messaging.getString(R.string.Parents);
            } else {
                selectionText = selectionText + ", " + messaging.getString(R.string.Parents);
            }
            anchor++;
        }
        if (messaging.recipientChoices[2]) {
            if (anchor == 0) {
                selectionText = selectionText + messaging.getString(R.string.Advisors);
            } else {
                selectionText = selectionText + ", " + messaging.getString(R.string.Advisors);
            }
            anchor++;
        }

        // The sendTo flags are rewritten on every confirm, so with nothing ticked all three become
        // false.
        messaging.sendToStudents = messaging.recipientChoices[0];
        messaging.sendToParents = messaging.recipientChoices[1];
        messaging.sendToAdvisors = messaging.recipientChoices[2];

        // Example: with Students and Advisors ticked, those two strings joined by ", " are shown
        // in the toolbar color for the current mode. With nothing ticked, the Select prompt is
        // shown in UAColor.
        if (anchor > 0) {
            if (messaging.darkMode) {
                messaging.selectRecipientsView.setTextColor(messaging.getColor(R.color.ToolBarColorDark));
            } else {
                messaging.selectRecipientsView.setTextColor(messaging.getColor(R.color.ToolBarColor));
            }
            messaging.selectRecipientsView.setText(selectionText);
        } else {
            messaging.selectRecipientsView.setTextColor(messaging.getColor(R.color.UAColor));
            messaging.selectRecipientsView.setText(messaging.getString(R.string.Select));
        }
    }
}
