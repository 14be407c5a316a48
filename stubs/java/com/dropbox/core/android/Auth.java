// Stand-in for Dropbox's Auth (the surface this app calls): starting sign-in opens AuthActivity,
// which signs no one in; getOAuth2Token answers the token a test or try set with
// setOAuth2TokenForTest, else null. There are no real accounts. Not the real SDK.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Auth {
    private static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";

    public static void startOAuth2Authentication(Context context, String appKey) {
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getOAuth2Token() {
        Intent result = AuthActivity.result;
        return result == null ? null : result.getStringExtra(EXTRA_ACCESS_TOKEN);
    }

    /**
     * For tests and tries only; nothing in the app calls it. Stands for a finished sign-in that
     * handed back token (null: no sign-in result).
     */
    public static void setOAuth2TokenForTest(String token) {
        AuthActivity.result = token == null ? null : new Intent().putExtra(EXTRA_ACCESS_TOKEN, token);
    }
}
