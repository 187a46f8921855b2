/*
 * Wraps an output stream and encrypts every byte written with an optional Rc4Cipher before passing
 * it on, while a null transform writes bytes unchanged. Array writes are encrypted into a private
 * 1024-byte buffer one chunk at a time, so encrypted output never goes into the caller's array and
 * memory use does not grow with the write size. close and flush simply forward to the wrapped
 * stream.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An encoding output stream, which only buffers as many bytes as is
 * required to encode data that has been written.
 */
public final class EncodingOutputStream
	extends OutputStream
{
	/**
	 * Current encoding transform. `null`=Don't encrypt.
	 */
	private Rc4Cipher
		transform = null;

	/**
	 * Encoding buffer; reused for every write.
	 */
	private byte[]
		buffer = new byte[1024];

	/**
	 * The stream that this output stream output goes to.
	 */
	private final OutputStream
		out;

	/**
	 * Creates a new encoding output stream, which will write to the given
	 * output stream.
	 * 
	 * @param out The output stream to write to.
	 * @param transform The transform to use when transforming the bytes that
	 *   will be written to the given output stream.
	 */
	public EncodingOutputStream(OutputStream out, Rc4Cipher transform)
	{
		this.out = out;
		this.transform = transform;
	}

	/**
	 * Closes this output stream.
	 * 
	 * @throws IOException If an I/O error occurs.
	 */
	public void close()
		throws IOException
	{
		out.close();
	}

	/**
	 * Flushes this output stream.
	 * 
	 * @throws IOException If an I/O error occurs.
	 */
	public void flush()
		throws IOException
	{
		out.flush();
	}

	/**
	 * Writes the given byte to the output stream, modifying it using the
	 * current transform
	 * 
	 * @throws IOException If an I/O error occurs.
	 */
	public void write(int c)
		throws IOException
	{
		// c is narrowed to its low 8 bits before crypt. The & 0xff turns the signed result back
		// into the 0..255 range.
		out.write(transform != null ? ((int)transform.crypt((byte)c) & 0xff) : c);
	}

	/**
	 * Writes the given number of bytes of the given byte[] to the output
	 * stream, encoding them in chunks through the internal buffer.
	 * 
	 * @throws IOException If an I/O error occurs.
	 */
	public void write(byte[] buffer, int offset, int count)
		throws IOException
	{
		if (transform == null)
		{
			out.write(buffer, offset, count);
		}
		else
		{
			// Because this is a do-while, a count of 0 still runs once with n = 0 and writes
			// nothing. A count of 2500 goes out as chunks of 1024, 1024 and 452, each encrypted
			// and then written before the next, so crypt sees the bytes in order.
			do
			{
				int n = Math.min(this.buffer.length, count);

				transform.crypt(buffer, offset, this.buffer, 0, n);

				out.write(this.buffer, 0, n);

				offset += n;
				count -= n;
			}
			while (count > 0);
		}
	}
}
