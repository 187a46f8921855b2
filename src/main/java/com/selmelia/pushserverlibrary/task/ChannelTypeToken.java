/*
 * Captures HashMap<String, Boolean> as a generic type so Gson can parse UpdateChannelTask's
 * channel map.
 */
package com.selmelia.pushserverlibrary.task;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class ChannelTypeToken extends TypeToken<HashMap<String, Boolean>> {
    final UpdateChannelTask owner;

    ChannelTypeToken(UpdateChannelTask updateChannelTask) {
        super();
        owner = updateChannelTask;
    }
}
