/*
 * Point evaluated on every read as the line's start plus t times (dx, dy), so it follows later
 * changes to that start.
 */
package geometry;

class ParametricPoint implements Point {
  final Line line;
  final float t;
  final float dx;
  final float dy;

  ParametricPoint(Line line, float t, float dx, float dy) {
    this.line = line;
    this.t = t;
    this.dx = dx;
    this.dy = dy;
  }

  @Override
  public float getX() {
    return this.line.getX1() + this.t * this.dx;
  }

  @Override
  public float getY() {
    return this.line.getY1() + this.t * this.dy;
  }
}
