/*
 * Dialog button handler that takes a BulkMessaging screen but keeps no reference to it and does
 * nothing on click.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingCancelListener implements DialogInterface.OnClickListener {

    public BulkMessagingCancelListener(BulkMessaging bulkMessaging) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
