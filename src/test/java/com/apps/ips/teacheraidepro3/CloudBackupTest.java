/*
 * Checks automatic backups, user backups, settings backups, photos, sync and the master-list
 * import against two stores. Dropbox files live under the rule's temporary folder, one subfolder
 * per token, and Drive files live on the local Google server under "TeacherAidePro (v3)". Each
 * test links the services through linkCloud or linked, drives SettingsBackupRestore with helpers
 * from SettingsBackupRestoreTest, and compares bytes across device storage, Dropbox and Drive.
 * Each restore is checked after clearing the preferences and relinking only one service, so the
 * data can only have come from that service.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.CloudTestSupport.*;
import static com.apps.ips.teacheraidepro3.SettingsBackupRestoreTest.*;
import static com.apps.ips.teacheraidepro3.SettingsOptionsTest.dialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import googleapis.GoogleApisServer;

/** Backups, student lists and photos in the cloud: files to and from the Dropbox stand-in and the replacement Drive. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    /**
     * A new rule instance per test gives each test an empty server and an empty Dropbox folder.
     */
    @Rule public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void autoBackupOnPauseIsUploadedToDropboxAndDriveReplacingTheSameName() throws Exception {
        prefs().edit().putString("yearNames", " ,Fall 2024,Year 2,Year 3, ").putString("cn0", " ,Math, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active, ").commit();
        linkCloud("token-m17", "teacher@gmail.example");
        ActivityController<TeacherAidePro> controller = startMain();
        TeacherAidePro main = controller.get();
        // Pausing the main screen triggers the automatic backup. The idle() call that follows lets
        // the posted upload results run.
        controller.pause();
        idle();
        String name = main.autoBackupFileName;
        assertTrue(name.startsWith("Autobackup_Fall 2024_"));
        String data = new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), "AutoBackup/" + name).toPath()));
        // The Dropbox copy must match the local backup file byte for byte, compared here as text.
        assertEquals(data, cloud.dropboxText("token-m17", "/AutoBackup/" + name));
        assertTrue(cloud.dropbox("token-m17", "/Settings/" + main.settingsBackupFileName).exists());
        assertEquals(data, new String(cloud.server.file("TeacherAidePro (v3)/AutoBackup/" + name).content()));
        assertNotNull(cloud.server.file("TeacherAidePro (v3)/SettingsBackup/" + main.settingsBackupFileName));

        // an hour later the same day, the class renamed: the same names, replaced
        prefs().edit().putString("cn0", " ,Science, ").commit();
        // The test relies on zeroing this value so that the second pause backs up again instead of
        // being skipped as too soon after the first.
        main.lastBackupTime = 0;
        controller.resume().pause();
        idle();
        String data2 = new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), "AutoBackup/" + name).toPath()));
        assertTrue(data2.contains("Science"));
        assertEquals(data2, cloud.dropboxText("token-m17", "/AutoBackup/" + name));
        assertEquals(data2, new String(cloud.server.file("TeacherAidePro (v3)/AutoBackup/" + name).content()));
        List<GoogleApisServer.DriveFile> files = cloud.server.files();
        // Only one Drive file has this name, so the second upload replaced the first instead of
        // adding a copy.
        assertEquals(1, files.stream().filter(f -> f.name().equals(name)).count());
        // The total count of Drive files is unchanged; a duplicate from the second pause would
        // raise it.
        assertEquals(5, files.size());
        assertEquals(1, cloud.dropbox("token-m17", "/AutoBackup").list().length);
    }

    /**
     * This is the same external files directory under which the rule created the UserBackup,
     * AutoBackup, SettingsBackup, CloudBackup and Photos folders.
     */
    private File ext() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /** Links Dropbox (a token) and Drive (an account), either, both or none, and opens the backup screen anew. */
    private static SettingsBackupRestore linked(String token, String driveAccount) {
        // A null token or account unlinks that service. The screen is started after linking, so it
        // reads the new link state.
        linkCloud(token, driveAccount);
        return start();
    }

    private static void confirm() {
        // The dialog's positive button starts the work. Because AsyncTasks run inline, idle() only
        // has to deliver the posted results.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aYearSavedToDropboxAndDriveIsRestoredFromEither() throws Exception {
        yearData();
        SettingsBackupRestore screen = linked("token-se22", "teacher@gmail.example");
        // Both services are linked, so a single save must produce three identical copies: device,
        // Dropbox and Drive.
        saveNew(screen, "Term 1", DialogInterface.BUTTON_POSITIVE);
        byte[] saved = Files.readAllBytes(new File(ext(), "UserBackup/Term 1.txt").toPath());
        assertArrayEquals(saved, Files.readAllBytes(cloud.dropbox("token-se22", "/UserBackup/Term 1.txt").toPath()));
        assertArrayEquals(saved, cloud.server.file("TeacherAidePro (v3)/UserBackup/Term 1.txt").content());

        // Clearing all preferences means the assertYearData() call after the restore can only pass
        // if the data came back from the cloud.
        prefs().edit().clear().commit();
        screen = linked(null, "teacher@gmail.example");
        // Row 0 is the year data and option 1 is restore. With only Drive linked, the source list
        // offers Device and Drive.
        press(screen, 0, 1);
        assertArrayEquals(new String[]{screen.getString(R.string.Device), screen.getString(R.string.Drive)}, items());
        choose(1);
        choose(0);
        assertArrayEquals(new String[]{"Term 1.txt"}, items());
        choose(0);
        assertEquals(screen.getString(R.string.CurrentDataReplacedByDrive), message());
        assertYearData();

        prefs().edit().clear().commit();
        // Now only Dropbox is linked, so the same steps must restore from Dropbox, as the
        // different message confirms.
        screen = linked("token-se22", null);
        press(screen, 0, 1);
        choose(1);
        choose(0);
        assertArrayEquals(new String[]{"Term 1.txt"}, items());
        choose(0);
        assertEquals(screen.getString(R.string.CurrentDataReplacedByDropbox), message());
        assertYearData();
    }

    @Test
    public void settingsAreBackedUpToAndRestoredFromDropboxOrDrive() throws Exception {
        // The PDF header text acts as a marker: it is saved, overwritten, and must read "Room 12"
        // again after the restore.
        prefs().edit().putString("pdfHeaderText", "Room 12").commit();
        SettingsBackupRestore screen = linked("token-se22", null);
        // Row 1 holds the settings backup; option 0 saves and option 1 restores.
        press(screen, 1, 0);
        assertEquals(screen.getString(R.string.FileSavedToDeviceAndDropbox), message());
        assertTrue(cloud.dropboxText("token-se22", "/Settings/TAProSettingsUserBackup.txt").contains("Room 12"));
        prefs().edit().putString("pdfHeaderText", "changed").commit();
        press(screen, 1, 1);
        choose(1);
        assertArrayEquals(new String[]{"TAProSettingsUserBackup.txt"}, items());
        choose(0);
        assertEquals(screen.getString(R.string.SettingsUpdatedFromDropbox), message());
        assertEquals("Room 12", prefs().getString("pdfHeaderText", null));

        screen = linked(null, "teacher@gmail.example");
        press(screen, 1, 0);
        assertEquals(screen.getString(R.string.FileSavedToDeviceAndDrive), message());
        assertNotNull(cloud.server.file("TeacherAidePro (v3)/SettingsBackup/TAProSettingsUserBackup.txt"));
        prefs().edit().putString("pdfHeaderText", "changed").commit();
        press(screen, 1, 1);
        // With Drive linked, the second source entry is labelled with the Drive backup folder
        // string rather than just "Drive".
        assertEquals(screen.getString(R.string.DriveBackupFolder), items()[1]);
        choose(1);
        choose(0);
        assertEquals(screen.getString(R.string.SettingsUpdated), message());
        assertEquals("Room 12", prefs().getString("pdfHeaderText", null));
    }

    @Test
    public void photosAreBackedUpToBothAndRestoredFromEach() throws Exception {
        File photo = new File(ext(), "Photos/Ann_Lee_7.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        SettingsBackupRestore screen = linked("token-se22", "teacher@gmail.example");
        // Row 2 holds photos. Option 0 uploads the Photos folder to every linked service once the
        // dialog is confirmed.
        press(screen, 2, 0);
        confirm();
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(cloud.dropbox("token-se22", "/Photos/Ann_Lee_7.jpg").toPath()));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, cloud.server.file("TeacherAidePro (v3)/Photos/Ann_Lee_7.jpg").content());

        // Each pass links just one service and deletes the local photo first, so the restore must
        // download it from that service.
        for (String[] link : new String[][]{{"token-se22", null}, {null, "teacher@gmail.example"}}) {
            photo.delete();
            screen = linked(link[0], link[1]);
            press(screen, 2, 1);
            confirm();
            assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(photo.toPath()));
        }
    }

    @Test
    public void syncToTheCloudAndFromItOnAnotherDevice() throws Exception {
        // The sync runs once per service, each time from freshly cleared preferences, so neither
        // pass can rely on the other's data.
        for (String[] link : new String[][]{{"token-se22", null}, {null, "teacher@gmail.example"}}) {
            prefs().edit().clear().commit();
            yearData();
            SettingsBackupRestore screen = linked(link[0], link[1]);
            // Row 4 is sync: option 0 uploads and option 1 downloads.
            press(screen, 4, 0);
            confirm();
            assertTrue(message().startsWith("Fall 2024 "));

            // Clearing the preferences stands for a second device that has none of the data.
            prefs().edit().clear().commit();
            screen = linked(link[0], link[1]);
            press(screen, 4, 1);
            confirm();
            assertYearData();
        }
        // These checks come after the loop because the Dropbox and Drive sync files are each
        // written during a different pass.
        assertTrue(cloud.dropboxText("token-se22", "/Sync/SyncToDropbox.txt").contains("Fall 2024"));
        assertNotNull(cloud.dropbox("token-se22", "/Sync/Settings.txt"));
        assertTrue(new String(cloud.server.file("TeacherAidePro (v3)/Sync/SyncToDrive.txt").content()).contains("Fall 2024"));
        assertNotNull(cloud.server.file("TeacherAidePro (v3)/Sync/Settings.txt"));
    }

    @Test
    public void theMasterListIsImportedFromDriveOrDropbox() throws Exception {
        // The file starts with a header line, followed by one record in the same " ,..." layout as
        // the year records.
        String list = "Teacher Aide Pro Master Student List\n ,Gil,Ho,6,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, \n";
        cloud.server.addFile("TeacherAidePro (v3)/CSVImport/MasterListImport.csv", list.getBytes());
        cloud.dropbox("token-st1", "/CSVImport").mkdirs();
        // The Dropbox copy holds a different student, so each source's import can be told apart in
        // the final asserts.
        Files.write(cloud.dropbox("token-st1", "/CSVImport/MasterListImport.csv").toPath(), list.replace("Gil,Ho,6", "Hal,Ito,5").getBytes());
        new ManageStudentListTest().year();
        // This is the same value startMain writes before the main screen is started.
        prefs().edit().putInt("firstRunDialog", 91).commit();
        MainScreenRun.start();
        // Drive is linked first and Dropbox second, with the other service unlinked each time.
        // Both students must end up in the list.
        for (String[] link : new String[][]{{null, "teacher@gmail.example"}, {"token-st1", null}}) {
            linkCloud(link[0], link[1]);
            ManageStudentList screen = ManageStudentListTest.start();
            ((ViewGroup) ((ViewGroup) screen.studentCountLabel.getParent()).getChildAt(1)).getChildAt(1).performClick();
            ManageStudentListTest.pickPopup(0);
            ManageStudentListTest.sheetOption(R.id.tvOption3);
            ManageStudentListTest.pickItem(0);
        }
        assertTrue(prefs().getString("allStudentsList1", "").contains("Gil,Ho,6,"));
        assertTrue(prefs().getString("allStudentsList1", "").contains("Hal,Ito,5,"));
    }

    @Test
    public void aRenamedStudentsPhotoGoesToDropbox() throws Exception {
        linkCloud("token-st2", null);
        EditStudent screen = EditStudentTest.start(false, "BenKim34");
        // The photo is written after the screen opens. Saving the rename must then move it and
        // upload it under the new name.
        Files.write(new File(ext(), "Photos/Ben_Kim_34.jpg").toPath(), new byte[]{5, 6});
        screen.lastNameField.setText("Kim-Park");
        shadowOf(screen).clickMenuItem(R.id.Done);
        assertArrayEquals(new byte[]{5, 6}, Files.readAllBytes(cloud.dropbox("token-st2", "/Photos/Ben_Kim-Park_34.jpg").toPath()));
    }

    @Test
    public void aPhotoTakenInTheGridGoesToDropbox() throws Exception {
        // The camera feature is declared so the camera option can launch a capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        linkCloud("token-st5", null);
        StudentPhotos photos = StudentPhotosTest.start(0);
        StudentPhotosTest.pick(photos, 2, R.id.Camera);
        ShadowActivity shadow = shadowOf(photos);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // The captured photo is written as TempPhoto.jpg before the result arrives. The upload is
        // compared with the photo the grid stores as Cy_Ode_56.jpg.
        StudentPhotosTest.jpeg(StudentPhotosTest.photo("TempPhoto.jpg"));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertArrayEquals(Files.readAllBytes(StudentPhotosTest.photo("Cy_Ode_56.jpg").toPath()),
                Files.readAllBytes(cloud.dropbox("token-st5", "/Photos/Cy_Ode_56.jpg").toPath()));
    }
}
