package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.util.List;

/**
 * Opens the app's store listing in Google Play or the Amazon Appstore,
 * depending on the market.
 */
public class RateAppListener implements DialogInterface.OnClickListener {

    private final TeacherAidePro pro;

    public RateAppListener(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Any market other than "Google" or "Amazon" does nothing, and a null market throws here.
        if (pro.market.equals("Google")) {
            // Check if Google Play is installed on the device. If it is, continue
            // to the Google Play page for the app. If not, show an alert.
            String candidateMarket = "market://details";
            Intent curIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(candidateMarket + "?id=" + "dummy"));
            PackageManager manager = pro.getPackageManager();
            List<ResolveInfo> apps = manager.queryIntentActivities(curIntent, 0);
            boolean isValidMarketDefined = false;
            if (apps != null && apps.size() > 0) {
                for (int i = 0; i < apps.size(); i++) {
                    ResolveInfo appInfo = apps.get(i);
                    // This is a prefix match, so any handler whose package starts with
                    // com.android.vending counts as Google Play.
                    if (appInfo.activityInfo.packageName.startsWith("com.android.vending")) {
                        isValidMarketDefined = true;
                        break;
                    }
                }
            }
            if (isValidMarketDefined) {
                Uri uri = Uri.parse(candidateMarket + "?id=" + "com.apps.ips.teacheraidepro3");
                pro.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                // Without Google Play, an alert is shown instead of a link that could not open.
                String msg1 = pro.getString(R.string.Alert);
                String msg2 = pro.getString(R.string.NoPlayStoreAccess);
                pro.showMessageDialog(msg1, msg2);
            }
        } else if (pro.market.equals("Amazon")) {
            Uri uri = Uri.parse("amzn://apps/android" + "?p=" + "com.apps.ips.teacheraidepro3");
            pro.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

    }
}
