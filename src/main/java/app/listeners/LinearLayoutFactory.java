/*
 * Creates a LinearLayout in the progress report activity's context with the given orientation,
 * leaving every other setting at its default.
 */
package app.listeners;

import android.widget.LinearLayout;

import com.apps.ips.teacheraidepro3.ProgressReport;

public final class LinearLayoutFactory
{
    public static LinearLayout createLayout(ProgressReport activity, int orientation)
    {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(orientation);
        return layout;
    }
}
