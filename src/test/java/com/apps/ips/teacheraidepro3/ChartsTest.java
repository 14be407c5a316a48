/*
 * Starts the charts screen with the extras the main menu passes and reads the HTML it hands to its
 * WebView, plus the PDF its menu writes. The start helper seeds scores for class 0 and attendance
 * for class 1 under the same roster, so one mode works for each class. Charting a class other than
 * class 0 depends on GlobalVar.premium: with it set the page is drawn, without it no page loads
 * and a subscription dialog appears that forwards the market extra. FileProviderRoots.forget runs
 * before each test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

/** Charts, started with the extras TeacherAidePro's Charts item passes. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    private Charts start(int currentClass, String mode) {
        Context context = RuntimeEnvironment.getApplication();
        // The roster key uses the given class index, but scores sit under as0 and attendance under
        // attendance1, so each test's mode must match its class.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("cn0", " ,Math 7,Science, ")
                .putString("classStudentNames" + currentClass, " ,Ann,Lee,1,active,Bob,Kay,2,active, ")
                .putString("title0", " ,Quiz,Lab, ").putString("mxp0", " ,10,20, ")
                .putString("as0AnnLee1", " ,8,15, ").putString("as0BobKay2", " ,6,EXEMPT, ")
                .putString("attendance1AnnLee1", " ,P,P,UA, ").putString("attendance1BobKay2", " ,P,TU,P, ")
                .commit();
        Intent intent = new Intent(context, Charts.class);
        intent.putExtra("scale", 1.0f);
        intent.putExtra("deviceType", "phone");
        // The market extra is passed on to the subscription screen.
        intent.putExtra("market", "Google");
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("currentClass", currentClass);
        intent.putExtra("mode", mode);
        intent.putExtra("darkMode", false);
        Charts charts = Robolectric.buildActivity(Charts.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return charts;
    }

    @Test
    public void assignmentAveragesAreShownAndOpenedAsPdf() throws Exception {
        Charts charts = start(0, "Assignments");
        // Reads the HTML last passed to loadDataWithBaseURL, the chart page as drawn.
        String page = shadowOf(charts.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Quiz&nbsp</TD>"));

        shadowOf(charts).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();
        // The file name is the class name followed by _Assignments_Chart.pdf.
        File pdf = new File(charts.getExternalFilesDir(null), "PDF/Math 7_Assignments_Chart.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("Math 7: Assignments"));
        // Quiz: 80% and 60%; Lab: Bob's exempt score does not count
        assertTrue(text.contains("(Quiz) '\n(70%)"));
        assertTrue(text.contains("(Lab) '\n(75%)"));
        Intent view = shadowOf(charts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI from the app's own provider authority.
        assertEquals("com.apps.ips.teacheraidepro3.provider", view.getData().getAuthority());
    }

    @Test
    public void attendanceOfAnotherClassIsChartedWhenPaid() {
        ((GlobalVar) RuntimeEnvironment.getApplication()).premium = true;
        Charts charts = start(1, "Attendance");
        String page = shadowOf(charts.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Science:&nbsp" + charts.getString(R.string.Attendance)));
        // six marks: four present, one unexcused absence, one unexcused tardy
        assertTrue(page.contains("Present&nbsp</TD>"));
        // 4 of 6 is 66.67 and shows as 66%, and 1 of 6 shows as 16%, so percentages are cut down,
        // not rounded.
        assertTrue(page.contains("4&nbsp(66%)"));
        assertTrue(page.contains("1&nbsp(16%)"));
    }

    @Test
    public void anotherClassUnpaidOffersTheSubscription() {
        Charts charts = start(1, "Attendance");
        // No HTML was loaded, so nothing was charted before the dialog.
        assertNull(shadowOf(charts.webView).getLastLoadDataWithBaseURL());
        AlertDialog upsell = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(charts.getString(R.string.NeedSubscriptionForReport),
                ((TextView) upsell.findViewById(android.R.id.message)).getText().toString());
        upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent subscription = shadowOf(charts).getNextStartedActivity();
        assertEquals(SettingsSubscription.class.getName(), subscription.getComponent().getClassName());
        // The subscription intent carries the market extra given at start.
        assertEquals("Google", subscription.getStringExtra("market"));
    }
}
