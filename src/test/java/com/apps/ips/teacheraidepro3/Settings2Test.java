/*
 * Starts Settings2 with fixed extras and clicks every clickable LinearLayout in its window. It
 * checks that each click starts an activity whose extras echo those values, that the started
 * screen builds with them, and that the rows reach 19 distinct screens. A second test stops
 * Settings2, flips the darkMode preference and restarts it to check that the activity is
 * recreated. Other tests reuse the rows and open helpers to reach a child screen through its row.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Each row of Settings2, started as the main screen's menu starts it, opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class Settings2Test {
    @Before @After
    public void forgetRoots() throws Exception {
        FileProviderRoots.forget();
    }

    /** Settings2 with the extras TeacherAidePro's Settings item passes. */
    static Settings2 start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings2.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        intent.putExtra("currentYear", 1);
        intent.putExtra("currentTerm", 2);
        intent.putExtra("darkMode", false);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Settings2.class, intent).setup().get();
    }

    static void rows(View view, List<View> rows) {
        // A row is any LinearLayout with a click listener; a clickable layout nested inside
        // another is collected as a separate row, parent first.
        if (view instanceof LinearLayout && view.hasOnClickListeners()) rows.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rows(((ViewGroup) view).getChildAt(i), rows);
        }
    }

    /** The Intent the row whose header reads {@code header} starts. */
    static Intent open(Settings2 settings, int header) {
        List<View> found = new ArrayList<>();
        rows(settings.getWindow().getDecorView(), found);
        for (View row : found) {
            ArrayList<View> texts = new ArrayList<>();
            // findViewsWithText matches case-insensitive containment of the header string, and the
            // first row in preorder that matches is the one clicked.
            row.findViewsWithText(texts, settings.getString(header), View.FIND_VIEWS_WITH_TEXT);
            if (!texts.isEmpty()) {
                row.performClick();
                // Returns and consumes the next started Intent, or null if the click started none.
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        // Reached only when no row's text contains the header.
        throw new AssertionError("no row " + settings.getString(header));
    }

    @Test
    public void eachRowOpensItsScreenWithTheExtrasItPasses() {
        Settings2 settings = start();
        List<View> found = new ArrayList<>();
        rows(settings.getWindow().getDecorView(), found);
        TreeSet<String> screens = new TreeSet<>();
        for (View row : found) {
            row.performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                // Expected values per key: scale 2.0f, deviceType "phone", market "Google",
                // currentYear 1, currentTerm 2, and fontSize 12, which start() never passes, so
                // the rows must add it. Any other key, such as darkMode, must be false. The boxed
                // Float and Integer only equal extras of those same types.
                Object expected = key.equals("scale") ? (Object) 2.0f : key.equals("deviceType") ? "phone"
                        : key.equals("market") ? "Google" : key.equals("currentYear") ? (Object) 1
                        : key.equals("currentTerm") ? (Object) 2 : key.equals("fontSize") ? (Object) 12 : (Object) false;
                assertEquals(intent.getComponent().getShortClassName() + " " + key, expected, extras.get(key));
            }
            // Building the target with the same Intent fails the test if that screen cannot start
            // with these extras.
            Robolectric.buildActivity(activityClass(intent), intent).setup();
            // getShortClassName gives ".OtherApps" for a class in the app package; substring(1)
            // drops the dot.
            screens.add(intent.getComponent().getShortClassName().substring(1));
        }
        assertEquals(new TreeSet<>(Arrays.asList("OtherApps", "SettingsAdvisors", "SettingsAttendance",
                "SettingsBackupRestore", "SettingsBulkEmailOptions", "SettingsCSVExport", "SettingsCloudAccount",
                "SettingsDisplayOptions", "SettingsFolderStats", "SettingsGoogleClassroom", "SettingsGradeSymbols",
                "SettingsPDFHeader", "SettingsQuickNotes", "SettingsRandomOptions", "SettingsSecurity",
                "SettingsSignIn", "SettingsSubscription", "SettingsTermNames", "SocialMedia")), screens);
        // 19 rows and 19 distinct names mean no two rows open the same screen.
        assertEquals(19, found.size());
    }

    @Test
    public void aDarkModeChangedOnAChildScreenRebuildsItOnReturn() {
        // start() is used only for its Intent; the second controller is the one whose lifecycle
        // the test steps through.
        ActivityController<Settings2> controller = Robolectric.buildActivity(Settings2.class, start().getIntent()).setup();
        Settings2 light = controller.get();
        controller.pause().stop();
        light.preferences.edit().putBoolean("darkMode", true).commit();
        // The restart follows a preference change made while stopped; idling the looper lets any
        // recreate request finish before controller.get() is checked for a new instance.
        controller.restart();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotSame(light, controller.get());
        assertTrue(controller.get().darkMode);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends android.app.Activity> activityClass(Intent intent) {
        try {
            // The unchecked cast holds only if the component names an Activity; a missing class
            // fails the test as an AssertionError.
            return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
