// Stand-in for Dropbox's users routes (the surface this app calls): the current account, derived
// from the token. Email: <token folder name>@example.com; id: "dbid:" and the first 32 hex digits of
// the token's SHA-256. Not the real SDK.
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DbxUserUsersRequests {
    private final String accessToken;
    private final File accountFolder;

    /** accountFolder: the token's folder under the stand-in's root (see DbxClientV2). */
    public DbxUserUsersRequests(String accessToken, File accountFolder) {
        this.accessToken = accessToken;
        this.accountFolder = accountFolder;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        if (new File(new File(accountFolder.getParentFile(), ".revoked"), accountFolder.getName()).exists()) {
            throw new DbxException("invalid_access_token: token revoked");
        }
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(accessToken.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new FullAccount("dbid:" + hex.substring(0, 32), accountFolder.getName() + "@example.com");
    }
}
