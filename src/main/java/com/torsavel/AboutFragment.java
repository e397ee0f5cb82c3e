package com.torsavel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {
    private TextView aboutText;
    private SwipeRefreshLayout refreshLayout;
    private PreferenceHelper prefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        getActivity().setTitle("About");
        prefs = new PreferenceHelper(getActivity());
        aboutText = (TextView) rootView.findViewById(R.id.txtAbout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Pulling to refresh only stops the spinner at once. The text is read just once, when the
        // view is created, so a swipe does not reload it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });
        // getAbout returns PreferenceHelper's empty default when no about text is stored, and that
        // case selects the built-in notice below.
        String text = prefs.getAbout();
        if(text.equals("")){
            text = "Copyright Disclaimer: All images are copyright of their respective owners. All images in the app are available on public domains. This image is not endorsed by any of the respective owners, and the images/videos are used only for informative purpose. In case if you have any issues regarding your intellectual information found on our application, kindly shoot an email on contact@studio.example with content ownership information and we will get back to you.";
        }
        // Html.fromHtml lets stored text carry markup such as bold or links. The fallback notice
        // has no tags, so it shows as plain text.
        aboutText.setText(Html.fromHtml(text));
        return rootView;
    }
}
