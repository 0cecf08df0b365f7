/*
 * Abstract segment whose geometry is computed only from the four endpoint getters that subclasses
 * supply. intersection filters with BoundingBox envelopes, then the orientation test in
 * intersects, then solves for the crossing point. intersectionPoint solves directly with its own
 * range checks, and intersect wraps its result in an ArrayPoint. intersectLine crosses the
 * infinite lines and returns a ParametricPoint.
 */
package geometry;

public abstract class Line {
  public Line() {
  }

  public abstract float getX1();

  public abstract float getY1();

  public abstract float getX2();

  public abstract float getY2();

  /**
   * Cross product of (p2 - p1) and (p3 - p1): its sign tells which side of the line through the
   * first two points the third lies on, and zero means collinear. For (0,0), (1,0), (0,1) it gives
   * 0*0 - 1*1 = -1.
   */
  public static float orientation(float x1, float y1, float x2, float y2, float x3, float y3) {
    return (y2 - y1) * (x3 - x1) - (x2 - x1) * (y3 - y1);
  }

  /**
   * Perpendicular distance to the infinite line, as the absolute cross product over the length.
   * Line (0,0)-(4,0) and point (1,3) give |(-3)*4 - (-1)*0| / 4 = 3. A zero-length line gives 0/0,
   * which is NaN.
   */
  public double distanceTo(Point point) {
    if (point == null) {
      reportNull(9);
    }

    double dx = this.getX2() - this.getX1();
    double dy = this.getY2() - this.getY1();
    double offsetY = this.getY1() - point.getY();
    double offsetX = this.getX1() - point.getX();
    double num = Math.abs(offsetY * dx - offsetX * dy);
    double denom = Math.sqrt(dx * dx + dy * dy);
    return num / denom;
  }

  public float[] getCenter() {
    // Halving each term first avoids float overflow, as in BoundingBox.getCenter().
    float[] result = new float[]{this.getX1() / 2.0F + this.getX2() / 2.0F, this.getY1() / 2.0F + this.getY2() / 2.0F};
    return result;
  }

  /**
   * Orders each axis separately, so the box is the same whichever endpoint comes first.
   */
  public BoundingBox getBounds() {
    BoundingBox box = new BoundingBox();
    float ax = this.getX1();
    float ay = this.getY1();
    float bx = this.getX2();
    float by = this.getY2();
    if (ax < bx) {
      box.minX = ax;
      box.maxX = bx;
    } else {
      box.minX = bx;
      box.maxX = ax;
    }

    if (ay < by) {
      box.minY = ay;
      box.maxY = by;
    } else {
      box.minY = by;
      box.maxY = ay;
    }

    return box;
  }

  /**
   * Each segment's endpoints must lie on opposite sides of the other's line, or on it; a product
   * of 0 passes, so touching counts. Collinear segments make every orientation 0 and pass even
   * when apart, such as (0,0)-(1,0) and (5,0)-(6,0). That is why intersection tests the bounding
   * boxes first.
   */
  public boolean intersects(Line edge) {
    if (edge == null) {
      reportNull(1);
    }

    float va = orientation(this.getX1(), this.getY1(), edge.getX1(), edge.getY1(), edge.getX2(), edge.getY2());
    float vb = orientation(this.getX2(), this.getY2(), edge.getX1(), edge.getY1(), edge.getX2(), edge.getY2());
    if (!(va * vb <= 0.0F)) {
      return false;
    } else {
      float vc = orientation(this.getX1(), this.getY1(), this.getX2(), this.getY2(), edge.getX1(), edge.getY1());
      float vd = orientation(this.getX1(), this.getY1(), this.getX2(), this.getY2(), edge.getX2(), edge.getY2());
      return vc * vd <= 0.0F;
    }
  }

  public float getLength() {
    return (float) Math.sqrt(((this.getX2() - this.getX1()) * (this.getX2() - this.getX1()) + (this.getY2() - this.getY1()) * (this.getY2() - this.getY1())));
  }

  // Intersection of the two segments, or null when their envelopes or the segments do not meet.
  public float[] intersection(Line edge) {
    if (edge == null) {
      reportNull(4);
    }

    if (!this.getBounds().intersects(edge.getBounds(), false)) {
      return null;
    }

    if (!this.intersects(edge)) {
      return null;
    }

    // A zero denominator means the lines are parallel or collinear, so there is no single crossing
    // point.
    float denom = (edge.getY2() - edge.getY1()) * (this.getX2() - this.getX1()) - (edge.getX2() - edge.getX1()) * (this.getY2() - this.getY1());
    if (0.0F == denom) {
      return null;
    }

    // ua is the fraction along this segment: this (0,0)-(2,2) and edge (0,2)-(2,0) give denom -8,
    // ua = -4 / -8 = 0.5, and the point (1,1).
    float ua = ((edge.getX2() - edge.getX1()) * (this.getY1() - edge.getY1()) - (edge.getY2() - edge.getY1()) * (this.getX1() - edge.getX1())) / denom;
    return new float[]{this.getX1() + (this.getX2() - this.getX1()) * ua, this.getY1() + ua * (this.getY2() - this.getY1())};
  }

  /**
   * Solves the two lines directly, without a bounding-box test. Parallel lines give null; a shared
   * start returns this start and a shared end returns this end. Otherwise numC and numD must have
   * denE's sign and reach no further from 0 than denE, checked without dividing. For this
   * (0,0)-(2,2) and edge (0,2)-(2,0), denE = -8 and numC = numD = -4, which gives (1,1).
   */
  public float[] intersectionPoint(Line edge) {
    if (edge == null) {
      reportNull(3);
    }

    float denA = this.getX2() - this.getX1();
    float denB = this.getY2() - this.getY1();
    float denC = edge.getX2() - edge.getX1();
    float denD = edge.getY2() - edge.getY1();
    float denE = denA * denD - denC * denB;
    if (denE != 0.0F) {
      float numA = this.getX1() - edge.getX1();
      float numB = this.getY1() - edge.getY1();
      if (numA != 0.0F || numB != 0.0F) {
        if (this.getX2() - edge.getX2() == 0.0F && this.getY2() - edge.getY2() == 0.0F) {
          return new float[]{this.getX2(), this.getY2()};
        } else {
          float numC = denA * numB - denB * numA;
          if (numC <= 0.0F == denE > 0.0F) {
            return null;
          } else {
            float numD = denC * numB - denD * numA;
            if (numD <= 0.0F == denE > 0.0F) {
              return null;
            } else if (numC >= denE == denE > 0.0F) {
              return null;
            } else if (numD >= denE == denE > 0.0F) {
              return null;
            } else {
              return new float[]{this.getX1() + numD / denE * denA, this.getY1() + numD / denE * denB};
            }
          }
        }
      } else {
        return new float[]{this.getX1(), this.getY1()};
      }
    } else {
      return null;
    }
  }

  /**
   * Wraps the intersectionPoint result in an ArrayPoint tied to this line, or returns null when it
   * found none.
   */
  public Point intersect(Line edge) {
    if (edge == null) {
      reportNull(5);
    }

    float[] coords = this.intersectionPoint(edge);
    return coords == null ? null : new ArrayPoint(this, coords);
  }

  /**
   * Crosses the infinite lines, so the point may lie past either segment: this (0,0)-(1,0) and
   * edge (3,-1)-(3,1) give denE = 2, numD = 6 and ua = 3, which is the point (3,0). Parallel lines
   * give null.
   */
  public Point intersectLine(Line edge) {
    if (edge == null) {
      reportNull(6);
    }

    float denA = this.getX2() - this.getX1();
    float denB = this.getY2() - this.getY1();
    float denC = edge.getX2() - edge.getX1();
    float denD = edge.getY2() - edge.getY1();
    float denE = denA * denD - denC * denB;
    if (denE == 0.0F) {
      return null;
    } else {
      float numA = this.getX1() - edge.getX1();
      float numB = this.getY1() - edge.getY1();
      float numD = denC * numB - denD * numA;
      float ua = numD / denE;
      return new ParametricPoint(this, ua, denA, denB);
    }
  }

  @Override
  public String toString() {
    // %f formats with the default locale, so the decimal separator can differ between systems.
    String text = String.format("%f %f %f %f", this.getX1(), this.getY1(), this.getX2(), this.getY2());
    if (text == null) {
      reportNull(8);
    }

    return text;
  }

  // Builds the @NotNull violation message for the given check and throws it.
  private static void reportNull(int index) {
    // Codes 2, 7 and 8 mark a null return and throw IllegalStateException; any other code marks a
    // null argument and throws IllegalArgumentException, for example "point" in "distanceTo" for
    // code 9.
    String format = index != 2 && index != 7 && index != 8
        ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
        : "@NotNull method %s.%s must not return null";
    Object[] args = new Object[index != 2 && index != 7 && index != 8 ? 3 : 2];
    switch (index) {
      case 1:
      case 3:
      case 4:
      case 6:
        args[0] = "line";
        break;
      case 2:
      case 7:
      case 8:
        args[0] = "com/example/geometry/Line";
        break;
      case 5:
        args[0] = "other";
        break;
      default:
        args[0] = "point";
        break;
    }
    if (index != 2) {
      if (index != 7) {
        if (index != 8) {
          args[1] = "com/example/geometry/Line";
        } else {
          args[1] = "toString";
        }
      } else {
        args[1] = "middlePoint";
      }
    } else {
      args[1] = "envelope";
    }
    switch (index) {
      case 1:
        args[2] = "intersects";
        break;
      case 2:
      case 7:
      case 8:
        break;
      case 3:
        args[2] = "intersectionPoint";
        break;
      case 4:
        args[2] = "intersection";
        break;
      case 5:
        args[2] = "intersect";
        break;
      case 6:
        args[2] = "intersectLine";
        break;
      case 9:
        args[2] = "distanceTo";
        break;
      default:
        args[2] = "pointCCW";
        break;
    }
    String message = String.format(format, args);
    throw index != 2 && index != 7 && index != 8 ? new IllegalArgumentException(message) : new IllegalStateException(message);
  }
}
