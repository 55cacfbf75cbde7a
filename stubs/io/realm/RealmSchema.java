// Stand-in for Realm (io.realm.RealmSchema): the schema a migration looks classes up in; the in-memory store never has an older one, so it holds no class.
package io.realm;

public class RealmSchema {

    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        return null;
    }
}
