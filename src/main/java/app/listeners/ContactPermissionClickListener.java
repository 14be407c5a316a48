/*
 * Starts contact picking from the student editor, checking the contacts read permission first. If
 * the permission is granted, it launches the contacts picker with request code 10. If not, it
 * either explains the denial in a dialog whose buttons retry or give up, or asks the system for
 * the permission directly under request code 101. The index of the clicked item is not used.
 */
package app.listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class ContactPermissionClickListener implements DialogInterface.OnClickListener {
    public final EditStudent student;
    public ContactPermissionClickListener(EditStudent student) {
        this.student = student;
    }
    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (ContextCompat.checkSelfPermission(student, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            student.startActivityForResult(pickContactIntent, 10);
        } else {
            // This is true when the user has already turned the request down, so an explanation is
            // shown instead of an immediate request.
            if (student.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                String denyMessage = student.getString(R.string.ApproveContacts) + "\n\n" + student.getString(R.string.AreYouSureDenyPermission);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(student);
                alertDialogBuilder.setTitle(student.getString(R.string.PermissionDenied));
                // The Retry button is given the same permission and request code 101 as the direct
                // request below.
                alertDialogBuilder.setMessage(denyMessage)
                        .setCancelable(true)
                        .setPositiveButton(student.getString(R.string.Retry), new PermissionRetryListener(student, Manifest.permission.READ_CONTACTS, 101))
                        .setNegativeButton(student.getString(R.string.ImSure), new EditStudentCancelListener(student));
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(student, new String[]{Manifest.permission.READ_CONTACTS}, 101);
            }
        }
    }
}
