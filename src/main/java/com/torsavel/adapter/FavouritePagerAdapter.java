/*
 * Backs the full-screen favourites pager. Each page shows one favourite's image through Glide,
 * plus a button that removes it from the Realm store or adds it back. Removing deletes the stored
 * record, drops the entry from the in-memory list and calls notifyDataSetChanged. Because
 * getItemPosition answers POSITION_NONE, the pager then rebuilds its pages, and once the store is
 * empty the hosting Activity is finished. Building some pages also requests an interstitial ad
 * that shows itself as soon as it loads. The context must be an Activity, since the constructor
 * and the click handler cast it.
 */
package com.torsavel.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.torsavel.DatabaseManager;
import com.torsavel.R;
import com.torsavel.custom.TouchImageView;
import com.torsavel.model.BeanFav;
import com.torsavel.parsing.AdPolicy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.RealmResults;

import java.util.ArrayList;

public class FavouritePagerAdapter extends PagerAdapter
{
    private final Context context;
    /**
     * This holds the caller's list object, so removals here also shrink the caller's list.
     */
    private ArrayList<BeanFav> favourites = new ArrayList<>();
    private io.realm.Realm realm;
    /**
     * Each loadInterstitialAd call replaces this field, so showInterstitialAd only ever looks at
     * the latest request.
     */
    private InterstitialAd interstitialAd;

    public FavouritePagerAdapter(Context context, ArrayList<BeanFav> favourites)
    {
        this.context = context;
        this.favourites = favourites;
        DatabaseManager dbManager = DatabaseManager.getInstance((Activity) context);
        realm = dbManager.getRealm();
    }

    /**
     * Requests a fresh interstitial; the listener shows it the moment it loads, with no separate
     * trigger.
     */
    private void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                showInterstitialAd();
            }
        });
    }

    /**
     * Guards against a call made before any ad exists or before the current one has finished
     * loading.
     */
    private void showInterstitialAd()
    {
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    @Override
    public int getCount()
    {
        return favourites.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // position none: pages are rebuilt after the list changes
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The view is inflated with no parent and added to the container at the end. Its root must
        // be a CoordinatorLayout, because destroyItem and isViewFromObject cast the page object to
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.raw_gallery, null);
        final TouchImageView imgRawGallery = (TouchImageView) view.findViewById(R.id.imgRawGallery);
        final FloatingActionButton fabRawGallery = (FloatingActionButton) view.findViewById(R.id.fabRawGallery);
        final ProgressBar progressRawGallery = (ProgressBar) view.findViewById(R.id.progressRawGallery);

        // Both listener methods hide the spinner and return false, so Glide still sets the image
        // or the error state on the view.
        Glide.with(context)
                .load(favourites.get(position).getImage())
                .placeholder(R.drawable.demo)
                .dontAnimate()
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>()
                {
                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource)
                    {
                        progressRawGallery.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        progressRawGallery.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imgRawGallery);


        // The button starts filled when the store already holds a favourite with this id.
        fabRawGallery.setImageResource(DatabaseManager.getInstance().findFavourite(favourites.get(position).getId()) != null ?
                R.drawable.ic_action_fav_fill : R.drawable.ic_action_fav);

        fabRawGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The store is checked again at click time, so the button toggles on the
                    // stored state rather than on the icon shown.
                    if (DatabaseManager.getInstance().findFavourite(favourites.get(position).getId()) != null)
                    {
                        RealmResults<BeanFav> realmList = realm.where(BeanFav.class).findAll();
                        BeanFav fav = DatabaseManager.getInstance().findFavourite(favourites.get(position).getId());

                        if (realmList != null)
                        {
                            // The stored results need not be in favourites' order, so the stored
                            // favourite is removed at its own index.
                            int index = realmList.indexOf(fav);
                            BeanFav favFromRealm = realmList.get(index);
                            if (favFromRealm.getId().equals(fav.getId()))
                            {
                                // Both branches do the same removal; the else branch first fetches
                                // a Realm from DatabaseManager when the field is null.
                                if (realm != null)
                                {
                                    // The deletion must happen inside a write transaction. The
                                    // in-memory list and the pager are updated only after the
                                    // commit succeeds.
                                    realm.beginTransaction();
                                    realmList.remove(index);
                                    realm.commitTransaction();
                                    favourites.remove(position);
                                    // With POSITION_NONE every page is recreated, so neighbouring
                                    // pages pick up their shifted positions. For example, removing
                                    // position 2 of 5 leaves 4 pages, and the old position 3
                                    // becomes 2.
                                    notifyDataSetChanged();
                                }
                                else
                                {
                                    realm = DatabaseManager.getInstance((Activity) context).getRealm();

                                    realm.beginTransaction();
                                    realmList.remove(index);
                                    realm.commitTransaction();

                                    favourites.remove(position);
                                    notifyDataSetChanged();
                                }
                            }

                            Toast.makeText(context, "Removed from favourites", Toast.LENGTH_SHORT).show();

                            // Closing the Activity when the last favourite is gone means no empty
                            // pager is left on screen.
                            if (realm.where(BeanFav.class).findAll().size() == 0)
                            {
                                ((Activity) context).finish();
                            }
                        }
                        else
                            Toast.makeText(context, "Sorry! Something went wrong..try again", Toast.LENGTH_SHORT).show();

                        fabRawGallery.setImageResource(R.drawable.ic_action_fav);
                    }
                    else
                    {
                        // Re-adding builds a new BeanFav from the id, category id and image of the
                        // entry still in the list. copyToRealm then writes it inside the
                        // transaction.
                        BeanFav fav = new BeanFav(favourites.get(position).getId(), favourites.get(position).getCat_id()
                                , favourites.get(position).getImage());

                        realm.beginTransaction();
                        realm.copyToRealm(fav);
                        realm.commitTransaction();

                        fabRawGallery.setImageResource(R.drawable.ic_action_fav_fill);
                        Toast.makeText(context, "Added to Favourite", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    // Any exception from either branch, including a failed add, ends here with
                    // this single message and is otherwise dropped.
                    Toast.makeText(context, "Failed to remove image from favourites", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first page never requests an ad. Other pages request one only when both
        // AdPolicy.adEnabled and AdPolicy.shouldShowAd with 15 agree. Since ViewPager builds
        // neighbouring pages ahead of the one shown, the ad can arrive when a neighbour is
        // created.
        if (AdPolicy.adEnabled && position != 0 && AdPolicy.shouldShowAd(position, 15))
            loadInterstitialAd();

        ((ViewPager) container).addView(view, 0);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ((ViewPager) container).removeView((CoordinatorLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Pages are matched by their root view, the same object that instantiateItem returns.
        return view == ((CoordinatorLayout) object);
    }
}
