/*
 * Holds a user control message: an event type, up to three integer parameters and optional data.
 */
package rtmp;

import java.io.Serializable;
import java.util.Arrays;

public final class UserControlMessage implements Serializable
{
    public final int eventType;

    public final int param1;

    public final int param2;

    public final int param3;

    /**
     * Compared in equals as a byte array. It is not included in hashCode or toString.
     */
    public Object data;

    /**
     * Parameters that are not supplied default to -1, so (3, 1) gives param2 = -1 and param3 = -1.
     */
    public UserControlMessage(int type, int param1)
    {
        this(type, param1, -1);
    }

    public UserControlMessage(int type, int param1, int param2)
    {
        this(type, param1, param2, -1);
    }

    public UserControlMessage(int pType, int pOne, int pTwo, int pThree)
    {
        this.eventType = pType;
        this.param1 = pOne;
        this.param2 = pTwo;
        this.param3 = pThree;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean ret = false;
        if (obj != null)
        {
            if (obj == this)
            {
                ret = true;
            } else {
                if (!(obj instanceof UserControlMessage)) {
                    return false;
                }
                UserControlMessage msg = (UserControlMessage)obj;
                if (this.eventType != msg.eventType) {
                    return false;
                }
                if (this.param1 != msg.param1) {
                    return false;
                }
                if (this.param2 != msg.param2) {
                    return false;
                }
                if (this.param3 != msg.param3) {
                    return false;
                }
                // Two null data fields count as equal, and a null field never equals a non-null
                // one.
                if (this.data != null)
                {
                    if (msg.data == null) {
                        return false;
                    }
                    // Compares contents with Arrays.equals, so two different arrays with the same
                    // bytes match.
                    if (!Arrays.equals((byte[])this.data, (byte[])msg.data)) {
                        return false;
                    }
                }
                else if (msg.data != null) {
                    return false;
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * The sum ignores data, which keeps it consistent with equals. Messages with (1, 2) and (2, 1)
     * parameters collide.
     */
    @Override
    public int hashCode()
    {
        return this.eventType + this.param1 + this.param2 + this.param3;
    }

    /**
     * Prints the type and the three parameters only.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("UserControlMessage [").append(this.eventType).append(",").append(this.param1).append(",");
        sb.append(this.param2).append(",").append(this.param3).append("]");

        return sb.toString();
    }
}
