/*
 * Starts the class notes screen with its Int-suffixed extras over two seeded days and checks how
 * an edited note is stored, how the PDF is named and read, and the subscription dialog shown when
 * switching class while unpaid. The last test calls PdfExporter.export directly with a target
 * directory that cannot be created and expects the failure callback. FileProviderRoots.forget runs
 * before each test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Class notes, started with the extras TeacherAidePro passes; the PDF path's failure. */
@RunWith(RobolectricTestRunner.class)
public class ClassNotesTest {
    // 2 and 3 September 2026, noon UTC
    static final long DAY1 = 1788350400000L, DAY2 = DAY1 + 86400000L;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    private ClassNotes start() {
        Context context = RuntimeEnvironment.getApplication();
        // date0 holds two days, which gives dayCount 2, and the first name in cn0 is the title
        // shown.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("date0", " ," + DAY1 + "," + DAY2 + ", ")
                .putString("cn0", " ,Math 7/8,Science, ").commit();
        Intent intent = new Intent(context, ClassNotes.class);
        intent.putExtra("currentYearInt", 0);
        intent.putExtra("currentTermInt", 0);
        intent.putExtra("currentClassInt", 0);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("scale", 2.0f);
        intent.putExtra("market", "Google");
        intent.putExtra("darkMode", false);
        return Robolectric.buildActivity(ClassNotes.class, intent).setup().get();
    }

    @Test
    public void notesAreSavedPerDayAndWrittenAsPdf() throws Exception {
        ClassNotes notes = start();
        SharedPreferences prefs = notes.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        assertEquals(2, notes.dayCount);
        assertEquals("Math 7/8", notes.classTitleView.getText().toString());

        // Index 1 edits the second day; the saved list keeps the first day's field empty.
        notes.editNote(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's focused view is the note input.
        EditText input = (EditText) dialog.getCurrentFocus();
        input.setText("Quiz, then lab");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The comma in the note is stored as *!, so it does not split the comma list.
        assertEquals(" ,,Quiz*! then lab, ", prefs.getString("classNotes0", null));

        shadowOf(notes).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();
        // The slash in Math 7/8 is dropped from the file name, so it does not become a directory.
        File pdf = new File(notes.getExternalFilesDir(null), "PDF/Math 78_Class Notes.pdf");
        assertTrue(pdf.exists());
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // The PDF shows the original comma again.
        assertTrue(text.contains("Quiz, then lab"));
        Intent view = shadowOf(notes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.apps.ips.teacheraidepro3.provider", view.getData().getAuthority());
    }

    @Test
    public void switchingClassWhileUnpaidOffersTheSubscription() {
        ClassNotes notes = start();
        // Tapping the title asks to switch class, which shows the subscription dialog while
        // unpaid.
        notes.classTitleView.performClick();
        AlertDialog upsell = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(notes.getString(R.string.SubscriptionNeedForOtherClassNotes),
                ((TextView) upsell.findViewById(android.R.id.message)).getText().toString());
        upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsSubscription.class.getName(),
                shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pdfThatCannotBeWrittenCallsBackFailure() throws Exception {
        ClassNotes notes = start();
        File dir = new File(notes.getCacheDir(), "blocked");
        // A plain file now stands where the directory is expected, so the PDF folder cannot be
        // made beneath it.
        assertTrue(dir.createNewFile());
        WebView webView = new WebView(notes);
        webView.loadDataWithBaseURL(null, "<p>text</p>", "text/html", "utf-8", null);
        final String[] result = {null};
        PdfExporter.export(notes, webView, dir, "/PDF/x.pdf", false, new PdfExporter.PdfExportCallback() {
            public void onSuccess(String path) { result[0] = "success"; }
            public void onFailure() { result[0] = "failure"; }
        });
        // The check follows the call directly, so onFailure is expected to run before export
        // returns.
        assertEquals("failure", result[0]);
    }
}
