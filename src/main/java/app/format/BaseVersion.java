/*
 * Abstract root for version types, with no state of its own; Version extends it.
 */
package app.format;

public abstract class BaseVersion {
  public BaseVersion() {
    super();
  }
}
