package com.qualavan.lifelapse.photoeditor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records what the code under test tells a view or delegate, and answers with set values. */
final class EditorTestSupport {
    final List<String> calls = new ArrayList<>();
    final List<Object[]> args = new ArrayList<>();
    final Map<Class<?>, Object> returns = new HashMap<>();

    @SuppressWarnings("unchecked")
    <T> T view(Class<T> type, Object context) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            calls.add(method.getName());
            args.add(a);
            if (method.getName().equals("getContext")) return context;
            if (returns.containsKey(method.getReturnType())) return returns.get(method.getReturnType());
            if (method.getReturnType() == boolean.class) return false;
            if (method.getReturnType() == int.class) return 0;
            return null;
        });
    }

    Object[] lastArgs(String name) {
        int i = calls.lastIndexOf(name);
        return i < 0 ? null : args.get(i);
    }
}
