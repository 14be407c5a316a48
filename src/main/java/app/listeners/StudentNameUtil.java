/*
 * Reads a Google Classroom student's given name by going from its profile to its name object.
 */
package app.listeners;

import com.google.api.services.classroom.model.Student;

public final class StudentNameUtil {

        public static String getStudentGivenName(Student student) {
            return student.getProfile()
                    .getName()
                    .getGivenName();
        }

}
