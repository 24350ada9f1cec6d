// Stand-in for Realm (io.realm): a small in-memory object store with transactions, queries and migrations.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    /** The data of one Realm path: a table per class, keyed by primary key (or by the object itself). */
    static final class Store {
        long version;
        final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        final RealmSchema schema = new RealmSchema();
        Map<Class<?>, LinkedHashMap<Object, RealmObject>> undo;
    }

    final Store store;

    /**
     * This stub checks no thread, unlike Realm, where an instance may only be used on the thread
     * that opened it and any other thread gets an IllegalStateException.
     */
    private Realm(Store store) {
        this.store = store;
    }

    /**
     * This stub's init does nothing, while Realm's init loads its native library and keeps the
     * context, and must run before Realm can be used.
     */
    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return getInstance(defaultConfiguration);
    }

    /** Opens the Realm at the configuration's path, running its migration when the stored version is older. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.path);
        if (store == null) {
            store = new Store();
            store.version = configuration.schemaVersion;
            STORES.put(configuration.path, store);
        } else if (store.version < configuration.schemaVersion) {
            if (configuration.migration == null) {
                // Realm throws RealmMigrationNeededException here rather than
                // IllegalStateException.
                throw new IllegalStateException("Migration is required for " + configuration.path);
            }
            configuration.migration.migrate(new DynamicRealm(store.schema), store.version, configuration.schemaVersion);
            store.version = configuration.schemaVersion;
        }
        return new Realm(store);
    }

    /**
     * This stub's close does nothing; Realm counts its open instances per thread and frees its
     * file and native resources when the last one closes.
     */
    @Override
    public void close() {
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

    public void beginTransaction() {
        synchronized (store) {
            if (store.undo != null) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            store.undo = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : store.tables.entrySet()) {
                store.undo.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            }
        }
    }

    public void commitTransaction() {
        synchronized (store) {
            store.undo = null;
        }
    }

    /** Puts back the rows as they were at beginTransaction (field edits on kept rows stay). */
    public void cancelTransaction() {
        synchronized (store) {
            if (store.undo != null) {
                store.tables.clear();
                store.tables.putAll(store.undo);
                store.undo = null;
            }
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            beginTransaction();
            try {
                transaction.execute(this);
                commitTransaction();
            } catch (RuntimeException | Error e) {
                cancelTransaction();
                throw e;
            }
        }
    }

    /** Runs the transaction at once; the outcome is posted to the calling thread's looper, as Realm reports it later. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Throwable failure = null;
        try {
            executeTransaction(transaction);
        } catch (RuntimeException | Error e) {
            failure = e;
        }
        final Throwable error = failure;
        Runnable report = () -> {
            if (error == null) {
                if (onSuccess != null) onSuccess.onSuccess();
            } else if (onError != null) {
                onError.onError(error);
            }
        };
        // Realm runs the transaction on a background thread, returns a RealmAsyncTask and throws
        // when callbacks are given on a thread without a Looper, whereas this stub reports
        // directly on such a thread.
        if (Looper.myLooper() != null) {
            new Handler(Looper.myLooper()).post(report);
        } else {
            report.run();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Creates a row whose primary key is primaryKeyValue; the key must not exist yet. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field pk = primaryKey(clazz);
        if (pk == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
        }
        E object = newInstance(clazz);
        set(pk, object, primaryKeyValue);
        synchronized (store) {
            Object key = keyOf(object);
            if (table(clazz).containsKey(key)) {
                // Realm throws RealmPrimaryKeyConstraintException for a duplicate key instead.
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            return manage(object, key);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        if (primaryKey(clazz) != null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has a primary key, use createObject(Class, Object)");
        }
        E object = newInstance(clazz);
        synchronized (store) {
            return manage(object, keyOf(object));
        }
    }

    /** Stores a copy of the object, or copies its fields onto the stored row with the same primary key. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
        }
        synchronized (store) {
            Object key = keyOf(object);
            E stored = (E) table(object.getClass()).get(key);
            if (stored == null) {
                return manage(copyOf(object), key);
            }
            if (stored != object) {
                copyFields(object, stored);
            }
            return stored;
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    /** Plain (unmanaged) copies of stored objects. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyOf(object));
        }
        return result;
    }

    /**
     * This stub copies any object, managed or not, while Realm throws an IllegalArgumentException
     * for an unmanaged or deleted object.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return copyOf(object);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        synchronized (store) {
            for (RealmObject object : table(clazz).values()) {
                object.realm$ = null;
            }
            table(clazz).clear();
        }
    }

    // ---- store access for RealmQuery, RealmResults and RealmObject ----

    List<RealmObject> rows(Class<?> clazz) {
        synchronized (store) {
            return new ArrayList<>(table(clazz).values());
        }
    }

    boolean contains(RealmObject object) {
        synchronized (store) {
            return table(object.getClass()).get(keyOf(object)) == object;
        }
    }

    void remove(RealmObject object) {
        checkInTransaction();
        synchronized (store) {
            if (table(object.getClass()).remove(keyOf(object), object)) {
                object.realm$ = null;
            }
        }
    }

    private void checkInTransaction() {
        if (store.undo == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = store.tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            store.tables.put(clazz, table);
            store.schema.register(clazz);
        }
        return table;
    }

    private <E extends RealmObject> E manage(E object, Object key) {
        object.realm$ = this;
        table(object.getClass()).put(key, object);
        return object;
    }

    private Object keyOf(RealmObject object) {
        Field pk = primaryKey(object.getClass());
        return pk == null ? object : normalize(get(pk, object));
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fieldsOf(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyOf(E object) {
        E copy = (E) newInstance(object.getClass());
        copyFields(object, copy);
        return copy;
    }

    private static void copyFields(RealmObject from, RealmObject to) {
        for (Field f : fieldsOf(from.getClass())) {
            set(f, to, get(f, from));
        }
    }

    /** The persisted fields of a model: non-static, non-transient fields of its classes below RealmObject. */
    static synchronized List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fieldsOf(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            Class<?> t = f.getType();
            if (value instanceof Number) {
                Number n = (Number) value;
                if (t == long.class || t == Long.class) value = n.longValue();
                else if (t == int.class || t == Integer.class) value = n.intValue();
                else if (t == short.class || t == Short.class) value = n.shortValue();
                else if (t == double.class || t == Double.class) value = n.doubleValue();
                else if (t == float.class || t == Float.class) value = n.floatValue();
            }
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Integral numbers compare as Long, so keys and query values of int and long fields meet. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
