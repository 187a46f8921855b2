/*
 * Queued by notifyNetStatus to run on the dispatcher. A true success flag closes the connection
 * and hands the map on as its final status.
 */
package rtmp;

import java.util.Map;

class ConnectNotifier implements Runnable {
    final NetConnectionImpl connection;
    final boolean success;
    final Map info;

    ConnectNotifier(NetConnectionImpl connection, boolean success, Map info) {
        this.connection = connection;
        this.success = success;
        this.info = info;
    }

    @Override
    public void run() {
        if (this.success) {
            this.connection.close(this.info);
        }
    }
}
