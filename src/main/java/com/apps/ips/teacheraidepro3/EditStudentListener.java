/*
 * Implements EditStudent.Callback, holding its EditStudent and a pending flag, initially false.
 */
package com.apps.ips.teacheraidepro3;

public class EditStudentListener implements EditStudent.Callback{

    public final EditStudent student;
    public boolean pending;

    public EditStudentListener(EditStudent student) {
        this.student = student;
        pending = false;
    }
}
