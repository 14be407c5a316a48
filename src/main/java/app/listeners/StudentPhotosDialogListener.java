/*
 * Dialog click listener for the photos screen; its click does nothing and it keeps no reference.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.StudentPhotos;

public class StudentPhotosDialogListener implements DialogInterface.OnClickListener {

    public StudentPhotosDialogListener(StudentPhotos studentPhotos) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
