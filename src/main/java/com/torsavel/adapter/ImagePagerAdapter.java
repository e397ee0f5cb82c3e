/*
 * Backs the full-screen image pager for a category. Each page loads one image with Glide and has a
 * button that stores the image as a favourite in Realm or deletes it again. The image list itself
 * is never changed here, so the pages stay as they are and only the button icon flips. Some page
 * builds also request an interstitial ad that shows as soon as it loads. The context must be an
 * Activity because the constructor casts it.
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
import com.torsavel.model.BeanImages;
import com.torsavel.parsing.AdPolicy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.RealmResults;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter
{
    private final Context context;
    private ArrayList<BeanImages.Detail> images = new ArrayList<>();
    /**
     * The Realm is fetched once in the constructor and used for every write from this pager.
     */
    private final io.realm.Realm realm;
    private InterstitialAd interstitialAd;

    public ImagePagerAdapter(Context context, ArrayList<BeanImages.Detail> images)
    {
        this.context = context;
        this.images = images;
        DatabaseManager dbManager = DatabaseManager.getInstance((Activity) context);
        realm = dbManager.getRealm();
    }

    /**
     * Each call replaces the previous ad object; the listener shows the new ad the moment it has
     * loaded.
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
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        // The root must be a CoordinatorLayout, because destroyItem and isViewFromObject cast the
        // page object to it. The view is added to the pager only after all setup is done.
        View view = LayoutInflater.from(context).inflate(R.layout.raw_gallery, null);
        final TouchImageView imgRawGallery = (TouchImageView) view.findViewById(R.id.imgRawGallery);
        final FloatingActionButton fabRawGallery = (FloatingActionButton) view.findViewById(R.id.fabRawGallery);
        final ProgressBar progressRawGallery = (ProgressBar) view.findViewById(R.id.progressRawGallery);

        // Returning false from both callbacks lets Glide set the image or error drawable itself;
        // the callbacks only hide the spinner.
        Glide.with(context)
                .load(images.get(position).getImage())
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


        // The icon shows whether the store holds a favourite with this image's id at the time the
        // page is built.
        fabRawGallery.setImageResource(DatabaseManager.getInstance().findFavourite(images.get(position).getId()) != null ?
                R.drawable.ic_action_fav_fill : R.drawable.ic_action_fav);

        fabRawGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The stored state at click time decides between adding and removing, not the
                    // icon currently shown.
                    if (DatabaseManager.getInstance().findFavourite(images.get(position).getId()) == null)
                    {
                        // Only the id, category id and image are copied into the new favourite,
                        // and copyToRealm runs inside the open transaction.
                        BeanFav fav = new BeanFav(images.get(position).getId(), images.get(position).getCat_id()
                                , images.get(position).getImage());

                        realm.beginTransaction();
                        realm.copyToRealm(fav);
                        realm.commitTransaction();

                        fabRawGallery.setImageResource(R.drawable.ic_action_fav_fill);
                        Toast.makeText(context, "Added to Favourite", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        RealmResults<BeanFav> realmList = realm.where(BeanFav.class).findAll();
                        BeanFav fav = DatabaseManager.getInstance().findFavourite(images.get(position).getId());

                        // Removal scans the stored favourites and deletes each record whose id
                        // matches the one findFavourite returned, each deletion in its own
                        // transaction.
                        for (int i = 0; i < realmList.size(); i++)
                        {
                            BeanFav favFromRealm = realmList.get(i);
                            if (favFromRealm != null)
                            {
                                if (favFromRealm.getId().equals(fav.getId()))
                                {
                                    realm.beginTransaction();
                                    realmList.remove(i);
                                    realm.commitTransaction();

                                    Toast.makeText(context, "Removed from favourites", Toast.LENGTH_SHORT).show();
                                    fabRawGallery.setImageResource(R.drawable.ic_action_fav);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Failures only print a stack trace; the user sees no message and the icon
                    // keeps its state.
                    e.printStackTrace();
                }
            }
        });

        // Position 0 never requests an ad; other positions request one when AdPolicy.shouldShowAd
        // with 15 agrees.
        if (position != 0 && AdPolicy.shouldShowAd(position, 15))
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
        // Matches the pager's view against the object that instantiateItem returned.
        return view == ((CoordinatorLayout) object);
    }
}
