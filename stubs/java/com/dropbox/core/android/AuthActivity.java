// Stand-in for Dropbox's AuthActivity (the surface this app calls): no Dropbox sign-in here, so it
// ends at once. result holds the sign-in result that Auth.getOAuth2Token reads (set through
// Auth.setOAuth2TokenForTest). Not the real SDK.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {
    /** The last sign-in result; null when there is none. */
    public static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
