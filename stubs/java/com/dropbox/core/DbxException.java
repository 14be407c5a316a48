// Stand-in for Dropbox's DbxException (the surface this app calls): any failure of the stand-in
// client (missing path, revoked token, bad path). Not the real SDK.
package com.dropbox.core;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
