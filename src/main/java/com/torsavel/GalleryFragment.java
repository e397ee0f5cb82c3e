/*
 * Shows a paged grid of images fetched through Retrofit. Page 1 loads on resume when nothing is
 * held yet, and further pages load as the user scrolls. Each successful response adds to images,
 * then displayImages is rebuilt as that list framed by one empty Detail at each end, and the
 * ImageAdapter shows this framed list. updateImageList touches the views only while the fragment
 * is attached, and onPause cancels the latest call and stops both spinners. The shared
 * AdPolicy.isOnline flag, refreshed in onResume, decides whether loads and the banner are tried.
 */
package com.torsavel;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import retrofit2.Response;

import com.torsavel.adapter.ImageAdapter;
import com.torsavel.custom.EndlessScrollListener;
import com.torsavel.model.BeanImages;
import com.torsavel.parsing.ApiClient;
import com.torsavel.parsing.ApiService;
import com.torsavel.parsing.AdPolicy;
import com.torsavel.parsing.NetworkChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class GalleryFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Holds every page loaded so far, in order. A page-1 response clears it first.
     */
    private ArrayList<BeanImages.Detail> images = new ArrayList<>();
    /**
     * Example: pages 1 and 2 each return 5 details, so images holds 10 and displayImages holds 12,
     * with empty Details at index 0 and index 11.
     */
    private ArrayList<BeanImages.Detail> displayImages = new ArrayList<>();
    /**
     * Holds only the details of the most recent successful page.
     */
    private ArrayList<BeanImages.Detail> pageDetails = new ArrayList<>();
    private ImageAdapter adapter;
    retrofit2.Call<BeanImages> call;
    /**
     * Only read here, so it stays 1 and serves the first load. Later page numbers come from
     * EndlessScrollListener.
     */
    private int page = 1;
    private View rootView;
    private String pendingMessage = "";
    private ProgressBar progressBar;
    private AdView adView;
    private static final String TAG = GalleryFragment.class.getSimpleName();
    ApiService apiService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle(getResources().getString(R.string.app_name));
        apiService = ApiClient.getClient(getActivity()).create(ApiService.class);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewCategory);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressCategory);
        adView = (AdView) rootView.findViewById(R.id.adView);
        recyclerView.setHasFixedSize(true);
        final Resources resources = getResources();
        if (resources.getBoolean(R.bool.isTablet)) {
            layoutManager = new GridLayoutManager(getActivity(), resources.getInteger(R.integer.columns));
        } else {
            layoutManager = new GridLayoutManager(getActivity(), resources.getInteger(R.integer.columns));
        }
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches only when nothing is held. With images present it just
                // stops the spinner, so a swipe does not refetch a filled grid.
                if (images.size() != 0) {
                    refreshLayout.setRefreshing(false);
                } else {
                    if (AdPolicy.isOnline) {
                        loadImages(page);
                    } else {
                        showSnackbar("Can't Connect to server.Please check your internet connection", 0);
                    }
                }
            }
        });
        // EndlessScrollListener passes the page number to fetch when the list nears its end, and
        // that page is added after the ones already held.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadImages(current_page);
            }
        });
        // onCreateView runs before onResume, so this reads the flag as last set by an earlier
        // onResume, here or on another screen.
        if (AdPolicy.isOnline) {
            loadBannerAd();
        }
        return rootView;
    }

    private void loadImages(final int pageNumber) {
        // Page 1 shows the pull spinner, posted so it runs after the layout pass. Later pages show
        // the bottom progress bar instead.
        if (pageNumber == 1) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The same "5" string is also given to the ImageAdapter that page 1 creates.
        call = apiService.getImages(AdPolicy.getApiKey(getActivity()), "5", String.valueOf(pageNumber));
        // The call is kept in a field so that stopRefreshing can act on it when onPause() runs.
        if (call != null) {
            call.enqueue(new retrofit2.Callback<BeanImages>() {
                @Override
                public void onResponse(retrofit2.Call<BeanImages> call, Response<BeanImages> response) {
                    // Only HTTP 200 with status "success" changes the lists. Any other status
                    // shows the server's message, and any other code shows a connection message.
                    // Every path then calls updateImageList, which stops the spinners.
                    if (response.code() == 200) {
                        if (response.body().getStatus().equals("success")) {
                            if (pageNumber == 1) {
                                images.clear();
                            }
                            pageDetails = response.body().details;
                            images.addAll(pageDetails);
                            // The size is checked after adding, so the message shows when page 1
                            // is empty, or when every page so far was empty.
                            if (images.size() == 0) {
                                Snackbar.make(refreshLayout, "There is no data to display :(", Snackbar.LENGTH_LONG).show();
                            }
                            // The framed list is rebuilt whole each time instead of appended to,
                            // so the trailing empty Detail stays last after every page.
                            displayImages.clear();
                            displayImages.add(new BeanImages.Detail("","",""));
                            displayImages.addAll(images);
                            displayImages.add(new BeanImages.Detail("","",""));
                        } else {
                            Snackbar.make(refreshLayout, response.body().getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(refreshLayout, "Can't Connect to server.Please check your internet connection", Snackbar.LENGTH_SHORT).show();
                    }
                    updateImageList(pageNumber);
                }

                @Override
                public void onFailure(retrofit2.Call<BeanImages> call, Throwable t) {
                    // Cancellation from stopRefreshing also reaches onFailure. It still calls
                    // updateImageList, so the spinners are reset if the fragment is attached.
                    Log.e(TAG, t.toString());
                    Snackbar.make(refreshLayout, "Can't Connect to server.Please try again later", Snackbar.LENGTH_SHORT).show();
                    updateImageList(pageNumber);
                }
            });
        }
    }

    /**
     * Page 1 builds a new adapter over displayImages. Later pages notify the adapter page 1
     * created. An empty images list leaves the grid as it is.
     */
    private void updateImageList(int pageNumber) {
        // Nothing is updated unless isAdded() holds, and that includes stopping the spinners.
        if (isAdded()) {
            if (images.size() > 0) {
                if (pageNumber == 1) {
                    adapter = new ImageAdapter(getActivity(), R.layout.card_images, displayImages, "5");
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // The adapter made for page 1 already refers to displayImages, which was
                    // refilled in place, so a notify is enough. This needs page 1 to have built
                    // that adapter first.
                    adapter.notifyDataSetChanged();
                }
            }
            // The isShown checks leave idle views alone.
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            if (refreshLayout.isShown()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network state is read again on every resume and stored in the shared flag that other
        // screens also read.
        AdPolicy.isOnline = new NetworkChecker(getActivity()).isConnected();
        // A load starts only when the list is empty, so coming back to the screen keeps the pages
        // already loaded.
        if (images.size() == 0) {
            if (AdPolicy.isOnline) {
                loadImages(page);
            } else {
                Snackbar.make(rootView, "Can't Connect to server.Please check your internet connection", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshing();
    }

    private void stopRefreshing() {
        // Only the most recent call is kept in the field, so an earlier call still running when a
        // newer one started is not cancelled here.
        if (call != null) {
            call.cancel();
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            if (refreshLayout.isShown()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void loadBannerAd() {
        MobileAds.initialize(getActivity(), getResources().getString(R.string.banner_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (isAdded()) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showSnackbar(String msg, int len) {
        if (isAdded()) {
            // A len of 0 gives a short snackbar; any other value gives a long one. Nothing is
            // shown when the fragment is detached.
            Snackbar.make(rootView, msg, len == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).show();
        }
    }
}
