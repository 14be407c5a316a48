// Stand-in for Samsung's in-app billing store-package check: 0 when the Galaxy Store is installed and
// usable, else the dialog type that CheckPackageActivity shows. Here it is never installed.
// Samsung's helper comes from no registry. Not the real SDK.
package iaphelper;

import android.content.Context;

public final class PackageCheck {
    public static final int INSTALLED = 0;
    public static final int NOT_INSTALLED = 2;

    private PackageCheck() {
    }

    public static int check(Context context) {
        return NOT_INSTALLED;
    }
}
