package app.format.source;

import app.format.FileType;
import app.schema2.ZemFormatBase;

/**
 * Classpath path of the description database (.zn) of one file type and version, the same path
 * that ZemFormatBase.create hands to its ResourceLocator.
 */
public final class FormatSource {

    private FormatSource() {
    }

    /**
     * Null when the type and version have no description database (CAD 1.00, unknown versions).
     */
    public static String resolve(final int version, final FileType type) {
        final String[] path = new String[1];
        ZemFormatBase.create(type, version, probe -> {
            path[0] = probe;
            return null;
        });
        return path[0];
    }
}
