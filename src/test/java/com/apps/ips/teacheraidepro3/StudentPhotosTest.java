/*
 * Tests the class photo grid. start seeds "UserDB" with two class names and their student lists,
 * writes real JPEG photos for two of the first class's three students, and starts StudentPhotos
 * with the extras the main screen passes. The tests tap a student cell, choose a popup item by id,
 * and answer the started activity through the shadow with receiveResult, then check which photo
 * files exist. They also write the class PDF, run the name quiz on the Intent the grid starts, and
 * check that a quiz for the second class shows an alert instead.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The photo grid of a class, its PDF and the name quiz, started as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class StudentPhotosTest {

    /**
     * Runs before and after each test, so whatever FileProviderRoots holds does not reach the next
     * test.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    /**
     * Writes a real 400×300 JPEG at quality 90, so code that decodes the file gets a valid image.
     * Missing folders are created first.
     */
    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File photo(String name) {
        // Photos live under Photos in the external files folder, named first_last_number.jpg, as
        // in Ana_Lopez_12.jpg.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photos/" + name);
    }

    static StudentPhotos start(int period) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each student takes four entries: first name, last name, number and status. Period 0's
        // list has Ana, Ben and Cy, and period 1's list has only Dee.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("cn101", " ,Math 7/8,Science, ")
                .putString("classStudentNames10100", " ,Ana,Lopez,12,active,Ben,Kim,34,active,Cy,Ode,56,active, ")
                .putString("classStudentNames10101", " ,Dee,Fox,78,active, ")
                .commit();
        jpeg(photo("Ana_Lopez_12.jpg"));
        jpeg(photo("Ben_Kim_34.jpg"));
        Intent intent = new Intent(context, StudentPhotos.class);
        intent.putExtra("currentYear", 1);
        intent.putExtra("currentMP", 1);
        intent.putExtra("currentPeriod", period);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        // The class name follows the period: 0 is "Math 7/8", any other period is "Science".
        intent.putExtra("className", period == 0 ? "Math 7/8" : "Science");
        return Robolectric.buildActivity(StudentPhotos.class, intent).setup().get();
    }

    static void pick(StudentPhotos photos, int student, int itemId) {
        // Tapping the cell opens that student's popup. The listener is then called with the menu
        // item found by id, not by position.
        photos.cellLayout[student].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void aStudentsPhotoComesFromTheCameraTheGalleryAndTheCropperAndIsDeletedInEachClassGrid() throws Exception {
        // Declares a camera on the shadow package manager before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        StudentPhotos photos = start(0);
        ShadowActivity shadow = shadowOf(photos);
        assertEquals(3, photos.studentNumber);
        assertEquals("Cy Ode", photos.nameLabel[2].getText().toString());
        File cy = photo("Cy_Ode_56.jpg");

        pick(photos, 2, R.id.Camera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Stands in for the camera app by writing TempPhoto.jpg. The OK result with no data then
        // makes the screen save it as Cy's photo.
        jpeg(photo("TempPhoto.jpg"));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(cy.exists());

        // Deleting Cy's photo first shows that the gallery result creates it again.
        assertTrue(cy.delete());
        pick(photos, 2, R.id.Gallery);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        Uri picked = Uri.fromFile(jpeg(new File(photos.getCacheDir(), "picked.jpg")));
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(cy.exists());

        pick(photos, 2, R.id.Crop);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop Intent writes its output over the same Uri it reads.
        assertEquals(crop.intent.getData(), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        pick(photos, 2, R.id.Delete);
        assertFalse(cy.exists());
        // Delete removes only the chosen student's photo.
        assertTrue(photo("Ana_Lopez_12.jpg").exists());

        photos.classLabel.performClick();
        PopupMenu classes = ShadowPopupMenu.getLatestPopupMenu();
        // Class item 1 switches the grid to Science, which has one student.
        shadowOf(classes).getOnMenuItemClickListener().onMenuItemClick(classes.getMenu().findItem(1));
        assertEquals(1, photos.studentNumber);
        assertEquals("Dee Fox", photos.nameLabel[0].getText().toString());
    }

    @Test
    public void theClassPhotosAreWrittenAsPdfAndOpened() throws Exception {
        StudentPhotos photos = start(0);
        shadowOf(photos).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();
        // The file name has "/" replaced by "-", while the title inside the PDF keeps "Math 7/8".
        File pdf = new File(photos.getExternalFilesDir(null), "PDF/StudentPhotos_Math 7-8.pdf");
        // ISO-8859-1 maps every byte to one character, so plain text in the PDF can be searched.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("Math 7/8 " + photos.getString(R.string.StudentPhotos)));
        assertTrue(text, text.contains("Cy"));
        Intent view = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void theQuizShowsEachPhotographedStudentOnceARound() throws Exception {
        StudentPhotos photos = start(0);
        shadowOf(photos).clickMenuItem(R.id.Quiz);
        Intent quizIntent = shadowOf(photos).getNextStartedActivity();
        assertEquals(NameQuiz.class.getName(), quizIntent.getComponent().getClassName());
        NameQuiz quiz = Robolectric.buildActivity(NameQuiz.class, quizIntent).setup().get();
        // Only the two photographed students enter the quiz; Cy has no photo.
        assertEquals(2, quiz.photoCount);

        Set<String> shown = new HashSet<>();
        for (int pick = 0; pick < 2; pick++) {
            if (pick > 0) quiz.nextButton.performClick();
            // Each name stays hidden until reveal is pressed. Across two picks both names appear,
            // each once.
            assertEquals("", quiz.nameView.getText().toString());
            quiz.revealButton.performClick();
            shown.add(quiz.nameView.getText().toString());
        }
        assertEquals(Set.of("Ana Lopez", "Ben Kim"), shown);
        quiz.nextButton.performClick();
        // The next press after both students have been shown leaves entryCount at 1.
        assertEquals(1, quiz.entryCount);
    }

    @Test
    public void theQuizOfAnyClassButTheFirstIsForSubscribers() throws Exception {
        StudentPhotos photos = start(1);
        shadowOf(photos).clickMenuItem(R.id.Quiz);
        // For the second class without a subscription no activity starts, and the alert gives the
        // reason.
        assertNull(shadowOf(photos).getNextStartedActivity());
        assertEquals(photos.getString(R.string.QuizNoSubscriptionAlert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
