package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class MarketLinkListener implements DialogInterface.OnClickListener {
    private final TeacherAidePro activity;

    public MarketLinkListener(TeacherAidePro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the store listing for the package in the URI through the market: scheme. If no app
        // handles that scheme, nothing opens.
        Uri uri = Uri.parse("market://details?id=com.google.android.tts");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
