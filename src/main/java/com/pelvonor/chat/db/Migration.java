/*
 * Upgrades the Realm schema: from version 1 it adds a String field named age to the Message class,
 * and other versions pass through unchanged.
 */
package com.pelvonor.chat.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 1){
            schema.get("Message").addField("age", String.class);
        }
    }
}
