/*
 * Fixes RealmListAdapter to BeanFav so stored favourites can serve as a data source; every
 * argument is passed through unchanged.
 */
package com.torsavel.adapter;

import android.content.Context;

import com.torsavel.model.BeanFav;

import io.realm.RealmResults;

public class FavouriteRealmAdapter extends RealmListAdapter<BeanFav>
{
    public FavouriteRealmAdapter(Context context, RealmResults<BeanFav> realmResults, boolean automaticUpdate)
    {
        super(context, realmResults, automaticUpdate);
    }
}
