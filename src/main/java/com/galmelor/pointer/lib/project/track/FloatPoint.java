/*
 * An immutable Point made of two float coordinates, used here for polygon vertices.
 */
package com.galmelor.pointer.lib.project.track;

import geometry.Point;

final class FloatPoint implements Point {
  final float x;

  FloatPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  final float y;

  @Override
  public float getX() {
    return x;
  }

  @Override
  public float getY() {
    return y;
  }
}
