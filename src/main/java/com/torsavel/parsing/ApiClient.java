/*
 * Builds one Retrofit on the first call, from the base_url string and a Gson converter, and
 * returns that same instance on every later call.
 */
package com.torsavel.parsing;

import android.content.Context;

import com.torsavel.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the process, built on first use.
 */
public class ApiClient {
    private static Retrofit retrofit = null;

    /**
     * The context is read only on the first call; later calls ignore it.
     */
    public static Retrofit getClient(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
