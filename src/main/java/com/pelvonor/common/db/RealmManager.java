package com.pelvonor.common.db;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.io.File;

/**
 * Opens the per-user Realm database and hands out instances of it.
 */
public class RealmManager {
    /** Version of the stored schema; migrations bring older files up to it. */
    private static final long SCHEMA_VERSION = 2;

    public static synchronized void init(Context context, String name, String directory, RealmMigration migration) {
        Realm.init(context);
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name(name)
                .directory(new File(directory))
                .schemaVersion(SCHEMA_VERSION)
                .migration(migration)
                .build();
        Realm.setDefaultConfiguration(configuration);
    }

    /**
     * Throws IllegalStateException until init has run.
     */
    public static Realm getRealmInstance() {
        return Realm.getDefaultInstance();
    }
}
