/*
 * Maps between Java objects and AMF typed objects by reflection. An outgoing object becomes a
 * ClassObject named by its fully qualified class, carrying its public non-static fields. Incoming
 * typed objects pass through unchanged, and Externalizable types are named and created by class
 * name.
 */
package com.stream.client.amf.impl;

import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.ClassObject;

import java.io.Externalizable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sends Java objects as typed AMF objects named by their class, with their public instance fields
 * as properties; reads Externalizable types by class name.
 */
public final class DefaultAmfConverter implements AmfConverter {

    /** An instance of the named Externalizable class, or null when there is none. */
    @Override
    public Externalizable createExternalizable(String type) {
        try {
            // Passing false loads the class without running its static initialisers. Any failure,
            // including a missing class or a missing no-argument constructor, is caught below and
            // gives null.
            Class<?> c = Class.forName(type, false, DefaultAmfConverter.class.getClassLoader());
            return Externalizable.class.isAssignableFrom(c) ? (Externalizable) c.getDeclaredConstructor().newInstance() : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String externalizableName(Externalizable source) {
        return source.getClass().getName();
    }

    /** Typed objects are handed on as they are read. */
    @Override
    public Object unwrapObject(ClassObject source) {
        return source;
    }

    @Override
    public ClassObject wrapObject(Object source) {
        ClassObject out = new ClassObject(source.getClass().getName());
        // getFields returns public fields, inherited ones included, so non-public state is never
        // sent. Static fields are skipped by the next check.
        for (Field f : source.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    out.properties.put(f.getName(), f.get(source));
                } catch (IllegalAccessException e) {
                    // public fields are readable
                }
            }
        }
        return out;
    }
}
