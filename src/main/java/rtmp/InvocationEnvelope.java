/*
 * Pairs a command with the handler that receives its result.
 */
package rtmp;

import com.stream.client.ResultHandler;

public final class InvocationEnvelope
  {
  public final CommandMessage invocation;
  public final ResultHandler handler;

  /**
   * Equality and hashCode depend only on the command. Two envelopes holding equal commands but
   * different handlers are therefore equal.
   */
  public boolean equals(Object ob)
    {
    return
        (ob == null) ? false : (ob == this) ? true :
        (ob instanceof InvocationEnvelope) ? this.invocation.equals(((InvocationEnvelope)ob).invocation) : false;
    }

  public int hashCode()
    {
    return invocation.hashCode();
    }

  public String toString()
    {
    return "RemoteInvocation [" + invocation + "," + handler + "]";
    }

  public InvocationEnvelope(CommandMessage invocation, ResultHandler handler)
    {
    this.invocation = invocation;
    this.handler = handler;
    }

  }
