/*
 * Wraps an input stream and passes every byte read through an optional Rc4Cipher transform,
 * decoding only as bytes are pulled. The transform is fixed at construction, and a null transform
 * turns every method into a plain pass-through. read, read(byte[]) and skip all call crypt in the
 * same order the bytes come off the stream, so the transform sees the stream as one continuous
 * sequence.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * A decoding input stream, which reads from a regular input stream and
 * decodes/de-crypts the data read from that stream on-demand. Only as
 * much data as needed at the moment will be read and decoded.
 */
public final class DecodingInputStream
	extends InputStream
{
	/**
	 * Input stream to read from.
	 */
	private final InputStream
		input;

	/**
	 * Current decoding transform.
	 */
	private Rc4Cipher
		transform = null;

	/**
	 * Creates a new decoding input stream to read from the given input
	 * stream.
	 * 
	 * @param input The input stream to read from.
	 * @param transform The transform to use.
	 */
	public DecodingInputStream(InputStream input, Rc4Cipher transform)
	{
		this.input = input;
		this.transform = transform;
	}

	/**
	 * Returns the number of bytes currently available for reading.
	 * 
	 * @return The number of bytes available.
	 * 
	 * @throws IOException If an I/O error occurs.
	 */
	public int available()
		throws IOException
	{
		return input.available();
	}

	/**
	 * Closes this input stream.
	 * 
	 * @throws IOException If an I/O error occurs.
	 */
	public void close()
		throws IOException
	{
		input.close();
	}

	/**
	 * Reads the next byte from the input stream, decoding it as it does so.
	 * 
	 * @throws IOException
	 */
	public int read()
		throws IOException
	{
		int c = input.read();

		// End of stream (-1) is returned as is, without calling the transform.
		if (c >= 0 && (transform != null))
		{
			// The & 0xFF puts the signed decoded byte back in the 0..255 range, so a decoded 0xFF
			// is not mistaken for end of stream.
			c = ((int)transform.crypt((byte)c)) & 0xFF;
		}

		return c;
	}

	/**
	 * Reads bytes from the input stream into the given byte[], at the given
	 * offset and of the specified length.
	 * 
	 * @throws IOException
	 */
	public int read(byte[] buffer, int offset, int count)
		throws IOException
	{
		int read = input.read(buffer, offset, count);

		if (transform != null)
		{
			// Decodes in place over the bytes the wrapped stream just placed in the buffer.
			transform.crypt(buffer, offset, buffer, offset, read);
		}

		return read;
	}

	/**
	 * Skips the requested amount of bytes, but still decodes (throws away) the
	 * bytes skipped.
	 * 
	 * @throws IOException
	 */
	public long skip(long n)
		throws IOException
	{
		long remaining = 0;

		if (n > 0)
		{
			// n is capped by available(), so skip may cover fewer bytes than asked and returns 0
			// when nothing is buffered.
			if ((n = Math.min(n, available())) > 0)
			{
				if (transform != null)
				{
					for (long i = 0; i < n; i++)
					{
						// One crypt call is made per byte to be skipped, so the transform
						// processes as many bytes as a read of the same span would have.
						transform.crypt((byte)0);
					}
				}

				remaining = input.skip(n);
			}
		}

		return remaining;
	}
}
