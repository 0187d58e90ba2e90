/*
 * Builds a Retrofit client for a given base URL, using Jackson for JSON bodies. createRetrofit
 * then turns it into a RetrofitInterface implementation for making the calls.
 */
package br.com.rd.whats_bot.network;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitConfig {

    private Retrofit retrofit;

    public RetrofitConfig(String baseUrl) {
        JacksonConverterFactory jacksonConverterFactory = JacksonConverterFactory.create();

        // Retrofit rejects a base URL whose path does not end in "/", so the constructor throws
        // for such input.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(jacksonConverterFactory)
                .build();
    }

    public RetrofitInterface createRetrofit(){
        // Each call returns a new proxy, but all of them share this one Retrofit configuration.
        return retrofit.create(RetrofitInterface.class);
    }

}
