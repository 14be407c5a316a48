package app.listeners;

import android.view.View;
import android.widget.LinearLayout;

/** Gives a view its width and height in pixels (or MATCH_PARENT / WRAP_CONTENT). */
public final class LayoutSizer {

    public static void setSize(int width, int height, View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
}
