/*
 * Holds constant setting keys and host addresses for the console and log services, with production
 * and stage variants.
 */
package com.selmelia.sessionroomlibrary.base;

/**
 * 系統連線參數設定
 **/
public class ConnectionUtils {
    /**
     * The value of each KEY_ constant is its own name.
     */
    public static final String KEY_CONSOLE_HOST = "KEY_CONSOLE_HOST";
    public static final String KEY_MOBAPI_HOST = "KEY_MOBAPI_HOST";
    public static final String KEY_LOG_HOST = "KEY_LOG_HOST";

    public static final String CONSOLE_HOST = "203.0.113.10";
    public static final String STAGE_CONSOLE_HOST = "203.0.113.20";
    public static final String CN_LOG_HOST = "cnlog.service.example";
    public static final String TW_LOG_HOST = "twlog.service.example";
    /**
     * Both stage log hosts share one address.
     */
    public static final String STAGE_CN_LOG_HOST = "qa.service.example";
    public static final String STAGE_TW_LOG_HOST = "qa.service.example";
}
