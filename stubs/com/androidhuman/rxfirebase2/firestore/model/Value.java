// Stand-in for rxfirebase2-firestore (com.androidhuman.rxfirebase2.firestore.model.Value): a value that may be absent.
package com.androidhuman.rxfirebase2.firestore.model;

import java.util.NoSuchElementException;

public final class Value<T> {

    private final T value;

    private Value(T value) {
        this.value = value;
    }

    public static <T> Value<T> of(T value) {
        return new Value<>(value);
    }

    public static <T> Value<T> empty() {
        return new Value<>(null);
    }

    public T value() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
