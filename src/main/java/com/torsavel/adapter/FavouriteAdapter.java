/*
 * Shows the stored favourites as a RecyclerView grid. Rows come from the RealmBaseAdapter given
 * through setRealmList, each cell loads its image URL with Picasso, and a tap opens
 * FavouriteGallery at that cell's position. onCreateViewHolder builds FavouriteViewHolder and
 * onBindViewHolder casts the holder back to that type, so the two must stay paired. Until
 * setRealmList is called the list reports zero items, so nothing is bound.
 */
package com.torsavel.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.torsavel.DatabaseManager;
import com.torsavel.FavouriteGallery;
import com.torsavel.R;
import com.torsavel.model.BeanFav;

public class FavouriteAdapter extends RealmRecyclerAdapter<BeanFav>
{
    /**
     * This layout is inflated for every cell, and it must contain imgCardFav and progressCardFav,
     * or the holder's fields are null.
     */
    private final int layoutId;
    private final Context context;
    private io.realm.Realm realm;

    public FavouriteAdapter(Context context, int layoutId)
    {
        this.context = context;
        this.layoutId = layoutId;
    }

    public static class FavouriteViewHolder extends RecyclerView.ViewHolder
    {
        ImageView thumbnail;
        ProgressBar progressBar;

        public FavouriteViewHolder(View v)
        {
            super(v);

            thumbnail = (ImageView) v.findViewById(R.id.imgCardFav);
            progressBar = (ProgressBar) v.findViewById(R.id.progressCardFav);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null source means setRealmList has not run yet. Returning 0 keeps the RecyclerView
        // from calling getItem, which would dereference it.
        if (getRealmList() != null)
            return getRealmList().getCount();
        else
            return 0;
    }

    public FavouriteViewHolder createFavouriteViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new FavouriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        FavouriteViewHolder viewHolder = (FavouriteViewHolder) holder;
        realm = DatabaseManager.getInstance().getRealm();

        final BeanFav beanFav = getItem(position);
        final ImageView imgCardFav = viewHolder.thumbnail;
        final ProgressBar progressBar = viewHolder.progressBar;

        // The image path must not be null, or equals throws. An empty path skips the load, and the
        // old image is cleared and the spinner shown again.
        if (!beanFav.getImage().equals(""))
        {
            // The progress bar is hidden on both success and error, so a failed load leaves the
            // placeholder with no spinner.
            Picasso.with(context)
                    .load(beanFav.getImage())
                    .placeholder(R.drawable.demo)
                    .into(imgCardFav, new com.squareup.picasso.Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError()
                        {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        else
        {
            Picasso.with(context).cancelRequest(imgCardFav);
            imgCardFav.setImageDrawable(null);
            progressBar.setVisibility(View.VISIBLE);
        }

        // The listener keeps the position given at this bind. FavouriteGallery receives only that
        // index under current_pos, not the item itself.
        imgCardFav.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent imgIntent = new Intent(context, FavouriteGallery.class);
                imgIntent.putExtra("current_pos", position);
                context.startActivity(imgIntent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createFavouriteViewHolder(parent, viewType);
    }
}
