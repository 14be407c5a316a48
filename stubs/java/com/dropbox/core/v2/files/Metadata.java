// Stand-in for Dropbox's Metadata (the surface this app calls): one entry of a folder listing.
// Not the real SDK.
package com.dropbox.core.v2.files;

public class Metadata {
    private final String name;
    private final String pathLower;

    public Metadata(String name, String pathLower) {
        this.name = name;
        this.pathLower = pathLower;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathLower;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + pathLower + ")";
    }
}
