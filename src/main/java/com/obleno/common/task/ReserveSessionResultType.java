/*
 * A Gson TypeToken that keeps the element type ArrayList<ClassResultData> for ReserveSessionTask's
 * reply.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.ClassResultData;

import java.util.ArrayList;

class ReserveSessionResultType extends TypeToken<ArrayList<ClassResultData>> {
    final ReserveSessionTask owner;

    ReserveSessionResultType(ReserveSessionTask pOwner) {
        owner = pOwner;
    }
}
