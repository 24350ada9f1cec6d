// Stand-in for Realm's RealmResults: the rows a query found, as a list.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes every row of these results from the Realm; must run inside a transaction. */
    public boolean deleteAllFromRealm() {
        for (E row : rows) {
            if (row.isManaged()) {
                realm.remove(row);
            }
        }
        boolean changed = !rows.isEmpty();
        rows.clear();
        return changed;
    }
}
