/*
 * Orders segments by horizontal extent, x2 minus x1, widest first. This ordering suits the
 * horizontal spans built by KmlExporter.
 */
package com.galmelor.pointer.lib.project.track;

import geometry.LineSegment;

import java.util.Comparator;

final class WidthComparator implements Comparator<LineSegment> {
  @Override
  public int compare(LineSegment lhs, LineSegment rhs) {
    Float lhsLen = lhs.x2 - lhs.x1;
    Float rhsLen = rhs.x2 - rhs.x1;
    // The arguments are swapped, which gives descending order.
    return Float.compare(rhsLen, lhsLen);
  }
}
