/*
 * Retrofit POST calls to a URL given per call: one sends a list of maps and returns the raw body,
 * the other returns a parsed ResulttRefreshToken.
 */
package br.com.rd.whats_bot.network

import kotlin.jvm.JvmSuppressWildcards
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Keeps the List<Map<String, Any>> parameter free of JVM wildcard types, which Retrofit rejects in
 * method parameter types.
 */
@JvmSuppressWildcards
interface RetrofitInterface {

    @POST
    fun postJsonMethod(
        @Url url: String,
        @Body requisicaoCompra: List<Map<String, Any>>
    ): Call<ResponseBody>

    @POST
    fun postObjectMethod(
        @Url url: String,
        @Body requisicaoCompra: Any
    ): Call<ResulttRefreshToken>
}
