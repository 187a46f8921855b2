/*
 * Dispatches a call by name to a method found through reflection. Each dispatch wraps the target,
 * name, arguments and callback in a DispatchTask, which runs on the caller's thread when there is
 * no executor and on the executor otherwise. The primitive mapping and the suffix are read by
 * DispatchTask while it picks a method or builds its error text.
 */
package com.stream.client.dispatch.rtmp;

import com.stream.client.dispatch.EventDispatcher;
import com.stream.client.dispatch.ResultCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * ReflectiveDispatcher: 事件分发器的反射实现.
 *
 */
public final class ReflectiveDispatcher implements EventDispatcher {

    /**
     * Appended to the target class name only in not-found error messages.
     */
    final String classSuffix;

    private final Executor executor;

    // 基本类型到可接受的包装类型的映射
    private final Map<Class, Class> boxingMap;

    /**
     * With no executor, every dispatch runs to completion on the calling thread.
     */
    public ReflectiveDispatcher() {
        this(null, ".client()");
    }

    public ReflectiveDispatcher(Executor executor, String suffix) {
        this.classSuffix = suffix;
        this.executor = executor;
        this.boxingMap = buildBoxingMap();
    }

    /**
     * Non-primitive types are not in the map and come back unchanged.
     */
    Class boxedType(Class clazz) {
        Class boxed = this.boxingMap.get(clazz);
        return null != boxed ? boxed : clazz;
    }

    private Map<Class, Class> buildBoxingMap() {
        Map<Class, Class> map = new HashMap<Class, Class>(32);

        map.put(boolean.class, Boolean.class);

        map.put(char.class, Number.class);

        map.put(byte.class, Number.class);
        map.put(short.class, Number.class);
        map.put(int.class, Number.class);
        map.put(long.class, Number.class);

        map.put(float.class, Number.class);
        map.put(double.class, Number.class);

        return map;
    }

    /**
     * Returns every method with an exactly equal name, in input order; an empty list means none.
     */
    static List<Method> findMethods(final Method methods[],
            final String methodName
    ) {
        List<Method> result = new ArrayList<Method>(methods.length);
        for (Method m : methods) {
            if (methodName.equals(m.getName())) {
                result.add(m);
            }
        }

        return result;
    }
    
    @Override
    public void dispatch(Object obj, String methodName, ResultCallback callback, Object... args) {
        // '|' is swapped for '_' when looking up the method, so "on|status" finds on_status, while
        // the given name is kept for error messages.
        String callbackName = (methodName.indexOf('|') < 0)
                ? methodName : methodName.replace('|', '_');
        Runnable task = new DispatchTask(this, obj, callbackName, methodName, args, callback);
        if (null == executor) {
            task.run();
        } else {
            this.executor.execute(task);
        }
    }

}
