/*
 * These Robolectric tests drive ViewStudentTablet. Each test builds the activity with the intent
 * extras set up in start, over a "UserDB" SharedPreferences holding two student records. It then
 * clicks buttons, dialogs and popup menus and checks the intents the activity starts. Started
 * intents are taken off the shadow activity one at a time through next. Tests that change a record
 * commit the new prefs value before asking the activity to reload or receive a result, so the
 * reload reads the new record.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The contact card, started as the main screen's student row starts it. */
@RunWith(RobolectricTestRunner.class)
public class ViewStudentTabletTest {

    /**
     * Commits the prefs before building the activity, then runs setup(), which takes it through
     * onCreate to onResume. By then the card already shows the student named by studentString. Ana
     * comes first in the class list, matching the extra i of 0.
     */
    private static ViewStudentTablet start() {
        Context context = RuntimeEnvironment.getApplication();
        // Each record is one comma-separated string. Ana's record holds a punctuated phone number,
        // an address containing "!*", and a first parent's name, phone and email, which the first
        // test expects back in its intents.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classStudentNames10102", " ,Ana,Lopez,12,active,Ben,Kim,34,active, ")
                .putString("year1AnaLopez12", " ,Ana,Lopez,12,,0,F,(555) 010-0112,ana@school.org,12 Main St!* Apt 4,,,,,,Maria Lopez,555-0199,,maria@home.org,0,Email,,,,,0,Email,,,, ")
                .putString("year1BenKim34", " ,Ben,Kim,34,,0,M,0612 345,ben@school.org,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .commit();
        Intent intent = new Intent(context, ViewStudentTablet.class);
        intent.putExtra("showActive", true);
        intent.putExtra("i", 0);
        intent.putExtra("mode", "view");
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 1);
        intent.putExtra("currentTerm", 1);
        intent.putExtra("currentClass", 2);
        intent.putExtra("darkMode", false);
        intent.putExtra("studentString", "AnaLopez12");
        intent.putExtra("className", "Math");
        return Robolectric.buildActivity(ViewStudentTablet.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next one. A
     * chooser is unwrapped to its EXTRA_INTENT.
     */
    private static Intent next(ViewStudentTablet tablet) {
        Intent intent = shadowOf(tablet).getNextStartedActivity();
        return intent.getAction().equals(Intent.ACTION_CHOOSER) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void theCardCallsTextsMailsAndMapsTheStudent() {
        ViewStudentTablet tablet = start();
        assertEquals("Ana Lopez", tablet.studentNameView.getText().toString());
        // The stored "!*" is expected to show as ", ".
        assertEquals("12 Main St, Apt 4", tablet.addressView.getText().toString());

        tablet.callButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = next(tablet);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the digits survive: "(555) 010-0112" becomes 5550100112.
        assertEquals("tel:5550100112", dial.getDataString());

        tablet.textButton.performClick();
        assertEquals("(555) 010-0112", next(tablet).getStringExtra("address"));
        tablet.emailButton.performClick();
        assertArrayEquals(new String[]{"ana@school.org"}, next(tablet).getStringArrayExtra(Intent.EXTRA_EMAIL));
        tablet.mapButton.performClick();
        // The query is the shown address, percent-encoded, with spaces as %20 and the comma as
        // %2C.
        assertEquals("geo:0,0?q=12%20Main%20St%2C%20Apt%204", next(tablet).getDataString());
        tablet.parent1EmailButton.performClick();
        assertArrayEquals(new String[]{"maria@home.org"}, next(tablet).getStringArrayExtra(Intent.EXTRA_EMAIL));

        shadowOf(tablet).clickMenuItem(R.id.Share);
        String shared = next(tablet).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Ana Lopez\n"));
        assertTrue(shared, shared.contains("Maria Lopez\n555-0199\nmaria@home.org"));
    }

    @Test
    public void aRecordWithoutTheOptionalFieldsShowsNoCustomValuesOrBirthDate() {
        ViewStudentTablet tablet = start();
        // This record ends right after the second "0,Email" group. The test expects empty
        // custom-info and birth-date values rather than a failure.
        tablet.prefs.edit().putString("year1AnaLopez12", " ,Ana,Lopez,12,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email, ").commit();
        tablet.loadStudentFields();
        assertEquals("", tablet.customInfo1);
        assertEquals("", tablet.birthDate);
    }

    @Test
    public void whatsAppGetsTheNumberInInternationalForm() {
        // With a package named com.whatsapp installed, the text button opens a popup of ways
        // instead of starting a text intent at once.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        ViewStudentTablet tablet = start();
        tablet.prefs.edit().putString("whatsAppCode", "33").commit();
        tablet.studentNameContainer.performClick();
        PopupMenu students = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 1 of the name popup switches the card to Ben, the second student in the class
        // list.
        shadowOf(students).getOnMenuItemClickListener().onMenuItemClick(students.getMenu().findItem(1));
        assertEquals("Ben Kim", tablet.studentNameView.getText().toString());

        tablet.textButton.performClick();
        PopupMenu ways = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(ways).getOnMenuItemClickListener().onMenuItemClick(ways.getMenu().findItem(1));
        Intent sent = next(tablet);
        assertEquals("com.whatsapp", sent.getPackage());
        // From Ben's "0612 345" and code "33", the space and leading zero are dropped and the code
        // is prefixed, giving 33612345.
        assertEquals("33612345@s.whatsapp.net", sent.getStringExtra("jid"));
    }

    @Test
    public void anEditedStudentIsShownUnderTheNameTheEditorReturns() {
        ViewStudentTablet tablet = start();
        ShadowActivity shadow = shadowOf(tablet);
        // The edit control is reached as the first ExtendedFloatingActionButton in the view tree.
        View edit = findEdit(tablet.getWindow().getDecorView());
        edit.performClick();
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(EditStudent.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals("AnaLopez12", editor.intent.getStringExtra("loadNameString"));

        tablet.prefs.edit().putString("year1AnaLopez-Diaz12", " ,Ana,Lopez-Diaz,12,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").commit();
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("studentString", "AnaLopez-Diaz12"));
        assertEquals("Ana Lopez-Diaz", tablet.studentNameView.getText().toString());
    }

    /**
     * Searches depth-first, children in index order, and returns null when the tree holds no such
     * button.
     */
    private static View findEdit(View view) {
        if (view instanceof ExtendedFloatingActionButton) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
