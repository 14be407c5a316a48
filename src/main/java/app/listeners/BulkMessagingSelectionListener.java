/*
 * Builds a comma-separated label from the classes marked in BulkMessaging.classChoices and shows
 * it in selectClassesView, or resets that view to the Select prompt when none are marked. It
 * depends on classChoices already holding the ticks made in the multi-choice dialog, and names
 * must cover every index below classCount.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;
import com.apps.ips.teacheraidepro3.R;


public class BulkMessagingSelectionListener implements DialogInterface.OnClickListener {
    private final BulkMessaging messaging;
    private final String[] names;

    public BulkMessagingSelectionListener(BulkMessaging messaging, String[] names) {
        this.messaging = messaging;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String classList = "";
        int num = 0;

        for (int i = 0; i < messaging.classCount; i++) {
            if (messaging.classChoices[i]) {
                // A separator is added only once a name is already in the list; with choices 0 and
                // 2 marked and names A, B, C, the first pass gives "A" and the second gives "A,
                // C".
                if (i != 0 && num != 0) {
                    classList = new StringBuilder().append(classList).append(", ").append(names[i]).toString();
                } else {
                    classList = new StringBuilder(classList).append(names[i]).toString();
                }
                num++;
            }
        }

        // A non-empty selection uses the toolbar colour that matches darkMode; an empty one shows
        // the prompt in UAColor.
        if (num > 0) {
            if (messaging.darkMode) {
                messaging.selectClassesView.setTextColor(messaging.getColor(R.color.ToolBarColorDark));
            } else {
                messaging.selectClassesView.setTextColor(messaging.getColor(R.color.ToolBarColor));
            }
            messaging.selectClassesView.setText(classList);
        } else {
            messaging.selectClassesView.setTextColor(messaging.getColor(R.color.UAColor));
            messaging.selectClassesView.setText(messaging.getString(R.string.Select));
        }
    }
}
