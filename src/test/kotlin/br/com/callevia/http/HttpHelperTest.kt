/*
 * Runs the HTTP helper against one local server shared by all tests. /eco echoes the method,
 * content type, X-Chave header and body joined by '|', with the status taken from the query
 * string. /arquivo sends four fixed bytes. The tests check post and get results, the kept status,
 * and that a status other than 200 fails a post but makes the gets return null.
 */
package br.com.callevia.http

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.InetSocketAddress

class HttpHelperTest {
    companion object {
        /**
         * Port 0 lets the system choose a free port, which base then reads back.
         */
        private val server = HttpServer.create(InetSocketAddress(0), 0).apply {
            // Echoes method, content type, the X-Chave header and the body, with the status asked in the query.
            createContext("/eco") { ex ->
                val eco = "${ex.requestMethod}|${ex.requestHeaders.getFirst("Content-type")}|" +
                        "${ex.requestHeaders.getFirst("X-Chave")}|${String(ex.requestBody.readBytes())}"
                // A query such as "?201" sets the status; without a query it is 200.
                responde(ex, ex.requestURI.query?.toInt() ?: 200, eco.toByteArray())
            }
            createContext("/arquivo") { responde(it, 200, byteArrayOf(0, 1, -2, 3)) }
            start()
        }
        private val base = "http://localhost:${server.address.port}"

        /**
         * The body length is sent with the headers, and the stream is closed so the exchange
         * completes.
         */
        private fun responde(ex: HttpExchange, status: Int, corpo: ByteArray) {
            ex.sendResponseHeaders(status, corpo.size.toLong())
            ex.responseBody.use { it.write(corpo) }
        }

        @JvmStatic
        @AfterAll
        fun para() = server.stop(0)
    }

    private val chave = mapOf("X-Chave" to "abc")

    @Test
    fun `sendRequest posts the body with its content type and headers and keeps the status`() {
        val http = HttpHelper()
        assertEquals("POST|text/plain|abc|corpo", http.sendRequest("$base/eco", "corpo", "text/plain", chave))
        assertEquals(200, http.status)
    }

    @Test
    fun `sendGetRequest and downloadGet return what the server sent`() {
        // With no content type given, the GET sends application/json and an empty body.
        assertEquals("GET|application/json|abc|", HttpHelper().sendGetRequest("$base/eco", chave))
        // The negative byte arrives unchanged, so the download returns raw bytes.
        assertArrayEquals(byteArrayOf(0, 1, -2, 3), HttpHelper().downloadGet("$base/arquivo", chave))
    }

    @Test
    fun `a status other than 200 fails sendRequest with the answer, and the gets give null`() {
        val http = HttpHelper()
        val erro = assertThrows<IllegalStateException> { http.sendRequest("$base/eco?201", null, "text/plain") }
        // The failure message includes the status and the server's answer; the missing header
        // echoes as null.
        assertTrue(erro.message!!.contains("Status = 201\n Resposta: POST|text/plain|null|"), erro.message)
        assertEquals(201, http.status)
        // /nada has no context, so the server answers with a not-found status and both gets return
        // null.
        assertNull(http.sendGetRequest("$base/nada", chave))
        assertNull(http.downloadGet("$base/nada", chave))
    }
}
