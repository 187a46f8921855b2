package rtmp;

import java.io.InputStream;

/**
 * An input stream base class that reports support for marking.
 */
public abstract class MarkSupportedInputStream
	extends InputStream
{
	/**
	 * Returns whether or not this stream supports marking.
	 * 
	 * @return true, always.
	 */
	public boolean markSupported() { return true; }
}
