package com.apps.ips.teacheraidepro3;

import android.app.Application;

/**
 * The application object: the paid state that the screens read while the app runs. It is set
 * only by the purchase and licence results (RevenueCat's "Premium" entitlement, Amazon's and
 * Samsung's licence days), and the trial flag by the main screen's start.
 */
public class GlobalVar extends Application {
    public boolean premium = false;
    public boolean trial = false;

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }
}
