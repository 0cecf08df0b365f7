/*
 * Single helper that turns an IOException into a false result instead of throwing it.
 */
package app.zip;

import copy.Streams;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Writes the remaining content of a zip stream to a file.
 *
 */
public class ZipUtil {
    /**
     * The file is created or overwritten. Only the output stream is closed here, so the caller
     * still owns the zip stream and must close it.
     */
    public static boolean unzip(@NotNull ZipInputStream zis, @NotNull File file) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            Streams.copy(zis, fos);
            fos.flush();
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
