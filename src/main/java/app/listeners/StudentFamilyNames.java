/*
 * Reads a Google Classroom API student's family name from the name record in its profile.
 */
package app.listeners;

import com.google.api.services.classroom.model.Student;

public final class StudentFamilyNames
{
    public static String getFamilyName2(Student student)
    {
        return student.getProfile().getName().getFamilyName();
    }
}
