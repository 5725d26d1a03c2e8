/*
 * Exercises the parameter reader in two forms, an instance bound to a module name and companion
 * functions that take the module and key, and checks that each typed read agrees between them.
 * Optional reads give null for a missing key or for a value that cannot take the type. Required
 * reads throw IllegalStateException in those cases.
 */
package br.com.callevia.dao

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.math.BigDecimal

class MGEParametersTest {
    @Test
    fun `each typed read of the stored parameters, in both forms`() {
        val p = MGEParameters("modulo")
        assertEquals(listOf(42, 42), listOf(p.asInt("teste.numero"), MGEParameters.asInt("modulo", "teste.numero")))
        assertEquals(42, p.requiredAsInt("teste.numero"))
        // compareTo is used instead of equals so a scale difference cannot fail the check, and 0
        // means numerically equal. The key that asInt reads as 42 reads here as 42.5.
        assertEquals(0, BigDecimal("42.5").compareTo(MGEParameters.requiredAsBigDecimal("modulo", "teste.numero")))
        assertEquals(0, BigDecimal("42.5").compareTo(MGEParameters.asBigDecimal("modulo", "teste.numero")))
        assertEquals(listOf("abc", "abc"), listOf(p.requiredAsString("teste.texto"), MGEParameters.asString("modulo", "teste.texto")))
        assertEquals(listOf(true, true), listOf(MGEParameters.requiredAsBoolean("modulo", "teste.logico"), p.asBoolean("teste.logico")))
        assertNull(p.asString("teste.inexistente"))
        // A text value read as Int gives null instead of throwing.
        assertNull(p.asInt("teste.texto"))
    }

    @Test
    fun `a required read of a missing value fails naming the parameter's description and key`() {
        val e = assertThrows(IllegalStateException::class.java) { MGEParameters().requiredAsString("teste.vazio") }
        // The message must carry both the parameter's description and its key in parentheses.
        assertTrue(e.message!!.contains("Parâmetro vazio") && e.message!!.contains("(teste.vazio)"))
        // Each call runs through runCatching so the exact exception class is compared; a subclass
        // of IllegalStateException would not match.
        listOf<() -> Any>(
            { MGEParameters.requiredAsString("modulo", "teste.vazio") },
            { MGEParameters.requiredAsBigDecimal("modulo", "teste.vazio") },
            { MGEParameters.requiredAsBoolean("modulo", "teste.vazio") },
            { MGEParameters().requiredAsInt("teste.texto") }
        ).forEach { assertEquals(IllegalStateException::class.java, runCatching(it).exceptionOrNull()?.javaClass) }
    }
}
