// Stand-in for Firebase Firestore (com.google.firebase.firestore.DocumentSnapshot): the fields of one document as read from the on-device store.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    public String getString(String field) {
        Object value = field(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    public Long getLong(String field) {
        Object value = field(field);
        if (value != null && !(value instanceof Number)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
        }
        return value == null ? null : ((Number) value).longValue();
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentStore.toObject(data, valueType);
    }

    private Object field(String field) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: '" + field + "'");
        }
        // Looks up a dotted name as one key, while Firestore reads "a.b" as field b inside map a.
        return data == null ? null : data.get(field);
    }
}
