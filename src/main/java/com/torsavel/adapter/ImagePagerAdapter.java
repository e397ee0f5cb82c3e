package com.torsavel.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.view.p;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.a.a.e_2;
import com.a.a.h.b.j;
import com.torsavel.DatabaseManager;
import com.torsavel.R;
import com.torsavel.custom.TouchImageView;
import com.torsavel.model.BeanFav;
import com.torsavel.model.BeanImages;
import com.torsavel.parsing.AdPolicy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.i;

import java.util.ArrayList;

/**
 * Pager over a category's images, with a per-page favourite toggle. Unlike the favourites pager,
 * removing a favourite leaves the page list unchanged.
 */
public class ImagePagerAdapter extends p
{
    private final Context context;
    private ArrayList<BeanImages.Detail> images = new ArrayList<>();
    private final io.realm.b_2 realm;
    private InterstitialAd interstitialAd;

    /**
     * The context must be an Activity, or the cast throws. The list is held by reference.
     */
    public ImagePagerAdapter(Context context, ArrayList<BeanImages.Detail> images)
    {
        this.context = context;
        this.images = images;
        DatabaseManager dbManager = DatabaseManager.getInstance((Activity) context);
        realm = dbManager.getRealm();
    }

    /**
     * Builds a new interstitial on every call and shows it as soon as it has loaded.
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
     * Guards against showing before any ad was built or before its load has finished.
     */
    private void showInterstitialAd()
    {
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    @Override
    public int a()
    {
        return images.size();
    }

    @Override
    public Object a(ViewGroup container, final int position)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.raw_gallery, null);
        final TouchImageView imgRawGallery = (TouchImageView) view.findViewById(R.id.imgRawGallery);
        final FloatingActionButton fabRawGallery = (FloatingActionButton) view.findViewById(R.id.fabRawGallery);
        final ProgressBar progressRawGallery = (ProgressBar) view.findViewById(R.id.progressRawGallery);

        e_2.b(context)
                .a(images.get(position).getImage())
                .a(R.drawable.demo)
                .d()
                .a(new com.a.a.h.d<String, com.a.a.d.d.b.b_2>()
                {
                    @Override
                    public boolean a(Exception e, String model, j<com.a.a.d.d.b.b_2> target, boolean isFirstResource)
                    {
                        progressRawGallery.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(com.a.a.d.d.b.b_2 resource, String model, j<com.a.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        progressRawGallery.setVisibility(View.GONE);
                        return false;
                    }
                })
                .a(imgRawGallery);


        // The icon is filled when a favourite with this image's id is already stored.
        fabRawGallery.setImageResource(DatabaseManager.getInstance().findFavourite(images.get(position).getId()) != null ?
                R.drawable.ic_action_fav_fill : R.drawable.ic_action_fav);

        fabRawGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The stored state is checked at click time, not taken from the icon.
                    if (DatabaseManager.getInstance().findFavourite(images.get(position).getId()) == null)
                    {
                        BeanFav fav = new BeanFav(images.get(position).getId(), images.get(position).getCat_id()
                                , images.get(position).getImage());

                        realm.d();
                        realm.a(fav);
                        realm.e();

                        fabRawGallery.setImageResource(R.drawable.ic_action_fav_fill);
                        Toast.makeText(context, "Added to Favourite", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Removal scans every stored favourite for a matching id, so it does not
                        // depend on page position or store order.
                        i<BeanFav> realmList = realm.c(BeanFav.class).a();
                        BeanFav fav = DatabaseManager.getInstance().findFavourite(images.get(position).getId());

                        for (int i = 0; i < realmList.size(); i++)
                        {
                            BeanFav favFromRealm = realmList.a(i);
                            // Null entries are skipped rather than compared.
                            if (favFromRealm != null)
                            {
                                if (favFromRealm.getId().equals(fav.getId()))
                                {
                                    realm.d();
                                    realmList.b(i);
                                    realm.e();

                                    Toast.makeText(context, "Removed from favourites", Toast.LENGTH_SHORT).show();
                                    fabRawGallery.setImageResource(R.drawable.ic_action_fav);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Failures are only logged. The user sees no message, and the icon keeps its
                    // current state.
                    e.printStackTrace();
                }
            }
        });

        // Any page but the first may request an ad when shouldShowAd(position, 15) holds.
        // AdPolicy.adEnabled is not consulted here.
        if (position != 0 && AdPolicy.shouldShowAd(position, 15))
            loadInterstitialAd();

        ((ViewPager) container).addView(view, 0);
        // The remove and match methods cast this key to CoordinatorLayout, so raw_gallery's root
        // must be one.
        return view;
    }


    @Override
    public void a(ViewGroup container, int position, Object object)
    {
        ((ViewPager) container).removeView((CoordinatorLayout) object);
    }

    @Override
    public boolean a(View view, Object object)
    {
        return view == ((CoordinatorLayout) object);
    }
}
