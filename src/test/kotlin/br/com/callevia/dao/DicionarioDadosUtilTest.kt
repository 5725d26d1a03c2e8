/*
 * Reads the data dictionary for the AD_BHLOGEXT table, whose instance is BhLogExtensoes: labels
 * come back in double quotes, and lists are joined with ", ".
 */
package br.com.callevia.dao

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DicionarioDadosUtilTest {
    @Test
    fun `instances, labels, fields, options, relations and metadata from the dictionary`() {
        assertEquals("BhLogExtensoes", DicionarioDadosUtil.instancia("AD_BHLOGEXT"))
        // An unknown table gives an empty string rather than null.
        assertEquals("", DicionarioDadosUtil.instancia("TABELA_INEXISTENTE"))
        assertEquals("\"Extensão\"", DicionarioDadosUtil.label("BhLogExtensoes", "EXTENSAO"))
        assertEquals("\"Sim\"", DicionarioDadosUtil.optionLabel("AD_BHLOGEXT", "EXTENSAO", "S"))
        assertEquals("\"Extensão\", \"Mensagem\"", DicionarioDadosUtil.listFields("BhLogExtensoes", arrayOf("EXTENSAO", "MENSAGEM")))
        // An empty field list joins to an empty string.
        assertEquals("", DicionarioDadosUtil.listFields("BhLogExtensoes", arrayOf()))
        assertEquals("\"Não\", \"Sim\"", DicionarioDadosUtil.listOptions("AD_BHLOGEXT", "EXTENSAO", arrayOf("N", "S")))
        // Without values, listOptions maps every option label to its value.
        assertEquals(mapOf("Não" to "N", "Sim" to "S"), DicionarioDadosUtil.listOptions("AD_BHLOGEXT", "EXTENSAO"))
        assertTrue(DicionarioDadosUtil.listRelationsOneToMany("CabecalhoNota")!!.contains("ItemNota"))
        assertEquals(200, DicionarioDadosUtil.getMetadados("BhLogExtensoes", "EXTENSAO")?.size)
    }
}
