/*
 * A dialog button handler whose click does nothing; the constructor ignores its argument, so
 * pressing the button only closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SMSIntentView;

public class SmsIntentCancelListener implements DialogInterface.OnClickListener {
    public SmsIntentCancelListener(SMSIntentView smsIntentView) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
