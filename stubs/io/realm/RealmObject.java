// Stand-in for Realm's RealmObject: base class of the stored models.
package io.realm;

public abstract class RealmObject {
    /** The Realm that holds this object; null while it is a plain (unmanaged) object. */
    transient Realm realm$;

    public final boolean isManaged() {
        return realm$ != null;
    }

    public final boolean isValid() {
        return realm$ == null || realm$.contains(this);
    }

    public final void deleteFromRealm() {
        if (realm$ == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        realm$.remove(this);
    }
}
