// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A proxy that forwards each call to every delegate in order.
 * A non-void call returns the last delegate's result.
 */
public final class MultipleWrapper {
    private MultipleWrapper() {
    }

    @SafeVarargs
    public static <T> T createMultipleWrapper(Class<T> iface, T... delegates) {
        return createMultipleWrapper(iface, Arrays.asList(delegates));
    }

    public static <T> T createMultipleWrapper(Class<T> iface, Collection<? extends T> delegates) {
        final List<T> targets = new ArrayList<T>(delegates);
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    String name = method.getName();
                    if ("equals".equals(name)) {
                        return proxy == args[0];
                    }
                    if ("hashCode".equals(name)) {
                        return System.identityHashCode(proxy);
                    }
                    return "MultipleWrapper" + targets;
                }
                Object result = null;
                for (T target : targets) {
                    try {
                        result = method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
                return result;
            }
        };
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, handler));
    }
}
