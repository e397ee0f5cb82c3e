/*
 * Retrofit interface: a GET of images with api_key, cat_id and page as query parameters, answered
 * as BeanImages.
 */
package com.torsavel.parsing;

import com.torsavel.model.BeanImages;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("images")
    Call<BeanImages> getImages(@Query("api_key") String apiKey, @Query("cat_id") String catId,
                               @Query("page") String page);
}
