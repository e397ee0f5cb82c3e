/*
 * Shows the favourites stored in Realm as a grid, shows a text in place of the grid when there are
 * none, and loads a banner ad after a short delay. onCreateView takes the Realm from the shared
 * DatabaseManager, attaches an adapter that starts empty and sets a grid layout, then posts the ad
 * load. Each onResume closes the shared manager, builds a new one and passes its full favourites
 * query to showFavourites. showFavourites wraps the live results and gives them to the adapter.
 */
package com.torsavel;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavel.adapter.FavouriteAdapter;
import com.torsavel.adapter.FavouriteRealmAdapter;
import com.torsavel.model.BeanFav;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment {
    private RecyclerView favRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private FavouriteAdapter adapter;
    private ArrayList<BeanFav> favourites = new ArrayList<>();
    private io.realm.Realm realm;
    private TextView noItemsText;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle("Favourites");

        // This is the Realm the manager holds when the view is created. onResume later closes that
        // manager and opens another, so the list does not use this field afterwards.
        realm = DatabaseManager.getInstance(this).getRealm();
        adView = (AdView)rootView.findViewById(R.id.adView);
        favRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewFav);
        noItemsText = (TextView)rootView.findViewById(R.id.txtNoItems);
        favRecycler.setHasFixedSize(true);
        adapter = new FavouriteAdapter(getActivity(), R.layout.card_fav);
        favRecycler.setAdapter(adapter);
        final Resources resources = getResources();
        // Both branches read the same R.integer.columns resource, so any difference in column
        // count comes only from the value that resource resolves to on the device.
        if (resources.getBoolean(R.bool.isTablet)) {
            layoutManager = new GridLayoutManager(getActivity(), resources.getInteger(R.integer.columns));
        } else {
            layoutManager = new GridLayoutManager(getActivity(), resources.getInteger(R.integer.columns));
        }
        favRecycler.setLayoutManager(layoutManager);
        // The banner is requested 500 ms after the view is built, not while the fragment is being
        // created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen within the delay.
                if (!isAdded()) {
                    return;
                }
                loadBannerAd();
            }
        }, 500);
        return rootView;
    }

    /**
     * The empty check queries the manager again instead of using the argument. Both come from
     * findAll on the instance made in onResume, so they give the same count.
     */
    public void showFavourites(io.realm.RealmResults<BeanFav> favourites) {
        // The no-argument getInstance returns whatever instance exists. Here one was already made
        // in onCreateView(), through getInstance(this).
        if (DatabaseManager.getInstance().getAllFavourites().size() == 0) {
            noItemsText.setVisibility(View.VISIBLE);
            favRecycler.setVisibility(View.GONE);
        } else {
            noItemsText.setVisibility(View.GONE);
            favRecycler.setVisibility(View.VISIBLE);
            // Each non-empty call wraps the live results in a new FavouriteRealmAdapter, gives it
            // to the adapter built in onCreateView and asks that adapter to redraw.
            FavouriteRealmAdapter adapter = new FavouriteRealmAdapter(getActivity(), favourites, true);
            this.adapter.setRealmList(adapter);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // close() sets the singleton to null, so the next getInstance(this) builds a manager with
        // a fresh default Realm. Querying before this close would pass on results from a Realm
        // that is about to be closed.
        DatabaseManager.getInstance(this).close();
        showFavourites(DatabaseManager.getInstance(this).getAllFavourites());

    }

    private void loadBannerAd() {
        // MobileAds is initialized with the banner unit id string each time, before the request is
        // sent.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.banner_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is shown only once an ad has loaded and isAdded() holds. Until then
                // it keeps the visibility set by the layout.
                if (isAdded()) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
