/*
 * Reaches the backup screen through Settings2's Backup and Restore row, so it starts with the
 * extras that row sends. It checks that a year's data seeded into preferences is written to files
 * in the external UserBackup and AutoBackup folders, listed newest first, restored, pruned and
 * deleted. It also checks that the settings are saved to and read from a file in SettingsBackup.
 * Helpers press a button by row, read and pick items in the latest list dialog, read a dialog's
 * message and find its text field; prefs, dialog, idle and pick come from SettingsOptionsTest. In
 * the folder choice, item 0 leads to UserBackup files and item 1 to AutoBackup files, as the
 * tests' file lists show.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SettingsOptionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.listeners.ClassDataDeleter;

/** A year's backup and the settings file, saved, restored and deleted on the device. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupRestoreTest {
    /**
     * The external files root, set in folders() before each test; every expected backup file is
     * checked under it.
     */
    File ext;

    @Before
    public void folders() throws Exception {
        FileProviderRoots.forget();
        // TeacherAidePro makes the app's folders at start
        ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Makes the four folders the screen reads and writes; mkdirs leaves a folder that already
        // exists as it is.
        for (String folder : new String[]{"UserBackup", "AutoBackup", "SettingsBackup", "CloudBackup"}) {
            new File(ext, folder).mkdirs();
        }
    }

    @After
    public void forgetRoots() throws Exception {
        FileProviderRoots.forget();
    }

    /** Opened from Settings2's Backup and Restore row, as the main screen starts Settings2 (year 0). */
    static SettingsBackupRestore start() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), Settings2.class);
        settings.putExtra("scale", 2.0f);
        settings.putExtra("deviceType", "phone");
        settings.putExtra("market", "Google");
        settings.putExtra("currentYear", 0);
        settings.putExtra("currentTerm", 0);
        settings.putExtra("darkMode", false);
        // open clicks the row and returns the Intent Settings2 started, so the backup screen gets
        // exactly those extras; currentYear 0 matches the year-0 keys that yearData writes.
        Intent intent = Settings2Test.open(Robolectric.buildActivity(Settings2.class, settings).setup().get(), R.string.BackupRestore);
        return Robolectric.buildActivity(SettingsBackupRestore.class, intent).setup().get();
    }

    /** Row 0 is the year's Backup, Restore, Delete; row 1 the settings' Backup, Restore. */
    static void press(SettingsBackupRestore screen, int row, int button) {
        // The button rows sit under yearLabel's parent at child 1 + 2 * row, so row 0 is child 1
        // and row 1 is child 3; idling after the click lets the dialog it opens appear.
        ViewGroup pane = (ViewGroup) screen.yearLabel.getParent();
        ((ViewGroup) pane.getChildAt(1 + 2 * row)).getChildAt(button).performClick();
        idle();
    }

    static String[] items() {
        // Reads the latest dialog's list through its adapter, in the order shown.
        ListAdapter adapter = dialog().getListView().getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = adapter.getItem(i).toString();
        return items;
    }

    static void choose(int item) {
        // Clicks position item, with id item and no view, then idles so the next dialog or message
        // is shown.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static EditText field(View view) {
        // Depth-first; returns the first EditText found, or null when the tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Backup, New file, the name typed, then Save or Save and email. */
    static void saveNew(SettingsBackupRestore screen, String name, int button) {
        // Presses Backup on row 0, then New file, which is item 0 of the list.
        press(screen, 0, 0);
        choose(0);
        AlertDialog nameDialog = dialog();
        field(nameDialog.getWindow().getDecorView()).setText(name);
        // BUTTON_POSITIVE saves; BUTTON_NEUTRAL saves and emails.
        nameDialog.getButton(button).performClick();
        idle();
    }

    /** One student in class 1 of term 1, year 0, with a score, an attendance mark and the year's name. */
    static void yearData() {
        // Each value uses the " ,a,b, " form; the keys carry year or class index 0 and the
        // student's first name, last name and id.
        prefs().edit().putString("yearNames", " ,Fall 2024,Year 2,Year 3, ")
                .putString("allStudentsList0", " ,Ann,Lee,7, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,F, ")
                .putString("cn0", " ,Math,,,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,1, ")
                .putString("title0", " ,Quiz, ").putString("as0AnnLee7", " ,9, ")
                .putString("Adate0", " ,2024-09-03, ").putString("attendance0AnnLee7", " ,P, ").commit();
    }

    /**
     * Checks every key yearData writes except Adate0, and for cn0 only that it still starts with
     * Math.
     */
    static void assertYearData() {
        SharedPreferences prefs = prefs();
        assertEquals(" ,Fall 2024,Year 2,Year 3, ", prefs.getString("yearNames", null));
        assertEquals(" ,Ann,Lee,7, ", prefs.getString("allStudentsList0", null));
        assertEquals(" ,Ann,Lee,7,F, ", prefs.getString("year0AnnLee7", null));
        assertTrue(prefs.getString("cn0", "").startsWith(" ,Math,"));
        assertEquals(" ,Ann,Lee,7,1, ", prefs.getString("classStudentNames0", null));
        assertEquals(" ,Quiz, ", prefs.getString("title0", null));
        assertEquals(" ,9, ", prefs.getString("as0AnnLee7", null));
        assertEquals(" ,P, ", prefs.getString("attendance0AnnLee7", null));
    }

    @Test
    public void yearSavedToUserBackupIsRestoredAfterTheDataIsGone() {
        yearData();
        SettingsBackupRestore screen = start();
        assertEquals("Fall 2024", screen.yearLabel.getText().toString());

        // a name with characters no file may hold
        saveNew(screen, "Fall/Spring", DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.BackupFileSaved), message());
        // The slash becomes a dash in the stored file name.
        assertTrue(new File(ext, "UserBackup/Fall-Spring.txt").exists());

        // Clearing every preference makes the restore the only source of the asserted values.
        prefs().edit().clear().commit();
        press(screen, 0, 1);
        // Restore first offers locations, and only Device is listed here.
        assertArrayEquals(new String[]{screen.getString(R.string.Device)}, items());
        choose(0);
        // Picks location Device, then folder item 0, which lists the UserBackup file just saved.
        choose(0);
        assertArrayEquals(new String[]{"Fall-Spring.txt"}, items());
        choose(0);
        assertEquals(screen.getString(R.string.CurrentYearDataHasBeenReplaced), message());
        assertYearData();
        // The year label is refreshed from the restored yearNames.
        assertEquals("Fall 2024", screen.yearLabel.getText().toString());
    }

    @Test
    public void saveAndEmailSendsTheNewFile() {
        yearData();
        SettingsBackupRestore screen = start();
        saveNew(screen, "Term 1", DialogInterface.BUTTON_NEUTRAL);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file goes out as a content URI under the user_backup path, named as typed
        // with its space kept.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("/user_backup/Term 1.txt", stream.getPath());
        assertTrue(new File(ext, "UserBackup/Term 1.txt").length() > 0);

        // a name with characters no file may hold, as in the Save dialog
        saveNew(screen, "Fall/Spring", DialogInterface.BUTTON_NEUTRAL);
        stream = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("/user_backup/Fall-Spring.txt", stream.getPath());
        assertTrue(new File(ext, "UserBackup/Fall-Spring.txt").length() > 0);
    }

    @Test
    public void savingOverAChosenFileReplacesItNewestFirst() throws Exception {
        File old = new File(ext, "UserBackup/old.txt"), recent = new File(ext, "UserBackup/recent.txt");
        Files.write(old.toPath(), "old".getBytes());
        Files.write(recent.toPath(), "recent".getBytes());
        // old is set a day back, so recent, written just now, is the newer file.
        old.setLastModified(System.currentTimeMillis() - 86400000L);
        yearData();
        SettingsBackupRestore screen = start();

        press(screen, 0, 0);
        // Files list newest first after the New file item: recent.txt before old.txt.
        assertArrayEquals(new String[]{screen.getString(R.string.NewFile), "recent.txt", "old.txt"}, items());
        // Item 2 is old.txt; saving over it writes the year's data into that file only.
        choose(2);
        assertEquals(screen.getString(R.string.FileHasBeenSaved), message());
        assertTrue(new String(Files.readAllBytes(old.toPath())).contains("Fall 2024"));
        assertEquals("recent", new String(Files.readAllBytes(recent.toPath())));
    }

    @Test
    public void autoBackupIsRestoredNewestFirstAndPrunedToEighty() throws Exception {
        yearData();
        // the main screen's auto backup on pause
        new ClassDataDeleter().writeBackup(RuntimeEnvironment.getApplication(), ext + "/AutoBackup/auto.txt", "phone");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 100; i++) {
            File stale = new File(ext, "AutoBackup/stale" + i + ".txt");
            Files.write(stale.toPath(), "x".getBytes());
            // stale0 to stale99 are 1 to 100 minutes old, so together with auto.txt the folder
            // holds 101 files.
            stale.setLastModified(now - (i + 1) * 60000L);
        }
        // Clearing after the auto backup was written leaves that file as the only copy of the
        // data.
        prefs().edit().clear().commit();
        SettingsBackupRestore screen = start();

        press(screen, 0, 1);
        choose(0);
        choose(1);
        String[] files = items();
        // Newest first and cut to 80: auto.txt plus stale0 to stale78. stale79 to stale99, 21
        // files, are deleted from disk as well as left out of the list.
        assertEquals(80, files.length);
        assertEquals("auto.txt", files[0]);
        assertEquals(80, new File(ext, "AutoBackup").list().length);
        assertFalse(new File(ext, "AutoBackup/stale79.txt").exists());
        choose(0);
        assertYearData();
    }

    @Test
    public void deleteRemovesTheChosenBackupAndSaysWhenThereIsNone() throws Exception {
        File keep = new File(ext, "AutoBackup/keep.txt"), gone = new File(ext, "AutoBackup/gone.txt");
        Files.write(keep.toPath(), "k".getBytes());
        Files.write(gone.toPath(), "g".getBytes());
        // keep is a day older, so gone.txt lists first.
        keep.setLastModified(System.currentTimeMillis() - 86400000L);
        SettingsBackupRestore screen = start();

        press(screen, 0, 2);
        // Delete lists folders with no location step; item 1 is AutoBackup.
        choose(1);
        assertArrayEquals(new String[]{"gone.txt", "keep.txt"}, items());
        // Deleting item 0 removes gone.txt and leaves keep.txt.
        choose(0);
        assertFalse(gone.exists());
        assertTrue(keep.exists());

        press(screen, 0, 2);
        // UserBackup holds no file in this test, so Delete and Restore on it both report
        // NoFilesPresent.
        choose(0);
        assertEquals(screen.getString(R.string.NoFilesPresent), message());
        press(screen, 0, 1);
        choose(0);
        choose(0);
        assertEquals(screen.getString(R.string.NoFilesPresent), message());
    }

    @Test
    public void settingsAreSavedToSettingsBackupAndRestored() {
        prefs().edit().putBoolean("darkMode", false).putString("pdfHeaderText", "Room 12").commit();
        SettingsBackupRestore screen = start();
        // Row 1, button 1 is the settings' Restore; before any save the SettingsBackup folder is
        // empty.
        press(screen, 1, 1);
        choose(0);
        assertEquals(screen.getString(R.string.NoFilesPresent), message());

        // Row 1, button 0 saves with no file choice, and the confirmation message follows at once.
        press(screen, 1, 0);
        assertEquals(screen.getString(R.string.SettingsFileSavedToDevice), message());
        // Changing the header and removing darkMode shows that the restore rewrites both keys.
        prefs().edit().putString("pdfHeaderText", "changed").remove("darkMode").commit();

        press(screen, 1, 1);
        choose(0);
        assertArrayEquals(new String[]{"TAProSettingsUserBackup.txt"}, items());
        choose(0);
        assertEquals(screen.getString(R.string.SettingsUpdated), message());
        assertEquals("Room 12", prefs().getString("pdfHeaderText", null));
        assertTrue(prefs().contains("darkMode"));
    }

    @Test
    public void aSettingsLineThatDoesNotParseIsSkippedAndTheOthersRestored() throws Exception {
        Files.write(new File(ext, "SettingsBackup/TAProSettingsUserBackup.txt").toPath(),
                "Teacher Aide Pro\nTAP Settings Version 1,phone\ndarkMode,b,true\nattendanceColorInt,i,red\npdfHeaderText,s,Room 12\n".getBytes());
        SettingsBackupRestore screen = start();

        press(screen, 1, 1);
        choose(0);
        // Picks the location, then the single settings file.
        choose(0);
        assertTrue(prefs().getBoolean("darkMode", false));
        assertFalse(prefs().contains("attendanceColorInt"));
        assertEquals("Room 12", prefs().getString("pdfHeaderText", null));
    }

    @Test
    public void tipsOpenTheTutorialsAndATapHidesThem() {
        SettingsBackupRestore screen = start();
        // The TipsOverlay menu item shows tipsLayout; its second child opens the tutorials as an
        // ACTION_VIEW Intent.
        shadowOf(screen).clickMenuItem(R.id.TipsOverlay);
        ((ViewGroup) screen.tipsLayout).getChildAt(1).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        // A tap on the overlay itself hides it and clears tipsShown.
        screen.tipsLayout.performClick();
        assertEquals(View.GONE, screen.tipsLayout.getVisibility());
        assertFalse(screen.tipsShown);
    }
}
