/*
 * Exposes at most limit bytes of an underlying stream by counting remaining down on every read and
 * skip. Once remaining reaches zero, reads report end of stream without touching the wrapped
 * stream. close is not overridden, so closing this stream leaves the wrapped one open.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream
    extends InputStream
{
    private final InputStream input;

    private int remaining;

    public LimitedInputStream(InputStream input, int limit)
    {
        // A zero limit is allowed and gives a stream that is empty from the start.
        if (limit < 0)
            throw new IllegalArgumentException("Parameter 'available' is negative");

        this.input = input;

        this.remaining = limit;
    }

    public int available()
        throws IOException
    {
        // Never reports more than what is left of the limit.
        return Math.min(remaining, input.available());
    }

    public int read()
        throws IOException
    {
        final int c;

        if (remaining > 0)
        {
            c = this.input.read();

            remaining -= 1;
        }
        else
        {
            c = -1;
        }

        return c;
    }

    public int read(byte[] buffer, int offset, int length)
        throws IOException
    {
        // A zero-length request still goes to the wrapped stream, which by the InputStream
        // contract returns 0.
        if (remaining == 0 && length > 0)
            return -1;

        // The request is clipped to remaining, so remaining 10 and length 64 asks for 10. Only a
        // positive result is deducted, so a -1 leaves the count unchanged.
        int read = input.read(buffer, offset, remaining < length ? remaining : length);

        if (read > 0)
            remaining -= read;

        return read;
    }

    public long skip(long total)
        throws IOException
    {
        long remaining = 0;

        // The request is clamped to remaining. A zero or negative total skips nothing and returns
        // 0.
        if ((total = Math.min(total, this.remaining)) > 0)
        {
            this.remaining -= total;

            remaining = input.skip(total);
        }

        return remaining;
    }
}
