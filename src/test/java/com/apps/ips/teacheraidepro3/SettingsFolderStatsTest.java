/*
 * Seeds files in the app's external files folder and in IPS_SharedFolder on external storage,
 * starts SettingsFolderStats, checks each row's count and size text, and then drives the row
 * dialogs to delete files. The helpers chain together: open taps the row that holds a text view,
 * which brings up a dialog; tick checks one list entry by its label and confirms; confirm presses
 * the positive button. Both tick and confirm idle the main looper, so work the screen posts has
 * run before anything is asserted. The start, prefs, dialog and idle helpers come from
 * SettingsOptionsTest.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SettingsOptionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The app's folders, their counts and sizes, and their clean-ups. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFolderStatsTest {
    /**
     * Runs both before and after each test, so whatever FileProviderRoots holds is not carried
     * from one test into the next.
     */
    @Before @After
    public void forgetRoots() throws Exception {
        FileProviderRoots.forget();
    }


    /**
     * Creates any missing parent folders and writes the relative path's own characters as the
     * content, so every file is only a few bytes long. For example, "Photos/Ann_Lee_7.jpg" is 20
     * bytes, which shows as 0.0 MB.
     */
    static File file(File dir, String path) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes());
        return f;
    }

    /**
     * The text view sits two levels inside its clickable row, so the click goes to the
     * grandparent, as a user's tap on the row would.
     */
    static void open(View text) {
        ((View) text.getParent().getParent()).performClick();
    }

    /**
     * Assumes the adapter holds strings and checks every entry equal to name. It presses the
     * positive button even when nothing matched.
     */
    static void tick(String name) {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The idle is needed because the deletion and the refreshed texts can be posted to the main
     * looper rather than run inside the click.
     */
    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void countsSizesAndCleanUps() throws Exception {
        File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // This roster entry matches the first name, last name and number of Ann_Lee_7.jpg, so that
        // photo counts as in use and Old_Kid_1.jpg is the only unused one.
        prefs().edit().putString("allStudentsList0", " ,Ann,Lee,7, ").commit();
        File kept = file(ext, "Photos/Ann_Lee_7.jpg"), unused = file(ext, "Photos/Old_Kid_1.jpg");
        File backupA = file(ext, "UserBackup/a.txt"), backupB = file(ext, "UserBackup/b.txt");
        // Overwrites a.txt with 2,600,000 zero bytes. Together with b.txt's 16 bytes that is
        // 2,600,016 bytes, shown as 2.6 MB, which means a megabyte is 1,000,000 bytes here. Once
        // a.txt is gone, 16 bytes remain, shown as 0.0 MB.
        Files.write(backupA.toPath(), new byte[2600000]);
        File oldAuto = file(ext, "AutoBackup/old.txt"), newAuto = file(ext, "AutoBackup/new.txt");
        // Backdates old.txt by 20 days (20 × 86,400,000 ms), so the age-based clean-up removes it
        // while the freshly written new.txt stays.
        oldAuto.setLastModified(System.currentTimeMillis() - 20 * 86400000L);
        File pdf = file(ext, "PDF/r.pdf"), report = file(ext, "PDF/ProgressReports/p.pdf");

        SettingsFolderStats screen = start(SettingsFolderStats.class);
        assertEquals("2 photos     0.0 MB", screen.photosText.getText().toString());
        assertEquals("1 unused photos", screen.unusedPhotosText.getText().toString());
        assertEquals("2 files     2.6 MB", screen.userBackupText.getText().toString());

        open(screen.photosText);
        // The second entry of the photo dialog is the choice that removes unused photos, as the
        // asserts below show.
        dialog().getListView().performItemClick(null, 1, 1);
        confirm();
        assertTrue(kept.exists());
        assertFalse(unused.exists());

        open(screen.userBackupText);
        tick("a.txt");
        assertFalse(backupA.exists());
        assertTrue(backupB.exists());
        assertEquals("1 files     0.0 MB", screen.userBackupText.getText().toString());

        open(screen.autobackupText);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOption1).performClick();
        confirm();
        assertFalse(oldAuto.exists());
        assertTrue(newAuto.exists());
        // The photo count stays at 1 after the auto-backup clean-up, so that clean-up does not
        // touch photos.
        assertEquals(1, screen.photoCount);

        open(screen.autobackupText);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvOption2).performClick();
        // Entry 0 is the single auto backup left, new.txt. Choosing it starts an ACTION_SEND
        // Intent whose stream Uri points at that file.
        dialog().getListView().performItemClick(null, 0, 0);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("new.txt"));

        open(screen.pdfReportsText);
        // The PDF row's clean-up leaves the ProgressReports subfolder alone; that subfolder has
        // its own row.
        confirm();
        assertFalse(pdf.exists());
        assertTrue(report.exists());
        assertEquals(1, screen.photoCount);
        open(screen.progressReportsText);
        confirm();
        assertFalse(report.exists());
    }

    @Test
    public void sharedRostersAndRubricsAreDeletedWithoutUserBackups() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), "IPS_SharedFolder");
        File roster1 = file(shared, "Rosters/r1.csv"), roster2 = file(shared, "Rosters/r2.csv");
        File rubric = file(shared, "RubricScorerAssignments/x.json");
        SettingsFolderStats screen = start(SettingsFolderStats.class);
        // There are no user backups at all, and the shared roster and rubric rows are still shown
        // and can still delete files.
        assertEquals(0, screen.userBackupCount);
        assertTrue(screen.sharedClassListsText.isShown() && screen.rubricExportsText.isShown());
        assertEquals("2 files     0.0 MB", screen.sharedClassListsText.getText().toString());
        assertEquals("1 files     0.0 MB", screen.rubricExportsText.getText().toString());

        open(screen.sharedClassListsText);
        tick("r2.csv");
        assertTrue(roster1.exists());
        assertFalse(roster2.exists());
        open(screen.rubricExportsText);
        tick("x.json");
        assertFalse(rubric.exists());
    }
}
