// Stand-in for Samsung's in-app billing CheckPackageActivity: the Galaxy Store is not installed, so
// the helper's queued requests answer their error and the activity ends at once. Samsung's helper
// comes from no registry. Not the real SDK.
package com.samsung.android.sdk.iap.lib.activity;

import android.app.Activity;
import android.os.Bundle;

import iaphelper.SamsungIapHelper;

public class CheckPackageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SamsungIapHelper helper = SamsungIapHelper.instance;
        if (helper != null) {
            helper.runPendingRequests();
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
