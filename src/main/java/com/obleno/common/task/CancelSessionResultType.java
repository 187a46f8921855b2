/*
 * A Gson TypeToken that keeps the element type List<ClassResultData> for CancelSessionTask's
 * reply, which erasure would otherwise lose.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.ClassResultData;

import java.util.List;

class CancelSessionResultType extends TypeToken<List<ClassResultData>> {
    final CancelSessionTask owner;

    CancelSessionResultType(CancelSessionTask pOwner) {
        owner = pOwner;
    }
}
