/*
 * Static helpers that run Realm queries and writes against the default Realm instance for any
 * RealmObject subclass, keyed on an "id" field. Each read opens an instance, runs the query, turns
 * the results into unmanaged copies with copyFromRealm, closes the instance and returns the
 * copies, so callers get plain objects that stay usable after close. Sync writes open, begin,
 * commit and close within one call. Async writes hand the work to executeTransactionAsync and
 * close the instance only from its success or error callback, so that instance stays open until
 * the transaction ends.
 */
package com.qualavan.lifelapse.model.store.db.dao;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RealmHelp<T extends RealmObject> {

    /**
     * Field name used by every id filter and sort here, so entity classes passed in need a field
     * with exactly this name.
     */
    final private static String DB_COLUMN_ID = "id";

    /**
     * Returns a detached copy of the first object whose String field equals value, or null when
     * none matches; the copy is made before close because managed objects become unusable once
     * their Realm is closed.
     */
    protected static <T extends RealmObject> T getObjectByField(Class<T> obj, String field, String value)
    {
        Realm realm = Realm.getDefaultInstance();
        T res = realm
                .where(obj)
                .equalTo(field, value)
                .findFirst();
        if (res != null)
            res = realm.copyFromRealm(res);

        realm.close();
        return res;
    }

    /**
     * Returns every object of the class as detached copies in ascending id order, or an empty list
     * when the table has no rows.
     */
    protected static <T extends RealmObject> ArrayList<T> getAll(Class<T> clazz)
    {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<T> objects = realm.where(clazz).findAll().sort(DB_COLUMN_ID);
        ArrayList<T> list = new ArrayList<>();

        if (objects != null)
        {
            for (T o : realm.copyFromRealm(objects))
                list.add(o);
        }
        realm.close();
        return list;
    }

    /**
     * Returns detached copies of the objects whose id is in ids; unlike getAll, no sort is
     * applied, so the order is not tied to the order of ids.
     */
    protected static <T extends RealmObject> ArrayList<T> getObjectsByIds(Class<T> clazz, Long[] ids) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<T> objects = realm.where(clazz).in(DB_COLUMN_ID, ids).findAll();
        ArrayList<T> list = new ArrayList<>();

        if (objects != null)
        {
            for (T o : realm.copyFromRealm(objects))
                list.add(o);
        }
        realm.close();
        return list;
    }

    protected static <T extends RealmObject> T getObjectById(Class<T> clazz, long id)
    {
        Realm realm = Realm.getDefaultInstance();
        T res = realm
                .where(clazz)
                .equalTo(DB_COLUMN_ID, id)
                .findFirst();
        if (res != null)
            res = realm.copyFromRealm(res);

        realm.close();
        return res;
    }

    /**
     * Same as getAll but filtered to rows whose long field equals value, still sorted by id.
     */
    protected static <T extends RealmObject> ArrayList<T> getAllEqualsTo(Class<T> clazz, String field, long value)
    {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<T> objects = realm.where(clazz).equalTo(field, value).findAll().sort(DB_COLUMN_ID);
        ArrayList<T> list = new ArrayList<>();

        if (objects != null)
        {
            for (T o : realm.copyFromRealm(objects))
                list.add(o);
        }
        realm.close();
        return list;
    }

    /**
     * between is inclusive at both ends, so startId 3 and endId 5 return ids 3, 4 and 5, sorted
     * ascending.
     */
    protected static <T extends RealmObject> ArrayList<T> getAllBetweenIds(Class<T> clazz, long startId, long endId)
    {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<T> objects = realm.where(clazz)
                .between(DB_COLUMN_ID, startId, endId)
                .findAll()
                .sort(DB_COLUMN_ID);

        ArrayList<T> list = new ArrayList<>();

        if (objects != null)
        {
            for (T o : realm.copyFromRealm(objects))
                list.add(o);
        }
        realm.close();
        return list;
    }

    /**
     * Counts rows without copying anything; with isNot true, not() negates the equalTo that
     * follows, so rows with field 1, 1, 2 and value 1 count 2 normally and 1 when negated.
     */
    protected static <T extends RealmObject> long getCountEqualsToSync(Class<T> clazz, String field, long value, boolean isNot)
    {
        Realm realm;
        realm = Realm.getDefaultInstance();
        RealmQuery<T> query = realm.where(clazz);

        if (isNot)
            query.not();

        long res = query.equalTo(field, value).count();
        realm.close();
        return res;
    }

    /**
     * Inserts obj or overwrites the row with the same primary key in a background transaction; the
     * outer instance is closed from whichever callback runs, not right away.
     */
    protected static <T extends RealmObject> void addObjAsync(final T obj)
    {
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(realm1 -> realm1.copyToRealmOrUpdate(obj), realm::close, error -> realm.close());
    }

    /**
     * Blocking insert-or-update of one object inside its own transaction on the calling thread.
     */
    protected static <T extends RealmObject> void addObjSync(final T obj)
    {
        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(obj);
        realm.commitTransaction();

        realm.close();
    }

    /**
     * Like addObjSync but writes the whole list in one transaction, so all objects are stored
     * together on commit.
     */
    protected static <T extends RealmObject> void addObjsSync(final List<T> obj)
    {
        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(obj);
        realm.commitTransaction();

        realm.close();
    }

    /**
     * Deletes every row with the given id asynchronously; findAll rather than findFirst lets
     * deleteAllFromRealm run without a null check when no row matches.
     */
    protected static <T extends RealmObject> void removeOneByIdAsync(final long id, Class<T> clazz)
    {
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(realm1 -> {
            RealmResults<T> item = realm1
                    .where(clazz)
                    .equalTo(DB_COLUMN_ID, id)
                    .findAll();

            item.deleteAllFromRealm();
        }, realm::close, error -> realm.close());
    }

    /**
     * Blocking variant of removeOneByIdAsync; try-with-resources closes the instance even when the
     * query or delete throws, and any throwable is only printed, not passed to the caller.
     */
    protected static <T extends RealmObject> void removeOneByIdSync(final long id, Class<T> clazz)
    {
        try(Realm realm = Realm.getDefaultInstance())
        {
            realm.beginTransaction();
            RealmResults<T> item = realm
                    .where(clazz)
                    .equalTo(DB_COLUMN_ID, id)
                    .findAll();

            item.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Asynchronously deletes every row whose long field equals value, closing the outer instance
     * from the success or error callback.
     */
    protected static <T extends RealmObject> void removeEqualsTo(final Class<T> clazz, final String field, final long value)
    {
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(realm1 -> {
            RealmResults<T> item = realm1
                    .where(clazz)
                    .equalTo(field, value)
                    .findAll();

            item.deleteAllFromRealm();
        }, realm::close, error -> realm.close());
    }

    /**
     * Blocking variant of removeEqualsTo, with the same close-and-print handling as
     * removeOneByIdSync.
     */
    protected static <T extends RealmObject> void removeEqualsToSync(final Class<T> clazz, final String field, final long value)
    {
        try (Realm realm = Realm.getDefaultInstance())
        {
            realm.beginTransaction();
            RealmResults<T> item = realm
                    .where(clazz)
                    .equalTo(field, value)
                    .findAll();

            item.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Asynchronously deletes all rows of the class, leaving the table empty.
     */
    protected static <T extends RealmObject> void removeAll(final Class<T> clazz)
    {
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(realm1 -> realm1
                .where(clazz)
                .findAll()
                .deleteAllFromRealm(), realm::close, error -> realm.close());
    }

    /**
     * Returns the largest id, or 0 when the class has no rows; the findFirst check comes first
     * because max returns null on an empty table, and longValue would then throw. For ids 1, 4 and
     * 7 the result is 7.
     */
    public static <T extends RealmObject> long getCurMaxId(Class<T> clazz)
    {
        long res;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        T rst = realm
                .where(clazz)
                .findFirst();

        if (rst != null)
            res = realm.where(clazz).max(DB_COLUMN_ID).longValue();
        else
            res = 0;

        realm.commitTransaction();
        realm.close();

        return res;
    }

}
