/*
 * Sends an error alert as JSON to an HTTP endpoint without waiting for the reply. An OkHttp client
 * logs full bodies and adds headers to each request. Retrofit, using Moshi, turns the AlertCall
 * interface into a working client. createAlert builds an AlertData from the error text, request,
 * user and environment, then posts it to project.alertUrl. Nothing is sent when alertUrl is null,
 * and results are only printed.
 */
package br.com.callevia.gitlab

import br.com.callevia.typeutils.toSimpleString
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import br.com.meldaria.modelcore.homologacao.InspetorHelper
import br.com.meldaria.ws.ServiceContext
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class Alert(private val project: Project) {
    private var logging = HttpLoggingInterceptor()
            .apply { level = HttpLoggingInterceptor.Level.BODY }
    private val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    /**
     * Sets User-Agent and the JSON content type on every request, and adds a Bearer Authorization
     * header only when project.alertKey is non-null.
     */
    private var headers = Interceptor { chain ->
        val original = chain.request()

        val requestBuilder = original.newBuilder()
                .header("User-Agent", "Gradle-Build-Client")
        requestBuilder.header("Content-Type", "application/json")
        if (project.alertKey != null) {
            requestBuilder.header("Authorization", "Bearer ${project.alertKey}")
            requestBuilder.method(original.method, original.body)
        } else {
            requestBuilder.method(original.method, original.body)
        }
        chain.proceed(requestBuilder.build())
    }
    /**
     * Application interceptors run in the order they are added, so the logger sees each request
     * before the header interceptor adds its headers; each call fails after 60 seconds in total.
     */
    private var httpClient = OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(headers)
            .callTimeout(60, TimeUnit.SECONDS)
            .build()

    private val retrofit = Retrofit.Builder()
            .baseUrl("http://alerts.example/")
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(httpClient)
            .build()

    /**
     * md5 becomes the alert fingerprint. When auth is null the user shows as 0 followed by "null".
     */
    fun createAlert(title: String, description: String, service: String, severity: String, stacktrace: String,
                    current: ServiceContext?, auth: AuthenticationInfo?, md5: String) {
        if (project.alertUrl != null) {
            val httpRequest = current?.httpRequest
            val alertCall: AlertCall = retrofit.create(AlertCall::class.java)
            val base = InspetorHelper.getCurrentBase(false)
            val strBase = "cliente=${base.nomeFantasia} banco=${base.tipoBanco} tipoBase=${base.tipoBase} " +
                    "Versao=${base.versaoSistema} VersaoExt=${project.libVersion}:${project.extVersion}"
            // Description body is capped at 1000 characters before closing the code block
            val internoDescription = """
                |$description
                |
                |requestURL = ${httpRequest?.requestURL}
                |base = $strBase
                |User = ${auth?.getUserID() ?: 0}  ${auth?.getName()}
                |```
                |$stacktrace
                |
            """.trimMargin().take(1000) + "\n```"
            val alertData = AlertData(title.take(100), internoDescription,
                    Date().toSimpleString("yyyy-MM-dd'T'HH:mm:ss'Z'"), service, "",
                    "${httpRequest?.serverName ?: ""} ${httpRequest?.localAddr}",
                    severity, md5)
            // Only errors raised while enqueuing reach this catch; network and HTTP failures
            // arrive in the callbacks later.
            try {
                val alert = alertCall.alert(project.alertUrl!!, alertData).enqueue(object : Callback<Void> {
                    override fun onFailure(call: Call<Void>?, t: Throwable?) {
                        println("[Alert] falha na criacao de issue")
                        t?.printStackTrace()
                    }

                    override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                        println("[Alert] response= ${response?.code()}=${response?.message()} , request= ${call?.request()}")
                    }

                })
                println(alert)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
