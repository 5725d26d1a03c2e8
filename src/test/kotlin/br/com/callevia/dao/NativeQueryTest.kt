/*
 * Checks the named-parameter SQL helpers in two ways: on a JDBC wrapper taken from the entity
 * facade, and through top-level select and update functions. Both work on extension-log rows
 * inserted by a helper. The second test loads SQL from a resource beside the test class and
 * applies text replacements, a map of named values and a positional list.
 */
package br.com.callevia.dao

import br.com.callevia.math.b
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.math.BigDecimal

class NativeQueryTest {
    /**
     * Inserts a log row with the given MD5 and returns its generated NULOG, which the queries use
     * as their key.
     */
    private fun log(md5: String) = EntityFacadeW().newVO("BhLogExtensoes").apply {
        this["MD5EVENT"] = md5; this["QTDEVENT"] = 3.b; this["LASTUSER"] = 7.b; persist()
    }.asBigDecimal("NULOG")

    @Test
    fun `select and update with named parameters, on a given wrapper and through the facade`() {
        val nulog = log("nq")
        update("UPDATE AD_BHLOGEXT SET MENSAGEM = :M WHERE NULOG = :N", mapOf("M" to "via fachada", "N" to nulog))
        val jdbc = EntityFacadeW().getJdbcWrapper()
        // use closes the wrapper when the block ends, so the update and the select share one open
        // wrapper.
        jdbc.use {
            jdbc.update("UPDATE AD_BHLOGEXT SET QTDEVENT = :Q WHERE NULOG = :N", mapOf("Q" to 4, "N" to nulog))
            // The select sees the message set through the facade and the count set on the wrapper,
            // so both updates reached the same row.
            jdbc.select("SELECT MENSAGEM, QTDEVENT FROM AD_BHLOGEXT WHERE NULOG = :N", mapOf("N" to nulog)) { rs ->
                assertTrue(rs.next())
                assertEquals("via fachada", rs.getString(1))
                assertEquals(4, rs.getInt(2))
            }
        }
        val lidos = mutableListOf<String>()
        select("SELECT MD5EVENT FROM AD_BHLOGEXT WHERE NULOG = :N", mapOf("N" to nulog)) { rs -> while (rs.next()) lidos += rs.getString(1) }
        assertEquals(listOf("nq"), lidos)
    }

    @Test
    fun `select from an SQL resource with comment replaces, a parameters map and a positional list`() {
        val nulog = log("nq-sql")
        // A second row with the same MD5 but no LASTUSER; the FILTRO condition must exclude it, so
        // only the first row's NULOG comes back.
        EntityFacadeW().newVO("BhLogExtensoes").apply { this["MD5EVENT"] = "nq-sql"; this["QTDEVENT"] = 3.b; persist() }
        val achados = mutableListOf<BigDecimal>()
        // The first map replaces a marked place in the resource's text with the extra condition;
        // the positional list and the MD5 map are bound as parameters.
        select(NativeQueryTest::class.java, "logs.sql", mapOf("FILTRO" to "AND LASTUSER IS NOT NULL"), listOf(2),
            mapOf("MD5" to "nq-sql")) { rs -> while (rs.next()) achados += rs.getBigDecimal(1) }
        assertEquals(listOf(nulog), achados)
    }
}
