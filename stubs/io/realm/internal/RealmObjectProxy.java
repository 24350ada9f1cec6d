// Stand-in for Realm's internal proxy marker; the in-memory Realm stores the model objects themselves.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
