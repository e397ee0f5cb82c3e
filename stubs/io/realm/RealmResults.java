// Stand-in for Realm's RealmResults (see Realm.java): a live view of a query, computed from the
// store's current objects on each call.
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public int size() {
        return query.find().size();
    }

    @Override
    public E get(int location) {
        return query.find().get(location);
    }

    // Deletes the object from the store, so it needs a transaction.
    @Override
    public E remove(int location) {
        realm.checkInTransaction();
        E object = get(location);
        realm.objects.remove(object);
        return object;
    }
}
