// Stand-in for Realm (io.realm.BaseRealm): what query results need from the Realm they came from.
package io.realm;

import java.io.Closeable;
import java.util.List;

abstract class BaseRealm implements Closeable {

    abstract void deleteRows(List<? extends RealmObject> rows);
}
