/*
 * Declares the column-indexed metadata a table description must provide. It also declares setters
 * for a column's order, nullability and size, removal of a column, and a lock state that can be
 * read and changed.
 */
package app.schema;

import drawing.feature.AbstractFeature;
import app.layer.cache.LayerInfo;
import app.query.PresenceState;
import app.resource.SqlDatabase;
import java.util.regex.Pattern;

public interface TableSchema {
  /**
   * The pattern is anchored only at the start. matches() accepts a string made wholly of ASCII
   * letters, digits, hyphens and underscores, while lookingAt() or find() also accept any string
   * that begins with such a run.
   */
  Pattern IDENT_PATTERN = Pattern.compile("^[A-Za-z0-9\\-_]+");

  enum LockState {
    PRESENT(0), LOCKED(1);

    public final int code;

    LockState(final int code) {
      this.code = code;
    }

    /**
     * Inverse of code for 0 and 1; any other code returns null rather than a default, so a caller
     * must handle null.
     */
    public static LockState fromCode(final int code) {
      switch (code) {
        case 0:
          return PRESENT;
        case 1:
          return LOCKED;
        default:
          return null;
      }
    }
  }

  String getPath();

  String getName();

  String getTableName(int column);

  int getColumnWidth(int column);

  int getColumnLength(int column);

  String getColumnComment(int column);

  int getColumnKind(int column);

  String getTitle();

  String getDescription();

  LockState getState();

  void setState(LockState value);

  PresenceState getColumn(int column);

  PresenceState getReference(int column);

  LayerInfo.LayerType getKeyInfo(int column);

  int findColumnIndex(LayerInfo.LayerType layerType, AbstractFeature.FeatureType featureType);

  double[] getValues();

  void setColumnOrder(int column, int value);

  void setColumnNullable(int column, boolean value);

  void setColumnSize(int column, int value);

  void removeColumn(int column);

  SqlDatabase getData();

  int size();

  long getOffset(int column);

  long getTag();

  boolean isColumnKey(int column);

}
