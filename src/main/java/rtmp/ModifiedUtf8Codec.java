/*
 * Static, stateless helpers that encode and decode Modified UTF-8 for streams, DataInputs and byte
 * arrays, plus fixed-width big-endian and little-endian integer reads and writes. The encoders map
 * each Java char on its own to one, two or three bytes, so a surrogate pair becomes two three-byte
 * sequences. The decoders reverse this and skip lead bytes they do not recognise.
 * Deserializer.readString decodes its strings through readModifiedUtf, and readFullyWithTimeout
 * polls available() with a bounded idle budget instead of blocking.
 */
package rtmp;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Modified UTF-8 codec and integer helpers, with the following methods:
 * <ul>
 * <li><code>writeModifiedUtf()</code> - Writes out the given string, returns
 * the number of bytes written.</li>
 * <li><code>readModifiedUtf()</code> - Reads in and returns a string based on
 * the given length in bytes.</li>
 * <li><code>modifiedUtfLength()</code> - Returns the number of bytes that a
 * given string consumes, as encoded as Modified UTF-8.</li>
 * <li><code>writeModifiedUtfTo()</code> - Writes the given string to the given
 * byte array, and returns the number of bytes written.</li>
 * </ul>
 */
public final class ModifiedUtf8Codec
{
	/**
	 * CR LF bytes; "\r\n".
	 */
	public static final byte[] CRLF = new byte[] { '\r', '\n' };

	/**
	 * Writes the given string using Modified UTF-8 encoding to the given data
	 * output stream, and returns the number of bytes written.
	 * 
	 * @param out Output to write to.
	 * @param string The string to write.
	 * 
	 * @return The number of bytes written.
	 * 
	 * @throws IOException If an I/O error occurred.
	 */
	public static int writeModifiedUtf(DataOutput out, String string)
		throws IOException
	{
		// Returns the encoded byte count, so a caller can track output size without a second pass.
		// A null string writes nothing and returns 0.
		int bytes = 0;

		if (string != null)
		{
			int length = string.length();

			for (int i = 0; i < length; i++)
			{
				char c = string.charAt(i);

				// Here char 0 is written as a single byte, like every char up to 0x7F.
				if (c >= 0x0000 && c <= 0x007F)
				{
					bytes++;

					out.writeByte((byte)c);
				}
				else if (c > 0x07FF)
				{
					bytes += 3;

					// Three-byte form for chars above 0x07FF: 4, 6 and 6 payload bits under the
					// 1110, 10 and 10 prefixes. For example, 0x20AC becomes E2 82 AC.
					out.writeByte((byte)(0xE0 | ((c >> 12) & 0x0F)));
					out.writeByte((byte)(0x80 | ((c >>  6) & 0x3F)));
					out.writeByte((byte)(0x80 | ((c >>  0) & 0x3F)));
				}
				else
				{
					bytes += 2;

					// Two-byte form for 0x80 to 0x07FF. For example, 0xE9 becomes C3 A9.
					out.writeByte((byte)(0xC0 | ((c >>  6) & 0x1F)));
					out.writeByte((byte)(0x80 | ((c >>  0) & 0x3F)));
				}
			}
		}

		return bytes;
	}

	/**
	 * Reads two bytes from the given stream and returns the combined value as
	 * an interger.
	 * 
	 * @param stream The stream to read from.
	 * 
	 * @return The integer that was read.
	 * 
	 * @throws IOException If an I/O error occurred.
	 */
	public static int readUnsignedShort(InputStream stream)
		throws IOException
	{
		// Reads big-endian, first byte high. If the stream ends, read returns -1 and the sum comes
		// out negative instead of an exception being thrown.
		return (stream.read() << 8) + (stream.read() << 0);
	}

	/**
	 * Reads the stream until a CR has been read, then reads and throws away
	 * the byte after it. Returns the number of bytes stored before the CR, or
	 * before the end of the stream.
	 * 
	 * @param stream The stream to read from.
	 * @param b The byte buffer to write to.
	 * 
	 * @return The number of bytes read.
	 * 
	 * @throws IOException If an I/O error occurs.
	 */
	public static int readLine(InputStream stream, byte[] b)
		throws IOException
	{
		int i = 0;
		int c;

		// Only CR ends a line, so a bare LF is stored as data. b must be large enough for the
		// whole line, because i is not checked against its length.
		while ((c = stream.read()) != (int)CRLF[0])
		{
			if (c == -1)
				return i;

			b[i] = (byte)c;
			i++;
		}
		// Discards the byte after CR, normally LF, without checking its value.
		stream.read();

		return i;
	}

	/**
	 * Writes the given two-byte integer to the given stream in Big-Endian order
	 * and returns the number of bytes written (2, or 16-bit). Does not flush
	 * the stream.
	 * 
	 * @param out The stream to write to.
	 * @param value The value to write.
	 * 
	 * @return The number of bytes written (2).
	 *
	 * @throws IOException If an I/O error occurs.
	 */
	public static int writeShort(OutputStream out, int value)
		throws IOException
	{
		// Writes only the low 16 bits, high byte first: 0x1234 gives 12 34.
		out.write((value >> 8) & 0xff);
		out.write((value >> 0) & 0xff);

		return 2;
	}

	/**
	 * Returns the number of bytes that the given string will use when it is
	 * encoded according to the Modified UTF-8 standard.
	 * 
	 * @param string The string to get the modified UTF-8 size of.
	 * 
	 * @return The number of bytes that that string takes up.
	 */
	public static int modifiedUtfLength(String string)
	{
		int count = 0;

		if (string != null)
		{
			int length = string.length();

			for (int i = 0; i < length; i++)
			{
				char c = string.charAt(i);

				// Only 0x01 to 0x7F count as one byte. Char 0 and 0x80 to 0x07FF count as two, and
				// higher chars count as three. For example, 'a', 0xE9 and 0x20AC total 1 + 2 + 3 =
				// 6.
				if ((c >= 0x0001) && (c <= 0x007F))
				{
					count++;
				}
				else if (c > 0x07FF)
				{
					count += 3;
				}
				else
				{
					count += 2;
				}
			}
		}

		return count;
	}

	public static int writeIntTo(byte[] buffer, int offset, int value)
	{
		// Writes big-endian, so indexes offset through offset + 3 must exist: 0x01020304 gives 01
		// 02 03 04.
		buffer[offset + 0] = (byte)(value >> 24);
		buffer[offset + 1] = (byte)(value >> 16);
		buffer[offset + 2] = (byte)(value >>  8);
		buffer[offset + 3] = (byte)(value >>  0);
		return 4;
	}

	/**
	 * Writes the given string as Modified UTF-8 to the given buffer, starting
	 * at the given offset of the buffer. The number of bytes written is
	 * returned.
	 * 
	 * @param buffer The byte[] buffer to write to.
	 * @param offset The offset of the <code>buffer</code> to write to.
	 * @param string The string to write to the output.
	 * 
	 * @return The number of bytes written.
	 */
	public static int writeModifiedUtfTo(byte[] buffer, int offset, String string)
	{
		int bytes = 0;

		if (string != null)
		{
			int length = string.length();
			final int start = offset;

			for (int i = 0; i < length; i++)
			{
				char c = string.charAt(i);

				// Uses the same byte layout as writeModifiedUtf. The buffer must already have room
				// for the whole encoded string from offset on.
				if (c >= 0x0000 && c <= 0x007F)
				{
					buffer[offset] = (byte)c; offset += 1;
				}
				else if (c > 0x07FF)
				{
					buffer[offset] = (byte)(0xE0 | ((c >> 12) & 0x0F)); offset += 1;
					buffer[offset] = (byte)(0x80 | ((c >>  6) & 0x3F)); offset += 1;
					buffer[offset] = (byte)(0x80 | ((c >>  0) & 0x3F)); offset += 1;
				}
				else
				{
					buffer[offset] = (byte)(0xC0 | ((c >>  6) & 0x1F)); offset += 1;
					buffer[offset] = (byte)(0x80 | ((c >>  0) & 0x3F)); offset += 1;
				}
			}

			// The return value is the distance offset advanced.
			bytes = offset - start;
		}

		return bytes;
	}

	/**
	 * Reads <code>length</code> bytes from the given data input, decoding them
	 * as a Modified UTF-8 string, which is then returned.
	 * 
	 * @param in The data input to read from.
	 * @param length The length of the string to read (in bytes).
	 * 
	 * @return The read string.
	 * 
	 * @throws IOException If an I/O error occurred.
	 */
	public static String readModifiedUtf(DataInput in, int length)
		throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid string length: " + length);

		// The initial capacity is capped at 1024, so a large declared length does not preallocate
		// a huge builder before any bytes arrive.
		StringBuilder r = new StringBuilder(Math.min(length, 1024));

		for (int i = 0; i < length;)
		{
			int c = in.readByte() & 0xFF;

			// i advances by the width of the sequence the lead byte announces. readByte throws
			// EOFException if the input ends early.
			if ((c >= 0) && (c <= 127))
			{
				i += 1;

				r.append((char)c);
			}
			else if ((c >= 192) && (c <= 223))
			{
				i += 2;

				int c2 = in.readByte() & 0xFF;

				r.append((char)(((c & 0x1F) << 6) | (c2 & 0x3F)));
			}
			else if ((c >= 224) && (c <= 239))
			{
				i += 3;

				int c2 = in.readByte() & 0xFF;
				int c3 = in.readByte() & 0xFF;

				r.append((char)(((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0)));
			}
			else
			{
				// Lead bytes 0x80 to 0xBF and 0xF0 to 0xFF are consumed as one byte and produce no
				// char.
				i += 1;
			}
		}

		return r.toString();
	}

	/**
	 * Reads modified UTF8 string
	 * 
	 * @param stream The stream to read bytes from.
	 * @param length The length of the string to read (in bytes).
	 * 
	 * @return The read string.
	 * 
	 * @throws IOException If an I/O error occurred.
	 */
	public static String readModifiedUtfStream(InputStream stream, int length)
		throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid string length: " + length);

		StringBuilder buffer = new StringBuilder(Math.min(length, 1024));

		for (int inn = 0; inn < length;)
		{
			int c = stream.read();

			// End of stream is checked only on the lead byte. A continuation read that returns -1
			// contributes six one-bits after masking.
			if (c < 0)
				throw new EOFException();

			if ((c >= 0) && (c <= 127))
			{
				inn += 1;
				buffer.append((char)c);
			}
			else if ((c >= 192) && (c <= 223))
			{
				inn += 2;
				int c2 = stream.read();
				buffer.append((char)(((c & 0x1F) << 6) | (c2 & 0x3F)));
			}
			else if ((c >= 224) && (c <= 239))
			{
				inn += 3;
				int c2 = stream.read();
				int c3 = stream.read();
				buffer.append((char)(((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0)));
			}
			else
			{
				// As in readModifiedUtf, an unrecognised lead byte is consumed and produces no
				// char.
				inn += 1;
			}
		}

		return buffer.toString();
	}

	public static byte[] readBytes(InputStream stream, int length, int timeout_ms)
		throws IOException
	{
		// Allocates exactly length bytes, so a negative length fails at allocation with
		// NegativeArraySizeException.
		return readFullyWithTimeout(stream, new byte[length], 0, length, timeout_ms);
	}

	/**
	 * Reads only what available() reports, so the read call itself does not wait for data, and
	 * pauses 10 ms whenever nothing is available. The idle budget covers the whole call and is not
	 * reset when data arrives.
	 */
	public static byte[] readFullyWithTimeout(InputStream stream, byte[] buffer, int offset, int length, int timeout_ms)
		throws IOException
	{
		// Number of 10 ms waits allowed while no data is available.
		long counter = timeout_ms / 10;

		// A zero or negative length returns the buffer without reading anything.
		if (length > 0)
		{
			while (true)
			{
				// Find out how much we can actually read from the stream.
				int count = Math.min(length, stream.available());

				// If we actually have any bytes to read, then do so.
				if (count > 0)
				{
					// Read 'count' bytes into the buffer at 'offset'.
					int n = stream.read(buffer, offset, count);

					// Increase the offset by the number of bytes we read.
					offset += n;

					// Deduct the number of bytes we were able to read from the
					// total length to be read.
					length -= n;
				}
				else
				{
					// Count down and give up once the waits are used up.
					long c = counter--;
					// c takes counter's old value. With timeout_ms 50, counter is 5, which allows
					// six pauses (5 down to 0), and the seventh idle pass throws. A timeout under
					// 10 ms still allows one pause.
					if (c < 0)
						throw new IOException("Timeout expired!");

					// Nothing available yet; sleep for a bit.
					ThreadUtil.sleep(10);
				}

				// Did we read the required amount of data?
				if (length == 0)
					break;
			}
		}
		return buffer;
	}

	/**
	 * Reads a 32-bit integer from the given stream and returns it.
	 * 
	 * @param stream The stream to read from.
	 * 
	 * @return The integer that was read.
	 * 
	 * @throws IOException If an I/O error occurred.
	 */
	public static int readInt(InputStream stream)
		throws IOException
	{
		// Reads big-endian: bytes 00 00 01 02 give 258. A first byte above 0x7F lands in the sign
		// bit and gives a negative int, and a -1 from end of stream is summed in like data.
		return ((stream.read() << 24)) +
			((stream.read() << 16)) +
			((stream.read() << 8)) +
			((stream.read() << 0));
	}

	/**
	 * Writes a 16-bit Little-Endian integer `value`.
	*/
	public static int writeShortLittle(OutputStream out, int value)
		throws IOException
	{
		// Low byte first: 0x1234 gives 34 12.
		out.write((value >> 0) & 0xff);
		out.write((value >> 8) & 0xff);

		return 2;
	}

	/**
	 * Decodes modified UTF8 strings.
	 * 
	 * @param buffer Buffer to read the bytes from.
	 * @param offset The offset of the buffer.
	 * @param length The length of the string to decode (in bytes).
	 * 
	 * @return The decoded string.
	 */
	public static String decodeModifiedUtf(byte[] buffer, int offset, int length)
	{
		// Sized to length because each sequence yields at most one char per byte. The result is
		// trimmed to out.
		char r[] = new char[length];
		int out = 0;

		for (int inn = 0;inn < length;)
		{
			// Bytes are read at offset + inn, so offset + length must lie inside buffer.
			// Unrecognised lead bytes are skipped without output.
			int c = buffer[inn +offset] &0xFF;
			inn += 1;

			if ((c >= 0) && (c <= 127))
			{
				r[out++] = (char)c;
			}
			else if ((c >= 192) && (c <= 223))
			{
				int c2 = buffer[inn +offset] &0xFF;
				r[out++] = (char)(((c &0x1F) << 6) | (c2 &0x3F));
				inn += 1;
			}
			else if ((c >= 224) && (c <= 239))
			{
				int c2 = buffer[inn +offset] &0xFF;
				inn += 1;
				int c3 = buffer[inn +offset] &0xFF;
				inn += 1;
				r[out++] = (char)(((c &0x0F) << 12) | ((c2 &0x3F) << 6) | ((c3 &0x3F) << 0));
			}
		}

		return new String(r, 0, out);
	}

	public static int writeMedium(OutputStream out, int value)
		throws IOException
	{
		// Writes 24-bit big-endian and drops bits above 23, so 0x123456 gives 12 34 56.
		out.write((value >> 16) & 0xff);
		out.write((value >> 8) & 0xff);
		out.write((value >> 0) & 0xff);

		return 3;
	}

	/**
	 * Reads a 64-bit integer from the given stream and returns it.
	 * 
	 * @param stream The stream to read from.
	 * 
	 * @return The integer that was read.
	 * 
	 * @throws IOException If an I/O error occurred.
	 */
	public static long readLong(InputStream stream)
		throws IOException
	{
		// Each byte is widened to long before shifting. An int shift distance is taken mod 32, so
		// without the cast << 56 would act as << 24.
		return ((long)stream.read() << 56) +
			((long)stream.read() << 48) +
			((long)stream.read() << 40) +
			((long)stream.read() << 32) +
			((long)stream.read() << 24) +
			((long)stream.read() << 16) +
			((long)stream.read() << 8) +
			((long)stream.read() << 0);
	}

	/**
	 * Writes the given 32-bit integer to the given output stream, returning
	 * the number of bytes written.
	 * 
	 * @param out The stream to write to.
	 * @param value The value to write.
	 * 
	 * @return The number of bytes written.
	 */
	public static int writeInt(OutputStream out, int value)
		throws IOException
	{
		// 0x01020304 goes out as 01 02 03 04.
		out.write((value >> 24) & 0xff);
		out.write((value >> 16) & 0xff);
		out.write((value >> 8) & 0xff);
		out.write((value >> 0) & 0xff);

		return 4;
	}

	/**
	 * Writes a Little-Endian 32-bit integer to the given output stream;
	 * returning the number of bytes that were written.
	 * 
	 * @param out The stream to write the value to.
	 * @param value The value to write.
	 * 
	 * @return The number of bytes written.
	 */
	public static int writeIntLittle(OutputStream out, int value)
		throws IOException
	{
		// Uses the reverse order of writeInt: 0x01020304 goes out as 04 03 02 01.
		out.write((value >> 0) & 0xff);
		out.write((value >> 8) & 0xff);
		out.write((value >> 16) & 0xff);
		out.write((value >> 24) & 0xff);

		return 4;
	}
}
