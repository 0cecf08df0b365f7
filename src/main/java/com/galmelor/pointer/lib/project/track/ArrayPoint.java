/*
 * Presents a float array as a Point, with x at index 0 and y at index 1.
 */
package com.galmelor.pointer.lib.project.track;

import geometry.Point;

final class ArrayPoint implements Point {
  ArrayPoint(float[] point) {
    // Keeps the caller's array itself, so later writes to it change this point.
    this.coords = point;
  }

  final float[] coords;

  @Override
  public float getX() {
    return coords[0];
  }

  @Override
  public float getY() {
    return coords[1];
  }
}
