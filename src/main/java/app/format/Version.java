/*
 * Holds a version of up to four numeric parts, using -1 for an absent part, and renders it as
 * dotted text. Only the two-argument constructor sets parts. format stops at the first absent
 * part, and toString shows INVALID when the major part is missing.
 */
package app.format;

import java.util.regex.Pattern;
import org.jetbrains.annotations.NotNull;

public class Version extends BaseVersion {
  public static final Pattern VERSION_PATTERN =
      Pattern.compile("^(\\d+)(?:\\.(\\d+)(?:\\.(\\d+)(?:\\.(\\d+)?)?)?)?");
  /**
   * format tests for the -1 sentinel, while equals and hashCode compare it like any other number.
   */
  private int major = -1;
  private int minor = -1;
  private int patch = -1;
  private int build = -1;

  public Version() {
    super();
  }

  /**
   * For major 1, minor 2, patch -1 and build 7 this yields "1.2": once an earlier part is missing,
   * the build is dropped.
   */
  public String format() {
    if (-1 == major) {
      return null;
    }
    final var buffer = new StringBuilder(Integer.toString(major));
    if (-1 == minor) {
      return buffer.toString();
    }
    buffer.append(".");
    buffer.append(minor);
    if (-1 == patch) {
      return buffer.toString();
    }
    buffer.append(".");
    buffer.append(patch);
    if (-1 == build) {
      return buffer.toString();
    }
    buffer.append(".");
    buffer.append(build);
    return buffer.toString();
  }

  public int getMinor() {
    return minor;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (null == obj) {
      return false;
    }
    if (!(obj instanceof Version)) {
      return false;
    }
    final var that = (Version) obj;
    return build == that.build && minor == that.minor && major == that.major && patch == that.patch;
  }

  @Override
  public int hashCode() {
    var result = 1;
    result = 31 * result + build;
    result = 31 * result + minor;
    result = 31 * result + major;
    result = 31 * result + patch;
    return result;
  }

  @Override
  public String toString() {
    final var result = format();
    return null == result
        ? "INVALID"
        : result;
  }

  public Version(@NotNull final String ident, final int version) {
    super();
    if (2 == version) {
      final String[] tokens = ident.split("\\.");
      // a two-part ident has no major part
      if (2 == tokens.length) {
        major = 0;
        minor = Integer.parseInt(tokens[0]);
        patch = Integer.parseInt(tokens[1]);
        build = 0;
      } else if (3 == tokens.length) {
        major = Integer.parseInt(tokens[0]);
        minor = Integer.parseInt(tokens[1]);
        patch = Integer.parseInt(tokens[2]);
        build = 0;
      }
    }
  }
}
