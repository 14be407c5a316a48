/*
 * Wraps a bitmap in a RoundedBitmapDrawable and sets whether it is drawn as a circle.
 */
package app.listeners;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.content.res.Resources;
import android.graphics.Bitmap;

public final class RoundedBitmapHelper {

    /**
     * creates a drawable for the bitmap and applies the circular flag to it
     */
    public static RoundedBitmapDrawable createCircular(Resources resources,
                                        Bitmap bitmap,
                                        boolean circular) {
        RoundedBitmapDrawable roundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(resources, bitmap);
        // With true the corner radius becomes half the shorter side, so a square bitmap shows as a
        // circle.
        roundedBitmapDrawable.setCircular(circular);
        return roundedBitmapDrawable;
    }
}
