// Stand-in for Dropbox's DbxDownloader (the surface this app calls): copies one stored file to the
// caller's stream. Not the real SDK.
package com.dropbox.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class DbxDownloader<R> {
    private final R result;
    private final File source;

    public DbxDownloader(R result, File source) {
        this.result = result;
        this.source = source;
    }

    public R download(OutputStream out) throws DbxException, IOException {
        if (!source.isFile()) {
            throw new DbxException("path/not_found: " + source.getName());
        }
        Files.copy(source.toPath(), out);
        return result;
    }
}
