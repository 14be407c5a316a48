// Stand-in for Dropbox's DbxClientV2 (the surface this app calls): no Dropbox server can be reached
// here, so the account's files live in a local folder. The root is the system property
// "dropbox.stub.root" (default: <java.io.tmpdir>/dropbox-stub), one subfolder per token (the token
// with characters other than letters, digits, '.', '_', '-' replaced by '_'). A revoked token stays
// revoked (marker under <root>/.revoked). Not the real SDK.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;

public class DbxClientV2 {
    private final String accessToken;
    private final File accountFolder;

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        if (accessToken == null) {
            throw new IllegalArgumentException("accessToken");
        }
        this.accessToken = accessToken;
        String root = System.getProperty("dropbox.stub.root");
        File rootFolder = root != null ? new File(root) : new File(System.getProperty("java.io.tmpdir"), "dropbox-stub");
        String name = accessToken.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.startsWith(".")) {
            name = "_" + name;
        }
        this.accountFolder = new File(rootFolder, name);
        accountFolder.mkdirs();
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(accountFolder);
    }

    public DbxUserUsersRequests users() {
        return new DbxUserUsersRequests(accessToken, accountFolder);
    }

    public DbxUserAuthRequests auth() {
        return new DbxUserAuthRequests(accountFolder);
    }
}
