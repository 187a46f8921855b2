/*
 * Both parts are stored as given, without copying, so changes to the passed map or list show
 * through. No null check is made on either.
 */
package com.stream.client.types;

import java.util.List;
import java.util.Map;

/**
 * AMF3 array with both named entries and dense, indexed elements.
 */
public final class MixedArray {
    public final Map<String, Object> associative;
    public final List<Object> dense;

    public MixedArray(Map<String, Object> associative, List<Object> dense) {
        this.associative = associative;
        this.dense = dense;
    }
}
