// Stand-in for Dropbox's WriteMode (the surface this app calls): ADD (the default) refuses to
// replace a different file; OVERWRITE replaces it. Not the real SDK.
package com.dropbox.core.v2.files;

public enum WriteMode {
    ADD,
    OVERWRITE
}
