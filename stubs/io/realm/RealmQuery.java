// Stand-in for Realm's RealmQuery: filters, sorts and limits the rows of one class of an in-memory Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;
    private long limit = -1;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        Field f = Realm.field(clazz, fieldName);
        filters.add(row -> same(Realm.get(f, row), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        Field f = Realm.field(clazz, fieldName);
        filters.add(row -> !same(Realm.get(f, row), value));
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, Number value) {
        Field f = Realm.field(clazz, fieldName);
        filters.add(row -> compare(Realm.get(f, row), value) > 0);
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, Number value) {
        Field f = Realm.field(clazz, fieldName);
        filters.add(row -> compare(Realm.get(f, row), value) < 0);
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        Comparator<Object> c = null;
        for (int i = 0; i < fieldNames.length; i++) {
            Field f = Realm.field(clazz, fieldNames[i]);
            Comparator<Object> byField = (a, b) -> compare(Realm.get(f, a), Realm.get(f, b));
            if (sortOrders[i] == Sort.DESCENDING) {
                byField = byField.reversed();
            }
            c = c == null ? byField : c.thenComparing(byField);
        }
        order = c;
        return this;
    }

    /**
     * A negative limit means no limit and 0 gives empty results in this stub, while Realm throws
     * an IllegalArgumentException for any limit below 1.
     */
    public RealmQuery<E> limit(long limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : realm.rows(clazz)) {
            boolean keep = true;
            for (Predicate<Object> filter : filters) {
                keep &= filter.test(row);
            }
            if (keep) {
                rows.add((E) row);
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        if (limit >= 0 && rows.size() > limit) {
            rows = new ArrayList<>(rows.subList(0, (int) limit));
        }
        // These results are a snapshot taken at this call, unlike Realm's live RealmResults, which
        // update as the Realm changes.
        return new RealmResults<>(realm, rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Nulls sort first; numbers compare by value whatever their boxed type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            Object na = Realm.normalize(a), nb = Realm.normalize(b);
            if (na instanceof Long && nb instanceof Long) {
                return Long.compare((Long) na, (Long) nb);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
