/*
 * Sends HTTP requests: sendRequest posts a body with Apache HttpClient and records the response
 * code in status, while the two GET methods use HttpURLConnection and return text or bytes, or
 * null when reading the response throws.
 */
package br.com.callevia.http

import br.com.callevia.bh.disparaErro
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import org.apache.commons.io.IOUtils
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.ByteArrayEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.protocol.BasicHttpContext
import org.apache.http.protocol.HttpContext

class HttpHelper {
    /**
     * Only sendRequest updates this; it keeps the last POST's code until the next POST.
     */
    var status = 0

    @JvmOverloads
    fun sendRequest(
            url: String,
            request: String?,
            contentType: String,
            header: Map<String, String>? = null
    ): String {
        val httpClient = DefaultHttpClient()
        val httpContext: HttpContext = BasicHttpContext()
        val post = HttpPost(url)
        post.addHeader("Content-type", contentType)
        // addHeader appends, so a map entry named Content-type sends a second header instead of
        // replacing the first.
        header?.forEach { name, value ->
            post.addHeader(name, value)
        }
        // A null request is posted as an empty body, encoded as UTF-8.
        post.entity = ByteArrayEntity((request ?: "").toByteArray(Charset.forName("UTF-8")))
        val response = httpClient.execute(post, httpContext)
        status = response.statusLine.statusCode
        val entity = response.entity

        val result = InputStreamReader(entity.content).use {
            it.readText()
        }

        // Any code other than 200, including other 2xx codes, is passed to disparaErro along with
        // the body already read.
        if (status != 200) {
            disparaErro("Erro na requisição! Status = $status\n Resposta: $result")
        }

        println("Resposta MSCA=" + result)
        return result
    }

    @JvmOverloads
    fun sendGetRequest(url: String, header: Map<String, String>): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 300000
        connection.readTimeout = 300000
        connection.doOutput = true
        connection.setRequestProperty("charset", "utf-8")
        connection.setRequestProperty("Content-Type", "application/json")
        // These are set after the defaults, so a map entry with the same name replaces
        // Content-Type or charset.
        header.forEach { (name, value) ->
            connection.setRequestProperty(name, value)
        }

        // Reading failures, such as error statuses, are printed and give null; failures before
        // this try, like a malformed URL, still propagate.
        try {
            return IOUtils.toString(connection.inputStream, "utf-8")
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return null
    }

    @JvmOverloads
    fun downloadGet(url: String, header: Map<String, String>): ByteArray? {
        val connection = URL(url).openConnection() as HttpURLConnection
        header.forEach { (name, value) ->
            connection.setRequestProperty(name, value)
        }
        connection.requestMethod = "GET"
        connection.connectTimeout = 300000
        connection.readTimeout = 300000
        connection.doOutput = true
        connection.doInput = true
        // Reading responseCode sends the request before the body is read.
        println(connection.responseCode)
        return try {
            connection.inputStream.readBytes()
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }
}
