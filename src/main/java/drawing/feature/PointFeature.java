/*
 * Wraps a point stored as two floats at the start of a byte buffer. Each read goes through a
 * duplicate limited to eight bytes and decoded in native order, and both the bounding box and the
 * text form come from those two values.
 */
package drawing.feature;

import geometry.BoundingBox;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;
import org.jetbrains.annotations.NotNull;
import spatial.index.SpatialItem;

public class PointFeature extends BoundedFeature implements SpatialItem {
private final ByteBuffer buffer;
public PointFeature(@NotNull ByteBuffer data, int id)  {
	super(id);
	buffer=data;
}
@NotNull
@Override
public BoundingBox getBounds() {
	FloatBuffer c=this.getCoordinates();
	return new BoundingBox(c.get(0),c.get(1));
}
@NotNull
public FloatBuffer getCoordinates() {
	ByteBuffer buffer = this.buffer.duplicate();
	buffer.order(ByteOrder.nativeOrder()).limit(8).position(0);
	return buffer.asFloatBuffer();
}
@Override
public String toString() {
	FloatBuffer point=this.getCoordinates();
	// Three decimal places in the default locale, so the decimal separator follows the system
	// setting.
	return String.format(Locale.getDefault(), "%.3f %.3f",point.get(0),point.get(1));
}
}
