/*
 * Contract for anything that exposes a name and a value as strings.
 */
package app.query;

public interface NamedValue {
    String getName();
    String getValue();
}
