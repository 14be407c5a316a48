// Stand-in for Dropbox's FolderMetadata (the surface this app calls): a folder entry. Not the real
// SDK.
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {
    public FolderMetadata(String name, String pathLower) {
        super(name, pathLower);
    }
}
