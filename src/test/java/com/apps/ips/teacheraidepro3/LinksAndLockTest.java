/*
 * Tests three small screens: the social media links, the what's new page and the biometric lock.
 * links walks the view tree and collects clickable LinearLayouts, which is how link rows are found
 * without ids. open taps one of them and returns the URI of the view intent it starts. The lock
 * tests answer Robolectric's shadow biometric prompt, then wait with await because the screen
 * receives the answer on its own executor thread.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SettingsOptionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Social media links, what's new, the biometric lock. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndLockTest {

    /**
     * The walk is pre-order, so the list follows layout order. A row is added before its children,
     * and a clickable layout nested in a row is added too.
     */
    static void links(View view, List<View> found) {
        if (view instanceof LinearLayout && view.hasOnClickListeners()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) links(((ViewGroup) view).getChildAt(i), found);
        }
    }

    static String open(SocialMedia screen, int link) {
        List<View> found = new ArrayList<>();
        links(screen.getWindow().getDecorView(), found);
        // The page must show exactly five link rows; the indexes used below depend on that count.
        assertEquals(5, found.size());
        found.get(link).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void socialMediaLinksOpenTheirPages() {
        SocialMedia screen = start(SocialMedia.class);
        // Without the social app installed, row 0 opens a web address; row 2 opens a playlist
        // page.
        assertEquals("http://www.facebook.example/ExampleApp", open(screen, 0));
        assertEquals("http://www.youtube.example/playlist?list=EXAMPLE_PLAYLIST", open(screen, 2));
        // Once a package with the social app's name is installed in the shadow package manager,
        // the same row opens the app's own page URI instead.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(screen.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/100000000000001", open(screen, 0));
    }

    /**
     * Only the market extra varies between the two starts.
     */
    static WhatsNew startWhatsNew(String market) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, WhatsNew.class);
        intent.putExtra("firstRunNumber", 2);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("scale", 2.0f);
        intent.putExtra("darkMode", false);
        intent.putExtra("market", market);
        return Robolectric.buildActivity(WhatsNew.class, intent).setup().get();
    }

    @Test
    public void whatsNewListsTheLinesAndTheKeyboardLink() {
        WhatsNew screen = startWhatsNew("Google");
        // The sixth text view shows the sixth string followed by a newline.
        assertEquals(screen.getString(R.string.WhatsNewLine6) + "\n", screen.textViews[5].getText().toString());
        ViewGroup list = (ViewGroup) screen.rowLayouts[0].getParent();
        // With market Google the list has a seventh row, the keyboard link, which opens a store
        // listing. With Amazon the list stops at six rows.
        list.getChildAt(6).performClick();
        assertEquals("market://details?id=com.google.android.inputmethod.latin",
                shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals(6, ((ViewGroup) startWhatsNew("Amazon").rowLayouts[0].getParent()).getChildCount());
    }

    /**
     * Idles after setup so the prompt is already showing when the test answers it.
     */
    static BiometricAuthentication startLock() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, BiometricAuthentication.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("darkMode", false);
        BiometricAuthentication screen = Robolectric.buildActivity(BiometricAuthentication.class, intent).setup().get();
        idle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        return screen;
    }

    /** The prompt answers on the screen's own executor thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, about two seconds in all, and idles the main
        // looper each time so work posted from the executor runs. The final assert fails if the
        // condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void unlockingClosesTheLock() throws Exception {
        BiometricAuthentication screen = startLock();
        // A successful answer finishes the screen.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(screen::isFinishing);
    }

    @Test
    public void cancellingOffersTryAgainAndExit() throws Exception {
        BiometricAuthentication screen = startLock();
        // The second child of the content layout is the button row: child 1 is try again and child
        // 2 is exit. Exit stays hidden until the prompt is cancelled.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        View exit = buttons.getChildAt(2);
        assertEquals(View.GONE, exit.getVisibility());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        await(() -> exit.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, buttons.getChildAt(1).getVisibility());
        // Exit finishes the screen right away.
        exit.performClick();
        assertTrue(screen.isFinishing());
    }
}
