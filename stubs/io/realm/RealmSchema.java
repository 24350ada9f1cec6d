// Stand-in for Realm's RealmSchema: the classes an in-memory Realm holds, by simple class name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /** Returns null for a class the Realm does not hold. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    void register(Class<?> clazz) {
        if (!classes.containsKey(clazz.getSimpleName())) {
            classes.put(clazz.getSimpleName(), new RealmObjectSchema(clazz));
        }
    }
}
