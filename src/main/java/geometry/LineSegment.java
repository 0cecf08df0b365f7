/*
 * Segment with public, mutable endpoint fields returned by the four overridden getters, plus
 * previous and next links that chain segments in both directions. setNext and setPrevious set both
 * sides of a link at once. equals and hashCode compare only the coordinates, by their float bit
 * patterns.
 */
package geometry;

public class LineSegment extends BaseRect {
  private LineSegment previous;
  private LineSegment next;
  public float x1;
  public float y1;
  public float x2;
  public float y2;

  /**
   * All four coordinates start at 0 and both links start at null.
   */
  public LineSegment() {
  }

  public LineSegment(float x1, float y1, float x2, float y2) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
  }

  /**
   * Copies the point coordinates at construction, so later changes to the points do not move this
   * segment.
   */
  public LineSegment(Point start, Point end) {
    this(start.getX(), start.getY(), end.getX(), end.getY());
    if (start == null) {
      reportNull(0);
    }

    if (end == null) {
      reportNull(1);
    }

  }

  /**
   * Links this to next and points next back at this. Passing null clears only this forward link;
   * the old successor keeps its previous pointer.
   */
  public void setNext(LineSegment next) {
    if (next != this) {
      this.next = next;
    }

    if (next != null) {
      next.previous = this;
    }

  }

  /**
   * Mirror of setNext: previous gets this as its next, and null leaves the old predecessor's next
   * pointer in place.
   */
  public void setPrevious(LineSegment previous) {
    if (previous != this) {
      this.previous = previous;
    }

    if (previous != null) {
      previous.next = this;
    }

  }

  @Override
  public float getX1() {
    return this.x1;
  }

  @Override
  public float getY1() {
    return this.y1;
  }

  @Override
  public float getX2() {
    return this.x2;
  }

  @Override
  public float getY2() {
    return this.y2;
  }

  /**
   * Using bit patterns makes 0.0 and -0.0 differ while NaN matches NaN, which keeps this
   * consistent with equals.
   */
  @Override
  public int hashCode() {
    int result = 31 + Float.floatToIntBits(this.x1);
    result = 31 * result + Float.floatToIntBits(this.x2);
    result = 31 * result + Float.floatToIntBits(this.y1);
    result = 31 * result + Float.floatToIntBits(this.y2);
    return result;
  }

  /**
   * Requires exactly the same class, so a subclass instance never equals a plain LineSegment; the
   * chain links are ignored.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (this.getClass() != obj.getClass()) {
      return false;
    } else {
      LineSegment other = (LineSegment) obj;
      if (Float.floatToIntBits(this.x1) != Float.floatToIntBits(other.x1)) {
        return false;
      } else if (Float.floatToIntBits(this.x2) != Float.floatToIntBits(other.x2)) {
        return false;
      } else if (Float.floatToIntBits(this.y1) != Float.floatToIntBits(other.y1)) {
        return false;
      } else {
        return Float.floatToIntBits(this.y2) == Float.floatToIntBits(other.y2);
      }
    }
  }

  public LineSegment getNext() {
    return this.next;
  }

  public LineSegment getPrevious() {
    return this.previous;
  }

  @Override
  public String toString() {
    String text = "LineSegment: (" + Float.toString(this.x1) + "," + Float.toString(this.y1) + ") (" + Float.toString(this.x2) + "," + Float.toString(this.y2) + ")";
    if (text == null) {
      reportNull(2);
    }

    return text;
  }

  // Builds the @NotNull violation message for the given check and throws it.
  private static void reportNull(int index) {
    // Code 2 marks a null toString result and throws IllegalStateException; codes 0 and 1 name the
    // start and end constructor arguments.
    String format = index != 2 ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
        : "@NotNull method %s.%s must not return null";
    Object[] args = new Object[index != 2 ? 3 : 2];
    if (index != 1) {
      if (index != 2) {
        args[0] = "start";
      } else {
        args[0] = "com/example/geometry/LineSegment";
      }
    } else {
      args[0] = "end";
    }
    if (index != 2) {
      args[1] = "com/example/geometry/LineSegment";
    } else {
      args[1] = "toString";
    }
    if (index != 2) {
      args[2] = "<init>";
    }
    String message = String.format(format, args);
    throw index != 2 ? new IllegalArgumentException(message) : new IllegalStateException(message);
  }

}
