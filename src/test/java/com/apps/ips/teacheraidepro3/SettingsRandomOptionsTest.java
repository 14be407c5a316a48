/*
 * Tests the random-student options screen. start gives it the four extras Settings2 passes, and
 * the tests read "UserDB" to check what each switch writes. Each switch saves its key as soon as
 * it is changed, with no back press needed. The "call each once" row also clears and locks the
 * highlight switch, and a second start shows that the screen rebuilds that state from the saved
 * values.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The random-student options, started with the extras Settings2 passes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRandomOptionsTest {

    /**
     * Builds the Intent with scale 2.0f, deviceType "phone", market "google" and darkMode false,
     * and runs the activity through setup.
     */
    private SettingsRandomOptions start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SettingsRandomOptions.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "google");
        intent.putExtra("darkMode", false);
        return Robolectric.buildActivity(SettingsRandomOptions.class, intent).setup().get();
    }

    @Test
    public void switchesWriteTheirPreferences() {
        SettingsRandomOptions screen = start();
        SharedPreferences prefs = screen.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        screen.ttsCheckBox.setChecked(false);
        screen.speakFirstNameCheckBox.setChecked(true);
        screen.highlightCheckBox.setChecked(true);
        // The three values are read straight after the setChecked calls, so each switch writes its
        // preference at once.
        assertFalse(prefs.getBoolean("randomVoiceEnabled", true));
        assertTrue(prefs.getBoolean("speakFirstNameOnly", false));
        assertTrue(prefs.getBoolean("highlightStudents", false));

        // turning "call each once" off clears and disables highlighting
        ((View) screen.studentAvailabilityCheckBox.getParent()).performClick();
        // The row click turned "call each once" off, so it had been on, and the saved highlight
        // flag was also cleared.
        assertFalse(prefs.getBoolean("callOneTime", true));
        assertFalse(prefs.getBoolean("highlightStudents", true));
        assertFalse(screen.highlightCheckBox.isChecked());
        assertFalse(screen.highlightCheckBox.isEnabled());

        // a new start reads what was saved
        SettingsRandomOptions again = start();
        // A new screen reads the saved values: voice off, and highlighting still disabled because
        // callOneTime is false.
        assertFalse(again.ttsCheckBox.isChecked());
        assertFalse(again.highlightCheckBox.isEnabled());
    }

    @Test
    public void speechRowOpensTheTextToSpeechSettings() {
        SettingsRandomOptions screen = start();
        ((View) screen.deviceSpeechSettingsText.getParent()).performClick();
        // Tapping the speech row starts an Intent with the text-to-speech settings action.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", next.getAction());
    }
}
