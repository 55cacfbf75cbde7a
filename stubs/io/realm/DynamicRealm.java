// Stand-in for Realm (io.realm.DynamicRealm): the string-keyed Realm a migration gets; the in-memory store never has an older schema to migrate, so it only holds the objects a migration creates.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicRealm extends BaseRealm {

    private final RealmSchema schema = new RealmSchema();
    private final Map<String, List<DynamicRealmObject>> rows = new HashMap<>();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public DynamicRealmObject createObject(String className) {
        DynamicRealmObject object = new DynamicRealmObject(className);
        table(className).add(object);
        return object;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(this, () -> table(className));
    }

    @Override
    void deleteRows(List<? extends RealmObject> deleted) {
        for (RealmObject row : deleted) {
            table(((DynamicRealmObject) row).getClassName()).remove(row);
        }
    }

    @Override
    public void close() {
    }

    private List<DynamicRealmObject> table(String className) {
        List<DynamicRealmObject> table = rows.get(className);
        if (table == null) {
            table = new ArrayList<>();
            rows.put(className, table);
        }
        return table;
    }
}
