package app.listeners;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Utility class containing file system operations.
 */
public final class FileUtils {

    /**
     * Checks whether a file exists at the specified path.
     *
     * @param path File path to check; must not be {@code null}.
     * @return {@code true} if the file exists, {@code false} otherwise.
     */
    public static boolean fileExists(String path) {
        // This also returns true when the path names a directory.
        return new File(path).exists();
    }

    /**
     * Closes the stream or reader, if any; a failure to close is only printed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
