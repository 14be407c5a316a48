/*
 * Handles the photo menu for one student card. Camera and gallery start picker activities with
 * request codes 100 and 101. Crop sends the student's stored photo to a crop activity with code
 * 103, and delete removes that photo and shows a placeholder. Results come back through the
 * activity's onActivityResult. Photo files are named from the student's first, last and nick names
 * in a Photos folder under the app's external files directory.
 */
package app.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.StudentPhotos;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class PhotoMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final StudentPhotos photos;
    /**
     * Index into the name arrays used to build this student's photo file name.
     */
    public final int position;

    public PhotoMenuListener(StudentPhotos photos, int position) {
        this.photos = photos;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.Camera) {
            StudentPhotos photos = this.photos;
            Objects.requireNonNull(photos);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to one shared temp file, exposed through the FileProvider
            // authority made of the package name plus ".provider".
            String photoFile = photos.getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
            File file = new File(photoFile);
            Uri uri = FileProvider.getUriForFile(photos, photos.getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra("output", uri);
            intent.addFlags(2);

            // Every app that can answer the capture intent is granted access to the uri before
            // launch, so whichever camera app the user picks can write the file.
            List<ResolveInfo> resInfoList = photos.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                photos.grantUriPermission(resolveInfo.activityInfo.packageName, uri, 3);
            }

            try {
                // A failure to launch is caught, and the item still counts as handled.
                photos.startActivityForResult(intent, 100);
            } catch (Exception e) {
            }
            return true;
        } else if (itemId == R.id.Gallery) {
            Objects.requireNonNull(photos);
            try {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                // Asks for any image type from external media.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                photos.startActivityForResult(intent, 101);
            } catch (Exception e) {
            }
            return true;
        } else if (itemId == R.id.Delete) {
            // Characters \ / ? : " * > < | become hyphens in each name part. Example: Ann, O/Neil
            // and an empty nickname give Ann_O-Neil_.jpg.
            String fileName = photos.firstName[position].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + photos.lastName[position].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + photos.nickName[position].replaceAll("[\\\\/?:\"*><|]", "-")
                    + ".jpg";
            String photoFile = photos.getExternalFilesDir(null) + "/Photos/" + fileName;
            File file = new File(photoFile);
            // The placeholder is drawn only when a photo file existed; otherwise the view stays as
            // it is.
            if (file.exists()) {
                file.delete();
                Drawable solid = photos.getDrawable(R.drawable.vector_student_profile);
                Bitmap imgBitmap = Bitmap.createBitmap(photos.photoWidth, photos.photoHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(imgBitmap);
                canvas.drawColor(photos.getColor(R.color.ToolBarColor));
                // The icon is inset from left and top by a tenth of the width, and ends at 9/10 of
                // the width and 9/10 of the height. Example: a 200 by 200 photo gives bounds 20,20
                // to 180,180.
                solid.setBounds(photos.photoWidth / 10, photos.photoWidth / 10, photos.photoWidth * 9 / 10, photos.photoHeight * 9 / 10);
                solid.draw(canvas);
                Drawable roundDrawable = RoundedBitmapHelper.createCircular(photos.getResources(), imgBitmap, true);
                // The rounded placeholder replaces the image in photoArray at selectedIndex.
                photos.photoArray[photos.selectedIndex].setImageDrawable(roundDrawable);
            }
            return true;
        } else if (itemId == R.id.Crop) {
            String fileName = photos.firstName[position].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + photos.lastName[position].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + photos.nickName[position].replaceAll("[\\\\/?:\"*><|]", "-")
                    + ".jpg";
            String photoFile = photos.getExternalFilesDir(null) + "/Photos/" + fileName;
            File file = new File(photoFile);
            // The same uri is input and output, asking the crop activity to write a 1:1 square of
            // 256 by 256 pixels back to the student's file.
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri uri = FileProvider.getUriForFile(photos, photos.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(2);
            intent.addFlags(1);
            intent.putExtra("output", uri);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("return-data", true);
            try {
                photos.startActivityForResult(intent, 103);
            } catch (Exception e) {
            }
            return true;
        }
        // Returning false for other items lets other handlers process them.
        return false;
    }
}
