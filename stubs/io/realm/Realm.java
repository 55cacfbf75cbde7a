// Stand-in for Realm (io.realm.Realm): an in-memory object store for the life of the process, only the members this app calls.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm extends BaseRealm {

    private static final ExecutorService ASYNC_WRITES = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Realm async transactions");
        thread.setDaemon(true);
        return thread;
    });

    private static RealmConfiguration defaultConfiguration;

    private Map<Class<?>, List<RealmObject>> rollback;
    private boolean inTransaction;
    private boolean closed;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Returns a new instance on every call, each with its own transaction state, unlike Realm,
     * which gives one reference-counted instance per thread.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, () -> RealmStore.table(clazz));
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        RealmStore.LOCK.lock();
        try {
            return RealmStore.copy(object, false);
        } finally {
            RealmStore.LOCK.unlock();
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        RealmStore.LOCK.lock();
        try {
            for (E object : objects) {
                copies.add(RealmStore.copy(object, false));
            }
        } finally {
            RealmStore.LOCK.unlock();
        }
        return copies;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return RealmStore.upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> rows = new ArrayList<>();
        for (E object : objects) {
            rows.add(RealmStore.upsert(object));
        }
        return rows;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        RealmStore.LOCK.lock();
        rollback = RealmStore.snapshot();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /**
     * Returns nothing, so the task cannot be cancelled, unlike Realm, which returns a
     * RealmAsyncTask.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Asynchronous transactions need a Looper thread to deliver their callbacks.");
        }
        Handler caller = new Handler(looper);
        ASYNC_WRITES.execute(() -> {
            Throwable failure = null;
            Realm realm = getDefaultInstance();
            try {
                realm.beginTransaction();
                transaction.execute(realm);
                realm.commitTransaction();
            } catch (Throwable t) {
                failure = t;
            } finally {
                realm.close();
            }
            Throwable error = failure;
            if (error == null && onSuccess != null) {
                caller.post(onSuccess::onSuccess);
            } else if (error != null && onError != null) {
                caller.post(() -> onError.onError(error));
            }
        });
    }

    @Override
    public void close() {
        if (inTransaction) {
            RealmStore.restore(rollback);
            endTransaction();
        }
        closed = true;
    }

    @Override
    void deleteRows(List<? extends RealmObject> rows) {
        checkInTransaction();
        for (RealmObject row : rows) {
            RealmStore.delete(row);
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Checks only for closing, so an instance works from any thread here, while Realm throws
     * IllegalStateException on access from a thread other than the one that opened it.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void endTransaction() {
        rollback = null;
        inTransaction = false;
        RealmStore.LOCK.unlock();
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
