// Stand-in for Dropbox's DbxRequestConfig (the surface this app calls): the client identifier only.
// Not the real SDK.
package com.dropbox.core;

public class DbxRequestConfig {
    private final String clientIdentifier;

    public DbxRequestConfig(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }

    @Override
    public String toString() {
        return "DbxRequestConfig(" + clientIdentifier + ")";
    }
}
