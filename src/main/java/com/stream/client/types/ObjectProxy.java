/*
 * LinkedHashMap keeps insertion order, so entries iterate in the order they were put.
 */
package com.stream.client.types;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "flex.messaging.io.ObjectProxy" externalizable: a map of named values.
 */
public final class ObjectProxy {
    public final Map<String, Object> source = new LinkedHashMap<String, Object>();
}
