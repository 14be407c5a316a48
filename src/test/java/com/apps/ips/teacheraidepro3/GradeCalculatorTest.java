/*
 * Exercises `GradeCalculator` directly against the "UserDB" preferences without opening any
 * screen. The `grade` helper writes titles, dates, scores, maximum points and categories for class
 * 0 and then asks for the final grade between `FROM` and `TO`. Each test first sets the class
 * flags (categories, weighting, standards, custom grades or a saved scale) and then checks the
 * returned percent or letter. Every `grade` call overwrites the same keys, so calls within one
 * test do not build on each other.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import app.listeners.GradeCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The grading rules under the grade screens: points, custom grades, MISSING, ABSENT, EXEMPT, categories, standards, the scale. */
@RunWith(RobolectricTestRunner.class)
public class GradeCalculatorTest {
    /**
     * `IN` falls between `FROM` and `TO`, and `OUT` comes before `FROM`, so an "out:" item is
     * outside the graded range.
     */
    static final long IN = 1700000000000L, OUT = 1500000000000L, FROM = 1600000000000L, TO = 1800000000000L;
    static final String ALEX = "AlexBaker1001";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One editor is shared by every call. The flags set earlier in a test stay in force for later
     * `grade` calls.
     */
    private final SharedPreferences.Editor editor = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit();

    /** Class 0: one item a score, each dated in the range unless marked "out:". */
    private float grade(String categories, String maxPoints, String... scores) {
        // Each list opens with " ," and, after the loop's trailing comma, closes with " ",
        // matching the stored format.
        StringBuilder titles = new StringBuilder(" ,"), dates = new StringBuilder(" ,"), marks = new StringBuilder(" ,");
        for (String score : scores) {
            titles.append("Item,");
            dates.append(score.startsWith("out:") ? OUT : IN).append(",");
            // Only the date carries the "out:" marker. The score itself is stored without it.
            marks.append(score.replace("out:", "")).append(",");
        }
        editor.putString("title0", titles + " ").putString("Adate0", dates + " ").putString("as0" + ALEX, marks + " ")
                .putString("mxp0", maxPoints).putString("Acat0", categories).commit();
        return new GradeCalculator().computeFinalGrade(context, ALEX, 0, FROM, TO);
    }

    @Test
    public void totalPointsCountCustomGradesAndMissingAbsentButNotExemptBlankOrOutOfRange() {
        // "Good" is worth 90 percent. Out of 10 points it scores 9.
        editor.putString("customGrades0", " ,Good,90, ").commit();
        // 8 + 9 (90% of 10) + 0 + 0 of 40; the exempt, blank and out-of-range items count nowhere
        assertEquals(42.5f, grade(" ,,,,,,,, ", " ,10,10,10,10,10,10,20, ", "8", "Good", "MISSING", "ABSENT", "EXEMPT", "", "out:20"), 0.001f);
        // With no graded item left, the result is -1 rather than 0.
        assertEquals(-1f, grade(" ,,, ", " ,10,10, ", "EXEMPT", ""), 0f);
        GradeCalculator calculator = new GradeCalculator();
        // `getScoreValue` gives a custom grade as its percent (90), not as points out of 10.
        assertEquals(90.0, calculator.getScoreValue(context, "Good", 10, 0), 0);
        assertEquals(0.0, calculator.getScoreValue(context, "ABSENT", 10, 0), 0);
        assertEquals(-1.0, calculator.getScoreValue(context, "EXEMPT", 10, 0), 0);
    }

    @Test
    public void categoriesPoolPointsOrWeighTheirPercentsOverTheGradedOnes() {
        // Categories are on but weighting is not yet, so the first check pools raw points across
        // categories.
        editor.putBoolean("categoryEnabled0", true).putString("w0", " ,Tests,60,Homework,40, ").commit();
        String categories = " ,Tests,Homework,Homework, ", points = " ,20,10,10, ";
        // 18/20 and 7/10 pooled: 25/30
        assertEquals(83.333f, grade(categories, points, "18", "7", "EXEMPT"), 0.001f);
        editor.putBoolean("weightingEnabled0", true).commit();
        // 0.9 * 60 + 0.7 * 40; a MISSING homework makes it 7/20
        assertEquals(82f, grade(categories, points, "18", "7", "EXEMPT"), 0.001f);
        // A MISSING homework scores 0 of 10, so homework is 7/20 = 0.35. That gives 0.9 * 60 +
        // 0.35 * 40 = 54 + 14 = 68.
        assertEquals(68f, grade(categories, points, "18", "7", "MISSING"), 0.001f);
        // no graded homework: tests carry the whole weight
        assertEquals(90f, grade(categories, points, "18", "EXEMPT", ""), 0.001f);
    }

    @Test
    public void standardsAverageTheirValuesAndMissingCountsAsZero() {
        // In standards mode the scores are codes such as S1 and S4, averaged by their values
        // rather than by points.
        editor.putBoolean("standardEnabled0", true).commit();
        // Exceeding 100, Beginning 50, MISSING 0; EXEMPT and blank are left out
        assertEquals(50f, grade(" ,,,,,, ", " ,4,4,4,4,4, ", "S1", "S4", "MISSING", "EXEMPT", ""), 0f);
        // Exceeding 100 and Meeting 85 keep the half
        assertEquals(92.5f, grade(" ,,, ", " ,4,4, ", "S1", "S2"), 0f);
    }

    @Test
    public void letterGradesFollowTheSavedScaleOrTheLocaleDefault() {
        GradeCalculator calculator = new GradeCalculator();
        // No scale is saved for class 0, so 95 falls on the default scale.
        assertEquals("A", calculator.getLetterGrade(context, 95, 0));
        // -1, the "nothing graded" result, becomes "N/A".
        assertEquals("N/A", calculator.getLetterGrade(context, -1, 0));
        // A saved scale is a switch flag followed by name,threshold pairs. 49.9 is below Pass's
        // 50, so it drops to Fail at 0.
        editor.putString("gradeScale1", " ,true,Pass,50,Fail,0, ").commit();
        assertEquals("Fail", calculator.getLetterGrade(context, 49.9, 1));
        Locale locale = Locale.getDefault();
        try {
            // the same default scale as the grade scale screen shows
            Locale.setDefault(new Locale("es", "ES"));
            assertEquals("Suficiente", calculator.getLetterGrade(context, 55, 0));
            assertEquals("Insuficiente", calculator.getLetterGrade(context, 40, 0));
            assertEquals("Muy deficiente", calculator.getLetterGrade(context, 10, 0));
        } finally {
            // The default locale is restored in `finally` so that later tests in the same JVM keep
            // it.
            Locale.setDefault(locale);
        }
    }
}
