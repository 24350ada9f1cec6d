// Stand-in for Realm's RealmConfiguration: names an in-memory Realm and its schema version and migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String path;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        path = new File(b.directory, b.name).getAbsolutePath();
        schemaVersion = b.schemaVersion;
        migration = b.migration;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private String name = "default.realm";
        /**
         * This stub defaults to the working directory, while Realm's builder defaults to the app's
         * files directory from the context given to Realm.init.
         */
        private File directory = new File(".");
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
