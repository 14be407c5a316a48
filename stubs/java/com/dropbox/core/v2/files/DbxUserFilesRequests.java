// Stand-in for Dropbox's files routes (the surface this app calls), on the token's local folder (see
// DbxClientV2): upload writes the file (creating its folders), listFolder lists a folder, download
// gives back what was uploaded. Paths start with "/" and match without regard to case, as Dropbox's
// do; a missing path, a bad path or a revoked token throws DbxException. Not the real SDK.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Every failure here is a plain DbxException with the error tag only in its message, where the
 * Dropbox SDK throws typed subclasses such as ListFolderErrorException, DownloadErrorException,
 * UploadErrorException or InvalidAccessTokenException. listFolder returns all entries in one
 * result, sorted by name, while the real route may split them into pages with hasMore and a
 * cursor. A folder given to download, or a file given to listFolder, reports not_found here;
 * Dropbox reports not_file or not_folder. A parent segment that is a file reports conflict/file,
 * where Dropbox reports conflict/file_ancestor.
 */
public class DbxUserFilesRequests {
    private static final Object LOCK = new Object();

    private final File accountFolder;

    /** accountFolder: the token's folder under the stand-in's root (see DbxClientV2). */
    public DbxUserFilesRequests(File accountFolder) {
        this.accountFolder = accountFolder;
    }

    public ListFolderResult listFolder(String path) throws DbxException {
        synchronized (LOCK) {
            File folder = find(path);
            if (folder == null || !folder.isDirectory()) {
                throw new DbxException("path/not_found: " + path);
            }
            String[] names = folder.list();
            Arrays.sort(names);
            String parentLower = lower(folder);
            List<Metadata> entries = new ArrayList<>();
            for (String name : names) {
                File child = new File(folder, name);
                String pathLower = parentLower + "/" + name.toLowerCase(Locale.ROOT);
                entries.add(child.isDirectory() ? new FolderMetadata(name, pathLower) : new FileMetadata(name, pathLower));
            }
            return new ListFolderResult(entries);
        }
    }

    public DbxDownloader<FileMetadata> download(String path) throws DbxException {
        synchronized (LOCK) {
            File file = find(path);
            if (file == null || !file.isFile()) {
                throw new DbxException("path/not_found: " + path);
            }
            return new DbxDownloader<>(new FileMetadata(file.getName(), lower(file)), file);
        }
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    FileMetadata upload(String path, WriteMode mode, InputStream in) throws DbxException, IOException {
        List<String> parts = segments(path);
        if (parts.isEmpty()) {
            throw new DbxException("path/malformed_path: " + path);
        }
        File tempFolder = new File(accountFolder.getParentFile(), ".tmp");
        tempFolder.mkdirs();
        File temp = File.createTempFile("upload", ".part", tempFolder);
        try {
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            synchronized (LOCK) {
                checkToken();
                File folder = accountFolder;
                for (String part : parts.subList(0, parts.size() - 1)) {
                    File next = child(folder, part);
                    if (next == null) {
                        next = new File(folder, part);
                        if (!next.mkdir()) {
                            throw new IOException("could not create " + next);
                        }
                    } else if (!next.isDirectory()) {
                        throw new DbxException("path/conflict/file: " + path);
                    }
                    folder = next;
                }
                String name = parts.get(parts.size() - 1);
                File target = child(folder, name);
                if (target == null) {
                    target = new File(folder, name);
                } else if (target.isDirectory()) {
                    throw new DbxException("path/conflict/folder: " + path);
                } else if (mode != WriteMode.OVERWRITE) {
                    if (!Arrays.equals(Files.readAllBytes(target.toPath()), Files.readAllBytes(temp.toPath()))) {
                        throw new DbxException("path/conflict/file: " + path);
                    }
                }
                Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return new FileMetadata(target.getName(), lower(target));
            }
        } finally {
            temp.delete();
        }
    }

    /** The existing file or folder at path, or null. */
    private File find(String path) throws DbxException {
        checkToken();
        File current = accountFolder;
        for (String part : segments(path)) {
            current = child(current, part);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /** The child named name, the same case first, else in any case; null when none. */
    private static File child(File folder, String name) {
        File exact = new File(folder, name);
        if (exact.exists()) {
            return exact;
        }
        String[] names = folder.list();
        if (names != null) {
            for (String candidate : names) {
                if (candidate.equalsIgnoreCase(name)) {
                    return new File(folder, candidate);
                }
            }
        }
        return null;
    }

    private static List<String> segments(String path) throws DbxException {
        if (path == null || (!path.isEmpty() && !path.startsWith("/"))) {
            throw new DbxException("path/malformed_path: " + path);
        }
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new DbxException("path/malformed_path: " + path);
            }
            parts.add(part);
        }
        return parts;
    }

    private String lower(File file) {
        StringBuilder path = new StringBuilder();
        for (Path part : accountFolder.toPath().relativize(file.toPath())) {
            if (!part.toString().isEmpty()) {
                path.append('/').append(part.toString().toLowerCase(Locale.ROOT));
            }
        }
        return path.toString();
    }

    private void checkToken() throws DbxException {
        if (new File(new File(accountFolder.getParentFile(), ".revoked"), accountFolder.getName()).exists()) {
            throw new DbxException("invalid_access_token: token revoked");
        }
    }
}
