/*
 * Appends text to a caller-owned builder and shows the builder's whole accumulated content in the
 * view.
 */
package app.listeners;

import android.widget.TextView;

public final class AppendTextHelper
{
    public static void appendText(StringBuilder builder, String text, TextView view)
    {
        builder.append(text);
        view.setText(builder.toString());
    }
}
