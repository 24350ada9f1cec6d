package com.pelvonor.chat.db;

/**
 * Moves a user's chat data from the SQLite database of older versions into Realm; screens wait
 * while it runs (isMigrateDB). This version has no SQLite store left to read, so a migration
 * completes at once and reports to its listener.
 */
public class MigrateDBFromSqlite {

    public interface MigrateListener {
        void onMigrateFinish();
    }

    private volatile boolean migrating;
    private MigrateListener migrateListener;

    public void setMigrateListener(MigrateListener listener) {
        this.migrateListener = listener;
    }

    public boolean isMigrateDB() {
        return migrating;
    }

    public void migrateDB() {
        migrating = false;
        if (migrateListener != null) {
            migrateListener.onMigrateFinish();
        }
    }
}
