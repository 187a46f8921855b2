/*
 * Static helpers that read typed values out of loosely typed parameter maps, falling back to
 * defaults, plus a quiet close for sockets and streams.
 */
package rtmp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.ssl.SSLContext;

public final class RtmpUtils {

    /**
     * Only an Integer is accepted: a Long or String value returns the default and is not
     * converted.
     */
    public static int asInt(Object value, int defaultValue) {
        if (value == null || !(value instanceof Integer)) return defaultValue;
        return ((Integer) value).intValue();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String inactivityTimeoutMessage(int timeoutSeconds) {
        return "Inactivity timeout(" + timeoutSeconds + "s) is expired";
    }

    public static Proxy asProxy(Object value) {
        if (value == null) return Proxy.NO_PROXY;
        // Any value that is not a Proxy means a direct connection.
        if (value instanceof Proxy) return (Proxy) value;
        return Proxy.NO_PROXY;
    }

    /**
     * Closes input, then output, then the socket. Each close is tried separately, so one failure
     * does not stop the others.
     */
    public static void closeQuietly(Socket socket, InputStream input, OutputStream output) {
        if (input != null) {
            try { input.close(); } catch (Exception ignored) {}
        }
        if (output != null) {
            try { output.close(); } catch (Exception ignored) {}
        }
        if (socket != null) {
            try { socket.close(); } catch (Exception ignored) {}
        }
    }

    public static boolean asBoolean(Object value, boolean defaultValue) {
        if (value == null || !(value instanceof Boolean)) return defaultValue;
        return ((Boolean) value).booleanValue();
    }

    public static SocketAddress asSocketAddress(Object value) {
        if (value == null) return null;
        if (value instanceof SocketAddress) return (SocketAddress) value;
        return null;
    }

    public static SSLContext asSslContext(Object value) {
        if (value == null) return null;
        if (value instanceof SSLContext) return (SSLContext) value;
        return null;
    }
}
