package rtmp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An object that can be written to a stream.
 */
public interface StreamWritable
{
	/**
	 * Writes this object to the given stream.
	 * 
	 * @param stream The stream to write to.
	 * 
	 * @throws java.io.IOException If an I/O error occurred.
	 */
	public void writeTo(OutputStream stream)
		throws IOException;
}
