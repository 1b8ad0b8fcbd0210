/*
 * Parses a packed archive from either a named resource or a byte array into an entry table plus
 * one data block. The format is an unsigned byte entry count, then for each entry a length byte,
 * that many XOR-encoded name bytes and an unsigned 16-bit size, followed by all entry bodies back
 * to back. Offsets are running sums of the sizes, so bodies have no padding between them. Lookups
 * match names exactly and return either a copy of the bytes or an ImageRef built over a slice of
 * the shared block.
 */
package app.game2;

import app.net.ImageRef;
import com.badlogic.gdx.Gdx;
import app.state.GameController;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ArchiveReader {
	public DataInputStream stream;
	public int entryCount;
	public String[] entryNames;
	public int[] entryOffsets;
	public int[] entrySizes;
	public byte[] data;
	// XOR key for entry names and data; set the real key here
	public final byte[] xorKey = new byte[]{(byte)75, (byte)69, (byte)89, (byte)95, (byte)80, (byte)76, (byte)65, (byte)67, (byte)69, (byte)72, (byte)79, (byte)76, (byte)68};
	public final int keyLength;

	public ArchiveReader(String resourceName) throws IOException {
		this.keyLength = 13;
		try {
			// The screen check picks between a classpath resource and a libGDX internal file for
			// the same name.
			InputStream input = GameController.isHighResScreen() ? ArchiveReader.class.getResourceAsStream(resourceName)
				 : Gdx.files.internal(resourceName).read();
			if (input != null) {
				this.stream = new DataInputStream(input);
			}
		} catch (Exception exception) {
			// Open failures are only printed, and parsing then proceeds with whatever stream was
			// set.
			exception.printStackTrace();
		}
		try {
			this.entryCount = this.stream.readUnsignedByte();
			this.entryNames = new String[this.entryCount];
			this.entryOffsets = new int[this.entryCount];
			this.entrySizes = new int[this.entryCount];
			int totalSize = 0;
			int offset = 0;
			for (int index = 0; index < this.entryCount; ++index) {
				// The name length is read as a signed byte, so names hold at most 127 bytes; each
				// size is an unsigned short, so each body holds at most 65535 bytes.
				byte[] nameBytes = new byte[this.stream.readByte()];
				this.stream.readFully(nameBytes);
				// Each name is decoded on its own, so the key restarts at its first byte for every
				// name.
				this.xorDecode(nameBytes);
				this.entryNames[index] = new String(nameBytes);
				this.entryOffsets[index] = offset;
				this.entrySizes[index] = this.stream.readUnsignedShort();
				totalSize += this.entrySizes[index];
				offset += this.entrySizes[index];
			}
			this.data = new byte[totalSize];
			this.stream.readFully(this.data);
			// The whole block is decoded in one pass, so a body's key phase depends on its offset
			// in the block, not on its own start.
			this.xorDecode(this.data);
		} catch (IOException ioException) {
			// an unreadable archive keeps whatever was read so far
			return;
		} finally {
			if (this.stream != null) {
				this.stream.close();
			}
		}
	}

	public ArchiveReader(byte[] rawData) throws IOException {
		this.keyLength = 13;
		ByteArrayInputStream inputStream = new ByteArrayInputStream(rawData);
		this.stream = new DataInputStream(inputStream);
		try {
			this.entryCount = this.stream.readUnsignedByte();
			this.entryNames = new String[this.entryCount];
			this.entryOffsets = new int[this.entryCount];
			this.entrySizes = new int[this.entryCount];
			int totalSize = 0;
			int offset = 0;
			for (int index = 0; index < this.entryCount; ++index) {
				byte[] nameBytes = new byte[this.stream.readByte()];
				this.stream.read(nameBytes);
				this.xorDecode(nameBytes);
				this.entryNames[index] = new String(nameBytes);
				this.entryOffsets[index] = offset;
				this.entrySizes[index] = this.stream.readUnsignedShort();
				totalSize += this.entrySizes[index];
				offset += this.entrySizes[index];
			}
			this.data = new byte[totalSize];
			this.stream.readFully(this.data);
			this.xorDecode(this.data);
		} catch (EOFException eofException) {
		} catch (IOException ioException) {
		} finally {
			if (this.stream != null) {
				this.stream.close();
			}
		}
	}

	/**
	 * Decodes in place; applying it twice restores the input. Byte i uses key byte i mod 13, so
	 * byte 14 uses key byte 1.
	 */
	public void xorDecode(byte[] data) {
		int length = data.length;
		for (int index = 0; index < length; ++index) {
			data[index] = (byte)(data[index] ^ this.xorKey[index % this.keyLength]);
		}
	}

	/**
	 * Linear scan in table order, so with duplicate names the first one wins. Unlike the image
	 * loaders, a missing name throws rather than returning null.
	 */
	public byte[] readEntry(String entryName) throws Exception {
		for (int index = 0; index < this.entryCount; ++index) {
			if (this.entryNames[index].compareTo(entryName) != 0) continue;
			byte[] buffer = new byte[this.entrySizes[index]];
			// The caller gets a fresh copy sized to the entry, so changing it leaves the archive
			// data as it is.
			System.arraycopy(this.data, this.entryOffsets[index], buffer, 0, this.entrySizes[index]);
			return buffer;
		}
		throw new Exception("File '" + entryName + "' not found!");
	}

	public ImageRef loadImage(String entryName) {
		if (entryName == null) {
			return null;
		}
		if (entryName == "") {
			return null;
		}
		for (int index = 0; index < this.entryCount; ++index) {
			if (this.entryNames[index].compareTo(entryName) != 0) continue;
			// The shared data block is passed with the entry's offset and length rather than
			// copied.
			return ImageRef.loadFromBuffer(this.data, this.entryOffsets[index], this.entrySizes[index]);
		}
		return null;
	}

	/**
	 * Same lookup as loadImage but without the null and empty checks; the callback goes unchanged
	 * to ImageRef.
	 */
	public ImageRef loadImageWith(String entryName, BulletCallback callback) {
		for (int index = 0; index < this.entryCount; ++index) {
			if (this.entryNames[index].compareTo(entryName) != 0) continue;
			return ImageRef.loadWithCallback(this.data, this.entryOffsets[index], this.entrySizes[index], callback);
		}
		return null;
	}
}
