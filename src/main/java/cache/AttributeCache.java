/*
 * Stores one attribute record per id (1 to count) in a file ending in ".ca", behind a 20-byte
 * little-endian header holding the magic, version 1, count, type code and record size. A record
 * size of 4 selects an indexed layout: 12-byte entries of id, offset and length, followed by
 * variable-length data appended at the end of the file. Any other size uses fixed slots of an id
 * plus the payload. The constructor creates or opens the file and memory-maps it.
 * writeAttributeData fills each slot once, and getData returns views of the mapped bytes. The data
 * mapping only covers the file length at the time of mapping, so appended data becomes readable
 * through getData only after remapData.
 */
package cache;

import app.layer.cache.attribute.AttributeWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class AttributeCache implements Closeable {
	
	/**
	 * Record kind stored in the header as an int code; fromCode maps codes 0 to 6 back to their
	 * constants and maps any other code, including -1, to UNKNOWN.
	 */
	public static enum AttributeType {
		UNKNOWN (-1),
		POINT (0x00),
		SYMBOL (0x01),
		TEXTLABEL (0x02),
		LINE (0x03),
		CONTOUR (0x04),
		TEXTDATA (0x05),
		TRACKDATA (0x06);
		public final int code;

		private AttributeType(int code) {
			this.code = code;
		}

		public static AttributeType fromCode(int code) {
			switch (code) {
			case 0x06:
				return TRACKDATA;
			case 0x05:
				return TEXTDATA;
			case 0x04:
				return CONTOUR;
			case 0x03:
				return LINE;
			case 0x02:
				return TEXTLABEL;
			case 0x01:
				return SYMBOL;
			case 0x00:
				return POINT;
			default:
				return UNKNOWN;
			}
		}
	}

	/**
	 * First four header bytes, checked with DrawingCache.compareMagic both when opening here and
	 * in AttributeCacheInfo.
	 */
	protected static final byte[] magic = new byte[] { 'X', 'M', 'C', 'A' };

	protected final String path;
	protected int count;
	/**
	 * Payload size plus 4 bytes for the id; a value of exactly 4 selects the indexed layout.
	 */
	protected int recordSize = 0;
	protected AttributeType type;
	
	private MappedByteBuffer dataBuffer;
	private MappedByteBuffer indexBuffer;
	
	protected FileChannel channel;
	protected RandomAccessFile file;
	
	// count > 0 creates a new cache file, count == 0 opens an existing one
	@SneakyThrows
	public AttributeCache(@NotNull final String path, final int count, @NotNull final AttributeType type, final int size) {
		if (count < 0 || size < 0)
			throw new IllegalArgumentException("Can't create negative sized cache.");
		
		this.path = path.endsWith(".ca") ? path : path + ".ca";
		
		File f = new File(this.path);
		if (count == 0 && f.exists() == false)
			throw new FileNotFoundException();
		
		if (count > 0) {
			this.count = count;
			this.type = type;
			// A payload size of 0 gives recordSize 4, which switches to the index plus appended
			// data layout.
			this.recordSize = size + 4;
			
			FileOutputStream os = new FileOutputStream(f);
			try {
				// build header
				byte[] buffer = new byte[4];
				ByteBuffer bb = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
				os.write(magic);
				bb.putInt(0, 1);
				os.write(buffer);
				bb.putInt(0, this.count);
				os.write(buffer);
				bb.putInt(0, this.type.code);
				os.write(buffer);
				bb.putInt(0, this.recordSize);
				os.write(buffer);
				// write initial feature index with all id = -1;
				bb.putInt(0, -1);
				// Indexed layout: three -1 ints per id (id, offset, length), so a count of 10
				// writes 120 bytes after the 20-byte header.
				if (this.recordSize == 4) {
					for (int i = 0; i < this.count; i++) {
						os.write(buffer);
						os.write(buffer);
						os.write(buffer);
					}
				} else {
					// Fixed layout: each slot is a -1 id followed by size zero bytes; the id is
					// later overwritten to mark the slot as filled.
					byte[] data = new byte[size];
					for (int i = 0; i < this.count; i++) {
						os.write(buffer);
						os.write(data);
					}					
				}
			} finally {
				os.flush();
				os.close();
			}
		}
		
		file = new RandomAccessFile(f, "rw");
		channel = file.getChannel();
		
		// validate header
		if (count == 0) {
			// When opening, the header is read back from the file, and the type and size arguments
			// are ignored.
			ByteBuffer bb = ByteBuffer.allocateDirect(20).order(ByteOrder.LITTLE_ENDIAN);
			channel.position(0).read(bb);
			bb.rewind();
			byte[] sig = new byte[4];
			bb.get(sig);
			if (DrawingCache.compareMagic(sig, magic) == false) {
				file.close();
				throw new IllegalArgumentException("Invalid attribute cache.");
			}
			int version = bb.getInt();
			if (1 < version) {
				file.close();
				throw new IllegalStateException("Unsupported attribute cache version.");
			}
			this.count = bb.getInt();
			this.type = AttributeType.fromCode(bb.getInt());
			this.recordSize = bb.getInt();
		}
		// map index
		if (this.recordSize == 4) {
			indexBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 20, this.count * 12);
			indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		// map data
		this.remapData();
	}
	
	public static boolean exists(final String path) {
		final String s = path.endsWith(".ca") ? path : path + ".ca";
		return new File(s).exists();
	}
	
	@NotNull
	public static AttributeCache open(@NotNull final String path) {
		return new AttributeCache(path, 0, AttributeType.UNKNOWN, 0);
	}

	@SneakyThrows
	public void remapData() {
		if (dataBuffer != null) {
			dataBuffer.force();
		}

		// Data starts after the header, plus the index when there is one; a count of 10 in indexed
		// mode gives a start offset of 140.
		long start = this.recordSize == 4 ? 20 + (this.count * 12) : 20; 
		long length = channel.size() - start;
		// An indexed cache with nothing appended yet has no data region, so dataBuffer stays null
		// until a write and a remap.
		if (0 == length)
			dataBuffer = null;
		else {
			dataBuffer = channel.map(FileChannel.MapMode.READ_WRITE, start, length);
			dataBuffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
		}
	}

	@Override
	public void close() throws IOException {
		flush();
		
		indexBuffer = null;
		dataBuffer = null;
		
		channel.close();
		file.close();
	}

	public void remapIndex() throws IOException {
		if (this.recordSize != 4) {
			indexBuffer = null;
			return;
		}
		
		indexBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 20, this.count * 12);
		indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	public void flush() throws IOException {
		if (indexBuffer != null) {
			indexBuffer.force();
		}
		if (dataBuffer != null) {
			dataBuffer.force();
		}
		channel.force(false);
	}

	@NotNull
	public AttributeType getType() {
		return this.type;
	}

	@SneakyThrows
	public void writeAttributeData(final int attributeId, @NotNull final AttributeWriter writer) {
		if (attributeId < 1 || attributeId > this.count)
			throw new IndexOutOfBoundsException();

		if (indexBuffer != null) {
			// The entry for id 3 starts at byte 24 of the index; a -1 id there means the slot is
			// free.
			int idx = (attributeId - 1) * 12;
			if (indexBuffer.getInt(idx) != -1) 
				throw new FeatureAlreadyCachedException(attributeId);
			// New data is appended at the current end of the file through the channel, outside the
			// existing data mapping.
			long position = channel.size();
			writer.writeTo(channel.position(position));
			final long dataLength = channel.size() - position;
			// A write that produces no bytes leaves the entry at -1, so the id can be written
			// again and getData still rejects it.
			if (0 == dataLength) {
				;
			} else {
				// The offset is stored relative to the data region: with a count of 10, data
				// appended at file byte 140 is recorded as 0.
				position = position - ((this.count * 12) + 20);
				indexBuffer.putInt(idx, attributeId);
				indexBuffer.putInt(idx += 4, (int) position);
				indexBuffer.putInt(idx += 4, (int) dataLength);
			}
		} else {
			// fixed-size records: id followed by the record data
			int idx = (attributeId - 1) * this.recordSize;
			if (-1 != dataBuffer.getInt(idx)) 
				throw new FeatureAlreadyCachedException(attributeId);
			dataBuffer.putInt(idx, attributeId);
			// The payload goes right after the slot id; with recordSize 12, id 3 has its id at
			// data byte 24 (file byte 44) and its payload from file byte 48.
			channel.position((idx + 20) + 4);
			writer.writeTo(channel);
		}
	}
	
	@NotNull
	@SneakyThrows
	public ByteBuffer getData(final int attributeId) {
		if (attributeId < 1 || attributeId > this.count)
			throw new IndexOutOfBoundsException();

		if (indexBuffer != null) {
			int idx = (attributeId - 1) * 12;
			final int checkId = indexBuffer.getInt(idx);
			// Entries that were never written still hold -1 and fail this check.
			if (checkId != attributeId)
				throw new InvalidCacheEntryException(attributeId);
			final int position = indexBuffer.getInt(idx += 4);
			final int length = indexBuffer.getInt(idx += 4);
			// Reads go through a duplicate so the shared buffer's position and limit stay
			// unchanged; the returned slice is a view of the mapped file, not a copy.
			final ByteBuffer shadow = dataBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
			shadow.limit(position + length).position(position);
			return shadow.slice();
		}

		final int idx = (attributeId - 1) * this.recordSize;
		if (dataBuffer.getInt(idx) != attributeId)
			throw new InvalidCacheEntryException(attributeId);
		final ByteBuffer shadow = dataBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		// Skips the 4-byte id, so the slice covers only the payload.
		shadow.limit(idx + this.recordSize).position(idx + 4);
		return shadow.slice();
	}

}
