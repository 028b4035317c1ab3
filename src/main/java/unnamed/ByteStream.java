package unnamed;

/**
 * Class for handling byte arrays
 */
public final class ByteStream {
	/**
	 * Current byte array
	 */
	private byte[] buffer;

	/**
	 * The position to write/read on the byte array
	 */
	private int position = 0;
	
	/**
	 * Returns whether the byte array has been released
	 */
	public final boolean isReleased() {
		if (this.buffer == null) { return true; }
		return false;
	}

	/**
	 * Creates new instance of ByteStream with an empty byte array
	 */
	public ByteStream() {
		this(16);
	}

	/**
	 * Creates new instance of ByteStream with an empty 16-byte array; the size
	 * argument is not used
	 */
	private ByteStream(int size) {
		this.buffer = new byte[16];
		this.position = 0;
	}

	/**
	 * Creates new instance of ByteStream from existing byte array
	 */
	public ByteStream(byte[] buffer) {
		this.buffer = buffer;
		this.position = 0;
	}

	/**
	 * Writes a boolean to the byte array
	 */
	public final void writeBoolean(boolean value) {
		this.ensureCapacity(1);
		this.buffer[this.position++] = (byte)(value ? 1 : 0);
	}

	/**
	 * Writes a byte to the byte array
	 */
	public final void writeByte(byte value) {
		this.ensureCapacity(1);
		this.buffer[this.position++] = value;
	}

	/**
	 * Writes an integer to the byte array as a byte
	 */
	public final void writeByteFromInt(int value) {
		this.writeByte((byte) value);
	}

	/**
	 * Writes a short integer to the byte array as bytes
	 */
	public final void writeShort(short value) {
		// Written big endian, so 0x1234 becomes 0x12 then 0x34.
		this.ensureCapacity(2);
		this.buffer[this.position + 1] = (byte)value;
		this.buffer[this.position] = (byte)(value >>> 8);
		this.position += 2;
	}

	/**
	 * Writes an integer to the byte array as a short integer
	 */
	public final void writeShortFromInt(int value) {
		this.writeShort((short)value);
	}

	/**
	 * Writes an integer to the byte array
	 */
	public final void writeInt(int value) {
		// Written big endian, high byte first, so 1 becomes 0, 0, 0, 1.
		this.ensureCapacity(4);
		this.buffer[this.position + 3] = (byte)value;
		this.buffer[this.position + 2] = (byte)(value >>> 8);
		this.buffer[this.position + 1] = (byte)(value >>> 16);
		this.buffer[this.position] = (byte)(value >> 24);
		this.position += 4;
	}

	/**
	 * Write a long integer to the byte array
	 */
	public final void writeLong(long value) {
		this.ensureCapacity(8);
		this.buffer[this.position + 7] = (byte) ((int) value);
		this.buffer[this.position + 6] = (byte) ((int) (value >>> 8));
		this.buffer[this.position + 5] = (byte) ((int) (value >>> 16));
		this.buffer[this.position + 4] = (byte) ((int) (value >>> 24));
		this.buffer[this.position + 3] = (byte) ((int) (value >>> 32));
		this.buffer[this.position + 2] = (byte) ((int) (value >>> 40));
		this.buffer[this.position + 1] = (byte) ((int) (value >>> 48));
		this.buffer[this.position] = (byte) ((int) (value >>> 56));
		this.position += 8;
	}

	/**
	 * Writes an array of bytes to the byte array
	 */
	public final void writeBytes(byte[] buffer) {
		if (buffer == null) {
			return;
		}
		this.ensureCapacity(buffer.length);
		System.arraycopy(buffer, 0, this.buffer, this.position, buffer.length);
		this.position += buffer.length;
	}

	/**
	 * Writes a UTF-8 string to the byte array
	 */
	public final void writeUTF(String s) {
		int length = s.length();
		int count = 0;
		int offset = 0;
		for (int i = 0; i < length; ++i) {
			char c;
			// A char 0 takes two bytes, so "é" (233) and "\0" each count 2 bytes while "A" counts
			// 1.
			if ((c = s.charAt(i)) <= 0 || c > 127) {
				if (c > 2047) {
					count += 3;
				} else {
					count += 2;
				}
			} else {
				++count;
			}
		}
		byte[] byteArray;
		// The encoded byte count goes in a two byte big endian prefix ahead of the text.
		byteArray = new byte[count + 2];
		byteArray[offset++] = (byte) (count >>> 8);
		byteArray[offset++] = (byte) count;
		int n = 0;
		char c;
		while (n < length && (c = s.charAt(n)) > 0 && c <= 127) {
			byteArray[offset++] = (byte) c;
			++n;
		}
		while (n < length) {
			if ((c = s.charAt(n)) > 0 && c <= 127) {
				byteArray[offset++] = (byte) c;
			} else if (c > 2047) {
				byteArray[offset++] = (byte) (224 | (c >> 12 & 15));
				byteArray[offset++] = (byte) (128 | (c >> 6 & 63));
				byteArray[offset++] = (byte) (128 | (c & 63));
			} else {
				byteArray[offset++] = (byte) (192 | (c >> 6 & 31));
				byteArray[offset++] = (byte) (128 | (c & 63));
			}
			++n;
		}
		this.writeBytes(byteArray);
	}

	/**
	 * Reads a boolean from the byte array
	 */
	public final boolean readBoolean() {
		return (buffer[this.position++] != 0);
	}

	/**
	 * Reads a byte from the byte array
	 */
	public final byte readByte() {
		return this.buffer[this.position++];
	}

	/**
	 * Reads a short integer from the byte array
	 */
	public final short readShort() {
		// Bytes 0x01 0x2C read as 300. Reading past the end throws ArrayIndexOutOfBoundsException.
		short value = (short) (((buffer[this.position + 1] & 0xFF) + ((buffer[this.position] & 0xFF) << 8)));
		this.position += 2;
		return value;
	}

	/**
	 * Reads an integer from the byte array
	 */
	public final int readInt() {
		int value = (buffer[this.position + 3] & 0xFF) +
				((this.buffer[this.position + 2] & 0xFF) << 8) +
				((this.buffer[this.position + 1] & 0xFF) << 16) +
				((this.buffer[this.position] & 0xFF) << 24);
		this.position += 4;
		return value;
	}

	/**
	 * Reads a long integer from the byte array
	 */
	public final long readLong() {
		long lowbit = (buffer[this.position + 7] & 0xFF) +
				(((long) this.buffer[this.position + 6] & 0xFF) << 8) +
				(((long) this.buffer[this.position + 5] & 0xFF) << 16) +
				(((long) this.buffer[this.position + 4] & 0xFF) << 24) +
				(((long) this.buffer[this.position + 3] & 0xFF) << 32) +
				(((long) this.buffer[this.position + 2] & 0xFF) << 40) +
				(((long) this.buffer[this.position + 1] & 0xFF) << 48) +
				(((long) this.buffer[this.position] & 0xFF) << 56);
		this.position += 8;
		return lowbit;
	}

	/**
	 * Reads an array of bytes of specified length from the byte array
	 */
	public final byte[] readBytes(int length) {
		// A length of -1, or one running past the end, reads only up to the end of the buffer.
		if (length == -1 || this.position + length > this.buffer.length) {
			length = this.buffer.length - this.position;
		}
		byte[] array = new byte[length];
		System.arraycopy(this.buffer, this.position, array, 0, length);
		this.position += length;
		return array;
	}

	/**
	 * Reads an array of bytes of specified length from the specified position
	 */
	public final byte[] readBytesAt(int position, int length) {
		if (length == -1 || position + length > this.buffer.length) {
			length = this.buffer.length - position;
		}
		byte[] array = new byte[length];
		System.arraycopy(this.buffer, position, array, 0, length);
		return array;
	}

	/**
	 * Reads a UTF-8 string from the byte array
	 */
	public final String readUTF() {
		int high = readUnsignedByte();
		int low = readUnsignedByte();
		int length = (high | low) < 0 ? -1 : (high << 8) + low;
		if (length == -1) {
			System.err.println("Error!! ByteArray: readUTF()");
			return "ERROR";
		}
		byte[] bytes = this.readBytes(length);
		// When fewer bytes remain than the prefix states, null is returned instead of a partial
		// string.
		if (length > bytes.length) {
			return null;
		}
		char[] chars = new char[length];
		int index = 0;
		int count = 0;
		int second;
		int c;
		while (index < length && (c = bytes[index] & 255) <= 127) {
			++index;
			chars[count++] = (char)c;
		}
		while (index < length) {
			c = bytes[index] & 255;
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				++index;
				chars[count++] = (char)c;
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			default:
				++index;
				break;
			case 12:
			case 13:
				index += 2;
				second = bytes[index - 1];
				chars[count++] = (char)((c & 31) << 6 | second & 63);
				break;
			case 14:
				index += 3;
				second = bytes[index - 2];
				int third = bytes[index - 1];
				chars[count++] = (char)((c & 15) << 12 | (second & 63) << 6 | (third & 63) << 0);
			}
		}
		return new String(chars, 0, count);
	}

	/**
	 * Resizes the byte array
	 */
	private void ensureCapacity(int newLength) {
		// Grows by exactly the requested size, even when the write would just fit. For example,
		// with 16 bytes at position 12, writeInt grows the buffer to 20.
		if (this.position + newLength >= this.buffer.length) {
			byte[] newArray = new byte[this.buffer.length + newLength];
			System.arraycopy(this.buffer, 0, newArray, 0, this.buffer.length);
			this.buffer = newArray;
		}
	}

	/**
	 * Reads an unsigned byte from the byte array
	 */
	private int readUnsignedByte() {
		return this.buffer[this.position++] & 0xFF;
	}

	/**
	 * Returns the bytes before the current position, or the whole byte array
	 * when the position is 0 or at its end
	 */
	public final byte[] toByteArray() {
		// In the other cases the live buffer itself is returned, not a copy.
		if (this.position < this.buffer.length && this.position > 0) {
			return this.readBytesAt(0, this.position);
		} else {
			return this.buffer;
		}
	}

	/**
	 * Sets the position to 0
	 */
	public final void reset() {
		this.position = 0;
	}

	/**
	 * Returns the position
	 */
	public final int getPosition() {
		return this.position;
	}
	
	/**
	 * Drops the byte array
	 */
	public final void release() {
		// After this, isReleased() is true and any read or write throws NullPointerException.
		this.buffer = null;
	}
	
	/**
	 * Returns the length of the byte array
	 */
	public final int length() {
		return this.buffer.length;
	}
}
