/*
 * Wraps Realm results in a RealmBaseAdapter for its item lookup and count. getView returns null,
 * so this class does not draw list rows itself.
 */
package com.torsavel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.realm.RealmResults;

public class RealmListAdapter<T extends io.realm.RealmObject> extends io.realm.RealmBaseAdapter<T>
{
    public RealmListAdapter(Context context, RealmResults<T> realmResults, boolean automaticUpdate)
    {
        super(context, realmResults, automaticUpdate);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }
}
