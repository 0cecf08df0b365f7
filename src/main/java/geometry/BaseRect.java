/*
 * Abstract Line subtype that adds no members of its own.
 */
package geometry;

public abstract class BaseRect extends Line {

}
