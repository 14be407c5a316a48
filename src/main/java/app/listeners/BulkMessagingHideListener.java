/*
 * Click handler that hides the BulkMessaging help layout and clears its helpShown flag, so that
 * the flag matches what is on screen.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingHideListener implements View.OnClickListener {

    public final BulkMessaging messaging;

    public BulkMessagingHideListener(BulkMessaging bulkMessaging) {
        messaging = bulkMessaging;
    }

    @Override
    public void onClick(View view) {
        messaging.helpLayout.setVisibility(View.GONE);
        messaging.helpShown = false;
    }
}
