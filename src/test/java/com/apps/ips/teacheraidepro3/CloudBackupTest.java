package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.CloudTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import googleapis.GoogleApisServer;

/** M17 and SE22 in the cloud: backups to and from the Dropbox stand-in and the replacement Drive. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    @Rule public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void autoBackupOnPauseIsUploadedToDropboxAndDriveReplacingTheSameName() throws Exception {
        prefs().edit().putString("yearNames", " ,Fall 2024,Year 2,Year 3, ").putString("cn0", " ,Math, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active, ")
                .putString("dropboxToken", "token-m17").putString("driveAccountName", "teacher@gmail.example").commit();
        ActivityController<TeacherAidePro> controller = startMain();
        TeacherAidePro main = controller.get();
        controller.pause();
        idle();
        String name = main.autoBackupFileName;
        assertTrue(name.startsWith("Autobackup_Fall 2024_"));
        String data = new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), "AutoBackup/" + name).toPath()));
        assertEquals(data, cloud.dropboxText("token-m17", "/AutoBackup/" + name));
        assertTrue(cloud.dropbox("token-m17", "/Settings/" + main.settingsBackupFileName).exists());
        assertEquals(data, new String(cloud.server.file("TeacherAidePro (v3)/AutoBackup/" + name).content()));
        assertNotNull(cloud.server.file("TeacherAidePro (v3)/SettingsBackup/" + main.settingsBackupFileName));

        // an hour later the same day: the same names, replaced
        main.lastBackupTime = 0;
        controller.resume().pause();
        idle();
        List<GoogleApisServer.DriveFile> files = cloud.server.files();
        assertEquals(1, files.stream().filter(f -> f.name().equals(name)).count());
        assertEquals(5, files.size());
    }
}
