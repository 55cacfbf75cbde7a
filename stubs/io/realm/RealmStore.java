// Stand-in for Realm's storage engine (io.realm): the rows of every stored class, kept in memory for the life of the process.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Rows are plain instances of the entity classes, found and copied by reflection, and no method
 * here takes LOCK itself, so callers must. upsert stores a fresh copy and returns that same stored
 * instance, as queries do, so setting its fields later changes the stored row at once and outside
 * any transaction, whereas Realm throws when a managed object is changed outside a write
 * transaction.
 */
final class RealmStore {

    static final ReentrantLock LOCK = new ReentrantLock();

    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();

    private RealmStore() {
    }

    static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> rows = TABLES.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            TABLES.put(clazz, rows);
        }
        return rows;
    }

    static Map<Class<?>, List<RealmObject>> snapshot() {
        Map<Class<?>, List<RealmObject>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : TABLES.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    static void restore(Map<Class<?>, List<RealmObject>> snapshot) {
        TABLES.clear();
        TABLES.putAll(snapshot);
    }

    /** Stores a copy of the object (and of the objects it links to), replacing the row with the same primary key. */
    static <E extends RealmObject> E upsert(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store(object);
    }

    private static <E extends RealmObject> E store(E object) {
        E row = copy(object, true);
        List<RealmObject> rows = table(row.getClass());
        Field key = primaryKey(row.getClass());
        if (key != null) {
            Object id = read(key, row);
            for (int i = 0; i < rows.size(); i++) {
                if (Objects.equals(read(key, rows.get(i)), id)) {
                    rows.set(i, row);
                    return row;
                }
            }
        }
        rows.add(row);
        return row;
    }

    static void delete(RealmObject row) {
        List<RealmObject> rows = TABLES.get(row.getClass());
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == row) {
                    rows.remove(i);
                    return;
                }
            }
        }
    }

    /** A copy of the stored fields; linked objects are copied too, and stored as rows of their own class when intoStore. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E source, boolean intoStore) {
        Class<E> clazz = (Class<E>) source.getClass();
        E target = newInstance(clazz);
        for (Field field : persistedFields(clazz)) {
            Object value = read(field, source);
            if (value instanceof RealmObject) {
                value = intoStore ? store((RealmObject) value) : copy((RealmObject) value, false);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            write(field, target, value);
        }
        return target;
    }

    static Object value(RealmObject row, String fieldName) {
        if (row instanceof DynamicRealmObject) {
            return ((DynamicRealmObject) row).get(fieldName);
        }
        for (Field field : persistedFields(row.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(field, row);
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + row.getClass().getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName() + " without a no-argument constructor", e);
        }
    }

    private static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
