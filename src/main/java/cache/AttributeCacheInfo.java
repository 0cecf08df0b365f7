/*
 * Reads only the 20-byte header of a ".ca" attribute cache, without mapping the file, and checks
 * the magic and version the same way AttributeCache does. A missing file, bad magic or newer
 * version all surface as an IllegalArgumentException that carries no cause.
 */
package cache;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.jetbrains.annotations.NotNull;

public class AttributeCacheInfo {

	private final int count;
	private final AttributeCache.AttributeType type;
	private final int recordSize;

	public AttributeCacheInfo(@NotNull final String path) {
		String f = path.endsWith(".ca") ? path : path + ".ca";
		File file = new File(f);
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[20];
				in.read(buffer);
				ByteBuffer bb = ByteBuffer.wrap(buffer);
				bb.order(ByteOrder.LITTLE_ENDIAN).position(0);
				byte[] sig = new byte[4];
				bb.get(sig);
				if (DrawingCache.compareMagic(AttributeCache.magic, sig) == false)
					throw new Exception("Invalid attribute cache file.");
				int version = bb.getInt();
				if (1 < version)
					throw new IllegalStateException("Unsupported attribute cache version.");
				this.count = bb.getInt();
				this.type = AttributeCache.AttributeType.fromCode(bb.getInt());
				this.recordSize = bb.getInt();
			} finally {
				in.close();
			}
		} catch (final Exception e) {
			throw new IllegalArgumentException();
		}
	}

	public AttributeCache.AttributeType getType() {
		return this.type;
	}

}
