/*
 * IOException that carries the tunnelled connection on which the failure happened; StreamPump
 * catches it on its own and passes its message to the listener's onError.
 */
package rtmp;

import java.io.IOException;

/**
 * Signals server connection exception.
 */
final class ConnectionException extends IOException {

    /**
     * The associated RTMPT connection.
     */
    final RtmptConnection connection;

    /**
     * Creates exception with the specified detail message.
     * @param connection the associated RTMPT connection
     * @param message the detail message
     */
    public ConnectionException(RtmptConnection connection, final String message) {
        super(message);
        this.connection = connection;
    }
}
