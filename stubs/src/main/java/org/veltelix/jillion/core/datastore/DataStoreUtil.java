// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.datastore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.veltelix.jillion.core.util.iter.IteratorUtil;

/** Wraps an in-memory map as a data store interface. */
public final class DataStoreUtil {
    private DataStoreUtil() {
    }

    /** Returns a D whose records are the map's values, iterated in the map's order. */
    public static <D extends DataStore<T>, T> D adapt(Class<D> datastoreInterface, final Map<String, T> map) {
        InvocationHandler handler = new InvocationHandler() {
            private boolean closed;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String name = method.getName();
                if ("close".equals(name)) {
                    closed = true;
                    return null;
                }
                if ("isClosed".equals(name)) {
                    return closed;
                }
                if ("toString".equals(name)) {
                    return "DataStore" + map.keySet();
                }
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(name)) {
                    return proxy == args[0];
                }
                if (closed) {
                    throw new IllegalStateException("datastore is closed");
                }
                if ("get".equals(name)) {
                    return map.get(args[0]);
                }
                if ("contains".equals(name)) {
                    return map.containsKey(args[0]);
                }
                if ("idIterator".equals(name)) {
                    return IteratorUtil.createStreamingIterator(map.keySet().iterator());
                }
                if ("iterator".equals(name)) {
                    return IteratorUtil.createStreamingIterator(map.values().iterator());
                }
                if ("getNumberOfRecords".equals(name)) {
                    return Long.valueOf(map.size());
                }
                throw new UnsupportedOperationException(name);
            }
        };
        return datastoreInterface.cast(Proxy.newProxyInstance(datastoreInterface.getClassLoader(),
                new Class<?>[] {datastoreInterface}, handler));
    }
}
