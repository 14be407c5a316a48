package app.listeners;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class RoundedBitmapHelper {

    /**
     * creates a drawable for the bitmap and applies the circular flag to it
     */
    public static f0.b_2 createCircular(Resources resources,
                                        Bitmap bitmap,
                                        boolean circular) {
        f0.b_2 roundedBitmapDrawable =
                new f0.b_2(resources, bitmap);
        // The flag is set before the drawable is returned, so callers receive it already set.
        roundedBitmapDrawable.b(circular);
        return roundedBitmapDrawable;
    }
}
