/*
 * Shared base for the ZEM and CAD format registries. It holds the SqlDatabase each subclass is
 * built with, offers isValidIndex for schema bounds checks, and its create factory maps a file
 * type and packed version to the matching subclass, resolving a version-specific .zn resource
 * through the given ResourceLocator first.
 */
package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import java.util.regex.Pattern;
import org.jetbrains.annotations.NotNull;

public abstract class ZemFormatBase implements FormatRegistry {
    /**
     * Anchored only at the start; captures up to four dot-separated numbers, e.g. "3.01" gives
     * group 1 "3" and group 2 "01", and text after the match is ignored.
     */
    public static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)(?:\\.(\\d+)(?:\\.(\\d+)(?:\\.(\\d+)?)?)?)?");
    /**
     * May be null: create passes null when no locator is given, and always for CAD 1.00.
     */
    protected final SqlDatabase source;

    public ZemFormatBase(SqlDatabase source) {
        this.source = source;
    }

    protected static boolean isValidIndex(FieldSchema fieldSchema, int index) {
        // True for 0 <= index < count: with three columns, 2 passes while 3 and -1 fail.
        return index >= 0 && fieldSchema.getFieldCount() > index;
    }

    // The version is packed as (major << 16) | minor, e.g. 131082 is 2.10.
    public static FormatRegistry create(@NotNull FileType type, int verMajor, ResourceLocator resourceLocator) {
        // Equals is called on the constant, so a null type reaches the final else and returns
        // null.
        if (FileType.ZEM.equals(type)) {
            // 131072 is 2 << 16, version 2.00.
            if (verMajor == 131072) {
                // Without a locator the registry is built with a null source instead of failing.
                SqlDatabase resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/zem2_00.zn") : null;
                return new ZemFormat2Schema(resourceSource);
            } else {
                SqlDatabase resourceSource;
                switch (verMajor) {
                    // 131082 and 131083 are versions 2.10 and 2.11.
                    case 131082:
                        resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/zem2_10.zn") : null;
                        return new ZemFormat(resourceSource);
                    case 131083:
                        resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/zem2_11.zn") : null;
                        return new ZemFileFormat(resourceSource);
                    default:
                        // 196608 to 196611 are versions 3.00 to 3.03.
                        switch (verMajor) {
                            case 196608:
                                resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/zem3_00.zn") : null;
                                return new ZemFormat300(resourceSource);
                            case 196609:
                                resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/zem3_01.zn") : null;
                                return new SchemaRegistry(resourceSource);
                            case 196610:
                                resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/zem3_02.zn") : null;
                                return new ZemFormatValidator(resourceSource);
                            case 196611:
                                resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/zem3_03.zn") : null;
                                return new ZemFormat3Schema(resourceSource);
                            default:
                                // Unsupported ZEM versions give null, not an exception; callers
                                // must check.
                                return null;
                        }
                }
            }
        } else if (FileType.CAD.equals(type)) {
            SqlDatabase resourceSource;
            if (verMajor == 65536) {
                // CAD 1.00 (65536) is built without any resource, even when a locator is supplied.
                return new CadFormatV1(null);
            } else if (verMajor == 131072) {
                resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/cad2_00.zn") : null;
                return new CadastreFormat2(resourceSource);
            } else if (verMajor == 196608) {
                resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/cad3_00.zn") : null;
                return new CadFormat(resourceSource);
            } else {
                switch (verMajor) {
                    // 262144 to 262146 are CAD 4.00 to 4.02.
                    case 262144:
                        resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/cad4_00.zn") : null;
                        return new CadFormatV4(resourceSource);
                    case 262145:
                        resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/cad4_01.zn") : null;
                        return new CadastreFormat(resourceSource);
                    case 262146:
                        resourceSource = resourceLocator != null ? resourceLocator.resolve("/com/galmelor/zemlib/zn/cad4_01.zn") : null;
                        return new CadFormat402(resourceSource);
                    default:
                        return null;
                }
            }
        } else {
            // Any other file type also yields null.
            return null;
        }
    }
}
