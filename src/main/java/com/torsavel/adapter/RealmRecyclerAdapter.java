/*
 * Lets a RecyclerView adapter read rows from a RealmBaseAdapter. setRealmList must run before
 * getItem, which dereferences it without a null check.
 */
package com.torsavel.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerAdapter<T extends io.realm.RealmObject> extends RecyclerView.Adapter
{
    private io.realm.RealmBaseAdapter<T> realmList;

    public void setRealmList(io.realm.RealmBaseAdapter<T> realmList)
    {
        this.realmList = realmList;
    }

    public io.realm.RealmBaseAdapter<T> getRealmList()
    {
        return realmList;
    }

    public T getItem(int i)
    {
        return realmList.getItem(i);
    }
}
