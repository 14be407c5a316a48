// Stand-in for Dropbox's ListFolderResult (the surface this app calls): the whole listing of one
// folder, sorted by name. Not the real SDK.
package com.dropbox.core.v2.files;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListFolderResult {
    private final List<Metadata> entries;

    public ListFolderResult(List<Metadata> entries) {
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public List<Metadata> getEntries() {
        return entries;
    }
}
