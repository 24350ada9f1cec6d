// Stand-in for Realm's RealmObjectSchema: one class's fields, which a migration can extend.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    RealmObjectSchema(Class<?> clazz) {
        for (java.lang.reflect.Field f : Realm.fieldsOf(clazz)) {
            fields.put(f.getName(), f.getType());
        }
    }

    /**
     * This stub only records the name and type, so no stored row gains the field, unlike Realm,
     * which adds a column.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        fields.put(fieldName, fieldType);
        return this;
    }
}
