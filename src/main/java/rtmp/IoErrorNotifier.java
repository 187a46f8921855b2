/*
 * Queued by reportIoError. It tells the listener about the I/O failure, then queues a
 * Connect.Closed status with success true, which makes ConnectNotifier close the whole connection.
 */
package rtmp;

class IoErrorNotifier implements Runnable {
    final NetConnectionImpl connection;
    final StreamListener callback;
    final String reason;
    final Exception cause;

    IoErrorNotifier(NetConnectionImpl connection, StreamListener callback, String reason, Exception cause) {
        this.connection = connection;
        this.callback = callback;
        this.reason = reason;
        this.cause = cause;
    }

    @Override
    public void run() {
        // The text is the reason, then " : ", then the exception class, then its message, with
        // nothing between class and message.
        this.callback.onIOError(this.reason + (this.cause == null ? "" : " : " + this.cause.getClass() + (this.cause.getMessage() == null ? "" : this.cause.getMessage())));
        this.connection.notifyNetStatus(ResponseMaps.buildStatusMap("NetConnection.Connect.Closed", "Closed 'cause of I/O error: " + this.reason), true);
    }
}
