package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ViewStudentTablet;

/**
 * OK of the call confirmation: opens the dialer with the number the dialog was built for.
 */
public class ViewStudentTabletConfirmListener implements DialogInterface.OnClickListener {
    private final ViewStudentTablet tablet;
    private final String number;

    public ViewStudentTabletConfirmListener(ViewStudentTablet tablet, String number) {
        this.tablet = tablet;
        this.number = number;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewStudentTablet.dialNumber(tablet, number);
    }
}
