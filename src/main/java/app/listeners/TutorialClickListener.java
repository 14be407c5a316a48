/*
 * Hands a fixed playlist address to the system with ACTION_VIEW, which picks the browser or video
 * app; the stored activity is used only to start it.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's YouTube tutorials from a help overlay.
 */
public class TutorialClickListener implements View.OnClickListener {
    public final Activity activity;

    public TutorialClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.example/playlist?list=EXAMPLE_PLAYLIST")));
    }
}
