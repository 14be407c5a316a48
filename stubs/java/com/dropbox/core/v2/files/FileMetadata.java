// Stand-in for Dropbox's FileMetadata (the surface this app calls): a file entry. Not the real SDK.
package com.dropbox.core.v2.files;

public class FileMetadata extends Metadata {
    public FileMetadata(String name, String pathLower) {
        super(name, pathLower);
    }
}
