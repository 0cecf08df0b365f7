/*
 * Declares cursor-style reading of query rows: move to the first or next row, read boxed Integer,
 * Float, String or Boolean values or test for null by an int argument, then close.
 */
package app.resource;

public abstract interface Cursor2 {
    public abstract boolean moveToFirst();

    public abstract boolean moveToNext();

    public abstract Integer getInt(int value);

    public abstract Float getFloat(int value);

    public abstract String getString(int value);

    public abstract boolean isNull(int value);

    public abstract Boolean getBoolean(int value);

    public abstract void close();
}
