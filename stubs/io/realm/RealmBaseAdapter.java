// Stand-in for Realm's RealmBaseAdapter (see Realm.java): a BaseAdapter over RealmResults. The
// results are live, so automaticUpdate needs no change listener here.
package io.realm;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {
    private final RealmResults<T> adapterData;

    public RealmBaseAdapter(Context context, RealmResults<T> realmResults, boolean automaticUpdate) {
        adapterData = realmResults;
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
