// Stand-in for Dropbox's UploadBuilder (the surface this app calls): the write mode, then the upload.
// Not the real SDK.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.io.InputStream;

public class UploadBuilder {
    private final DbxUserFilesRequests files;
    private final String path;
    private WriteMode mode = WriteMode.ADD;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        return files.upload(path, mode, in);
    }
}
