// Stand-in for the Google API client's GooglePlayServicesAvailabilityIOException (the surface this app
// calls): Play services are missing or out of date, with the status code. Not the real library.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class GooglePlayServicesAvailabilityIOException extends IOException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityIOException(int connectionStatusCode) {
        super("Google Play services not available: " + connectionStatusCode);
        this.connectionStatusCode = connectionStatusCode;
    }

    public final int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
