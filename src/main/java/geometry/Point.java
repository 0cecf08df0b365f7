/*
 * Read access to a point's float x and y coordinates.
 */
package geometry;

public interface Point {
  float getX();

  float getY();
}
