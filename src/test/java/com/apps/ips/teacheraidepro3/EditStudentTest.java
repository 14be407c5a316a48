/*
 * Tests EditStudent for adding and editing students. Each test starts the screen through start,
 * which seeds year 1 with one student, two dates, three assignments and one advisor. Saving the
 * screen writes the student's comma-separated record and list entries, and on a rename it rewrites
 * every key in that year that is built from the student's name. Popups, dialogs and activity
 * results are driven through Robolectric shadows, and a small contacts provider supplies
 * address-book data. Photos are real JPEG files, so the camera, gallery, crop and failed-decode
 * paths can be checked by file existence and size.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;

/** EditStudent, started as ManageStudentList starts it to add a student and to edit one. */
@RunWith(RobolectricTestRunner.class)
public class EditStudentTest {
    // year 1, term 1, class 2
    static final int CLASS_ID = 10102;

    /**
     * Clears the cached FileProvider roots before and after each test, so one test's files
     * directory cannot leak into the next.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * newStudent and loadNameString choose between adding a student and editing the one whose key
     * is given, such as "BenKim34".
     */
    static EditStudent start(boolean newStudent, String loadNameString) {
        Context context = RuntimeEnvironment.getApplication();
        new File(context.getExternalFilesDir(null), "Photos").mkdirs();
        // The seed is rewritten on every call, so calling start a second time within a test resets
        // these keys.
        prefs().edit()
                .putString("allStudentsList1", " ,Ben,Kim,34, ")
                .putString("classStudentNames" + CLASS_ID, " ,Ben,Kim,34,active, ")
                .putString("year1BenKim34", " ,Ben,Kim,34,,0,M,555-0100,ben@school.org,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("date" + CLASS_ID, " ,1788350400000,1788436800000, ")
                .putString("title" + CLASS_ID, " ,Quiz,Essay,Test, ")
                .putString("advisors", " ,Ms. Rivera,555-0142,rivera@example.com,Counselor, ")
                .commit();
        Intent intent = new Intent(context, EditStudent.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 1);
        intent.putExtra("currentTerm", 1);
        intent.putExtra("currentClass", 2);
        intent.putExtra("newStudent", newStudent);
        intent.putExtra("loadNameString", loadNameString);
        intent.putExtra("darkMode", false);
        EditStudent screen = Robolectric.buildActivity(EditStudent.class, intent).setup().get();
        // Lets posted work finish, so the screen is fully built before the caller touches its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void type(EditStudent screen, String first, String last, String id) {
        screen.firstNameField.setText(first);
        screen.lastNameField.setText(last);
        screen.studentIdField.setText(id);
    }

    /**
     * Calls the popup's click listener directly with the chosen item, because a shadow popup does
     * not take clicks on its items.
     */
    private static void pick(View anchor, int itemId) {
        anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Idles first, so that a dialog posted by the previous action is shown and is the latest one.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first and returns the first EditText it finds, or null if there
     * is none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the view at this index among the given view's siblings; the tests use it to reach a
     * button placed beside a field.
     */
    private static View child(View view, int index) {
        return ((ViewGroup) view.getParent()).getChildAt(index);
    }

    @Test
    public void aNewStudentIsAddedToTheYearAndClassWithExemptSlots() throws Exception {
        EditStudent screen = start(true, "");
        type(screen, "Ana", "Lopez", "12");
        screen.phoneticNameField.setText("AH-nah");
        screen.addressField.setText("12 Main St, Apt 4");
        pick((View) screen.genderView.getParent(), R.id.Female);

        screen.birthDateView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March, and the date is stored as 2014-03-07.
        picker.updateDate(2014, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        screen.advisorView.performClick();
        PopupMenu advisors = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(advisors).getOnMenuItemClickListener().onMenuItemClick(advisors.getMenu().getItem(0));
        // Sibling 2 of the advisor view opens SettingsAdvisors.
        child(screen.advisorView, 2).performClick();
        assertEquals(SettingsAdvisors.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Only the first custom title is renamed; the second keeps its default "Custom 2".
        screen.customTitleViews[0].performClick();
        AlertDialog titles = dialog();
        firstEditText(titles.getWindow().getDecorView()).setText("Homeroom");
        press(titles, DialogInterface.BUTTON_POSITIVE);
        screen.customValue1Field.setText("B12");

        screen.showParentFieldsButton.performClick();
        screen.parent1NameField.setText("Maria Lopez");
        screen.parent1EmailField.setText("maria@home.org");
        pick((View) screen.parent1MessagesView.getParent(), R.id.SMS);
        assertEquals("SMS", screen.parent1MessagesView.getText().toString());
        pick((View) screen.parent2MessagesView.getParent(), R.id.None);

        File photos = new File(screen.getExternalFilesDir(null), "Photos");
        // A TempPhoto.jpg on disk counts as a new photo. Saving renames it to First_Last_id.jpg.
        assertTrue(new File(photos, "TempPhoto.jpg").createNewFile());
        shadowOf(screen).clickMenuItem(R.id.Done);
        assertTrue(screen.isFinishing());
        assertTrue(new File(photos, "Ana_Lopez_12.jpg").exists());
        SharedPreferences prefs = prefs();
        assertEquals(" ,Homeroom,Custom 2, ", prefs.getString("customTitles1", null));
        // Field positions in the record: 4 phonetic name, 6 gender, 9 address, 10 advisor, 15 and
        // 18 parent 1 name and email, 20 parent 1 messages, 26 parent 2 messages, 27 custom value
        // 1, 29 birth date.
        assertEquals(" ,Ana,Lopez,12,AH-nah,0,F,,,12 Main St!* Apt 4,Ms. Rivera,,,,,Maria Lopez,,,maria@home.org,0,SMS,,,,,0,None,B12,,2014-03-07, ",
                prefs.getString("year1AnaLopez12", null));
        assertEquals(" ,Ben,Kim,34,Ana,Lopez,12, ", prefs.getString("allStudentsList1", null));
        assertEquals(" ,Ben,Kim,34,active,Ana,Lopez,12,active, ", prefs.getString("classStudentNames" + CLASS_ID, null));
        // One "E" per seeded date: two dates give two slots. The comments key gets one empty slot
        // per date.
        assertEquals(" ,E,E, ", prefs.getString("attendance" + CLASS_ID + "AnaLopez12", null));
        assertEquals(" ,,, ", prefs.getString("attendanceCom" + CLASS_ID + "AnaLopez12", null));
        // One EXEMPT per existing assignment, three in all, so a student added mid-term is not
        // marked down for earlier work.
        assertEquals(" ,EXEMPT,EXEMPT,EXEMPT, ", prefs.getString("as" + CLASS_ID + "AnaLopez12", null));
        assertEquals(" ,,,, ", prefs.getString("assignmentCom" + CLASS_ID + "AnaLopez12", null));
    }

    @Test
    public void aStudentAlreadyInTheYearIsNotAddedTwiceButMaySaveUnrenamed() {
        EditStudent screen = start(true, "");
        // The spaces around " Ben " are trimmed before the duplicate check, so this name matches
        // the existing BenKim34 and the save is refused.
        type(screen, " Ben ", "Kim", "34");
        shadowOf(screen).clickMenuItem(R.id.Done);
        assertEquals(screen.getString(R.string.StudentExistsMessage),
                ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        assertEquals(" ,Ben,Kim,34, ", prefs().getString("allStudentsList1", null));

        // Editing the existing student without changing the name is allowed and updates only the
        // record (the phone at index 7).
        EditStudent edit = start(false, "BenKim34");
        edit.phoneField.setText("555-0199");
        shadowOf(edit).clickMenuItem(R.id.Done);
        assertTrue(edit.isFinishing());
        assertTrue(prefs().getString("year1BenKim34", "").startsWith(" ,Ben,Kim,34,,0,M,555-0199,"));
    }

    @Test
    public void aRenameMovesEveryKeyOfTheStudentInAllTermsAndClassesAndThePhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = prefs().edit();
        // term 0 class 0 and term 5 class 19 of year 1; year 0 is another year's data
        for (int classId : new int[]{10000, 10519, 0}) {
            editor.putString("classStudentNames" + classId, " ,Ben,Kim,34,active, ")
                    .putString("attendance" + classId + "BenKim34", " ,P, ")
                    .putString("attendanceCom" + classId + "BenKim34", " ,late, ")
                    .putString("as" + classId + "BenKim34", " ,9, ")
                    .putString("assignmentCom" + classId + "BenKim34", " ,good, ")
                    .putString("sNotes" + classId + "BenKim34", " ,1788350400000,Helped,P, ")
                    .putString("seatCoordinates" + classId, " ,Ben,Kim,34,10,20, ")
                    .putString("groupStudents" + classId, " ,Ben,Kim,34,1, ");
        }
        editor.commit();
        EditStudent screen = start(false, "BenKim34");
        File photo = new File(context.getExternalFilesDir(null), "Photos/Ben_Kim_34.jpg");
        assertTrue(photo.createNewFile());

        screen.lastNameField.setText("Kim-Park");
        shadowOf(screen).clickMenuItem(R.id.Done);

        SharedPreferences prefs = prefs();
        // The result carries the new key, so the calling screen can select the renamed student.
        assertEquals("BenKim-Park34", shadowOf(screen).getResultIntent().getStringExtra("studentString"));
        assertNull(prefs.getString("year1BenKim34", null));
        assertTrue(prefs.getString("year1BenKim-Park34", "").startsWith(" ,Ben,Kim-Park,34,"));
        assertEquals(" ,Ben,Kim-Park,34, ", prefs.getString("allStudentsList1", null));
        for (int classId : new int[]{10000, 10519}) {
            assertEquals(" ,Ben,Kim-Park,34,active, ", prefs.getString("classStudentNames" + classId, null));
            for (String key : new String[]{"attendance", "attendanceCom", "as", "assignmentCom", "sNotes"}) {
                // Each per-student key must move from the old name to the new one, in every term
                // and class of the year.
                assertNull(key + classId, prefs.getString(key + classId + "BenKim34", null));
                assertNotNull(key + classId, prefs.getString(key + classId + "BenKim-Park34", null));
            }
            assertEquals(" ,Ben,Kim-Park,34,10,20, ", prefs.getString("seatCoordinates" + classId, null));
            assertEquals(" ,Ben,Kim-Park,34,1, ", prefs.getString("groupStudents" + classId, null));
        }
        // Year 0 data keeps the old name, because a rename touches only the current year.
        assertEquals(" ,P, ", prefs.getString("attendance0BenKim34", null));
        assertFalse(photo.exists());
        assertTrue(new File(context.getExternalFilesDir(null), "Photos/Ben_Kim-Park_34.jpg").exists());
    }

    @Test
    public void aRenameLeavesAStudentWhoseIdStartsTheSameAlone() {
        EditStudent screen = start(false, "BenKim34");
        // Written after start, so this seed is not overwritten. Student 345's key begins with the
        // characters of student 34's key, "BenKim34".
        prefs().edit().putString("allStudentsList1", " ,Ben,Kim,345,Ben,Kim,34, ")
                .putString("classStudentNames10000", " ,Ben,Kim,345,active,Ben,Kim,34,active, ")
                .putString("seatCoordinates10000", " ,Ben,Kim,345,10,20,Ben,Kim,34,30,40, ").commit();
        screen.studentIdField.setText("35");
        shadowOf(screen).clickMenuItem(R.id.Done);
        // Only the exact Ben,Kim,34 entries change to 35. A prefix match would also have rewritten
        // the 345 entries.
        assertEquals(" ,Ben,Kim,345,Ben,Kim,35, ", prefs().getString("allStudentsList1", null));
        assertEquals(" ,Ben,Kim,345,active,Ben,Kim,35,active, ", prefs().getString("classStudentNames10000", null));
        assertEquals(" ,Ben,Kim,345,10,20,Ben,Kim,35,30,40, ", prefs().getString("seatCoordinates10000", null));
    }

    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 400x300 JPEG, so the screen's bitmap decoding succeeds.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void photosComeFromTheCameraTheGalleryAndTheCropper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        EditStudent screen = start(false, "BenKim34");
        ShadowActivity shadow = shadowOf(screen);
        // Discards the activity-for-result started when the screen opens (the voice-data check
        // seen at 955), so the next one taken is the camera or gallery request.
        shadow.getNextStartedActivityForResult();
        File photos = new File(screen.getExternalFilesDir(null), "Photos");
        File photo = new File(photos, "Ben_Kim_34.jpg");

        pick(screen.photoView, R.id.Camera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture must be on disk as TempPhoto.jpg before the result is delivered, because the
        // screen reads it from there.
        jpeg(new File(photos, "TempPhoto.jpg"));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(photo.exists());

        assertTrue(photo.delete());
        pick(screen.photoView, R.id.Gallery);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        // The gallery request uses request code 2, and the picked image's URI is returned as the
        // result's data.
        assertEquals(2, gallery.requestCode);
        Uri picked = Uri.fromFile(jpeg(new File(screen.getCacheDir(), "picked.jpg")));
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(photo.exists());

        pick(screen.photoView, R.id.Crop);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop output URI is the same file it reads from, so the photo is cropped in place.
        assertEquals(crop.intent.getData(), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        pick(screen.photoView, R.id.Delete);
        assertFalse(photo.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCaptureThatCannotBeReadKeepsTheStoredPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        EditStudent screen = start(false, "BenKim34");
        ShadowActivity shadow = shadowOf(screen);
        shadow.getNextStartedActivityForResult();
        File photos = new File(screen.getExternalFilesDir(null), "Photos");
        File photo = jpeg(new File(photos, "Ben_Kim_34.jpg"));
        long stored = photo.length();
        new FileOutputStream(new File(photos, "TempPhoto.jpg")).close();

        pick(screen.photoView, R.id.Camera);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The stored photo's length is unchanged, so the unreadable capture did not overwrite it.
        assertEquals(stored, photo.length());
    }

    /** The address book: one contact, Ann Lee, with a phone and an email. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor;
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if (args[0].equals("7")) cursor.addRow(new Object[]{"555-0177"});
            } else if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
                if (args[0].equals("7")) cursor.addRow(new Object[]{"ann@home.org"});
            } else {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                cursor.addRow(new Object[]{"7", "Ann Lee", "1"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aContactFillsTheNamePhoneAndEmail() {
        // Registers the provider under the contacts authority, so the screen's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        EditStudent screen = start(true, "");
        ShadowActivity shadow = shadowOf(screen);
        // Discards the voice-data check started on open, so the next request read is the contact
        // picker.
        shadow.getNextStartedActivityForResult();

        child(screen.firstNameField, 1).performClick();
        // A dialog is shown before the picker opens; pressing its positive button starts the
        // picker.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(10, picker.requestCode);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Ann", screen.firstNameField.getText().toString());
        assertEquals("Lee", screen.lastNameField.getText().toString());
        assertEquals("555-0177", screen.phoneField.getText().toString());
        assertEquals("ann@home.org", screen.emailField.getText().toString());
    }

    @Test
    public void theNameIsSpokenOnceTheVoiceCheckPasses() {
        EditStudent screen = start(false, "BenKim34");
        ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        // Speech is used only after this result reports that the voice data passed the check.
        shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(Looper.getMainLooper()).idle();

        // With the phonetic field empty, the button speaks the first name. Once the field has
        // text, that text is spoken instead.
        child(screen.phoneticNameField, 1).performClick();
        ShadowTextToSpeech voice = shadowOf(screen.textToSpeech);
        assertEquals("Ben", voice.getLastSpokenText());
        screen.phoneticNameField.setText("Behn");
        child(screen.phoneticNameField, 1).performClick();
        assertEquals("Behn", voice.getLastSpokenText());
    }
}
