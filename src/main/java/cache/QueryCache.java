/*
 * Stores one int value per feature id in a fixed-size memory-mapped file: a 16-byte little-endian
 * header (magic, version 1, entry count, source id) followed by 8-byte entries. Given a positive
 * count, the constructor creates the file with every entry set to -1; given a count of 0, it opens
 * an existing file and takes the count and source id from its header. putEntry fills an entry with
 * the feature id and value, and getEntry returns the value only when the stored id matches. flush
 * forces the mapping to disk, and close flushes before closing the file.
 */
package cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class QueryCache {
	private int entryCount;
	private int sourceId;
	private MappedByteBuffer entryBuffer;
	private final RandomAccessFile file;
	private final String path;

	@SneakyThrows
	public QueryCache(@NotNull String path, int entryCount, int sourceId) {
		if (entryCount < 0) {
			throw new IllegalArgumentException("Can't create negative cache.");
		}

		// A trailing .cq is removed first so that a non-negative source id can go before it:
		// "roads.cq" with source 3 gives "roads.3.cq", and with source -1 gives "roads.cq".
		if(path.endsWith(".cq")) {
			path = path.substring(0, path.length() - 3);
		}
		
		if (sourceId >= 0) {
			this.path = String.format("%s.%d%s", path, sourceId, ".cq");
		} else {
			this.path = path + ".cq";
		}

		File file = new File(this.path);
		if (entryCount == 0 && !file.exists()) {
			throw new FileNotFoundException();
		}

		if (entryCount > 0) {
			this.entryCount = entryCount;
			this.sourceId = sourceId;

			// create query index file.
			FileOutputStream stream = new FileOutputStream(file);
			try {
				// write header.
				byte[] intBytes = new byte[4];
				ByteBuffer intBuffer = ByteBuffer.wrap(intBytes);
				intBuffer.order(ByteOrder.LITTLE_ENDIAN);
				intBuffer.position(0);

				intBuffer.put(DrawingCache.QTREE_MAGIC);
				stream.write(intBytes);
				intBuffer.putInt(0, 1);
				stream.write(intBytes);
				intBuffer.putInt(0, this.entryCount);
				stream.write(intBytes);
				intBuffer.putInt(0, sourceId);
				stream.write(intBytes);

				// write int -1.
				intBuffer.putInt(0, -1);

				// write proto index.
				for (int i = 0; i < this.entryCount; i++) {
					stream.write(intBytes);
					stream.write(intBytes);
				}
			} finally {
				stream.flush();
				stream.close();
			}
		}

		this.file = new RandomAccessFile(file, "rw");
		FileChannel channel = this.file.getChannel();

		// Opening reads the source id from the header into the field, though the path was already
		// built from the id passed in.
		if (entryCount == 0) {
			ByteBuffer headerBuffer = ByteBuffer.allocateDirect(16);
			headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
			headerBuffer.position(0);

			byte[] magicBytes = new byte[4];
			channel.position(0);
			channel.read(headerBuffer);
			headerBuffer.rewind();

			headerBuffer.get(magicBytes);
			if (!DrawingCache.compareMagic(DrawingCache.QTREE_MAGIC, magicBytes)) {
				this.file.close();
				throw new Exception("Invalid query cache.");
			}
			int version = headerBuffer.getInt();
			if (1 < version) {
				this.file.close();
				throw new Exception("Unsupported query cache version.");
			}
			this.entryCount = headerBuffer.getInt();
			this.sourceId = headerBuffer.getInt();
		}

		// No byte order is set on this mapping, so entries use the default big-endian order,
		// unlike the little-endian header.
		this.entryBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 16, this.entryCount * 8);
	}

	@NotNull
	public static QueryCache open(@NotNull String path, int sourceId) {
		return new QueryCache(path, 0, sourceId);
	}

	public void flush() {
		entryBuffer.force();
	}

	@SneakyThrows
	public void close() {
		flush();

		this.entryBuffer = null;

		if (file != null) {
			file.close();
		}
	}

	public int getEntry(int featureId) throws QueryResultNotFoundException {
		if (featureId < 1 || featureId > entryCount) {
			throw new IndexOutOfBoundsException();
		}

		// read index chunk.
		int chunkOffset = (featureId - 1) * 8;

		// read chunk index.
		int recordedIndex = entryBuffer.getInt(chunkOffset);
		// An empty entry holds -1, which never equals a valid id, so it is also reported as not
		// found.
		if (featureId != recordedIndex) {
			throw new QueryResultNotFoundException(featureId);
		}

		return entryBuffer.getInt(chunkOffset + 4);
	}

	@SneakyThrows
	public void putEntry(int featureId, int value, boolean overwrite) {
		if (featureId < 1 || featureId > entryCount) {
			throw new IndexOutOfBoundsException();
		}

		// read index chunk.
		int chunkOffset = (featureId - 1) * 8;
		// With overwrite true, the entry is replaced without checking what it held.
		if (!overwrite) {
			// read chunk index.
			int recordedIndex = entryBuffer.getInt(chunkOffset);
			if (recordedIndex != -1) {
				throw new FeatureAlreadyCachedException(featureId);
			}
		}

		// write index.
		entryBuffer.putInt(chunkOffset, featureId);
		// write value.
		entryBuffer.putInt(chunkOffset + 4, value);
	}
}
