/*
 * Checks for local files and reads them by path. readFile loads the whole file into memory and
 * decodes it as UTF-8, throwing IOException when the file is missing or cannot be read.
 */
package storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the app's local files.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static String readFile(Context context, String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
