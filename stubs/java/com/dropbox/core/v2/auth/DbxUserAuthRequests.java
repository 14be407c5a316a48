// Stand-in for Dropbox's auth routes (the surface this app calls): tokenRevoke ends the token, so
// later calls with it throw DbxException. Not the real SDK.
package com.dropbox.core.v2.auth;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;

public class DbxUserAuthRequests {
    private final File revokedMarker;

    /** accountFolder: the token's folder under the stand-in's root (see DbxClientV2). */
    public DbxUserAuthRequests(File accountFolder) {
        this.revokedMarker = new File(new File(accountFolder.getParentFile(), ".revoked"), accountFolder.getName());
    }

    public void tokenRevoke() throws DbxException {
        if (revokedMarker.exists()) {
            throw new DbxException("invalid_access_token: token revoked");
        }
        try {
            revokedMarker.getParentFile().mkdirs();
            if (!revokedMarker.createNewFile() && !revokedMarker.exists()) {
                throw new DbxException("could not revoke token");
            }
        } catch (IOException e) {
            throw new DbxException("could not revoke token: " + e.getMessage());
        }
    }
}
