/*
 * Checks the app's Google Classroom features against a local Google server that the rule starts
 * for each test. The @Before seeds that server with two courses, two students and two guardians,
 * then picks the teacher account in SettingsGoogleClassroom, so every Classroom call runs as that
 * account. Two tests link the active course to a class from two different screens and check the
 * imported roster through assertImported. The third drives the main screen's column menu to import
 * coursework with grades, push a local assignment as draft grades, export again, import again, and
 * unlink. Each result is read back from the "UserDB" preferences and from the server's coursework
 * and submission records.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.CloudTestSupport.*;
import static com.apps.ips.teacheraidepro3.GradesTestSupport.pickItem;
import static com.apps.ips.teacheraidepro3.GradesTestSupport.pickPopup;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import googleapis.GoogleApisServer;

/** Google Classroom through the replacement server, with the account chosen in SettingsGoogleClassroom. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {
    /**
     * Before each test the rule starts a new server and an empty Dropbox folder and points the
     * clients at them through system properties. It also runs AsyncTasks inline, so a click's
     * network work has finished by the time the click returns.
     */
    @Rule public CloudTestSupport cloud = new CloudTestSupport();

    /** The teacher's courses: Biology (active, two students, Eve with two guardians) and an archived one. */
    @Before
    public void courses() {
        // The archived course c0 is never offered in the course lists, so pickItem(0) in the tests
        // always picks c1.
        cloud.server.addCourse("c1", "Biology", "ACTIVE");
        cloud.server.addCourse("c0", "Old Biology", "ARCHIVED");
        cloud.server.addStudent("c1", "u1", "Eve", "Ray", "eve@school.example");
        cloud.server.addStudent("c1", "u2", "Finn", "Shaw", "finn@school.example");
        // Both guardians belong to u1, so assertImported checks guardian fields only on that
        // student's record.
        cloud.server.addGuardian("u1", "Pat Ray", "pat@home.example");
        cloud.server.addGuardian("u1", "Sam Ray", "sam@home.example");
        // The variable name se16 is kept as it stands. Because the account is chosen here, a test
        // that needs Classroom does not have to open settings itself.
        SettingsGoogleClassroom se16 = settings(SettingsGoogleClassroom.class);
        chooseAccount(se16, se16.accountView, "teacher@school.example");
    }

    /**
     * classId packs year, term and class as year*10000 + term*100 + class, so 10000 is year 1,
     * term 0, class 0.
     */
    private void assertImported(int classId) throws Exception {
        // endsWith is used because the imported students are appended after any students the class
        // already has. Each student takes four fields: first name, last name, email (used as the
        // id) and status.
        assertTrue(prefs().getString("classStudentNames" + classId, "").endsWith("Eve,Ray,eve@school.example,active,Finn,Shaw,finn@school.example,active, "));
        assertTrue(prefs().getString("allStudentsList1", "").contains("Eve,Ray,eve@school.example,"));
        // Splitting the " ,..." record puts the leading blank at index 0. Index 8 is the email, 15
        // and 18 are guardian 1's name and email, and 21 and 24 are guardian 2's name and email.
        String[] eve = prefs().getString("year1EveRayeve@school.example", "").split(",");
        assertEquals("eve@school.example", eve[8]);
        assertEquals("Pat Ray", eve[15]);
        assertEquals("pat@home.example", eve[18]);
        assertEquals("Sam Ray", eve[21]);
        assertEquals("sam@home.example", eve[24]);
        // The photo file is named First_Last_id.jpg, and its bytes must match exactly what the
        // server returns for u1.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photos/Eve_Ray_eve@school.example.jpg");
        assertArrayEquals(cloud.server.photo("u1"), Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void theStudentListLinksACourseToTheClassAndImportsItsRoster() throws Exception {
        new ManageStudentListTest().year();
        ManageStudentList screen = ManageStudentListTest.start();
        screen.buttonLayout.performClick();
        idle();
        // the active course only
        ManageStudentListTest.pickItem(0);
        // The key's number is year*100 + term, and each slot after the leading blank is one class.
        // c1 in the first slot therefore links class 0 of year 1, term 0.
        assertTrue(prefs().getString("classClassroomIds100", "").startsWith(" ,c1,"));
        assertImported(10000);
        assertEquals(4, screen.studentCount);
    }

    @Test
    public void manageClassroomLinksACourseAndImportsItsRoster() throws Exception {
        new ManageStudentListTest().year();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageClassroom.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("darkMode", false)
                .putExtra("currentYear", 1).putExtra("currentTerm", 0).putExtra("currentClass", 1);
        // setup() takes the activity through create, start and resume. The idle() call lets the
        // course list load, so googleClassCount counts only the active course.
        ManageClassroom screen = Robolectric.buildActivity(ManageClassroom.class, intent).setup().get();
        idle();
        assertEquals(1, screen.googleClassCount);
        ((ViewGroup) ((ViewGroup) screen.classListLayout.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        ManageStudentListTest.pickItem(0);
        // The empty first slot belongs to class 0, so c1 lands in slot 1 because currentClass is
        // 1. That is also why the roster is checked under 10001.
        assertTrue(prefs().getString("classClassroomIds100", "").startsWith(" ,,c1,"));
        // Linking and importing are separate steps here; the roster is read only when the import
        // label is clicked.
        screen.importLabel.performClick();
        idle();
        assertImported(10001);
        assertEquals(3, screen.studentListLayout.getChildCount());
    }

    /**
     * Does a linear search over the server's submissions and returns null when there is no match.
     * A caller that then reads draftGrade() would fail with a NullPointerException.
     */
    private static GoogleApisServer.Submission submission(GoogleApisServer server, String courseWorkId, String userId) {
        for (GoogleApisServer.Submission s : server.submissions()) {
            if (s.courseWorkId().equals(courseWorkId) && s.userId().equals(userId)) return s;
        }
        return null;
    }

    /** The assignment column's menu, its Google Classroom options, then the option at this position. */
    private static void classroomOption(TeacherAidePro main, int column, int option) {
        // Item 4 of the column popup opens the Classroom submenu. In the test below, option 0 adds
        // or exports, option 1 imports and option 2 unlinks.
        main.columnLayouts[column].performClick();
        pickPopup(4);
        pickPopup(option);
    }

    @Test
    public void theMainScreenImportsAddsExportsImportsGradesAndUnlinksClassroomAssignments() {
        // The Classroom column options need Premium. The rule resets this entitlement to null
        // after the test.
        Purchases.setEntitlementForTest("Premium", true);
        String lab = cloud.server.addCourseWork("c1", "Lab report", "Cells", 20.0, false);
        cloud.server.setGrade(lab, "u1", 18.0, null);
        // u2 has only a draft grade of 15. The import at 129 stores 15.0, so a draft is used when
        // no assigned grade exists.
        cloud.server.setGrade(lab, "u2", null, 15.0);
        String eve = "EveRayeve@school.example", finn = "FinnShawfinn@school.example";
        // Seeds class 0 of year 0 with one Quiz column (10 points) and scores of 9 and 7. The
        // empty AclassroomId0 slot means Quiz starts unlinked.
        prefs().edit().putBoolean("UIStatus", false).putString("cn0", " ,Math, ")
                .putString("classStudentNames0", " ,Eve,Ray,eve@school.example,active,Finn,Shaw,finn@school.example,active, ")
                .putString("year0" + eve, " ,Eve,Ray,eve@school.example,,0,M,,eve@school.example,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("year0" + finn, " ,Finn,Shaw,finn@school.example,,0,M,,finn@school.example,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("title0", " ,Quiz, ").putString("mxp0", " ,10, ").putString("Adate0", " ,1700000000000, ")
                .putString("Adescription0", " ,, ").putString("Acat0", " ,, ").putString("AclassroomId0", " ,, ")
                .putString("as0" + eve, " ,9, ").putString("as0" + finn, " ,7, ").commit();
        TeacherAidePro main = startMain().get();

        // import Lab report with its grades into a new column, linking the class to Biology
        main.bottomPanel.performClick();
        idle();
        // The first pick chooses the course and links the class to it; the second pick chooses the
        // coursework.
        pickItem(0);
        assertTrue(prefs().getString("classClassroomIds0", "").startsWith(" ,c1,"));
        pickItem(0);
        assertEquals(" ,Quiz,Lab report, ", prefs().getString("title0", null));
        // Imported scores are stored in double form ("18.0"), while scores entered in the app keep
        // their own text ("9").
        assertEquals(" ,9,18.0, ", prefs().getString("as0" + eve, null));
        assertEquals(" ,7,15.0, ", prefs().getString("as0" + finn, null));
        assertEquals(" ,," + lab + ", ", prefs().getString("AclassroomId0", null));
        assertEquals(lab, main.assignmentClassroomIds[1]);

        // add Quiz to the course, its scores as draft grades
        classroomOption(main, 0, 0);
        // Index 1 is used because the Lab report was added to the server first, so the pushed Quiz
        // is second.
        GoogleApisServer.CourseWork quiz = cloud.server.courseWork().get(1);
        assertEquals("Quiz", quiz.title());
        assertEquals(10.0, quiz.maxPoints(), 0);
        assertEquals(9.0, submission(cloud.server, quiz.id(), "u1").draftGrade(), 0);
        assertEquals(quiz.id(), main.assignmentClassroomIds[0]);

        // export: a draft changed in Classroom is set back to the score
        cloud.server.setGrade(quiz.id(), "u2", null, 1.0);
        classroomOption(main, 0, 0);
        assertEquals(7.0, submission(cloud.server, quiz.id(), "u2").draftGrade(), 0);

        // import: the grade returned in Classroom becomes the score
        cloud.server.setGrade(quiz.id(), "u1", 10.0, 9.0);
        // u1 now has an assigned grade of 10 and a draft of 9. The import stores 10.0, so an
        // assigned grade takes precedence over a draft.
        classroomOption(main, 0, 1);
        assertEquals(" ,10.0,18.0, ", prefs().getString("as0" + eve, null));

        // work made in Classroom itself takes no grades from the app
        classroomOption(main, 1, 0);
        // The Lab report was created in Classroom, so exporting it is refused with this message
        // and no submission is patched.
        assertEquals(main.getString(R.string.ClassroomAssignmentNotCreatedByApp),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(submission(cloud.server, lab, "u1").patched());

        // Unlinking column 0 clears only Quiz's slot; the Lab report's link in slot 1 stays.
        classroomOption(main, 0, 2);
        assertEquals(" ,," + lab + ", ", prefs().getString("AclassroomId0", null));
    }
}
