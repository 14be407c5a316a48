/*
 * Exercises the settings screens under Robolectric: year and term names, grade ranges and
 * standards, email options, the PDF header, advisors, linked accounts and the other-apps list.
 * start opens a screen with the shared extras plus key/value pairs and idles the main looper.
 * fillAndSave answers the latest edit dialog, and chooseAccount answers the account picker with a
 * result. Assertions read the "UserDB" preferences, whose lists are comma-joined and framed by "
 * ," and ", ".
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The settings screens that had no file, started with the extras their starters pass. */
@RunWith(RobolectricTestRunner.class)
public class NewSettingsScreensTest {
    /**
     * A fresh folder per test; the Dropbox test hands its path to the dropbox.stub.root property.
     */
    @Rule public TemporaryFolder dropboxRoot = new TemporaryFolder();

    /**
     * The token is set through a static call, so clearing it after every test keeps the next test
     * signed out.
     */
    @After
    public void signedOut() {
        Auth.setOAuth2TokenForTest(null);
    }

    /**
     * The same preference file the screens write, as the assertions below show.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Extras come as alternating key/value pairs. Integer values are put as int and any other
     * value is cast to String, so other types throw ClassCastException and an odd count runs past
     * the array's end.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Runs work the screen posted during setup before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Depth-first pre-order, so fields come out in layout order, which fillAndSave relies on to
     * match texts to fields.
     */
    private static List<View> views(View root) {
        List<View> found = new ArrayList<>();
        found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** Types the texts into the latest dialog's fields, in order, and presses its positive button. */
    private static void fillAndSave(String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int i = 0;
        // Texts go into EditTexts in tree order. Surplus fields keep their text, and surplus texts
        // are ignored, so calling with no texts just confirms, as the delete at 251 does.
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof EditText && i < texts.length) ((EditText) view).setText(texts[i++]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseAccount(Activity screen, String name) {
        // Checks the screen launched the picker for a result with request code 1000, then replies
        // RESULT_OK carrying the chosen account name.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
    }

    @Test
    public void termNamesAreRenamedAndATermsDataDeleted() {
        // Key numbers follow 100 × year + term for cn, and that × 100 plus the class for per-class
        // keys. Year 1 term 0 thus gives cn100 and class 0 id 10000, while 10100 belongs to term 1
        // and must survive the delete.
        prefs().edit().putString("termNames1", " ,Fall,,,,,, ")
                .putString("cn100", " ,Math, ").putString("classStudentNames10000", " ,Ann,Lee,7,active, ")
                .putString("attendance10000AnnLee7", " ,P, ").putString("classStudentNames10100", " ,Bo,Kim,8,active, ")
                .commit();
        SettingsTermNames screen = start(SettingsTermNames.class, "currentYear", 1).get();

        screen.yearNameView.performClick();
        fillAndSave("2024, North");
        // The comma typed into the name is stored as "*!" so it cannot split the list. The unnamed
        // years at indexes 0 and 2 get "Year 1" and "Year 3", and the current year (1) gets the
        // new name.
        assertEquals(" ,Year 1,2024*! North,Year 3, ", prefs().getString("yearNames", null));

        screen.termNameViews[1].performClick();
        fillAndSave("Spring");
        // Naming slot 1 fills the empty slots up to six as "Term n" and keeps Fall in slot 0.
        assertEquals(" ,Fall,Spring,Term 3,Term 4,Term 5,Term 6, ", prefs().getString("termNames1", null));

        ((ViewGroup) screen.termNameViews[0].getParent()).getChildAt(1).performClick();
        // The row's second child is its delete control; the confirm dialog has no fields.
        fillAndSave();
        assertNull(prefs().getString("cn100", null));
        assertNull(prefs().getString("classStudentNames10000", null));
        assertNull(prefs().getString("attendance10000AnnLee7", null));
        assertEquals(" ,Bo,Kim,8,active, ", prefs().getString("classStudentNames10100", null));
        Dialog alert = ShadowDialog.getLatestDialog();
        // The confirmation names the term by its stored name, Fall.
        assertEquals("All data of Fall has been deleted.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void standardsRangesAndColoursAreWrittenAsTheGridReadsThem() {
        SettingsGradeSymbols screen = start(SettingsGradeSymbols.class).get();

        screen.standardsLayout.getChildAt(4).performClick();
        // Standards are stored as name, symbol, value triples. The fifth row's dialog appends Not
        // yet, N, 25 after the four existing triples.
        fillAndSave("Not yet", "N", "25");
        assertEquals(" ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,Not yet,N,25, ",
                prefs().getString("standardValues", null));

        screen.symbolViews[1].performClick();
        fillAndSave("72");
        // Editing symbolViews[1] rewrites only the second lower bound. The label shows it as ≥
        // 72%.
        assertEquals(" ,85,72,60,50, ", prefs().getString("gradeRangeValues", null));
        assertEquals("\u2265 72%", screen.symbolViews[1].getText().toString());

        screen.colorViews[4].performClick();
        // The palette dialog's swatches are matched by their ColorDrawable colour, so this taps
        // the swatch showing palette[6].
        for (View view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (view.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) view.getBackground()).getColor() == screen.palette[6]) view.performClick();
        }
        int[] p = screen.palette;
        // The fifth range takes palette[6], and ranges 1-4 stay on palette[0]-palette[3].
        assertEquals(" ," + p[0] + "," + p[1] + "," + p[2] + "," + p[3] + "," + p[6] + ", ",
                prefs().getString("gradeRangeColors", null));
    }

    @Test
    public void gmailAccountAndWhatsAppCodeAreSaved() {
        SettingsBulkEmailOptions screen = start(SettingsBulkEmailOptions.class, "market", "Google").get();
        // no code stored: the region's own (the host's locale is en-US)
        assertEquals("+1", screen.whatsAppCodeView.getText().toString());

        screen.whatsAppCodeView.performClick();
        // Spaces are trimmed and the code is stored without "+", which only the label adds.
        fillAndSave(" 44 ");
        assertEquals("44", prefs().getString("whatsAppCode", null));
        assertEquals("+44", screen.whatsAppCodeView.getText().toString());

        screen.gmailAccountView.performClick();
        // The Gmail picker uses the same request code, 1000, as the Classroom and Drive pickers.
        chooseAccount(screen, "teacher@example.com");
        assertEquals("teacher@example.com", prefs().getString("GmailAccountName", null));
    }

    @Test
    public void pdfHeaderIsSavedOnLeaving() {
        ActivityController<SettingsPDFHeader> controller = start(SettingsPDFHeader.class);
        controller.get().headerView.performClick();
        fillAndSave("Lincoln School, Room 4\nMs. Rivera");
        // The header reaches preferences only when the screen pauses, not when the dialog closes.
        controller.pause();
        // The comma is stored as "*!" and the line break as "#!".
        assertEquals("Lincoln School*! Room 4#!Ms. Rivera", prefs().getString("pdfHeaderText", null));
    }

    @Test
    public void advisorsKeepTheReadersFieldOrderThroughAddAndDelete() {
        // Seeds the list from the FreeAdvisors string resource, which holds one advisor.
        prefs().edit().putString("advisors", RuntimeEnvironment.getApplication().getString(R.string.FreeAdvisors)).commit();
        SettingsAdvisors screen = start(SettingsAdvisors.class, "tabletSpacing", 0, "fontSize", 14).get();
        assertEquals(1, screen.advisorCount);

        shadowOf(screen).clickMenuItem(1);
        // Dialog fields are name, role, phone, email, but storage order is name, phone, email,
        // role, as the expected string shows.
        fillAndSave("Mr. Chen", "Dean", "555-0199", "chen@example.com");
        assertEquals(" ,Ms. Rivera,555-0142,rivera@example.com,Counselor,Mr. Chen,555-0199,chen@example.com,Dean, ",
                prefs().getString("advisors", null));

        ((ViewGroup) screen.listLayout.getChildAt(0)).getChildAt(1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 1 of the row's popup deletes that advisor.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
        // name at 4i + 1 and email at 4i + 3, as BulkMessaging and ViewAssignment read them
        assertEquals(" ,Mr. Chen,555-0199,chen@example.com,Dean, ", prefs().getString("advisors", null));
        // Only one row is left, matching the one stored advisor.
        assertEquals(1, screen.listLayout.getChildCount());
    }

    @Test
    public void classroomAccountIsChosen() {
        SettingsGoogleClassroom screen = start(SettingsGoogleClassroom.class).get();
        screen.accountView.performClick();
        // The chosen account is both saved under classRoomAccountName and shown on the account
        // row.
        chooseAccount(screen, "teacher@school.example");
        assertEquals("teacher@school.example", prefs().getString("classRoomAccountName", null));
        assertEquals("teacher@school.example", screen.accountView.getText().toString());
    }

    @Test
    public void dropboxAndDriveAreLinkedAndUnlinked() throws Exception {
        System.setProperty("dropbox.stub.root", dropboxRoot.getRoot().getPath());
        // Background tasks run inline, so Dropbox calls finish inside the click or setup that
        // starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Set before start, so the screen finds the token when it opens and copies it to
        // dropboxToken.
        Auth.setOAuth2TokenForTest("token-se17");
        SettingsCloudAccount screen = start(SettingsCloudAccount.class, "market", "Google").get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-se17", prefs().getString("dropboxToken", null));
        // A client with the same token supplies the email the account label should end with.
        String email = new DbxClientV2(new DbxRequestConfig("test"), "token-se17").users().getCurrentAccount().getEmail();
        assertTrue(screen.dropboxAccountView.getText().toString().endsWith(email));
        // Linking Dropbox leaves the premium flag unset.
        assertFalse(((GlobalVar) screen.getApplication()).premium);

        // The Drive button toggles: the first press links via the picker, the second removes
        // driveAccountName.
        screen.driveButton.performClick();
        chooseAccount(screen, "teacher@gmail.example");
        assertEquals("teacher@gmail.example", prefs().getString("driveAccountName", null));
        screen.driveButton.performClick();
        assertNull(prefs().getString("driveAccountName", null));

        screen.dropboxButton.performClick();
        // Unlinking finishes after idling: the token is removed and the button falls back to the
        // log-in label.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs().getString("dropboxToken", null));
        assertEquals(screen.getString(R.string.LogInToDropbox), screen.dropboxButton.getText().toString());
    }

    @Test
    public void otherAppsOpenTheirStorePage() {
        OtherApps screen = start(OtherApps.class, "market", "Google").get();
        List<View> rows = new ArrayList<>();
        // Rows are the clickable TextViews under the content view, in layout order.
        for (View view : views(screen.findViewById(android.R.id.content))) {
            if (view instanceof TextView && view.hasOnClickListeners()) rows.add(view);
        }
        assertEquals(4, rows.size());
        rows.get(1).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.apps.ips.rubricscorer2", store.getDataString());
    }
}
