/*
 * Implements ProtocolHandler with methods that do nothing. Every send, configuration and lifecycle
 * call is empty, and the getters return null or zero, so callers get no session, no status and no
 * byte counts.
 */
package rtmp;

import com.stream.client.AmfVersion;
import com.stream.client.ProtocolLayerInfo;
import com.stream.client.media.MediaData;
import java.util.Map;

public class NoOpListener implements ProtocolHandler
  {
  /**
   * One shared EventAdapter instance, created when the class loads.
   */
  public static final RtmpListener	DEFAULT_LISTENER	= new EventAdapter();

  @Override
  public FlowControl getSession()
    {
    // Returns null, not a FlowControl, so callers must check the result before calling methods on
    // it.
    return null;
    }

  @Override
  public void sendChunkSize(int chunkSize)
    {
    }

  @Override
  public void sendNotify(int channelId, int streamId, CommandMessage notification, AmfVersion encoder)
    {
    }

  @Override
  public void sendPayload(int channelId, int streamId, MediaData streamData)
    {
    }

  @Override
  public void sendAck(long bytesReceived)
    {
    }

  @Override
  public void addListener(RtmpListener listener)
    {
    }

  @Override
  public void connect(Connection2 connectParams)
    {
    }

  @Override
  public void sendSharedObject(SharedObjectMessage request, AmfVersion encoder)
    {
    }

  @Override
  public void sendUserControl(UserControlMessage control)
    {
    }

  @Override
  public void handshake(boolean streaming, Map<String, Object> options)
    {
    }

  @Override
  public void setMediaBuffer(byte[] buffer)
    {
    }

  @Override
  public ProtocolLayerInfo getStatus()
    {
    // Returns null as well, so status lookups through this handler need the same null check.
    return null;
    }

  @Override
  public void sendWindowAckSize(int size)
    {
    }

  @Override
  public void sendInvoke(int channelId, int streamId, CommandMessage invoke, AmfVersion encoder)
    {
    }

  @Override
  public void sendMediaPayload(int channelId, int streamId, MediaData streamData)
    {
    }

  @Override
  public int getReceivedBytes()
    {
    // Always reports zero bytes received, however many calls were made.
    return 0;
    }

  @Override
  public void setReadChunkSize(int chunkSize)
    {
    }

  @Override
  public void close()
    {
    }

  @Override
  public void setWriteChunkSize(int chunkSize) {
  }
  }
