package com.bytedance.common.plugin.mop;

import java.lang.reflect.Method;

/**
 * Passes a call of an @MopAgent method on to the method of the same name and parameter types of
 * its target, found by reflection. The calling method is read from the stack.
 */
public abstract class MopAdapter {

    /**
     * Calls and ignores the result; nothing happens when there is no target or method.
     */
    protected void mopAction(Class<?>[] parameterTypes, Object... args) {
        invoke(callerName(), parameterTypes, args);
    }

    /**
     * The target method's result; null when there is no target or method.
     */
    protected Object mopFuncSingle(Class<?>[] parameterTypes, Object... args) {
        return invoke(callerName(), parameterTypes, args);
    }

    /**
     * The method that called mopAction or mopFuncSingle.
     */
    private static String callerName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i + 1 < stack.length; i++) {
            String name = stack[i].getMethodName();
            if (MopAdapter.class.getName().equals(stack[i].getClassName())
                    && ("mopAction".equals(name) || "mopFuncSingle".equals(name))) {
                return stack[i + 1].getMethodName();
            }
        }
        return null;
    }

    private Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) {
        if (methodName == null) {
            return null;
        }
        try {
            Method agent = getClass().getMethod(methodName, parameterTypes);
            MopAgent annotation = agent.getAnnotation(MopAgent.class);
            if (annotation == null) {
                return null;
            }
            Object target = getClass().getMethod("get" + annotation.targetType().name()).invoke(this);
            if (target == null) {
                return null;
            }
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(target, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
