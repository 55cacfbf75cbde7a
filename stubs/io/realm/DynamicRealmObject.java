// Stand-in for Realm (io.realm.DynamicRealmObject): an object of a DynamicRealm, its fields kept by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject extends RealmObject {

    private final String className;
    private final Map<String, Object> fields = new HashMap<>();

    DynamicRealmObject(String className) {
        this.className = className;
    }

    public DynamicRealmObject getObject(String fieldName) {
        return (DynamicRealmObject) fields.get(fieldName);
    }

    public int getInt(String fieldName) {
        Object value = fields.get(fieldName);
        // A field never set throws here, unlike Realm, where an int field of a new object reads 0.
        if (value == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' has no int value.");
        }
        return ((Number) value).intValue();
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        fields.put(fieldName, value);
    }

    public void setNull(String fieldName) {
        fields.put(fieldName, null);
    }

    public void setInt(String fieldName, int value) {
        fields.put(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        fields.put(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        fields.put(fieldName, value);
    }

    String getClassName() {
        return className;
    }

    Object get(String fieldName) {
        return fields.get(fieldName);
    }
}
