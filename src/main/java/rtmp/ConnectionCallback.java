/*
 * Flush sink that connectSharedObject gives each shared object. It sends the flushed message over
 * the connection, and a send failure goes to the stored listener.
 */
package rtmp;

class ConnectionCallback implements SharedObjectSink {
    final NetConnectionImpl connection;
    final StreamListener callback;

    ConnectionCallback(NetConnectionImpl connection, StreamListener callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void onFlush(SharedObjectMessage message) {
        this.connection.sendSharedObjectMessage(message, this.callback);
    }
}
