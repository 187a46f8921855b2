/*
 * Runs one reflective call: it finds the target's public methods with the given name, picks one,
 * invokes it with the stored arguments, and reports the result or any exception to the callback.
 * ReflectiveDispatcher builds each task and either runs it at once or hands it to its executor.
 * The dispatcher also supplies the class suffix used in error text and the primitive-to-wrapper
 * mapping used when choosing among overloads.
 */
package com.stream.client.dispatch.rtmp;

import com.stream.client.dispatch.ResultCallback;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

class DispatchTask implements Runnable {
    /**
     * The dispatcher passes the name with '|' already replaced as methodName and the name it was
     * given as callbackName.
     */
    DispatchTask(ReflectiveDispatcher rd, Object o, String methodName, String callbackName, Object[] args, ResultCallback ac) {
        this.dispatcher = rd;
        this.target = o;
        this.methodName = methodName;
        this.originalName = callbackName;
        this.args = args;
        this.callback = ac;
    }

    final ReflectiveDispatcher dispatcher;
    final Object target;
    final String methodName; // 用于查找方法的名称
    final String originalName; // 原始的事件名 ： 这个是用于 例外输出的
    final Object[] args;
    final ResultCallback callback;

    @Override
    public void run() {
        try {
            // getMethods covers only public methods, inherited ones included, and matching is on
            // the exact name.
            List<Method> methods = ReflectiveDispatcher.findMethods(target.getClass()
                    .getMethods(), methodName);

            switch (methods.size()) {
                case 0: {
                    String declClass = this.target.getClass().getSimpleName();
                    // With no callback, this exception is only caught below and dropped.
                    throw new NoSuchMethodException("Method '" + originalName + "' is not found in the "
                            + declClass + dispatcher.classSuffix + " class. Please define method '"
                            + methodName + "' in the "
                            + declClass + dispatcher.classSuffix + " class that accepts parameters "
                            + Arrays.toString(args));
                }
                case 1: {
                    
                    Method method = methods.get(0);
                    Class[] parameters = method.getParameterTypes();
                    // A lone method taking just an Object[] gets the whole argument array as its
                    // one argument, so args {1, "x"} arrive as a single Object[] {1, "x"}. Any
                    // other single method gets the arguments spread out, and an arity mismatch
                    // makes invoke throw.
                    Object result = (parameters.length == 1 && parameters[0] == Object[].class)
                            ? method.invoke(target, new Object[]{args}) : method.invoke(target, args);

                    // void 返回的结果 是 null
                    if (null != this.callback)
                        this.callback.onSuccess(result);
                    
                    return;
                }
                // Among overloads, the first one in getMethods order whose arity and argument
                // types fit is chosen.
                default: {
                    Method matched = null;
                    for (final Method m : methods) {
                        final Class[] parameters = m.getParameterTypes();
                        if (parameters.length != this.args.length)
                            continue;

                        boolean compatible = true;
                        for (int i = 0; i < this.args.length; ++i) {
                            Object o = this.args[i];
                            // A null argument gives no type to check, so it is accepted in any
                            // position.
                            if (null == o) // null 可匹配任意参数类型
                                continue;

                            // Primitive parameters are checked against their mapped type, so an
                            // int parameter accepts any Number argument.
                            Class clazz = this.dispatcher.boxedType(parameters[i]);
                            if (!clazz.isAssignableFrom(o.getClass())) {
                                compatible = false;
                                break;
                            }
                        }

                        if (compatible) {
                            matched = m;
                            break;
                        }
                    }

                    if (null == matched)
                        throw new NoSuchMethodException("Method '" + methodName + "' has different signature in the "
                                + target.getClass());

                    Object result = matched.invoke(target, this.args);
                    if (null != this.callback)
                        this.callback.onSuccess(result);
                }
            }
        }
        catch (Exception err) {
            // Reflection failures, and exceptions thrown by the target wrapped in
            // InvocationTargetException, land here; without a callback they are dropped.
            if (null != this.callback)
                callback.onError(err);
        }
    }

}
