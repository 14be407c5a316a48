// Stand-in for Google Play services' ConnectionResult (the constant this app reads). Not the real
// library.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
