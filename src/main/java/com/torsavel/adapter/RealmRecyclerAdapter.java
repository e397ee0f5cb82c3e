package com.torsavel.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * The backing list comes from outside. getItem throws NullPointerException until setRealmList has
 * been called.
 */
public abstract class RealmRecyclerAdapter<T extends io.realm.g> extends RecyclerView.a_2
{
    private io.realm.c_2<T> realmList;

    public void setRealmList(io.realm.c_2<T> realmList)
    {
        this.realmList = realmList;
    }

    public io.realm.c_2<T> getRealmList()
    {
        return realmList;
    }

    public T getItem(int i)
    {
        return realmList.a(i);
    }
}
