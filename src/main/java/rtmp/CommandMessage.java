/*
 * Holds an RTMP command: a name, an invoke id, a command object and arguments. Equality is
 * delegated to MessageEquality.sameCommand.
 */
package rtmp;

import java.io.Serializable;
import java.util.Arrays;

public final class CommandMessage implements Serializable
{
    /**
     * Zero marks a notification and any other value an invocation, as hashCode and toString show.
     */
    public int invokeId;

    public String name;

    public Object commandObject;

    public Object arguments;

    public CommandMessage()
    {
    }

    public CommandMessage(int id, String name, Object commandObject, Object arguments)
    {
        this.invokeId = id;
        this.name = name;
        this.commandObject = commandObject;
        this.arguments = arguments;
    }

    public CommandMessage(String name, Object commandObject, Object arguments)
    {
        this.invokeId = 0;
        this.name = name;
        this.commandObject = commandObject;
        this.arguments = arguments;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            if (obj == this)
            {
                result = true;
            }
            else if ((obj instanceof CommandMessage))
            {
                result = MessageEquality.sameCommand(this, (CommandMessage)obj);
            }
        }
        return result;
    }

    /**
     * Notifications hash by name and invocations by id. Equal messages share both values, so this
     * agrees with equals.
     */
    @Override
    public int hashCode()
    {
        int result = 0;
        if (this.invokeId == 0) {
            result = this.name.hashCode();
        } else {
            result = this.invokeId;
        }
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (this.invokeId == 0) {
            sb.append("Notify [");
        } else {
            sb.append("Invoke [").append(this.invokeId).append(",");
        }
        sb.append(this.name).append(",");

        sb.append(this.commandObject).append(",");
        // An Object[] argument list is expanded element by element, and any other value uses its
        // own toString.
        sb.append((this.arguments instanceof Object[]) ? Arrays.toString((Object[])this.arguments) : this.arguments).append("]");

        return sb.toString();
    }
}
