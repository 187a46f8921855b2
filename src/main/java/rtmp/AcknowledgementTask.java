/*
 * Reports a peer's acknowledgement to the client as progress: the acknowledged value against the
 * bytes the connection has received when the task runs.
 */
package rtmp;

class AcknowledgementTask implements Runnable {
  final ProtocolMessageHandler handler;
  final long ackValue;
    AcknowledgementTask(ProtocolMessageHandler handler, long ackValue) {
        this.handler = handler;
        this.ackValue = ackValue;
    }

    @Override
    public void run() {
      handler.session.client.onProgress(ackValue, handler.session.connection.getReceivedBytes());
    }
}
