package com.apps.ips.teacheraidepro3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dropbox.core.android.Auth;
import com.revenuecat.purchases.Purchases;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import googleapis.GoogleApisServer;

/**
 * The cloud of a test: the replacement Google server on loopback (the clients pointed at it through
 * google.api.root) and the Dropbox stand-in's folder, both gone after the test; AsyncTasks run as
 * they are executed.
 */
final class CloudTestSupport extends TemporaryFolder {
    GoogleApisServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = GoogleApisServer.start();
        System.setProperty("google.api.root", server.rootUrl());
        System.setProperty("dropbox.stub.root", getRoot().getPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        for (String folder : new String[]{"UserBackup", "AutoBackup", "SettingsBackup", "CloudBackup", "CSVImport", "Photos"}) {
            new File(ext, folder).mkdirs();
        }
    }

    @Override
    protected void after() {
        server.close();
        System.clearProperty("google.api.root");
        System.clearProperty("dropbox.stub.root");
        Auth.setOAuth2TokenForTest(null);
        Purchases.setEntitlementForTest("Premium", null);
        super.after();
    }

    /** A file of the Dropbox account with this token, at a path such as "/AutoBackup/x.txt". */
    File dropbox(String token, String path) {
        return new File(new File(getRoot(), token), path);
    }

    String dropboxText(String token, String path) throws Exception {
        return new String(Files.readAllBytes(dropbox(token, path).toPath()));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The program's start: SplashActivity opens the main screen (no demo data: firstRunDialog 91). */
    static ActivityController<TeacherAidePro> startMain() {
        prefs().edit().putInt("firstRunDialog", 91).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        ActivityController<TeacherAidePro> screen = Robolectric.buildActivity(TeacherAidePro.class, main).setup();
        idle();
        return screen;
    }
}
