/*
 * Orders points by x, smallest first, so scanline intersections are sorted from left to right.
 */
package com.galmelor.pointer.lib.project.track;

import geometry.Point;

import java.util.Comparator;

final class XComparator implements Comparator<Point> {
  @Override
  public int compare(Point p1, Point p2) {
    return Float.compare(p1.getX(), p2.getX());
  }
}
