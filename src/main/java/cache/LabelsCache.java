/*
 * Keeps label data for numbered labels in one memory-mapped file: a 12-byte little-endian header
 * (magic, version 1, label count), then an index of 20-byte entries, then a data region that grows
 * by appending. The constructor either creates a fresh file with an empty index or opens an
 * existing one and takes the count from its header, then maps the index and, through remapData,
 * the data region. writeLabelData appends bytes at the file end and records their offset and
 * length in the index. getLabelBuffer returns a view of those bytes but sees only data mapped at
 * the last remapData, so remapData must run after writes before they can be read.
 */
package cache;

import geo.drawing.CoordinateSystem;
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

public class LabelsCache implements Closeable {
	private final String path;
	private int labelCount;
	/**
	 * Maps the index region: the entry for label i (1-based) sits at (i - 1) * 20 and holds an int
	 * label index (-1 while empty), then a long offset into the data region, then a long length.
	 */
	private MappedByteBuffer indexBuffer;
	/**
	 * Maps everything past the index up to the file size at the last remapData; null while that
	 * region is empty.
	 */
	private MappedByteBuffer dataBuffer;
	private RandomAccessFile file;
	private FileChannel channel;

	@SneakyThrows
	public LabelsCache(@NotNull String path, int labelCount) {
		if (labelCount < 0) {
			throw new IllegalArgumentException("Can't create negative sized cache.");
		}

		if (path.endsWith(".cl")) {
			this.path = path;
		} else {
			this.path = path + ".cl";
		}

		File file = new File(this.path);
		// A count of 0 means open an existing file, so that file has to exist.
		if ((labelCount == 0) && (!file.exists())) {
			throw new FileNotFoundException();
		}

		if (labelCount > 0) {
			this.labelCount = labelCount;

			// create index file.
			FileOutputStream stream = new FileOutputStream(file);
			try {
				// write header.
				byte[] intBytes = new byte[4];
				ByteBuffer intBuffer = ByteBuffer.wrap(intBytes);
				intBuffer.order(ByteOrder.LITTLE_ENDIAN);
				intBuffer.position(0);

				intBuffer.put(DrawingCache.LINEAR_MAGIC);
				stream.write(intBytes);
				// Header word two is the format version, written as 1.
				intBuffer.putInt(0, 1);
				stream.write(intBytes);
				intBuffer.putInt(0, this.labelCount);
				stream.write(intBytes);

				// write proto index.
				for (int i = 0; i < this.labelCount; i++) {
					intBuffer.putInt(0, -1);
					stream.write(intBytes);

					stream.write(intBytes);
					stream.write(intBytes);

					stream.write(intBytes);
					stream.write(intBytes);
				}
			} finally {
				stream.flush();
				stream.close();
			}
		}

		this.file = new RandomAccessFile(file, "rw");
		this.channel = this.file.getChannel();

		// When opening, the 12-byte header is read back to check the magic and learn the label
		// count; only versions above 1 are rejected.
		if (labelCount == 0) {
			ByteBuffer headerBuffer = ByteBuffer.allocateDirect(12);
			headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
			headerBuffer.position(0);
			this.channel.position(0);
			this.channel.read(headerBuffer);
			headerBuffer.rewind();

			byte[] magicBytes = new byte[4];
			headerBuffer.get(magicBytes);
			if (!DrawingCache.compareMagic(DrawingCache.LINEAR_MAGIC, magicBytes)) {
				close();
				throw new Exception("Invalid labels cache.");
			}

			int version = headerBuffer.getInt();
			if (1 < version) {
				close();
				throw new Exception("Unsupported labels cache version.");
			}

			this.labelCount = headerBuffer.getInt();
		}

		// Example: with 3 labels the index spans file bytes 12 to 71.
		this.indexBuffer = this.channel.map(FileChannel.MapMode.READ_WRITE, 12, this.labelCount * 20);
		this.indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
		this.indexBuffer.position(0);

		remapData();
	}
	
	@SneakyThrows
	public void remapData() {
		if (dataBuffer != null) {
			// Pushes pending changes of the old mapping to the file before it is replaced.
			dataBuffer.force();
			System.gc();
		}

		// Example: 3 labels give a data offset of 72; a file of exactly 72 bytes has no label data
		// yet, so dataBuffer stays null.
		long dataOffset = 12 + (this.labelCount * 20);
		if (dataOffset == channel.size()) {
			dataBuffer = null;
		} else {
			dataBuffer = channel.map(FileChannel.MapMode.READ_WRITE, dataOffset, channel.size() - dataOffset);
			dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
			dataBuffer.position(0);
		}
	}
	
	@NotNull
	public static LabelsCache open(@NotNull String path) {
		return new LabelsCache(path, 0);
	}

	@Override
	public void close() throws IOException {
		flush();
		
		this.indexBuffer = null;
		this.dataBuffer = null;

		if (channel != null && channel.isOpen()) {
			channel.close();
		}

		if (file != null) {
			file.close();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();

		super.finalize();
	}

	public void flush() throws IOException {
		if (channel != null && channel.isOpen()) {
			if (indexBuffer != null) {
				indexBuffer.force();
			}
			if (dataBuffer != null) {
				dataBuffer.force();
			}
			if (channel != null) {
				channel.force(false);
			}
		}
	}

	@SneakyThrows
	@NotNull
	public ByteBuffer getLabelBuffer(int labelIndex) {
		// Labels are numbered from 1 to labelCount.
		if (labelIndex < 1 || labelIndex > labelCount) {
			throw new IndexOutOfBoundsException();
		}

		if (dataBuffer == null) {
			throw new Exception("Labels cache not built.");
		}

		// read index chunk.
		int chunkOffset = (labelIndex - 1) * 20;

		// read chunk index.
		int recordedIndex = indexBuffer.getInt(chunkOffset);
		// An index of -1, or one that differs from labelIndex, means nothing was written for this
		// label.
		if (recordedIndex != labelIndex || recordedIndex == -1) {
			throw new Exception("Invalid label index entry for " + Integer.toString(labelIndex));
		}

		int length, offset;
		offset = (int) indexBuffer.getLong(chunkOffset + 4);
		length = (int) indexBuffer.getLong(chunkOffset + 12);

		// adjust data buffer.
		dataBuffer.limit(offset + length);
		dataBuffer.position(offset);
		return dataBuffer.slice();
	}

	@SneakyThrows
	public void writeLabelData(int labelIndex, @NotNull CacheEntryWriter writer, double x, double y) {
		if (labelIndex < 1 || labelIndex > labelCount) {
			throw new IndexOutOfBoundsException();
		}

		// read index chunk.
		int chunkOffset = (labelIndex - 1) * 20;
		// read chunk index.
		int recordedIndex = indexBuffer.getInt(chunkOffset);
		// Each label can be written once; a filled entry raises FeatureAlreadyCachedException.
		if (recordedIndex != -1) {
			throw new FeatureAlreadyCachedException(labelIndex);
		}

		// set it to the end of the file.
		long size, offset, length;
		size = channel.size();
		channel.position(size);
		// The writer appends straight to the channel at the file end, and the length is measured
		// by how much the file grew.
		writer.write(channel, x, y, CoordinateSystem.NE);
		length = channel.size() - size;

		// calculate offset.
		offset = size - (12 + (this.labelCount * 20));

		// write index.
		indexBuffer.putInt(chunkOffset, labelIndex);
		// write offset.
		indexBuffer.putLong(chunkOffset + 4, offset);
		// write length.
		indexBuffer.putLong(chunkOffset + 12, length);

		// Index and file contents are forced to disk after every write.
		indexBuffer.force();
		channel.force(false);
	}
}
