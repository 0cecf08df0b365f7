/*
 * Converts between file kinds, their integer codes and their constant names, and falls back to
 * UNKNOWN for any name or code it does not recognise.
 */
package app.format;

import java.util.regex.Pattern;

public enum FileType {
  UNKNOWN(0), CAD(1), ZEM(2);

  private static final Pattern ZEM_PATTERN = Pattern.compile(".*\\.zem$", Pattern.CASE_INSENSITIVE);
  private static final Pattern CAD_PATTERN = Pattern.compile(".*\\.cad$", Pattern.CASE_INSENSITIVE);
  public final int code;

  FileType(final int code) {
    this.code = code;
  }

  /**
   * Matches whole constant names ignoring case, so "zem" gives ZEM but "map.zem" gives UNKNOWN;
   * null also gives UNKNOWN.
   */
  public static FileType fromName(final String name) {
    if (CAD.name().equalsIgnoreCase(name)) {
      return CAD;
    } else if (ZEM.name().equalsIgnoreCase(name)) {
      return ZEM;
    }
    return UNKNOWN;
  }

  public static FileType fromCode(final int code) {
    switch (code) {
      case 0:
        return UNKNOWN;
      case 1:
        return CAD;
      case 2:
        return ZEM;
      default:
        return UNKNOWN;
    }
  }
}
