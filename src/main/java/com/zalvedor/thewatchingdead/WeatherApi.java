package com.zalvedor.thewatchingdead;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit services used by the weather settings.
 */
public class WeatherApi {
    /**
     * The geocoder's XML endpoint: the reply names the place in long_name and gives lat and lng.
     */
    public interface LocationService {
        @GET("/maps/api/geocode/xml")
        Call<ResponseBody> getLatLangFromAdress(@Query("address") String address,
                                                @Query("sensor") String sensor);
    }
}
