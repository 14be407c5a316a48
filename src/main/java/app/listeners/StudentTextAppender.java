/*
 * Appends a resource string and separator to builder, then copies builder's entire accumulated
 * text, not just the new part, onto emailBody.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

public final class StudentTextAppender {

    public static void appendStudentText(AtRiskStudents students, int resId, StringBuilder builder, String separator, StringBuilder emailBody) {
        builder.append(students.getString(resId));
        builder.append(separator);
        emailBody.append(builder.toString());
    }
}
