/*
 * Combines two terms of one class into weighted final grades, exports them as PDF and CSV, and
 * saves them as a new term. The preferences are seeded with the same class in term 0 and term 1,
 * each with one Test column. The CombineTermGrades screen is then driven through term selection,
 * weight dialogs, the PDF and CSV buttons, and saving to a term. File output is checked on disk,
 * and the new term's keys are checked in the preferences.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.GradesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Two terms weighted, the combined grades as PDF and CSV, saved to a new term. */
@RunWith(RobolectricTestRunner.class)
public class CombineTermGradesTest {
    /**
     * Student keys are the first name, last name and id joined with no separator.
     */
    static final String ALEX = "AlexBaker1001";

    /**
     * Clears the cached FileProvider roots before and after each test, so a root from another
     * test's files directory cannot leak in.
     */
    @Before @After
    public void forgetRoots() throws Exception {
        FileProviderRoots.forget();
    }

    @Test
    public void twoTermsAreCombinedExportedAndSavedToANewTerm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // The term list has six slots after the leading blank. Only the first two are named; empty
        // slots count as free terms.
        SharedPreferences.Editor editor = prefs.edit().putString("termNames0", " ,Fall,Spring,,,,, ").putString("cn0", " ,Math 7/8, ");
        String[] scores = {" ,8, ", " ,18, "};
        for (int term = 0; term < 2; term++) {
            // With year 0 and class 0, the class id is term*100, giving 0 for Fall and 100 for
            // Spring.
            int classId = term * 100;
            // Alex scores 8/10 = 80% in Fall and 18/20 = 90% in Spring, and each term's only
            // category, Tests, carries 100% weight.
            editor.putString("classStudentNames" + classId, " ,Alex,Baker,1001,active, ")
                    .putString("title" + classId, " ,Test, ").putString("mxp" + classId, term == 0 ? " ,10, " : " ,20, ")
                    .putString("Adate" + classId, " ,1700000000000, ").putString("Acat" + classId, " ,Tests, ")
                    .putBoolean("categoryEnabled" + classId, true).putString("w" + classId, " ,Tests,100, ")
                    .putString("as" + classId + ALEX, scores[term]);
        }
        editor.commit();
        Intent intent = new Intent(context, CombineTermGrades.class);
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("currentPeriod", 0);
        intent.putExtra("classIdInt", 0);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        CombineTermGrades screen = Robolectric.buildActivity(CombineTermGrades.class, intent).setup().get();
        new File(screen.getExternalFilesDir(null), "CSVExport").mkdirs();
        // The label saying two terms are needed stays hidden because this class has two terms.
        assertEquals(View.GONE, screen.needTwoTermsLabel.getVisibility());

        // 80% and 90%, weighted 25 and 75; one term alone is refused
        screen.termChecks[0].setChecked(true);
        screen.viewPdfButton.performClick();
        assertEquals(screen.getString(R.string.AtLeast2TermsSelected),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        screen.termChecks[1].setChecked(true);
        // Once two terms are checked, each gets an equal default weight of 50%.
        assertEquals("50 %", screen.weightViews[1].getText().toString());
        screen.weightViews[0].performClick();
        fillAndPress(DialogInterface.BUTTON_POSITIVE, "25");
        screen.weightViews[1].performClick();
        fillAndPress(DialogInterface.BUTTON_POSITIVE, "75");

        // Weighted grade: 0.25*80 + 0.75*90 = 20 + 67.5 = 87.5%.
        screen.viewPdfButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The "/" in "Math 7/8" becomes "-" in the file name, since a slash would otherwise be
        // read as a folder separator.
        File pdf = new File(screen.getExternalFilesDir(null), "PDF/Math 7-8_Final_Combined_Grades.pdf");
        // Decoding as ISO-8859-1 maps each byte to one character, so plain-text runs in the PDF
        // can be searched.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("Alex") && text.contains("87.5%") && text.contains("Fall"));
        assertEquals("application/pdf", shadowOf(screen).getNextStartedActivity().getType());

        screen.exportCsvButton.performClick();
        File csv = new File(screen.getExternalFilesDir(null), "CSVExport/Math 7-8_FinalGrades.csv");
        assertTrue(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8)
                .contains("\nBaker,Alex,\"87.5%\",\"80%\",\"90%\",,86%\n"));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // the first free term is term 3
        screen.saveToTermButton.performClick();
        // The first free slot is the third term, index 2. Its class id is therefore 200, as the
        // following assertions use.
        pickItem(0);
        assertEquals(" ,Alex,Baker,1001,active, ", prefs.getString("classStudentNames200", null));
        // In the new term, each source term becomes one column and one category, and its weight is
        // carried over.
        assertEquals(" ,Fall,Spring, ", prefs.getString("title200", null));
        assertEquals(" ,Term 1,Term 2, ", prefs.getString("Acat200", null));
        assertEquals(" ,Term 1,25,Term 2,75, ", prefs.getString("w200", null));
        // The new term stores each term's percentage as the score: 80.0 and 90.0.
        assertEquals(" ,80.0,90.0, ", prefs.getString("as200" + ALEX, null));
        assertTrue(prefs.getBoolean("categoryEnabled200", false) && prefs.getBoolean("weightingEnabled200", false));
        // Index 2 takes the name "Combine Term Grades". The later empty slots are filled with
        // 1-based default names, Term 4 to Term 6.
        assertEquals(" ,Fall,Spring,Combine Term Grades,Term 4,Term 5,Term 6, ", prefs.getString("termNames0", null));
    }
}
