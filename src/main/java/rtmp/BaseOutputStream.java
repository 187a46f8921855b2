/*
 * Abstract OutputStream subclass that adds no members of its own.
 */
package rtmp;

import java.io.OutputStream;

public abstract class BaseOutputStream
    extends OutputStream
{
}
