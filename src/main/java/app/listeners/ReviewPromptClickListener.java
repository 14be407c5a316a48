/*
 * When the user agrees to rate the app, postpones the next review prompt and opens the store page
 * chosen by the activity's market string. For a market of "Google" it also shows a scrolling hint.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ReviewPromptClickListener implements DialogInterface.OnClickListener
{
    public final TeacherAidePro activity;

    public ReviewPromptClickListener(TeacherAidePro activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // 86400000 ms is one day, so the stored time is now plus 180 days.
        activity.prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis() + 86400000L * 180L);
        activity.prefsEditor.commit();

        Uri uri;
        // Any market value other than the first two checked falls through to the third store link.
        if (activity.market.equals("Google"))
            uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro3");
        else if (activity.market.equals("Amazon"))
            uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro3");
        else
            uri = Uri.parse("samsungapps://ProductDetail/com.apps.ips.teacheraidepro3");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            // The missing-store exception is swallowed, so the postponement above still stands.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            // No store app on this device can open the link.
        }

        if (activity.market.equals("Google"))
            activity.showToast(activity.getString(R.string.ScrollDownToRateApp));
    }
}
