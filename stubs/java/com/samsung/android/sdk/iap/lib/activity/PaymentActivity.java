// Stand-in for Samsung's in-app billing PaymentActivity: no store here, so the payment does not
// complete; it ends at once, cancelled. Samsung's helper comes from no registry. Not the real SDK.
package com.samsung.android.sdk.iap.lib.activity;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
