package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

/*
 * lists the automatic backup files, newest first, for the user to choose from
*/
public class EmailAutoBackupListener implements View.OnClickListener {

    private final BottomSheetDialog dialog;
    private final SettingsFolderStats context;

    public EmailAutoBackupListener(SettingsFolderStats context, BottomSheetDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        //get the list of files and sort by timestamp descending
        File[] fileArray;
        // The path is the external files directory plus "/AutoBackup".
        fileArray = new File(ExternalDirUtil.appendExternalDir(context, null, new StringBuilder(), "/AutoBackup")).listFiles();//get current list of files
        if (fileArray == null) {//folder missing or storage unavailable
            fileArray = new File[0];
        }

        //sort file parallel arrays of names and date of modification
        String[] theNamesOfFiles = new String[fileArray.length];//declare an array of strings of sufficient length

        // The names, timestamps and files are parallel arrays: entry i of each describes the same
        // file.
        Long[] lastModifiedMs = new Long[fileArray.length];//declare an array of timestamps of sufficient length

        for (int i = 0; i < theNamesOfFiles.length; i++) {//fill the array with the name of each backup file
            theNamesOfFiles[i] = fileArray[i].getName();
            lastModifiedMs[i] = fileArray[i].lastModified();
        }

        //BUBBLE SORT
        boolean swapped = true;//declare bubbleSort and initialize
        long a, b, temp;
        int i;
        String tempString;
        File tempFile;
        // Passes repeat until one makes no swap. An empty folder gives length 0, so no pass does
        // any work.
        while (swapped) {//while a and b (last modified values) are reversed -- also swap their file names in theNamesOfFiles
            swapped = false;// false until we make a change
            for (i = 0; i < (lastModifiedMs.length - 1); i++) {//for each entry
                a = lastModifiedMs[i];//entry a
                b = lastModifiedMs[i + 1];//entry b
                // Only a strictly newer later entry moves up, so files with equal times keep their
                // listed order. Example: times 100, 300, 200 end as 300, 200, 100.
                if (a < b) {//a is older than b, so they are out of order
                    temp = a;//temporarily hold a
                    tempString = theNamesOfFiles[i];//temporarily hold theNamesOfFiles corresponding to a
                    tempFile = fileArray[i];//temporarily hold fileArray corresponding to a
                    lastModifiedMs[i] = b;//put b in place of a
                    lastModifiedMs[i + 1] = temp;//put temp value of a in place of b

                    theNamesOfFiles[i] = theNamesOfFiles[i + 1];
                    theNamesOfFiles[i + 1] = tempString;

                    // fileArray is swapped together with the names so that dialog position i still
                    // refers to fileArray[i].
                    fileArray[i] = fileArray[i + 1];
                    fileArray[i + 1] = tempFile;

                    swapped = true; // been at least one swap for this pass
                }
            }
        } //END BUBBLE SORT

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.Select));
        // The listener receives the sorted fileArray, which matches the order of the names shown.
        builder.setItems(theNamesOfFiles, new BackupFileShareListener(context, fileArray));
        (builder.create()).show();
    }
}
