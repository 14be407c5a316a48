package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ImportCSVView;

/**
 * Opens the roster import tutorial, the video the import screen's tutorial link shows.
 */
public class ImportTutorialListener implements DialogInterface.OnClickListener {
    public final ImportCSVView view;

    public ImportTutorialListener(ImportCSVView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=5hxUxRIqRrU")));
    }
}
