/*
 * Holds the helpers that the settings tests share and tests several settings screens. start builds
 * the Intent with the extras each screen gets from Settings2, runs the activity through setup, and
 * returns it. prefs is the "UserDB" store that the screens write, and dialog, pick and idle drive
 * whatever the last action showed. The tests change controls and check which preference keys are
 * written, and when: some are written at once, some only on onBackPressed. Biometric states are
 * set on the shadow BiometricManager before SettingsSecurity starts.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;


/** Settings screens started with the extras Settings2 passes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsOptionsTest {

    /** The extras Settings2 puts in the Intent of each screen. */
    static String[] extras(Class<?> screen) {
        // Only these three screens get extras beyond the common set. Every other screen gets
        // scale, deviceType and darkMode.
        if (screen == SettingsDisplayOptions.class) return new String[]{"scale", "deviceType", "market", "currentYear", "darkMode"};
        if (screen == SettingsCSVExport.class) return new String[]{"scale", "deviceType", "market", "currentYear", "currentTerm", "darkMode"};
        if (screen == SocialMedia.class) return new String[]{"market", "deviceType", "darkMode"};
        return new String[]{"scale", "deviceType", "darkMode"};
    }

    /**
     * Values by key: scale is 2.0f, darkMode is false, any key starting with "current"
     * (currentYear, currentTerm) is 0, market is "Google", and anything else, which here is
     * deviceType, is "phone".
     */
    static <T extends Activity> T start(Class<T> screen) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, screen);
        for (String key : extras(screen)) {
            if (key.equals("scale")) intent.putExtra(key, 2.0f);
            else if (key.equals("darkMode")) intent.putExtra(key, false);
            else if (key.startsWith("current")) intent.putExtra(key, 0);
            else intent.putExtra(key, key.equals("market") ? "Google" : "phone");
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static SharedPreferences prefs() {
        // This is the same store, by name and mode, that the tested screens read and write, so
        // values committed here are visible to them.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    static AlertDialog dialog() {
        // The cast throws ClassCastException if the latest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item at that position, so a popup must
        // already have been shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so work the screens post after a click
        // finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void displayOptionsAreSaved() {
        // Stores two custom titles. Item 2 of the secondary-data menu then selects the first,
        // "Locker", which is saved as "custom1".
        prefs().edit().putString("customTitles0", " ,Locker,Bus, ").commit();
        SettingsDisplayOptions screen = start(SettingsDisplayOptions.class);

        screen.studentNumbersSwitch.setChecked(true);
        screen.firstNameFirstSwitch.setChecked(false);
        screen.showCommentsSwitch.setChecked(false);
        screen.secondaryDataView.performClick();
        pick(2);
        ((View) screen.dateFormatView.getParent()).performClick();
        pick(1);
        assertEquals("Locker", screen.secondaryDataView.getText().toString());
        // The preview shows the student number and puts the last name first, because of the two
        // switches above.
        assertEquals("1. Smith John", screen.namePreview.getText().toString());
        assertEquals("Locker", screen.namePreviewExtra.getText().toString());
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("studentNumbers", false));
        assertFalse(prefs.getBoolean("firstNameFirst", true));
        assertFalse(prefs.getBoolean("showComments", true));
        assertEquals("custom1", prefs.getString("secondaryData", null));
        assertEquals("hebrew", prefs.getString("dateDisplayFormat", null));

        // scroll view and reverse order are kept only on leaving
        screen.reverseOrderSwitch.setChecked(true);
        // Checking reverse order writes nothing yet. The back press then saves it, together with
        // useScrollView, which was never touched and is saved as true.
        assertFalse(prefs.contains("reverseOrder"));
        screen.onBackPressed();
        assertTrue(prefs.getBoolean("reverseOrder", false));
        assertTrue(prefs.getBoolean("useScrollView", false));

        // dark mode is saved and the screen starts again
        SettingsDisplayOptions again = start(SettingsDisplayOptions.class);
        // Checking dark mode saves the flag at once, finishes the screen and starts
        // SettingsDisplayOptions again.
        again.darkModeSwitch.setChecked(true);
        assertTrue(prefs.getBoolean("darkMode", false));
        assertTrue(again.isFinishing());
        assertEquals(SettingsDisplayOptions.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void attendanceCodesColoursDefaultAndReset() {
        SettingsAttendance screen = start(SettingsAttendance.class);
        SharedPreferences prefs = prefs();
        String defaultSymbols = screen.getString(R.string.defaultAttendanceSymbols);

        // edit code 9: the symbol keeps 3 characters, a comma in the text becomes a space
        screen.getWindow().getDecorView().findViewWithTag(108).performClick();
        // The dialog's focused field is the symbol box. Two parents up is the form, where child 1
        // holds the text field and child 2 the count-as-absence switch.
        EditText symbol = (EditText) dialog().getCurrentFocus();
        ViewGroup form = (ViewGroup) symbol.getParent().getParent();
        symbol.setText("LATE");
        ((EditText) ((ViewGroup) form.getChildAt(1)).getChildAt(0)).setText("Late, bus");
        ((SwitchCompat) ((ViewGroup) form.getChildAt(2)).getChildAt(1)).setChecked(true);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Ignoring the blank first entry, LAT is code 9: "LATE" was cut to three characters.
        assertEquals(" ,P,UA,TU,AE,TE,W,E,D,LAT,,,, ", prefs.getString("defaultAttendanceSymbols", null));
        assertTrue(prefs.getString("defaultAttendanceText", null).contains(",Dropped,Late  bus,,,, "));
        // The ninth flag, counted after the leading blank, became true because of the switch set
        // above.
        assertEquals(" ,false,true,false,true,false,true,false,false,true,false,false,false, ",
                prefs.getString("defaultCountAsAbsence", null));

        // colour of code 3: box 14 of the picker
        screen.colorViews[2].performClick();
        dialog().getWindow().getDecorView().findViewWithTag(14).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the third colour changed, from 3 (its value after Reset below) to 14.
        assertEquals("8,0,14,1,5,13,16,17,17,17,17,17,", prefs.getString("attendanceColorInt", null));

        // default value: the list holds Empty and the codes that have a symbol
        ((View) screen.defaultTextView.getParent()).performClick();
        // Ten entries: Empty plus the nine codes that now have a symbol. Entry 9 is LAT, saved as
        // the zero-based 8, and entry 0, Empty, is saved as -1.
        assertEquals(10, dialog().getListView().getAdapter().getCount());
        dialog().getListView().performItemClick(null, 9, 9);
        idle();
        assertEquals(8, prefs.getInt("defaultAttendanceIntValue", 0));
        assertEquals("LAT", screen.defaultTextView.getText().toString());
        ((View) screen.defaultTextView.getParent()).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(-1, prefs.getInt("defaultAttendanceIntValue", 0));

        // Reset puts the default symbols and colours back. The ninth symbol view is then empty,
        // since the default symbols have none for code 9.
        shadowOf(screen).clickMenuItem(R.id.Reset);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(defaultSymbols, prefs.getString("defaultAttendanceSymbols", null));
        assertEquals("8,0,3,1,5,13,16,17,17,17,17,17,", prefs.getString("attendanceColorInt", null));
        assertEquals("", screen.symbolViews[8].getText().toString());
    }

    @Test
    public void quickNotesAreSavedPerListAndDefaultsLoad() {
        SettingsQuickNotes screen = start(SettingsQuickNotes.class);
        SharedPreferences prefs = prefs();
        // The comma in "Great, work" is stored as "*!" because the list itself is comma-separated.
        // Tapping the negative header saves the positive list and loads the negative notes into
        // the same fields.
        screen.noteFields[0].setText("Great, work");
        ((View) screen.negativeHeader.getParent()).performClick();
        assertTrue(prefs.getString("positiveNotes", "").startsWith(" ,Great*! work,Helped a classmate,"));
        assertEquals("Off task", screen.noteFields[0].getText().toString());
        screen.noteFields[9].setText("Phone out");
        screen.onBackPressed();
        // The negative list is saved on the back press, with "Phone out" as its tenth note.
        assertTrue(prefs.getString("negativeNotes", "").endsWith(",Did not finish work,Disrespectful,Phone out, "));

        SettingsQuickNotes again = start(SettingsQuickNotes.class);
        // A new start turns "*!" back into a comma.
        assertEquals("Great, work", again.noteFields[0].getText().toString());
        // Load Defaults and confirm fill the fields, and the back press saves exactly the default
        // resource string.
        shadowOf(again).clickMenuItem(R.id.LoadDefaults);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Participated well", again.noteFields[0].getText().toString());
        again.onBackPressed();
        assertEquals(again.getString(R.string.DefaultPositiveNotes), prefs.getString("positiveNotes", null));
    }

    static ShadowBiometricManager biometrics() {
        // Takes the shadow of the BiometricManager service, so a test sets what the screen will
        // find before starting it.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
    }

    private static TextView message(SettingsSecurity screen) {
        // The explanation text is the second child of the layout that contains the checkbox's row.
        return (TextView) ((ViewGroup) screen.fingerPrintCheckBox.getParent().getParent()).getChildAt(1);
    }

    @Test
    public void biometricSwitchIsSavedOnLeaving() {
        biometrics().setCanAuthenticate(true);
        SettingsSecurity screen = start(SettingsSecurity.class);
        assertEquals(screen.getString(R.string.BiometricSecurityExplained), message(screen).getText().toString());
        // The switch is saved on the back press, and a new start reads it back as checked.
        screen.fingerPrintCheckBox.setChecked(true);
        screen.onBackPressed();
        assertTrue(prefs().getBoolean("useFingerPrint", false));
        assertTrue(start(SettingsSecurity.class).fingerPrintCheckBox.isChecked());
    }

    @Test
    public void withoutBiometricsTheSwitchIsHidden() {
        biometrics().setCanAuthenticate(false);
        SettingsSecurity screen = start(SettingsSecurity.class);
        assertEquals(screen.getString(R.string.NoBiometricHardwarePresent), message(screen).getText().toString());
        // Without biometric support, the message says so and the switch's row is gone.
        assertEquals(View.GONE, ((View) screen.fingerPrintCheckBox.getParent()).getVisibility());

        // When no biometric is enrolled, the message changes and the row stays hidden. The
        // layout's fourth child then opens the device security settings.
        biometrics().setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        screen = start(SettingsSecurity.class);
        assertEquals(screen.getString(R.string.RegisterBiometric), message(screen).getText().toString());
        assertEquals(View.GONE, ((View) screen.fingerPrintCheckBox.getParent()).getVisibility());
        ViewGroup layout = (ViewGroup) screen.fingerPrintCheckBox.getParent().getParent();
        layout.getChildAt(3).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
