// Stand-in for Realm (io.realm.RealmQuery): filters the rows of the in-memory store, only the conditions this app uses.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Keeps each condition as a predicate, all joined by AND, and findAll, findFirst, count and max
 * each walk the store's rows under its LOCK. findAll gives a list fixed at the moment of the call,
 * unlike Realm's live RealmResults, which follow later writes. No call here checks the calling
 * thread, while Realm throws when a query is used from a thread other than its Realm's.
 */
public class RealmQuery<E extends RealmObject> {

    private final BaseRealm realm;
    private final Supplier<List<? extends RealmObject>> rows;
    private final List<Predicate<RealmObject>> conditions = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(BaseRealm realm, Supplier<List<? extends RealmObject>> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(row -> Objects.equals(RealmStore.value(row, fieldName), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(row -> sameNumber(RealmStore.value(row, fieldName), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(row -> Objects.equals(RealmStore.value(row, fieldName), value));
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(row -> {
            Object fieldValue = RealmStore.value(row, fieldName);
            for (Long value : values) {
                if (sameNumber(fieldValue, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        return add(row -> {
            Object fieldValue = RealmStore.value(row, fieldName);
            return fieldValue instanceof Number
                    && ((Number) fieldValue).longValue() >= from && ((Number) fieldValue).longValue() <= to;
        });
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, matches());
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public long count() {
        return matches().size();
    }

    public Number max(String fieldName) {
        Number max = null;
        boolean integral = true;
        for (E row : matches()) {
            Object value = RealmStore.value(row, fieldName);
            if (value == null) {
                continue;
            }
            if (!(value instanceof Number)) {
                throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
            }
            Number number = (Number) value;
            integral &= !(number instanceof Float || number instanceof Double);
            if (max == null || number.doubleValue() > max.doubleValue()) {
                max = number;
            }
        }
        if (max == null) {
            return null;
        }
        return integral ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    private RealmQuery<E> add(Predicate<RealmObject> condition) {
        conditions.add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        List<E> result = new ArrayList<>();
        RealmStore.LOCK.lock();
        try {
            for (RealmObject row : rows.get()) {
                boolean match = true;
                for (Predicate<RealmObject> condition : conditions) {
                    if (!condition.test(row)) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    result.add((E) row);
                }
            }
        } finally {
            RealmStore.LOCK.unlock();
        }
        return result;
    }

    private static boolean sameNumber(Object fieldValue, Long value) {
        if (fieldValue == null || value == null) {
            return fieldValue == null && value == null;
        }
        return fieldValue instanceof Number && ((Number) fieldValue).longValue() == value;
    }
}
