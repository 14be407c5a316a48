/*
 * Appends a number and suffix to the caller's builder and shows its whole text, so "Total: " with
 * 5 and " pts" shows "Total: 5 pts".
 */
package app.listeners;

import android.widget.TextView;

public final class TextAppender {

    public static void appendAndSetText(StringBuilder builder, int value, String suffix,
                                         TextView textView) {
        builder.append(value);
        builder.append(suffix);
        textView.setText(builder.toString());
    }
}
