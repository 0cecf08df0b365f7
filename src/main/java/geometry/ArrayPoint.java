/*
 * Point whose x and y are entries 0 and 1 of the given array; Line.intersect builds it.
 */
package geometry;

class ArrayPoint implements Point {
  final Line line;
  final float[] coords;

  ArrayPoint(Line line, float[] coords) {
    this.line = line;
    this.coords = coords;
  }

  @Override
  public float getX() {
    return this.coords[0];
  }

  @Override
  public float getY() {
    return this.coords[1];
  }
}
