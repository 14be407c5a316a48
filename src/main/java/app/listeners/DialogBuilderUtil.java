/*
 * Applies a title, message and cancelable flag to a caller's AlertDialog builder and returns that
 * same builder for further chaining.
 */
package app.listeners;

import androidx.appcompat.app.AlertDialog;

public final class DialogBuilderUtil {

    public static AlertDialog.Builder applyDialogSettings(
            AlertDialog.Builder builder,
            String title,
            String message,
            boolean cancelable) {

        return builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
    }

}
