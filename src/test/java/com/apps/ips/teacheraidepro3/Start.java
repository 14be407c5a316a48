package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.ClassDataDeleter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric, as README says: SplashActivity, then the Intent it
 * starts. Prints the texts the main screen shows and writes target/main-screen.png. With
 * -Dbackup=FILE, a year backup (the app's own backup format) is restored first, as the backup
 * screen restores one; without it the program starts as on a first launch. Not a test: surefire
 * runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        TeacherAidePro main = launch(System.getProperty("backup"));

        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Main screen:" + texts);

        int width = 800, height = 1600;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * SplashActivity, then TeacherAidePro. With a backup, the program is started once, as it has
     * been where a user restores one, the backup is restored into the current year as the backup
     * screen restores it, and the program is started again.
     */
    static TeacherAidePro launch(String backup) {
        if (backup != null && !backup.isEmpty()) {
            MainScreenRun.start();
            Context context = RuntimeEnvironment.getApplication();
            int year = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getInt("currentYear", 0);
            new ClassDataDeleter().restoreBackup(context, backup, year, "phone");
        }
        return MainScreenRun.start().get();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
