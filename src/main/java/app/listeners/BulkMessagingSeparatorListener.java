/*
 * Stores the e-mail separator picked in a single-choice dialog, shows it padded with spaces on
 * separatorValueView and saves it under the emailSeparator preference.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingSeparatorListener implements DialogInterface.OnClickListener {

    public final BulkMessaging messaging;

    public BulkMessagingSeparatorListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only item 0 (comma) and item 1 (semicolon) change the separator. Any other index keeps
        // the previous value but still shows it and commits it again.
        if (i == 0) {
            messaging.emailSeparator = ",";
        }
        if (i == 1) {
            messaging.emailSeparator = ";";
        }
        messaging.separatorValueView.setText("  " + messaging.emailSeparator + "   ");
        messaging.preferencesEditor.putString("emailSeparator", messaging.emailSeparator);
        messaging.preferencesEditor.commit();
    }
}
