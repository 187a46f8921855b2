/*
 * Static lookups of session server addresses by server type and test flag, plus the host of the
 * configured base URL.
 */
package com.selmelia.tutormobile_android.sessionroom;

import android.content.Context;
import android.net.Uri;

import com.j.b.Logger;
import com.obleno.common.AppConfig;

public class TutorConnectionUtils {
    public TutorConnectionUtils() {
    }

    /**
     * Every server type yields the same test and production IP pair, so only isTest changes the
     * result.
     */
    public static String getServerIp(int serverType, boolean isTest) {
        String productionIp = null;
        String testIp = null;
        switch (serverType) {
            case 2:
            case 4:
                testIp = "203.0.113.10";
                productionIp = "203.0.113.20";
                break;
            case 1:
            default:
                testIp = "203.0.113.10";
                productionIp = "203.0.113.20";
                break;
        }
        return isTest ? testIp : productionIp;
    }

    public static String getMobapiHost(Context context) {
        String host = null;
        // Exceptions from the config or from URL parsing are printed and swallowed, which leaves
        // host null; a URL with no host part also gives null.
        try {
            host = Uri.parse(AppConfig.getInstance(context).getBaseUrl()).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("TutorConnectionUtils", "getMobapiHost: " + host);
        return host;
    }

    /**
     * Types 2 and 4 share one production host, and every other type, including 1, gets the other;
     * the test host never varies.
     */
    public static String getApiHost(int serverType, boolean isTest) {
        String productionHost = null;
        String testHost = null;
        switch (serverType) {
            case 2:
            case 4:
                testHost = "qa.session-server.example";
                productionHost = "cnapi.session-server.example";
                break;
            case 1:
            default:
                testHost = "qa.session-server.example";
                productionHost = "twapi.session-server.example";
                break;
        }
        return isTest ? testHost : productionHost;
    }
}
