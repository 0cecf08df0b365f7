/*
 * Point with fixed x and y set once at construction.
 */
package geometry;

final class CoordinatePoint implements Point {
  final float x;
  final float y;

  CoordinatePoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public float getX() {
    return this.x;
  }

  @Override
  public float getY() {
    return this.y;
  }
}
