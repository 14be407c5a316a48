package com.apps.ips.teacheraidepro3;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.dropbox.core.android.Auth;
import com.revenuecat.purchases.Purchases;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
        for (String folder : new String[]{"UserBackup", "AutoBackup", "SettingsBackup", "CloudBackup", "Photos"}) {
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

    /** A settings screen, started with the extras Settings2 passes. */
    static <T extends Activity> T settings(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("scale", 2.0f)
                .putExtra("deviceType", "phone").putExtra("darkMode", false).putExtra("market", "Google");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Picks the account in the Google account chooser that the view opens (request 1000), as the sign-in stand-in answers. */
    static void chooseAccount(Activity screen, View picker, String account) {
        picker.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /** SettingsCloudAccount: Dropbox linked with the sign-in's token or unlinked (null), Drive to the account or unlinked. */
    static void linkCloud(String dropboxToken, String driveAccount) {
        Auth.setOAuth2TokenForTest(dropboxToken);
        SettingsCloudAccount screen = settings(SettingsCloudAccount.class);
        if (dropboxToken == null && screen.dropboxToken != null) {
            screen.dropboxButton.performClick();
            idle();
        }
        if (screen.driveCredential.getSelectedAccountName() != null) screen.driveButton.performClick();
        if (driveAccount != null) chooseAccount(screen, screen.driveButton, driveAccount);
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
