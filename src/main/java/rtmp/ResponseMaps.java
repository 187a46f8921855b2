/*
 * Static builders that collect values into plain HashMaps for RTMP status replies and for the
 * connect command's parameters.
 */
package rtmp;

import com.stream.client.AmfVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds RTMP command response maps and connection parameter maps.
 */
public final class ResponseMaps {

    /** Builds an error response map with code, level=error, and description. */
    public static Map<String, Object> buildErrorMap(String code, String description) {
        return buildMap(code, "error", description);
    }

    /** Builds a map with code, level, and description fields. */
    public static Map<String, Object> buildMap(String code, String level, String description) {
        // A HashMap does not keep insertion order, and null code or description values are stored
        // as given.
        HashMap<String, Object> response = new HashMap<String, Object>(8);
        response.put("code", code);
        response.put("level", level);
        response.put("description", description);
        return response;
    }

    /** Builds the connection parameters map for the connect command. */
    public static Map<String, Object> buildConnectParams(String app, boolean fpad,
            String pageUrl, String swfUrl, String tcUrl, String flashVer,
            int videoCodecs, int audioCodecs, int videoFunction, int capabilities,
            AmfVersion objectEncoding) {
        HashMap<String, Object> params = new HashMap<String, Object>(16);
        params.put("app", app);
        params.put("fpad", Boolean.valueOf(fpad));
        params.put("pageUrl", pageUrl);
        params.put("swfUrl", swfUrl);
        params.put("tcUrl", tcUrl);
        params.put("flashVer", flashVer);
        params.put("videoCodecs", Integer.valueOf(videoCodecs));
        params.put("audioCodecs", Integer.valueOf(audioCodecs));
        params.put("videoFunction", Integer.valueOf(videoFunction));
        params.put("capabilities", Integer.valueOf(capabilities));
        // Only AmfVersion.VERSION_0 maps to 0. Every other value, null included, maps to 3.
        params.put("objectEncoding", Integer.valueOf(objectEncoding == AmfVersion.VERSION_0 ? 0 : 3));
        return params;
    }

    /** Builds a status response map with code, level=status, and description. */
    public static Map<String, Object> buildStatusMap(String code, String description) {
        return buildMap(code, "status", description);
    }
}
