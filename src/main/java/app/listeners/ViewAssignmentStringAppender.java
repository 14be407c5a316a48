/*
 * Appends the localized string for resId, then suffix, to the caller's builder. ViewAssignment is
 * used only to resolve the resource.
 */
package app.listeners;

import com.apps.ips.teacheraidepro3.ViewAssignment;

public final class ViewAssignmentStringAppender {

    public static void appendResource(
            ViewAssignment viewAssignment,
            int resId,
            StringBuilder builder,
            String suffix
    ) {
        builder.append(viewAssignment.getString(resId));
        builder.append(suffix);
    }
}
