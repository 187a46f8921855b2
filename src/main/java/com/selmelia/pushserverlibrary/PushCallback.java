/*
 * Receives channel-update outcomes: one call per channel on success, or the failure result.
 */
package com.selmelia.pushserverlibrary;

import com.k.a.ApiResult;

public interface PushCallback {
    void onResult(ApiResult result);
    void onChannelResult(String channel, boolean result);
}
