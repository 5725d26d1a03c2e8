/*
 * Checks that getNewValueOrVO returns the new value for a field listed in the modifying fields and
 * falls back to the value object for any other field.
 */
package br.com.callevia.eventos_programaveis

import br.com.callevia.dao.EntityFacadeW
import br.com.meldaria.jape.event.ModifingFields
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EventoProgramavelKtTest {
    @Test
    fun `getNewValueOrVO gives a modifying field's new value, else the VO's`() {
        val vo = EntityFacadeW().newVO("BhLogExtensoes").apply { this["MENSAGEM"] = "antiga"; this["EXTENSAO"] = "ext" }
        val campos = ModifingFields(mapOf("MENSAGEM" to "nova"))
        assertEquals(listOf("nova", "ext"), listOf(campos.getNewValueOrVO("MENSAGEM", vo), campos.getNewValueOrVO("EXTENSAO", vo)))
    }
}
