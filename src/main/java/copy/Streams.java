/*
 * Copies one stream into another in 4096-byte chunks until end of stream, leaving both streams
 * open.
 */
package copy;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

import java.io.InputStream;
import java.io.OutputStream;

public class Streams {

    /**
     * IOExceptions from read or write propagate unchecked.
     */
    @SneakyThrows
    public static void copy(@NotNull InputStream is, @NotNull OutputStream out) {
        int length;
        byte[] buffer = new byte[4096];

        while (-1 != (length = is.read(buffer))) {
            out.write(buffer, 0, length);
        }
    }

}
