/*
 * Shows one class's students as a grid of circular photos. Each photo can be replaced from a
 * camera capture or a picked image, and the class can be rendered as an HTML photo sheet. onStart,
 * a class switch and a state restore each call layoutGrid, which counts the students from
 * preferences and places prebuilt cells into rows, and then bindStudents, which fills in names and
 * loads each photo from the app's external Photos folder. A tap on a cell records selectedIndex,
 * which the photo menu, onActivityResult, refreshSelectedPhoto and DropboxUploadTask read to know
 * which student's file to write, reload or upload. Photo files are named from the student's
 * sanitized first, last and nick names, and each method that touches a photo rebuilds that same
 * path.
 */
package com.apps.ips.teacheraidepro3;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import androidx.exifinterface.media.ExifInterface;
import app.listeners.AppendTextHelper;
import app.listeners.DialogBuilderUtil;
import app.listeners.FileUtils;
import app.listeners.PhotoMenuListener;
import app.listeners.PreferenceSplitter;
import app.listeners.RoundedBitmapHelper;
import app.listeners.StudentPhotosDialogListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps one set of prebuilt views and name strings per student position. The arrays are indexed by
 * position in the class roster, and only the first studentNumber positions are attached to the
 * grid at any time.
 */
public class StudentPhotos extends AppCompatActivity {
    public LinearLayout rootLayout;
    public SharedPreferences prefs;
    /**
     * Together these three form the preference key for the class roster, as traced at the mpKey
     * computations below.
     */
    public int currentYear, currentMarkingPeriod, currentPeriod;
    /**
     * Display density factor passed in by the caller. It is multiplied by dp values to get pixel
     * padding and divided into the screen width to choose the column count.
     */
    public float scale;
    public String deviceType;
    public Toolbar toolbar;
    public int studentNumber;
    /**
     * onCreate builds this many cells, rows, captions and labels once. layoutGrid and bindStudents
     * only reuse them.
     */
    public int MAX_STUDENTS = 200;
    /**
     * Set by bindStudents once a student with a nickname is reached. It decides whether the detail
     * line under the name is shown.
     */
    public boolean extraInfo = false;
    public boolean darkMode = false;
    public int screenWidth;
    /**
     * Cells per grid row, chosen in onCreate from the screen width in dp.
     */
    public int columns;
    public int padding;
    public DbxClientV2 dbxClient;
    public String accessToken;
    public boolean editing;
    public ScrollView sv;
    /**
     * Side of the square photo in pixels. onCreate sets photoHeight equal to photoWidth.
     */
    public int photoHeight;
    public int photoWidth;
    public LinearLayout gridLayout;
    /**
     * Position of the last tapped student. The photo menu, onActivityResult, refreshSelectedPhoto
     * and each new DropboxUploadTask read it.
     */
    public int selectedIndex;
    public ImageView photoArray[] = new ImageView[MAX_STUDENTS];
    public String firstName[] = new String[MAX_STUDENTS];
    public String lastName[] = new String[MAX_STUDENTS];
    public String nickName[] = new String[MAX_STUDENTS];
    public TextView nameLabel[] = new TextView[MAX_STUDENTS];
    public TextView detailLabel[] = new TextView[MAX_STUDENTS];
    public LinearLayout cellLayout[] = new LinearLayout[MAX_STUDENTS];
    public TextView classLabel;
    public int visibleClasses;
    /**
     * Display names for the class slots. onCreate fills the first visibleClasses entries, and
     * currentPeriod indexes them.
     */
    public String periodNames[] = new String[20];
    /**
     * Row containers. layoutGrid uses the first studentNumber / columns rows plus one more for the
     * remainder.
     */
    public LinearLayout rowLayout[] = new LinearLayout[MAX_STUDENTS];
    public LinearLayout captionLayout[] = new LinearLayout[MAX_STUDENTS];
    public String className;
    /**
     * Together with subscribed, this flag only decides whether the name quiz may open for classes
     * other than slot 0.
     */
    public boolean premium = false;
    public boolean subscribed = false;

    /**
     * Attached to every cell in onCreate. A cell's tag is its position plus 100, so subtracting
     * 100 gives the student position back; tag 107 selects student 7.
     */
    public View.OnClickListener photoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedIndex = (int) v.getTag() - 100;

            ImageView selectedPhoto = photoArray[selectedIndex];
            // Characters not allowed in file names (backslash, slash, question mark, colon, double
            // quote, star, angle brackets, bar) become dashes, so a name such as A/B maps to A-B.
            // The same substitution appears wherever a photo path is built, which keeps all paths
            // consistent.
            String cleanFirstName = firstName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String cleanLastName = lastName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String cleanNickName = nickName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            // The photo path is the Photos folder under the app's external files directory, with
            // the three cleaned names joined by underscores and a .jpg extension.
            String path = getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg";
            File file = new File(path);

            PopupMenu popup = new PopupMenu(StudentPhotos.this, selectedPhoto);

            popup.inflate(R.menu.menu_simple_photo_options);
            Menu menuOpts = popup.getMenu();
            PackageManager pm = getPackageManager();
            // Devices without any camera lose the Camera option.
            if (!(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))) {
                menuOpts.findItem(R.id.Camera).setVisible(false);
            }
            // Crop and Delete act on an existing photo file, so both are hidden when the student
            // has no file yet.
            if (!file.exists()) {
                menuOpts.findItem(R.id.Crop).setVisible(false);
                menuOpts.findItem(R.id.Delete).setVisible(false);
            }
            // PhotoMenuListener handles the chosen option and receives the position taken at tap
            // time.
            popup.setOnMenuItemClickListener(new PhotoMenuListener(StudentPhotos.this, selectedIndex));
            popup.show();
        }
    };

    /**
     * Returns a new bitmap drawn through a rotation matrix, with filtering on. For 90 or 270
     * degrees the result's width and height swap, so 400x300 becomes 300x400. The original bitmap
     * is not modified.
     */
    public static Bitmap rotateBitmap(Bitmap original, int degrees) {
        int width = original.getWidth();
        int height = original.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
        return rotatedBitmap;
    }

    /**
     * Decodes the image behind a content URI in two passes. The first pass reads only the
     * dimensions, and the second decodes with a power-of-two sample size. Each pass opens its own
     * stream because the first decode consumes its stream.
     */
    public final Bitmap loadScaledBitmap(Uri directory) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating any pixels.
        o.inJustDecodeBounds = true;
        InputStream boundsStream = getContentResolver().openInputStream(directory);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            FileUtils.closeQuietly(boundsStream);
        }

        final int REQUIRED_SIZE = 300;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves the size while both halved sides stay at least 300. For 2000x1500 this gives
        // 1000x750 (scale 2), then 500x375 (scale 4), and stops because 250 is below 300. An image
        // under 600 on either side keeps scale 1.
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The sample size makes the decoder keep one pixel in scale along each side, so scale 4
        // turns 2000x1500 into about 500x375.
        o2.inSampleSize = scale;
        InputStream decodeStream = getContentResolver().openInputStream(directory);
        try {
            return BitmapFactory.decodeStream(decodeStream, null, o2);
        } finally {
            FileUtils.closeQuietly(decodeStream);
        }
    }

    /**
     * Uploads the selected student's photo file to the same relative /Photos/ path in the
     * connected Dropbox account, replacing any remote file of that name. Only doInBackground does
     * any work. It uses dbxClient, which onStart creates only when a token is stored, and every
     * caller starts the task only when accessToken is non-null.
     */
    public class DropboxUploadTask extends AsyncTask<String, Void, String> {
        public File file;
        private final int index = selectedIndex;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onPostExecute(String result) {
        }

        @Override
        public String doInBackground(String... params) {
            // The student index is taken when the task is created, so a later selection does not
            // change which student's file is uploaded.
            String cleanFirstName = firstName[index].replaceAll("[\\\\/?:\"*><|]", "-");
            String cleanLastName = lastName[index].replaceAll("[\\\\/?:\"*><|]", "-");
            String cleanNickName = nickName[index].replaceAll("[\\\\/?:\"*><|]", "-");
            File sdCard = new File(getExternalFilesDir(null) + "/Photos/");

            // The file field is set here, on the background thread. Try-with-resources closes the
            // stream even when the upload throws.
            file = new File(sdCard, cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg");
            try (InputStream inputStream = new FileInputStream(file)) {
                // WriteMode.OVERWRITE replaces an earlier upload for this student instead of
                // adding a renamed copy.
                dbxClient.files().uploadBuilder("/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException badRequest) {
                // Upload failures are ignored.
            } catch (IOException serverError) {
                // Upload failures are ignored.
            }
            return null;
        }
    }

    /**
     * Fills the first studentNumber cells with names and photos. It relies on layoutGrid having
     * already set studentNumber from the same preference entry, which is why every caller runs
     * layoutGrid first.
     */
    public void bindStudents() {
        // Get the dimensions of the View
        int targetW = photoWidth;
        int targetH = photoHeight;
        // The placeholder for students without a usable photo is the toolbar color with the
        // profile vector inset by a tenth on each side. A 500 px photo gets the icon drawn from 50
        // to 450.
        Drawable d = getDrawable(R.drawable.vector_student_profile);
        Bitmap b = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        RoundedBitmapDrawable bitmap;
        c.drawColor(getColor(R.color.ToolBarColor));
        d.setBounds(targetW / 10, targetW / 10, targetW * 9 / 10, targetH * 9 / 10);
        d.draw(c);
        // Packs year, marking period and class slot into one key. Year 1, marking period 2 and
        // class 3 give 10000 + 200 + 3 = 10203.
        int mpKey = 100 * currentMarkingPeriod + currentPeriod + (currentYear * 10000);
        String students[] = PreferenceSplitter.getSplitPreference("classStudentNames", mpKey, prefs, " , ", ",");
        extraInfo = false;
        for (int i = 0; i < studentNumber; i++) {
            // The names of student i are at fields i * 4 + 1 to i * 4 + 3, so student 2 reads
            // fields 9, 10 and 11. The fourth field of each group is not read here.
            firstName[i] = students[i * 4 + 1];
            lastName[i] = students[i * 4 + 2];
            nickName[i] = students[i * 4 + 3];
            // extraInfo is cleared only before the loop, not per student. Students before the
            // first one with a nickname hide the detail line, and every student from that one on
            // shows it, even with an empty nickname.
            if (!nickName[i].equals("")) {
                extraInfo = true;
            }

            // The helper joins the first name plus a space with the last name into the name label.
            AppendTextHelper.appendText(new StringBuilder().append(firstName[i]).append(" "), lastName[i], nameLabel[i]);
            if (extraInfo) {
                detailLabel[i].setText(nickName[i]);
                detailLabel[i].setVisibility(View.VISIBLE);
            } else {
                detailLabel[i].setText("");
                detailLabel[i].setVisibility(View.GONE);
            }
            final String cleanFirstName = firstName[i].replaceAll("[\\\\/?:\"*><|]", "-");
            final String cleanLastName = lastName[i].replaceAll("[\\\\/?:\"*><|]", "-");
            final String cleanNickName = nickName[i].replaceAll("[\\\\/?:\"*><|]", "-");

            Environment.getExternalStorageDirectory().toString();
            final String pName = getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg";
            // An existing file is center-cropped to the photo size by ThumbnailUtils and drawn as
            // a circle. If decoding or cropping throws, the cell shows the placeholder in circular
            // form instead.
            if (FileUtils.fileExists(pName)) {
                try {
                    Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), pName).getBitmap(), targetW, targetH);
                    RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(getResources(), thumbBitmap);

                    rbd.setCircular(true);
                    photoArray[i].setImageDrawable(rbd);
                } catch (Exception e) {
                    bitmap = RoundedBitmapHelper.createCircular(getResources(), b, true);
                    photoArray[i].setImageDrawable(bitmap);
                }
            } else {
               // With no file, the placeholder gets a corner radius of half its width, which turns
               // the square bitmap into a circle.
               bitmap = RoundedBitmapDrawableFactory.create(getResources(), b);
               bitmap.setCornerRadius(targetW / 2);
               photoArray[i].setImageDrawable(bitmap);
            }

        }
    }

    /**
     * Reads the roster only to count the students. It then detaches every prebuilt view and
     * reattaches the first studentNumber cells into rows of columns cells. The detach step is
     * needed because a view can have only one parent, and a class switch reuses the same cells in
     * different rows.
     */
    public void layoutGrid() {
        int mpKey = 100 * currentMarkingPeriod + currentPeriod + (currentYear * 10000);
        String studentTemp[] = PreferenceSplitter.getSplitPreference("classStudentNames", mpKey, prefs, " , ", ",");
        // The roster holds two fields besides the four per student, so 14 split fields give (14 -
        // 2) / 4 = 3 students.
        studentNumber = (studentTemp.length - 2) / 4;
        gridLayout.removeAllViews();
        for (int ii = 0; ii < MAX_STUDENTS; ii++) {
            rowLayout[ii].removeAllViews();
        }
        for (int ii = 0; ii < MAX_STUDENTS; ii++) {
            cellLayout[ii].removeAllViews();
        }
        // Full rows first, then the remaining students in a last row
        for (int ii = 0; ii < studentNumber / columns; ii++) {
            for (int jj = 0; jj < columns; jj++) {

                cellLayout[ii * columns + jj].addView(photoArray[ii * columns + jj]);
                cellLayout[ii * columns + jj].addView(captionLayout[ii * columns + jj]);
                rowLayout[ii].addView(cellLayout[ii * columns + jj]);
            }
            gridLayout.addView(rowLayout[ii]);
        }
        for (int jj = 0; jj < studentNumber % columns; jj++) {
            cellLayout[(studentNumber / columns) * columns + jj].addView(photoArray[(studentNumber / columns) * columns + jj]);
            cellLayout[(studentNumber / columns) * columns + jj].addView(captionLayout[(studentNumber / columns) * columns + jj]);
            rowLayout[(studentNumber / columns)].addView(cellLayout[(studentNumber / columns) * columns + jj]);
        }
        // The row at index studentNumber / columns is added whether or not the remainder loop
        // filled it. With 6 students and 3 columns, that is row 2, and it holds no cells.
        gridLayout.addView(rowLayout[(studentNumber / columns)]);

    }

    /**
     * Reloads only the cell at selectedIndex after its file changes, using the same crop, circle
     * and placeholder steps as bindStudents. Any exception while decoding or cropping shows the
     * placeholder instead.
     */
    public void refreshSelectedPhoto() {
        // Get the dimensions of the View
        int targetW = photoWidth;
        int targetH = photoHeight;
        RoundedBitmapDrawable roundedDrawable;
        Drawable d = getDrawable(R.drawable.vector_student_profile);
        Bitmap b = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(getColor(R.color.ToolBarColor));
        d.setBounds(targetW / 10, targetW / 10, targetW * 9 / 10, targetH * 9 / 10);
        d.draw(c);
        final String cleanFirstName = firstName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        final String cleanLastName = lastName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        final String cleanNickName = nickName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String root = Environment.getExternalStorageDirectory().toString();
        final String fileName = getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg";
        try {
            Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), fileName).getBitmap(), targetW, targetH);
            roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbBitmap);
            roundedDrawable.setCircular(true);
            photoArray[selectedIndex].setImageDrawable(roundedDrawable);
        } catch (Exception e) {
            roundedDrawable = RoundedBitmapHelper.createCircular(getResources(), b, true);
            photoArray[selectedIndex].setImageDrawable(roundedDrawable);
        }
    }


    /**
     * Handles three request codes, and each one targets the photo file of selectedIndex. Code 100
     * reads a capture stored as Photos/TempPhoto.jpg, 101 reads an image URI returned in the
     * intent, and 103 writes nothing and only uploads and refreshes the file as it already is.
     * Each successful branch ends with an upload when connected and a refresh of that one cell.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String root = Environment.getExternalStorageDirectory().toString();
            final String pName = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
            final String pName2 = pName;

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Sample size 4 decodes a quarter of the width and of the height, so a 4000x3000
            // capture becomes 1000x750.
            bmOptions.inSampleSize = 4;


            Bitmap bitmap = BitmapFactory.decodeFile(pName2, bmOptions);
            // An unreadable capture leaves the student's stored photo as it was.
            if (bitmap == null) return;


            Bitmap b = Bitmap.createBitmap(photoHeight, photoHeight, Bitmap.Config.ARGB_8888);
            Drawable d = getDrawable(R.drawable.vector_student_profile);
            Canvas c = new Canvas(b);
            c.drawColor(Color.rgb(80, 80, 80));
            d.setBounds(0, 0, photoHeight, photoHeight);
            d.draw(c);
            RoundedBitmapDrawable roundedDrawable2 = RoundedBitmapDrawableFactory.create(getResources(), b);
            roundedDrawable2.setCircular(true);
            try {
                // Orientation is read from the capture file, which carries the tag. The student's
                // file written below is a fresh JPEG encoded from the bitmap.
                ExifInterface ei = new ExifInterface(pName2);
                final String cleanFirstName = firstName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                final String cleanLastName = lastName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                final String cleanNickName = nickName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                File myDir = new File(getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg");
                FileOutputStream out;
                try {
                    // First write: the sampled capture, not yet rotated, at JPEG quality 90.
                    out = new FileOutputStream(myDir);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The file just saved is decoded again, and the rotation is applied to that copy.
                BitmapDrawable bm = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg");
                Bitmap bitmap2 = bm.getBitmap();
                int orientation = 0;
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // EXIF orientation: 6 = 90 degrees, 3 = 180 degrees, 8 = 270 degrees
                switch (orientation) {
                    default:
                        // Nothing to do!
                        break;
                    case 6:
                        bitmap2 = rotateBitmap(bitmap2, 90);
                        break;
                    case 3:
                        bitmap2 = rotateBitmap(bitmap2, 180);
                        break;

                    case 8:
                        bitmap2 = rotateBitmap(bitmap2, 270);
                        break;
                }

                // The second write overwrites the same file with the rotated bitmap. When the
                // orientation is normal, it rewrites the same image.
                try {
                    out = new FileOutputStream(myDir);
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The upload starts only after both writes. It takes selectedIndex when created,
                // so it sends this student's final file.
                if (accessToken != null) {
                    new DropboxUploadTask().execute("hi", null, null);
                }
                refreshSelectedPhoto();
            } catch (Exception e) {

            }
        }

        // This block runs only for a successful pick. A failure anywhere inside it is swallowed,
        // and the upload and refresh below still run.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                Uri selectedImage = imageReturnedIntent.getData();
                Bitmap selectedImage2 = loadScaledBitmap(selectedImage);
                // Rescales to a height of 1000 while keeping the aspect ratio, using integer math.
                // A 500x375 decode becomes 1333x1000.
                Bitmap selectedImage3 = Bitmap.createScaledBitmap(selectedImage2, selectedImage2.getWidth() * 1000 / selectedImage2.getHeight(), 1000, true);
                Bitmap b = Bitmap.createBitmap(photoHeight, photoHeight, Bitmap.Config.ARGB_8888);
                Drawable d = getDrawable(R.drawable.vector_student_profile);
                Canvas c = new Canvas(b);
                c.drawColor(Color.rgb(80, 80, 80));
                d.setBounds(0, 0, photoHeight, photoHeight);
                d.draw(c);
                RoundedBitmapDrawable roundedDrawable2 = RoundedBitmapDrawableFactory.create(getResources(), b);
                roundedDrawable2.setCircular(true);

                final String cleanFirstName = firstName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                final String cleanLastName = lastName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                final String cleanNickName = nickName[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                File myDir = new File(getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg");

                FileOutputStream out;

                try {
                    out = new FileOutputStream(myDir);
                    selectedImage3.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // EXIF is read from a second stream on the picked URI, so the orientation comes
                // from the source image rather than from the saved copy.
                try (InputStream inputStream = getContentResolver().openInputStream(selectedImage)) {
                    ExifInterface ei = new ExifInterface(inputStream);
                    BitmapDrawable bm = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg");
                    Bitmap bitmap2 = bm.getBitmap();
                    // Uses the same mapping as the camera branch: orientation 6 rotates by 90, 8
                    // by 270 and 3 by 180.
                    if (ei.getAttribute("Orientation").equalsIgnoreCase("6")) {
                        bitmap2 = rotateBitmap(bitmap2, 90);
                    } else if (ei.getAttribute("Orientation").equalsIgnoreCase("8")) {
                        bitmap2 = rotateBitmap(bitmap2, 270);
                    } else if (ei.getAttribute("Orientation").equalsIgnoreCase("3")) {
                        bitmap2 = rotateBitmap(bitmap2, 180);
                    }
                    try {
                        out = new FileOutputStream(myDir);
                        bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }

            if (accessToken != null) {
                new DropboxUploadTask().execute("hi", null, null);

            }
            refreshSelectedPhoto();
        }

        // Request 103 only uploads the existing file when connected and reloads the cell.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            if (accessToken != null) {
                new DropboxUploadTask().execute("hi", null, null);

            }
            refreshSelectedPhoto();
        }
    }

    /**
     * Reads the class context from the starting intent and sizes the grid from the screen. It then
     * builds the toolbar, class label, scroll view and all MAX_STUDENTS cell views once. No
     * students are bound here; onStart does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // subscribed takes the application's trial flag. Both flags only gate the name quiz.
        GlobalVar global = ((GlobalVar) getApplicationContext());
        subscribed = global.trial;
        premium = global.premium;
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        prefs = this.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        Bundle startingIntent = getIntent().getExtras();
        // These extras must be present: className and deviceType are dereferenced directly below.
        currentYear = startingIntent.getInt("currentYear");
        currentMarkingPeriod = startingIntent.getInt("currentMP");
        currentPeriod = startingIntent.getInt("currentPeriod");
        scale = startingIntent.getFloat("scale");
        deviceType = startingIntent.getString("deviceType");
        className = startingIntent.getString("className").replaceAll("[\\\\/?:\"*><|]", "-");
        darkMode = startingIntent.getBoolean("darkMode");
        visibleClasses = prefs.getInt("visibleClasses", 10);

        // The theme comes from the passed-in darkMode flag and is set before any view is created.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        padding = (int) (5 * scale);
        // Only devices reported as ltablet or mtablet may rotate. All others are held in portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Point size = new Point();

        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // Column count comes from the width in dp: under 420 gives 2, under 720 gives 3, under
        // 1000 gives 4, and anything else gives 6. A 1080 px screen at scale 2.625 is 411 dp, so
        // it gets 2 columns, padding 13 and a photoWidth of 540 - 26 = 514.
        int photoDPWidth = (int) (screenWidth / scale);
        if (photoDPWidth < 420) {
            columns = 2;
            photoWidth = screenWidth / 2 - padding * 2;
        } else if (photoDPWidth < 720) {
            photoWidth = screenWidth / 3 - padding * 2;
            columns = 3;
        } else if (photoDPWidth < 1000) {
            photoWidth = screenWidth / 4 - padding * 2;
            columns = 4;
        } else {
            photoWidth = screenWidth / 6 - padding * 2;
            columns = 6;
        }
        photoHeight = photoWidth;
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            rootLayout.setBackgroundColor(Color.BLACK);
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
        }

        toolbar = new Toolbar(this);
        getDelegate().setSupportActionBar(toolbar);

        Drawable backDrawable = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(-1);
            backDrawable.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backDrawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backDrawable);
        rootLayout.addView(toolbar);
        int flags;
        // A light status bar needs dark icons, so the light-status flag is added only outside dark
        // mode.
        if (!darkMode) {
            flags = this.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            flags = this.getWindow().getDecorView().getSystemUiVisibility();
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(0xff000000);
        }
        gridLayout = new LinearLayout(this);
        gridLayout.setOrientation(LinearLayout.VERTICAL);
        gridLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        gridLayout.setGravity(Gravity.TOP);
        // Class names are stored per year and marking period under the key currentYear * 100 +
        // currentMarkingPeriod. Field 0 is skipped, and field 1 + ii names slot ii. A blank or
        // absent entry becomes the Period string plus the slot number, so an unnamed slot 2 shows
        // Period 3. The sequence *! is turned back into a comma because commas separate the stored
        // fields.
        String classnames[] = PreferenceSplitter.getSplitPreference("cn", currentYear * 100 + currentMarkingPeriod, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int ii = 0; ii < visibleClasses; ii++) {
            if (classnames.length > 1 + ii) {
                if (classnames[1 + ii].equals("")) {
                    periodNames[ii] = getString(R.string.Period) + " " + (ii + 1);
                } else {
                    periodNames[ii] = classnames[1 + ii].replace("*!", ",");
                }
            } else {
                periodNames[ii] = getString(R.string.Period) + " " + (ii + 1);
            }
        }
        LinearLayout classLabelLayout = new LinearLayout(this);
        classLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
        classLabel = new TextView(this);
        if (darkMode) {
            classLabel.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            classLabel.setTextColor(getColor(R.color.ToolBarColor));
        }
        classLabel.setTextSize(18);
        classLabel.setPadding(padding, padding * 2, padding, padding * 2);
        classLabel.setGravity(Gravity.CENTER_VERTICAL);
        classLabel.setWidth(screenWidth / 2);
        classLabel.setText(periodNames[currentPeriod]);
        classLabel.setClickable(true);
        classLabel.setBackgroundResource(typedValue.resourceId);
        // Tapping the class label opens showClassList to switch to another class.
        classLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classLabel);
            }
        });
        classLabelLayout.addView(classLabel);
        rootLayout.addView(classLabelLayout);
        sv = new ScrollView(this);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sv.setFillViewport(true);
        rootLayout.addView(sv);
        getSupportActionBar().setTitle(getString(R.string.TitlePhotoGallery));
        int rowPadding = (int) (5 * scale);
        // Every cell is built once here. The tag ii + 100 is what photoListener turns back into a
        // student position, and layoutGrid later only re-parents these views.
        for (int ii = 0; ii < MAX_STUDENTS; ii++) {
            rowLayout[ii] = new LinearLayout(this);
            rowLayout[ii].setOrientation(LinearLayout.HORIZONTAL);
            rowLayout[ii].setPadding(0, rowPadding, 0, rowPadding);
            rowLayout[ii].setGravity(Gravity.START);
            cellLayout[ii] = new LinearLayout(this);
            cellLayout[ii].setOrientation(LinearLayout.VERTICAL);
            cellLayout[ii].setTag(ii + 100);
            cellLayout[ii].setOnClickListener(photoListener);
            captionLayout[ii] = new LinearLayout(this);
            captionLayout[ii].setOrientation(LinearLayout.VERTICAL);
            captionLayout[ii].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            captionLayout[ii].setOrientation(LinearLayout.VERTICAL);
            nameLabel[ii] = new TextView(this);
            if (darkMode) {
                nameLabel[ii].setTextColor(Color.rgb(230, 230, 230));
            } else {
                nameLabel[ii].setTextColor(Color.rgb(30, 30, 30));
            }
            nameLabel[ii].setWidth(photoWidth);
            nameLabel[ii].setTextSize(17);
            nameLabel[ii].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            detailLabel[ii] = new TextView(this);
            if (darkMode) {
                detailLabel[ii].setTextColor(Color.rgb(230, 230, 230));
            } else {
                detailLabel[ii].setTextColor(Color.rgb(30, 30, 30));
            }
            detailLabel[ii].setWidth(photoWidth);
            detailLabel[ii].setTextSize(14);
            detailLabel[ii].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            captionLayout[ii].addView(nameLabel[ii]);
            captionLayout[ii].addView(detailLabel[ii]);
            // The padding on each side leaves a gap between neighboring circular photos.
            photoArray[ii] = new ImageView(this);
            photoArray[ii].setPadding(padding, padding, padding, padding);
        }
        sv.addView(gridLayout);
        setContentView(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_student_gallery, menu);

        return true;
    }

    /**
     * Home closes the screen. PDF builds an HTML sheet of the class and renders it in an
     * off-screen WebView. Quiz opens NameQuiz when allowed. Each case breaks out to the superclass
     * call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.PDF:
                // The class title and names pass through htmlEncode, so characters such as < or &
                // appear as text rather than markup.
                String mTableContents = "<body style='margin:30;'>" + TextUtils.htmlEncode(periodNames[currentPeriod]) + " " + getString(R.string.StudentPhotos) + " ";
                mTableContents += "<BR><BR>";
                int maxColumns = 8;
                mTableContents += "<style>";
                // Each photo cell is a 100 px square with a 50 px radius, which makes a circle,
                // showing the photo as a centered, cover-sized background.
                mTableContents += ".imageContainer {\n" + "height: 100px;\n" +
                        "width: 100px;\n" +
                        "background-position: center center;\n" +
                        "background-repeat: no-repeat;\n" +
                        "overflow: hidden;background-size: cover;\n" +
                        "border-radius: 50px;\n" +
                        "}\n</style>";
                mTableContents += "<TABLE BORDER=\"1\" cellpadding=\"3\" style=\"border-collapse:collapse;\">";
                // Rows hold eight cells. With 19 students, two full rows take positions 0 to 15,
                // and the final row takes 16 to 18.
                for (int ii = 0; ii < studentNumber / maxColumns; ii++) {
                    mTableContents += "<TR>";
                    for (int jj = 0; jj < maxColumns; jj++) {
                        final String cleanFirstName = firstName[maxColumns * ii + jj].replaceAll("[\\\\/?:\"*><|]", "-");
                        final String cleanLastName = lastName[maxColumns * ii + jj].replaceAll("[\\\\/?:\"*><|]", "-");
                        final String cleanNickName = nickName[maxColumns * ii + jj].replaceAll("[\\\\/?:\"*><|]", "-");
                        // The file URL sits inside a single-quoted CSS url(), so each apostrophe
                        // becomes %27 to keep the quote closed; O'Neil becomes O%27Neil.
                        String photoLocation = ("file://" + getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg").replace("'", "%27");
                        mTableContents += "<TD align=\"center\">" + "<FONT SIZE=3>";
                        final String pName = getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg";
                        File file = new File(pName);
                        // A cell gets an image only when the student's file exists. Otherwise it
                        // shows the names alone.
                        if (file.exists() == true) {
                            mTableContents += "<div class=\"imageContainer\"\n";
                            mTableContents += "style=\"background-image: url('" + photoLocation + "');\">";
                            mTableContents += "</div>";
                        }
                        mTableContents += TextUtils.htmlEncode(firstName[maxColumns * ii + jj]) + "<BR>" + TextUtils.htmlEncode(lastName[maxColumns * ii + jj]);
                        mTableContents += "</TD>";

                    }
                    mTableContents += "</TR>";
                }

                if ((studentNumber % maxColumns) > 0) {
                    mTableContents += "<TR>";
                    // The bounds add up to studentNumber, so the loop covers the positions after
                    // the full rows; for 19 students it runs from 16 to 18.
                    for (int jj = maxColumns * (studentNumber / maxColumns); jj < (studentNumber % maxColumns) + maxColumns * (studentNumber / maxColumns); jj++) {
                        String photoLocation;
                        final String cleanFirstName = firstName[jj].replaceAll("[\\\\/?:\"*><|]", "-");
                        final String cleanLastName = lastName[jj].replaceAll("[\\\\/?:\"*><|]", "-");
                        final String cleanNickName = nickName[jj].replaceAll("[\\\\/?:\"*><|]", "-");
                        photoLocation = ("file://" + getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg").replace("'", "%27");
                        mTableContents += "<TD align=\"center\">" + "<FONT SIZE=3>";
                        String pName = getExternalFilesDir(null) + "/Photos/" + cleanFirstName + "_" + cleanLastName + "_" + cleanNickName + ".jpg";
                        File file = new File(pName);
                        if (file.exists() == true) {
                            mTableContents += "<div class=\"imageContainer\"\n";
                            mTableContents += "style=\"background-image: url('" + photoLocation + "');\">";
                            mTableContents += "</div>";
                        }
                        mTableContents += TextUtils.htmlEncode(firstName[jj]) + "<BR>" + TextUtils.htmlEncode(lastName[jj]);
                        mTableContents += "</TD>";

                    }
                    mTableContents += "</TR>";
                }

                mTableContents += "</TABLE>";


                // The WebView is never attached to a window. It is laid out at 1000 by 1400 by
                // hand so it can draw, and the page is loaded without a base URL.
                WebView wv = new WebView(this);

                int webViewWidth = 1000;
                int webViewHeight = 1400;
                wv.layout(0, 0, webViewWidth, webViewHeight);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
                wv.loadDataWithBaseURL(null, mTableContents, "text/html", "utf-8", null);
                // The picture listener receives the WebView once the page has produced a picture.
                // StudentPhotosPictureListener decides what is done with the rendering.
                wv.setPictureListener(new StudentPhotosPictureListener(this, wv));
                break;
            case R.id.Quiz:
                Intent intent = new Intent(StudentPhotos.this, NameQuiz.class);
                // Class slot 0 always opens the quiz. Other slots need the premium or trial flag;
                // without one, a dismissable alert is shown instead.
                if ((currentPeriod == 0) || (premium == true) || (subscribed == true)) {
                    intent.putExtra("scale", scale);
                    intent.putExtra("currentYear", currentYear);
                    intent.putExtra("currentMP", currentMarkingPeriod);
                    intent.putExtra("currentPeriod", currentPeriod);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("darkMode", darkMode);
                    startActivity(intent);

                } else {
                    String title = getString(R.string.Alert);
                    String message = getString(R.string.QuizNoSubscriptionAlert);
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudentPhotos.this);
                    DialogBuilderUtil.applyDialogSettings(builder, title, message, true)
                            .setNegativeButton(getString(R.string.Dismiss), new StudentPhotosDialogListener(StudentPhotos.this));
                    Dialog dialog = builder.create();
                    dialog.show();
                }
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the PDF icon white in dark mode and dark gray otherwise, multiplying the icon's own
     * colors.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mPDF = menu.findItem(R.id.PDF);
        if (darkMode) {
            mPDF.getIcon().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        } else {
            mPDF.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only currentPeriod survives recreation. The system calls this after onStart, so the grid
     * onStart built for the intent's class is rebuilt here for the saved class, again with
     * layoutGrid before bindStudents.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentPeriod = savedInstanceState.getInt("currentPeriod");
            className = periodNames[currentPeriod].replaceAll("[\\\\/?:\"*><|]", "-");
            classLabel.setText(periodNames[currentPeriod]);
            layoutGrid();
            bindStudents();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Year and marking period come from the intent again on recreation, so only the class slot
        // is stored.
        savedInstanceState.putInt("currentPeriod", currentPeriod);

    }

    /**
     * Runs each time the screen becomes visible, so names and photos changed elsewhere are
     * reloaded. A stored token creates the Dropbox client used by upload tasks. Without a token,
     * accessToken is null and no upload is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        accessToken = prefs.getString("dropboxToken", null);
        if (accessToken != null) {
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            dbxClient = new DbxClientV2(config, accessToken);
        }
        // layoutGrid must run first because it sets studentNumber, which bindStudents loops over.
        layoutGrid();
        bindStudents();
    }

    /**
     * Lists the first visibleClasses slot names and uses each slot index as the menu item id, so
     * the chosen item maps straight back to currentPeriod.
     */
    public void showClassList(View v) {
        final PopupMenu popup = new PopupMenu(this, v);
        for (int ii = 0; ii < visibleClasses; ii++) {
            popup.getMenu().add(0, ii, 0, periodNames[ii]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentPeriod = item.getItemId();
                // Switching class lays out and rebinds in the same order as onStart, then updates
                // the label and the sanitized className.
                layoutGrid();
                bindStudents();
                classLabel.setText(periodNames[currentPeriod]);
                className = periodNames[currentPeriod].replaceAll("[\\\\/?:\"*><|]", "-");
                return true;
            }
        });
        popup.show();
    }


}
