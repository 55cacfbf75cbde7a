// Stand-in for Realm (io.realm.RealmResults): the rows a query found, only the members this app calls.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the fixed list its query found, so unlike Realm's live results it never reflects later
 * writes.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final BaseRealm realm;
    private final List<E> rows;

    RealmResults(BaseRealm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName) {
        List<E> sorted = new ArrayList<>(rows);
        RealmStore.LOCK.lock();
        try {
            sorted.sort(Comparator.comparing(row -> (Comparable) RealmStore.value(row, fieldName),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        } finally {
            RealmStore.LOCK.unlock();
        }
        return new RealmResults<>(realm, sorted);
    }

    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) {
            return false;
        }
        realm.deleteRows(rows);
        return true;
    }
}
