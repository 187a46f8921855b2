/*
 * Gson type token for List<NextSessionData>, which GetNextSessionTask uses to parse its reply;
 * owner keeps the task that created it.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.NextSessionData;

import java.util.List;

class NextSessionListType extends TypeToken<List<NextSessionData>> {
    final GetNextSessionTask owner;

    NextSessionListType(GetNextSessionTask owner) {
        super();

        this.owner = owner;

    }
}
