/*
 * Checks that disparaErro throws an IllegalStateException whose message wraps the text in bold,
 * enlarged HTML. It also checks that disparaErroCampoObrigatorio names the field by its dictionary
 * label and gives the same message whether the entity is passed by name or as a VO.
 */
package br.com.callevia.bh

import br.com.callevia.dao.EntityFacadeW
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ErroUtilsTest {
    @Test
    fun `errors carry the message, and a required field the dictionary's label`() {
        val e = assertThrows(IllegalStateException::class.java) { disparaErro("Falhou") }
        assertTrue(e.message!!.contains("<b><span style=\"font-size: 1.2em\"> Falhou  </span></b>"))
        val porNome = assertThrows(IllegalStateException::class.java) { disparaErroCampoObrigatorio("BhLogExtensoes", "MENSAGEM") }
        // "Mensagem" is the dictionary's label for the MENSAGEM field, not the field name itself.
        assertTrue(porNome.message!!.contains("Campo <i>\"Mensagem\"</i> é obrigatório"))
        val vo = EntityFacadeW().newVO("BhLogExtensoes")
        assertEquals(porNome.message, assertThrows(IllegalStateException::class.java) { disparaErroCampoObrigatorio(vo, "MENSAGEM") }.message)
    }
}
