/*
 * Calls the abrirHelp service with an extension name in the JSON body, then follows the key in its
 * answer to the SessionFile kept in the HTTP session.
 */
package br.com.meldaria.bh

import br.com.meldaria.ws.ServiceContext
import com.google.gson.JsonObject
import com.meldaria.util.SessionFile
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class OpenDocsBHSessionTest {
    /**
     * Makes the context current before the call and returns it, so the response body can be read
     * from it.
     */
    private fun abrirHelp(extension: String) = ServiceContext(null).apply {
        jsonRequestBody = JsonObject().apply { addProperty("extension", extension) }
        makeCurrent()
        OpenDocsBHSession().abrirHelp(this)
    }

    @Test
    fun `abrirHelp keeps the extension's readme_pdf in the session under the key it answers`() {
        // In the build the library's resources lie in target/classes.
        val ctx = abrirHelp("classes")
        val file = ctx.getHttpSessionAttribute(ctx.bodyElement.getChild("chave").getAttributeValue("valor")) as SessionFile
        assertEquals(listOf("readme.pdf", "application/pdf"), listOf(file.name, file.contentType))
        assertArrayEquals(javaClass.getResourceAsStream("/readme.pdf")!!.readBytes(), file.data)
        // An extension with no readme gives no chave element.
        assertNull(abrirHelp("nenhuma-extensao").bodyElement.getChild("chave"))
    }
}
