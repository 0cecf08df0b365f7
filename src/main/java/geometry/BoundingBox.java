/*
 * Axis-aligned rectangle kept as four public float bounds. It can be built from another box, a
 * padded box, doubles, one point, or four floats read from a buffer, and extend, include and merge
 * grow it in place. Edge handling differs by query: intersect and intersects count touching edges
 * as overlap, both contains methods need the target strictly inside, and containsEdged accepts
 * shared edges. toByteBuffer and write store minX, minY, maxX, maxY in the order the buffer
 * constructor reads them. Null arguments end in reportNull, which always throws.
 */
package geometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BoundingBox {
  public float minX;
  public float minY;
  public float maxX;
  public float maxY;

  /**
   * All bounds start at 0, so growing this box with extend always keeps the origin inside;
   * extend(5, 7) gives 0,0 to 5,7.
   */
  public BoundingBox() {
  }

  public BoundingBox(BoundingBox box) {
    if (box == null) {
      reportNull(1);
    }

    this.minX = box.minX;
    this.minY = box.minY;
    this.maxX = box.maxX;
    this.maxY = box.maxY;
  }

  /**
   * Moves every side out by delta, or in for a negative delta. Shrinking by more than half the
   * height or width throws: a 10 by 4 box with delta -2 becomes 6 by 0, but -2.5 is rejected.
   */
  public BoundingBox(BoundingBox box, float delta) {
    if (box == null) {
      reportNull(2);
    }

    if (delta < 0.0F) {
      if (box.getHeight() / 2.0F < Math.abs(delta)) {
        throw new IllegalArgumentException();
      }

      if (box.getWidth() / 2.0F < Math.abs(delta)) {
        throw new IllegalArgumentException();
      }
    }

    this.minX = box.minX - delta;
    this.minY = box.minY - delta;
    this.maxX = box.maxX + delta;
    this.maxY = box.maxY + delta;
  }

  public BoundingBox(double minX, double minY, double maxX, double maxY) {
    this.minX = (float) minX;
    this.minY = (float) minY;
    this.maxX = (float) maxX;
    this.maxY = (float) maxY;
  }

  /**
   * Zero-size box at one point. Unlike the no-argument constructor, it is a seed for extend that
   * does not pin the origin.
   */
  public BoundingBox(float x, float y) {
    this.minX = x;
    this.maxX = x;
    this.minY = y;
    this.maxY = y;
  }

  /**
   * Reads four floats from the buffer's current position in its byte order and advances it 16
   * bytes.
   */
  public BoundingBox(ByteBuffer buffer) {
    if (buffer == null) {
      reportNull(0);
    }

    this.minX = buffer.getFloat();
    this.minY = buffer.getFloat();
    this.maxX = buffer.getFloat();
    this.maxY = buffer.getFloat();
  }

  public void include(Point point) {
    if (point == null) {
      reportNull(4);
    }

    this.extend(point.getX(), point.getY());
  }

  /**
   * Each coordinate is checked against its own bounds, so a point already inside leaves the box
   * unchanged.
   */
  public void extend(float x, float y) {
    if (x < this.minX) {
      this.minX = x;
    }

    if (y < this.minY) {
      this.minY = y;
    }

    if (x > this.maxX) {
      this.maxX = x;
    }

    if (y > this.maxY) {
      this.maxY = y;
    }

  }

  /**
   * Returns the overlap rectangle, or null if the ranges miss on x (checked first) or on y.
   * Touching edges still give a box: x ranges 0..2 and 2..4 give minX = maxX = 2. With strict, a
   * box strictly inside this gives null even though it overlaps.
   */
  public BoundingBox intersect(BoundingBox box, boolean strict) {
    if (box == null) {
      reportNull(8);
    }

    if (strict && this.contains(box)) {
      return null;
    } else {
      BoundingBox envelope = new BoundingBox();
      envelope.minX = Math.max(this.minX, box.minX);
      envelope.maxX = Math.min(this.maxX, box.maxX);
      if (envelope.minX > envelope.maxX) {
        return null;
      } else {
        envelope.minY = Math.max(this.minY, box.minY);
        envelope.maxY = Math.min(this.maxY, box.maxY);
        return envelope.minY > envelope.maxY ? null : envelope;
      }
    }
  }

  /**
   * The same overlap test as intersect() without allocating; shared edges count as
   * intersecting.
   */
  public boolean intersects(BoundingBox box, boolean strict) {
    if (box == null) {
      reportNull(7);
    }

    if (strict && this.contains(box)) {
      return false;
    } else if (this.minX > box.maxX) {
      return false;
    } else if (this.maxX < box.minX) {
      return false;
    } else if (this.minY > box.maxY) {
      return false;
    } else {
      return !(this.maxY < box.minY);
    }
  }

  /**
   * Inclusive on all four sides, so a box contains itself here, while contains(BoundingBox) says
   * false.
   */
  public boolean containsEdged(BoundingBox box) {
    if (box == null) {
      reportNull(10);
    }

    if (!(this.minX <= box.minX)) {
      return false;
    } else if (!(this.minY <= box.minY)) {
      return false;
    } else if (!(this.maxX >= box.maxX)) {
      return false;
    } else {
      return this.maxY >= box.maxY;
    }
  }

  /**
   * Every side must be strictly inside, so a box sharing even one edge with this is not contained.
   */
  public boolean contains(BoundingBox box) {
    if (box == null) {
      reportNull(9);
    }

    if (!(this.minX < box.minX)) {
      return false;
    } else if (!(this.minY < box.minY)) {
      return false;
    } else if (!(this.maxX > box.maxX)) {
      return false;
    } else {
      return this.maxY > box.maxY;
    }
  }

  /**
   * Points on the border count as outside; for example, (0, 1) is not inside the box 0,0 to 2,2.
   */
  public boolean contains(float x, float y) {
    if (!(this.minX < x)) {
      return false;
    } else if (!(this.minY < y)) {
      return false;
    } else if (!(this.maxX > x)) {
      return false;
    } else {
      return this.maxY > y;
    }
  }

  public float getHeight() {
    return this.maxY - this.minY;
  }

  public float getWidth() {
    return this.maxX - this.minX;
  }

  /**
   * Halving each bound before adding keeps the sum finite when both bounds are near
   * Float.MAX_VALUE, where adding first would overflow to infinity.
   */
  public float[] getCenter() {
    return new float[]{this.minX / 2.0F + this.maxX / 2.0F, this.minY / 2.0F + this.maxY / 2.0F};
  }

  /**
   * Writes a fresh 16-byte little-endian direct buffer by absolute index, so its position stays 0
   * and it can be read from the start at once.
   */
  public ByteBuffer toByteBuffer() {
    ByteBuffer buffer = ByteBuffer.allocateDirect(16);
    ((Buffer) buffer.order(ByteOrder.LITTLE_ENDIAN)).position(0);
    buffer.putFloat(0, this.minX);
    buffer.putFloat(4, this.minY);
    buffer.putFloat(8, this.maxX);
    buffer.putFloat(12, this.maxY);
    if (buffer == null) {
      reportNull(11);
    }

    return buffer;
  }

  /**
   * Relative puts in the caller's byte order advance the position by 16 bytes, so the caller must
   * leave at least that much room.
   */
  public void write(ByteBuffer buffer) {
    if (buffer == null) {
      reportNull(12);
    }

    buffer.putFloat(this.minX).putFloat(this.minY).putFloat(this.maxX).putFloat(this.maxY);
  }

  public float area() {
    return (this.maxX - this.minX) * (this.maxY - this.minY);
  }

  /**
   * Grows this box to the union of both, taking the smaller minimum and the larger maximum on each
   * axis.
   */
  public void merge(BoundingBox box) {
    if (box == null) {
      reportNull(5);
    }

    this.minX = this.minX < box.minX ? this.minX : box.minX;
    this.minY = this.minY < box.minY ? this.minY : box.minY;
    this.maxX = this.maxX > box.maxX ? this.maxX : box.maxX;
    this.maxY = this.maxY > box.maxY ? this.maxY : box.maxY;
  }

  @Override
  public String toString() {
    return BoundingBox.class.getSimpleName() + ": " + Float.toString(this.minX) + "," + Float.toString(this.minY) + "," + Float.toString(this.maxX) + "," + Float.toString(this.maxY);
  }

  // Builds the @NotNull violation message for the given check and throws it.
  private static void reportNull(int index) {
    // Codes 6, 11, 13 and 14 mark a null return value and lead to an IllegalStateException; any
    // other code marks a null argument and leads to an IllegalArgumentException naming the
    // parameter, the class and the method, for example "box" and "intersect" for code 8.
    String format = index != 6 && index != 11 && index != 13 && index != 14
        ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
        : "@NotNull method %s.%s must not return null";
    Object[] args = new Object[index != 6 && index != 11 && index != 13 && index != 14 ? 3 : 2];
    switch (index) {
      case 1:
      case 2:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
        args[0] = "box";
        break;
      case 3:
      case 4:
        args[0] = "point";
        break;
      case 6:
      case 11:
      case 13:
      case 14:
        args[0] = "com/example/geometry/BoundingBox";
        break;
      default:
        args[0] = "buffer";
        break;
    }
    if (index != 6) {
      if (index != 11) {
        if (index != 13) {
          if (index != 14) {
            args[1] = "com/example/geometry/BoundingBox";
          } else {
            args[1] = "translate";
          }
        } else {
          args[1] = "swapCoordinates";
        }
      } else {
        args[1] = "toByteBuffer";
      }
    } else {
      args[1] = "center";
    }
    switch (index) {
      case 3:
      case 4:
        args[2] = "envelopePoint";
        break;
      case 5:
        args[2] = "merge";
        break;
      case 6:
      case 11:
      case 13:
      case 14:
        break;
      case 7:
        args[2] = "intersects";
        break;
      case 8:
        args[2] = "intersect";
        break;
      case 9:
        args[2] = "contains";
        break;
      case 10:
        args[2] = "containsEdged";
        break;
      case 12:
        args[2] = "write";
        break;
      default:
        args[2] = "<init>";
        break;
    }
    String message = String.format(format, args);
    throw index != 6 && index != 11 && index != 13 && index != 14 ? new IllegalArgumentException(message) : new IllegalStateException(message);
  }

}
