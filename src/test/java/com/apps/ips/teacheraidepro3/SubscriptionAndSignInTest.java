/*
 * Tests SettingsSubscription and SettingsSignIn, started with the extras Settings2 passes.
 * Purchases.setEntitlementForTest sets what the store reports, and refresh updates the screen, the
 * application's GlobalVar.premium flag and the dialog shown. The Dropbox test points the stub at a
 * temporary folder, runs AsyncTask work inline and supplies a token through Auth. Signing out must
 * then clear the saved token and make that token fail. The After method resets both hooks, so each
 * test starts unpaid and signed out.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The subscription screen and the Dropbox sign-in, as Settings2 starts them. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionAndSignInTest {
    /**
     * A fresh folder for each test, which the Dropbox stub uses as its root through the
     * dropbox.stub.root property.
     */
    @Rule public TemporaryFolder dropboxRoot = new TemporaryFolder();

    @After
    public void unpaid() {
        // Clears the entitlement and the OAuth token set by a test, so the next test starts unpaid
        // and signed out.
        Purchases.setEntitlementForTest("Premium", null);
        Auth.setOAuth2TokenForTest(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsSubscription subscription() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSubscription.class);
        intent.putExtra("scale", 2.0f);
        // This screen also gets a fontSize extra, which the other settings screens are not given
        // here.
        intent.putExtra("fontSize", 14);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        intent.putExtra("darkMode", false);
        SettingsSubscription screen = Robolectric.buildActivity(SettingsSubscription.class, intent).setup().get();
        // The idle lets the store calls the screen posts during start finish before a test
        // asserts.
        idle();
        return screen;
    }

    @Test
    public void unpaidUntilTheStoreReportsTheEntitlement() {
        SettingsSubscription screen = subscription();
        // the price can't be had: the store's error is logged and no price shows
        assertEquals("", screen.priceText.getText().toString());
        // The first log entry under the TAPRO33 tag carries the store's error.
        assertTrue(ShadowLog.getLogsForTag("TAPRO33").get(0).msg.contains("StoreProblemError"));

        // The price box click and the refresh run with no entitlement, leaving the screen,
        // activeText and the app-wide flag unpaid.
        screen.priceBox.performClick();
        idle();
        screen.refreshButton.performClick();
        idle();
        assertFalse(screen.isPremium);
        assertNotEquals(View.VISIBLE, screen.activeText.getVisibility());
        assertFalse(((GlobalVar) screen.getApplication()).premium);

        // Once the store reports Premium as true, refresh sets both flags, shows activeText and
        // opens the restored dialog.
        Purchases.setEntitlementForTest("Premium", true);
        screen.refreshButton.performClick();
        idle();
        assertTrue(screen.isPremium);
        assertEquals(View.VISIBLE, screen.activeText.getVisibility());
        assertTrue(((GlobalVar) screen.getApplication()).premium);
        AlertDialog restored = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.SubscriptionRestored),
                ((TextView) restored.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anExpiredEntitlementHasNothingToRestore() {
        SettingsSubscription screen = subscription();
        // An entitlement reported as false counts as unpaid, and the dialog says there is nothing
        // to restore.
        Purchases.setEntitlementForTest("Premium", false);
        screen.refreshButton.performClick();
        idle();
        assertFalse(screen.isPremium);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.NoSubscriptionToRestore),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void dropboxSignInAndOut() throws Exception {
        System.setProperty("dropbox.stub.root", dropboxRoot.getRoot().getPath());
        // Runs AsyncTask work on the calling thread, so the sign-in's background calls complete
        // inside the clicks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Auth.setOAuth2TokenForTest("token-se24");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSignIn.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("darkMode", false);
        intent.putExtra("market", "Google");
        SettingsSignIn screen = Robolectric.buildActivity(SettingsSignIn.class, intent).setup().get();
        idle();

        // On start the screen saves the token from Auth under dropboxToken.
        assertEquals("token-se24", screen.getSharedPreferences("UserDB", Context.MODE_PRIVATE)
                .getString("dropboxToken", null));
        // The shown email must match the account that the same token reaches through the client.
        String email = new DbxClientV2(new DbxRequestConfig("test"), "token-se24").users().getCurrentAccount().getEmail();
        assertEquals(email, screen.accountEmailView.getText().toString());
        assertFalse(((GlobalVar) screen.getApplication()).premium);

        // While signed in, this button signs out: it clears the saved token, the field and the
        // email. The token is also revoked, so a later call throws DbxException.
        screen.signInButton.performClick();
        idle();
        assertNull(screen.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("dropboxToken", null));
        assertNull(screen.dropboxToken);
        assertEquals("", screen.accountEmailView.getText().toString());
        try {
            new DbxClientV2(new DbxRequestConfig("test"), "token-se24").users().getCurrentAccount();
            fail("the token was not revoked");
        } catch (DbxException expected) {
        }
    }
}
