/*
 * A plain holder whose list starts empty and is filled in place, since the field itself is final.
 */
package com.stream.client.types;

import java.util.ArrayList;
import java.util.List;

/**
 * The "flex.messaging.io.ArrayCollection" externalizable: a list of values.
 */
public final class ArrayCollection {
    public final List<Object> source = new ArrayList<Object>();
}
