package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import java.io.IOException;
import java.util.Collections;

import iaplistener.ActivityCallback;

public class TeacherAidePro extends AppCompatActivity
        implements
        TextToSpeech.OnInitListener,
        PurchasingListener,
        ActivityCallback{
    public int thumbnailSize;
    public String autoBackupFileName;
    public String settingsBackupFileName;
    public String backupStatus;
    public Drive driveService;
    public LinearLayout footerLayout2;
    public Toolbar toolbar;
    public ImageView iconView;
    public ImageView logoView;
    public LinearLayout mainLinearLayout;
    public long expiryTime = 1656572400000L;
    public String market = "Google";
    public boolean darkMode = false;
    public int studentCount = 0;
    /**
     * These per-student arrays hold 201 entries, so studentCount must stay at or below 201 or the
     * thumbnail task will index past them.
     */
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    /**
     * Holds up to 200 comment slots for each of the 201 students.
     */
    public String[][] studentAssignmentComments = new String[201][200];
    public final TextView[] studentTextViews = new TextView[201];
    public ImageView[] photoViews = new ImageView[201];
    public TextView[] captions = new TextView[201];
    public String[] classIds = new String[100];

    public class ThumbnailLoadTask extends AsyncTask {
        int photoCount;
        RoundedBitmapDrawable[] drawables;
        boolean[] loaded;

        /**
         * Takes a snapshot of studentCount when the task is created. The arrays are sized to that
         * count, so students added later are not covered by this run.
         */
        public ThumbnailLoadTask() {
            photoCount = studentCount;
            drawables = new RoundedBitmapDrawable[studentCount];
            loaded = new boolean[studentCount];
        }

        @Override
        public Object doInBackground(Object[] input) {
            // A single placeholder drawable is shared by every student who has no usable photo.
            final RoundedBitmapDrawable drawable;
            // thumbnailSize must be positive, because Bitmap.createBitmap rejects a zero or
            // negative size.
            Bitmap bitMap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitMap);

            // Placeholder grey is rgb 100 in dark mode and rgb 200 otherwise.
            if (darkMode) {canvas.drawColor(Color.rgb(100,100,100));}
            else {canvas.drawColor(Color.rgb(200,200,200));}

            canvas.drawBitmap(bitMap, 0, 0, null);
            // round grey placeholder for students without a photo
            drawable = RoundedBitmapDrawableFactory.create(getResources(), bitMap);
            drawable.setCircular(true);

            // Runs off the UI thread and only fills the drawables and loaded arrays. Views are
            // touched only in onPostExecute.
            for (int i=0; i<photoCount;i++) {
                String fileName, scrubFirstName, scrubLastName, scrubId;

                // Replaces the characters \ / ? : " * > < | with '-', so the path matches the name
                // the photo was saved under. For example, first name "Ann", last name "O:Neil" and
                // id "7" look up Photos/Ann_O-Neil_7.jpg.
                scrubFirstName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
                scrubLastName = lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
                scrubId = studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");

                StringBuilder sb = new StringBuilder();
                sb.append(getExternalFilesDir(null)).append("/Photos/").append(scrubFirstName).append("_").append(scrubLastName).append("_").append(scrubId).append(".jpg");
                fileName = sb.toString();
                if (new java.io.File(fileName).exists()) {
                    try {
                        Drawable d = new BitmapDrawable(getResources(), fileName);
                        Bitmap photo = ((BitmapDrawable) d).getBitmap();

                        // Scales and center-crops the photo to a thumbnailSize square before it is
                        // made circular.
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(photo, thumbnailSize, thumbnailSize);
                        drawables[i] = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
                        drawables[i].setCircular(true);
                        loaded[i] = true;

                    } catch (Exception e) {
                        // Any failure while decoding or scaling the photo falls back to the
                        // placeholder, so the student shows initials instead.
                        drawables[i] = drawable;
                        loaded[i] = false;
                    }
                } else {
                    drawables[i] = drawable;
                    loaded[i] = false;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread. photoViews and captions need a view for every index below
            // photoCount.
            for (int i=0; i<photoCount;i++) {
                String caption = "";

                if (loaded[i]) {
                    photoViews[i].setImageDrawable(drawables[i]);
                    // Clears the caption so initials are not drawn over a real photo.
                    captions[i].setText("");
                }
                else {
                    // show the student's initials instead of a photo
                    if (firstNames[i].length()>0) {
                        caption = firstNames[i].substring(0, 1);
                    }
                    if (lastNames[i].length()>0) {
                        caption = caption + lastNames[i].substring(0, 1);
                    }
                    photoViews[i].setImageDrawable(drawables[i]);
                    captions[i].setText(caption);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class DriveBackupTask extends AsyncTask<String, Void, String> {
        public boolean rootFound = false;
        public boolean autoBackupFound = false;
        public boolean settingsBackupFound = false;
        public String rootFolderId = "";
        public String autoBackupFolderId = "";
        public String settingsBackupFolderId = "";

        @Override
        public String doInBackground(String... strings) {
            try {
                String pageToken = null;
                // Pages through every match. If several root folders share this name, the last one
                // listed is used.
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // A new folder is created only when none was found, so repeated backups reuse the
                // same folder.
                if (!rootFound) {
                    File fileMetaData = new File();
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setName("TeacherAidePro (v3)");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");

                    File file = driveService.files().create(fileMetaData)
                        .setFields("id")
                        .execute();
                    rootFolderId = file.getId();
                }

                // The subfolders are looked up under rootFolderId, so the root folder must be
                // resolved before this point.
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='AutoBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (File file : result.getFiles()) {
                        autoBackupFolderId = file.getId();
                        autoBackupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!autoBackupFound) {
                    File fileMetaData = new File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("AutoBackup");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");

                    File file = driveService.files().create(fileMetaData)
                        .setFields("id")
                        .execute();
                    autoBackupFolderId = file.getId();
                }

                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='SettingsBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (File file : result.getFiles()) {
                        settingsBackupFolderId = file.getId();
                        settingsBackupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!settingsBackupFound) {
                    File fileMetaData = new File();
                    fileMetaData.setParents(Collections.singletonList(rootFolderId));
                    fileMetaData.setName("SettingsBackup");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");

                    File file = driveService.files().create(fileMetaData)
                        .setFields("id")
                        .execute();
                    settingsBackupFolderId = file.getId();
                }


                //search for existing autobackup file
                boolean fileFound = false;
                String fileId = "";
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='" + autoBackupFileName + "' and '" + autoBackupFolderId + "' in parents and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (File file : result.getFiles()) {
                        fileFound = true;
                        fileId = file.getId();
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                //get autobackup file
                java.io.File uploadFile = new java.io.File(getExternalFilesDir(null) + "/AutoBackup/" + autoBackupFileName);
                File fileMeta = new File();
                // Both backup files are uploaded with the text/plain type.
                com.google.api.client.http.FileContent uploadContent = new com.google.api.client.http.FileContent("text/plain", uploadFile);
                fileMeta.setName(autoBackupFileName);
                fileMeta.setParents(Collections.singletonList(autoBackupFolderId));

                //overwrite autobackup file or create new file, depending on whether the file already exists
                if (fileFound) {
                    driveService.files().delete(fileId).execute();
                    driveService.files().create(fileMeta, uploadContent).setFields("id").execute();
                }
                else {
                    driveService.files().create(fileMeta, uploadContent).setFields("id").execute();
                }

                //search for existing settingsbackup file
                boolean fileFound2 = false;
                String fileId2 = "";
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                        .setQ("name='" + settingsBackupFileName + "' and '" + settingsBackupFolderId + "' in parents and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (File file : result.getFiles()) {
                        fileFound2 = true;
                        fileId2 = file.getId();
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                //get settingsbackup file
                java.io.File uploadFile2 = new java.io.File(getExternalFilesDir(null) + "/SettingsBackup/" + settingsBackupFileName);
                File fileMeta2 = new File();
                com.google.api.client.http.FileContent uploadContent2 = new com.google.api.client.http.FileContent("text/plain", uploadFile2);
                fileMeta2.setName(settingsBackupFileName);
                fileMeta2.setParents(Collections.singletonList(settingsBackupFolderId));

                //overwrite settingsbackup file or create new file, depending on whether the file already exists
                if (fileFound2) {
                    driveService.files().delete(fileId2).execute();
                    driveService.files().create(fileMeta2, uploadContent2).setFields("id").execute();
                }
                else {
                    driveService.files().create(fileMeta2, uploadContent2).setFields("id").execute();
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
