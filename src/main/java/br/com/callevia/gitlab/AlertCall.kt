/*
 * A Retrofit interface that POSTs one AlertData as JSON to a URL given on each call and discards
 * the response body.
 */
package br.com.callevia.gitlab

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface AlertCall {
    @POST
    @Headers("Content-Type: application/json")
    fun alert(@Url url: String, @Body request: AlertData): Call<Void>
}
