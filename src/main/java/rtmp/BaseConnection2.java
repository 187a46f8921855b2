/*
 * Base for connection implementations that keeps their shared state: a parameter map completed
 * with defaults, the AMF encoding, an owner, a description and a set of listeners. The constructor
 * passes the caller's map through withDefault. createConnectParams later reads several of those
 * entries to build the connect parameters through ResponseMaps.buildConnectParams. notifyIOError
 * and notifyNetStatus forward each event to every registered listener.
 */
package rtmp;

import com.stream.client.AmfVersion;
import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.impl.DefaultAmfConverter;
import com.stream.client.core.net.NetConnection;
import com.stream.client.core.net.NetConnectionListener;
import com.stream.client.dispatch.EventDispatcher;
import com.stream.client.dispatch.rtmp.ReflectiveDispatcher;
import com.alvanex.Logger;
import com.alvanex.backend.LoggerFactory;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseConnection2 implements NetConnection
{
    private static final AmfVersion DEFAULT_ENCODING = AmfVersion.VERSION_0;
    private Object owner = this;
    /**
     * Starts as VERSION_0, and setEncoding falls back to the same value when given null.
     */
    private AmfVersion encoding = BaseConnection2.DEFAULT_ENCODING;
    private String state = "none";
    private String description = "";
    private Map<String, Object> parameters = null;
    /**
     * A CopyOnWriteArraySet ignores duplicate listeners, and notifications iterate over a
     * snapshot, so listeners can be added while events are being sent.
     */
    private Collection<NetConnectionListener> listeners = new CopyOnWriteArraySet();

    public BaseConnection2(Map<String, Object> paramMap)
    {
        this.parameters = withDefault(paramMap);
    }

    /**
     * Each cast assumes the stored value has the type withDefault passes for that key. A null
     * entry makes unboxing throw NullPointerException, and a value of another type throws
     * ClassCastException.
     */
    public static Map<String, Object> createConnectParams(NetConnection info, String tcUrl, String appName)
    {
        return ResponseMaps.buildConnectParams(appName,
                ((Boolean) info.getParameters().get("fpad")).booleanValue(),
                (String) info.getParameters().get("pageUrl"),
                (String) info.getParameters().get("swfUrl"), tcUrl,
                (String) info.getParameters().get("flashVer"),
                ((Integer) info.getParameters().get("videoCodecs")).intValue(),
                ((Integer) info.getParameters().get("audioCodecs")).intValue(),
                ((Integer) info.getParameters().get("videoFunction")).intValue(),
                ((Integer) info.getParameters().get("capabilities")).intValue(),
                info.getEncoding());
    }

    /**
     * Works on a copy, so the caller's map is never modified; null starts from an empty map. Each
     * setting is handed to MapUtils.putUnlessSameType with its expected type and default value.
     */
    public static Map<String, Object> withDefault(Map<String, Object> currentValues)
    {
        Map result;
        if (currentValues == null)
            result = new HashMap();
        else {
            result = new HashMap(currentValues);
        }
        MapUtils.putUnlessSameType(result, "IOTimeout", Integer.class, Integer.valueOf(50));
        MapUtils.putUnlessSameType(result, "rcvBufSize", Integer.class, Integer.valueOf(262144));
        MapUtils.putUnlessSameType(result, "sndBufSize", Integer.class, Integer.valueOf(262144));
        MapUtils.putUnlessSameType(result, "streamBufSize", Integer.class, Integer.valueOf(524288));
        MapUtils.putUnlessSameType(result, "rtmptUseHttpUrlConnection", Boolean.class, Boolean.valueOf(false));
        MapUtils.putUnlessSameType(result, "enableMediaStreamAbsoluteTimestamp", Boolean.class, Boolean.valueOf(false));
        MapUtils.putUnlessSameType(result, "rtmptEnableFcsIdent", Boolean.class, Boolean.valueOf(false));
        MapUtils.putUnlessSameType(result, "enableAcknowledgementEventNotification", Boolean.class, Boolean.valueOf(false));
        MapUtils.putUnlessSameType(result, "handshakeTimeout", Integer.class, Integer.valueOf(30));
        MapUtils.putUnlessSameType(result, "inactivityTimeout", Integer.class, Integer.valueOf(-1));
        MapUtils.putUnlessSameType(result, "maxRtmpPacketSize", Integer.class, Integer.valueOf(2097152));
        MapUtils.putUnlessSameType(result, "maxUploadBandwidth", Integer.class, Integer.valueOf(-1));
        MapUtils.putUnlessSameType(result, "setFirstMediaFrameRtimeToZero", Boolean.class, Boolean.valueOf(true));
        MapUtils.putUnlessSameType(result, "windowAcknowledgementSize", Integer.class, Integer.valueOf(131072));
        MapUtils.putUnlessSameType(result, "chunkSize", Integer.class, Integer.valueOf(128));
        MapUtils.putUnlessSameType(result, "fpad", Boolean.class, Boolean.valueOf(false));
        MapUtils.putUnlessSameType(result, "pageUrl", String.class, "");
        MapUtils.putUnlessSameType(result, "swfUrl", String.class, "");
        MapUtils.putUnlessSameType(result, "flashVer", String.class, "WIN 10,1,53,64");
        MapUtils.putUnlessSameType(result, "videoCodecs", Integer.class, Integer.valueOf(252));
        MapUtils.putUnlessSameType(result, "audioCodecs", Integer.class, Integer.valueOf(3191));
        MapUtils.putUnlessSameType(result, "videoFunction", Integer.class, Integer.valueOf(1));
        MapUtils.putUnlessSameType(result, "capabilities", Integer.class, Integer.valueOf(15));
        Object invoker;
        // The dispatcher, converter and logger entries are replaced by new defaults whenever they
        // are missing or of the wrong type, so later code can cast them without checking.
        if (((invoker = result.get("methodInvoker")) == null) || (!(invoker instanceof EventDispatcher)))
            result.put("methodInvoker", new ReflectiveDispatcher());
        Object converter;
        if (((converter = result.get("objectCreator")) == null) || (!(converter instanceof AmfConverter)))
            result.put("objectCreator", new DefaultAmfConverter());
        Object logger;
        if (((logger = result.get("logger")) == null) || (!(logger instanceof Logger)))
            result.put("logger", LoggerFactory.create(2, "Logger"));
        return result;
    }

    @Override
    public final Map<String, Object> getParameters() {
        return this.parameters;
    }

    public void setEncoding(AmfVersion encoding) {
        if (encoding == null) {
            this.encoding = AmfVersion.VERSION_0;
        } else
            this.encoding = encoding;
    }

    public void addListener(NetConnectionListener listener)
    {
        this.listeners.add(listener);
    }

    public void setOwner(Object owner) {
        // A null owner resets to this connection, so getOwner never returns null.
        this.owner = (owner == null ? this : owner);
    }

    public final void notifyIOError(String event) {
        Iterator i = this.listeners.iterator();
        while (i.hasNext())
            ((NetConnectionListener) i.next()).onIOError(this, event);
    }

    public void setDescription(String pattern, Object... args) {
        this.description = pattern;
    }

    @Override
    public Object getOwner()
    {
        return this.owner;
    }

    public final void notifyNetStatus(Map<String, Object> params) {
        Iterator i = this.listeners.iterator();
        while (i.hasNext())
            ((NetConnectionListener) i.next()).onNetStatus(this, params);
    }

    @Override
    public AmfVersion getEncoding()
    {
        return this.encoding;
    }
}
