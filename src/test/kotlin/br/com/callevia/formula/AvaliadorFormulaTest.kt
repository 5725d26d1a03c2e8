/*
 * Covers the formula evaluator: host-style formulas over variables, operator rewriting, error
 * messages, and types built from query metadata, entity DAOs and a bsh2 form, plus plain fields
 * and registered functions. Each type test registers the type and then instantiates it with a row
 * or value object. The same registry info goes to both steps, so aliases, reference fields,
 * calculated fields, forced integers and empty texts apply throughout. Field types are checked
 * through the simple class name of the value a formula returns.
 */
package br.com.callevia.formula

import br.com.callevia.dao.EntityFacadeW
import br.com.callevia.dao.set
import br.com.callevia.formula.ProcessorUtils.CalculatedField
import br.com.callevia.math.b
import br.com.meldaria.jape.core.HostDatabase
import br.com.meldaria.jape.vo.DynamicVO
import com.meldaria.util.TimeUtils
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.math.BigDecimal
import java.sql.ResultSet

/**
 * Holder read by setPlainFields; its three private fields have different numeric types, and a
 * formula sums them as 3 + 1.5 + 2.5 = 7.0.
 */
private class Plano(private val A: Int, private val B: Double, private val C: BigDecimal)

/**
 * Once an instance is registered, converte becomes callable from formulas; with taxa 2.0,
 * converte(1.5) gives 3.0.
 */
private class Cotacao(private val taxa: Double) {
    fun converte(valor: Double) = valor * taxa
}

class AvaliadorFormulaTest {
    private val f = EntityFacadeW()
    private val dao = f.getDAOInstance("CabecalhoNota")

    /**
     * The header reused by the entity tests: NUNOTA 1, CODEMP 3, VLRNOTA 10.25 and COMGER 7.9,
     * with SERIENOTA left unset.
     */
    private fun nota(): DynamicVO = f.newVO("CabecalhoNota").apply {
        this["NUNOTA"] = 1.b; this["CODEMP"] = 3.b; this["VLRNOTA"] = BigDecimal("10.25"); this["COMGER"] = BigDecimal("7.9")
    }

    /**
     * Runs a query on a host connection and closes the result set after the body.
     */
    private fun <T> consulta(sql: String, body: (ResultSet) -> T): T =
        HostDatabase.withConnection { c -> c.createStatement().executeQuery(sql).use(body) }

    /**
     * Maps each field to the simple class name of its value under the type, or to null when the
     * value is null.
     */
    private fun tipos(avaliador: AvaliadorFormula, tipo: String, campos: List<String>) =
        campos.map { avaliador.avalia("return $tipo.$it;")?.javaClass?.simpleName }

    @Test
    fun `formulas in the host's style evaluate over variables, each text compiled once`() {
        val avaliador = AvaliadorFormula()
        avaliador.set("X", 2)
        avaliador.set("Y", 3)
        // The leading & and the missing return still give the expression's value: 2 * 2 + 3 + 1 =
        // 8.
        assertEquals(8, avaliador.avalia("&X * 2 + Y + 1;"))
        // With X 2 and Y 3, X = 2 is true, Y <> 2 is true and NOT (Y # 3) is true because Y equals
        // 3, so the whole formula is true whatever X > Y gives.
        assertEquals(true, avaliador.avalia("return X = 2 AND Y <> 2 AND NOT (Y # 3) OR X > Y;"))
        // Operator words inside quotes are left alone.
        assertEquals("A OR B", avaliador.avalia("return \"A OR B\";"))
        assertNull(avaliador.avalia("return getEmptyAsNull(\"  \");"))
        val formula = "return this.namespace.getParent();"
        // Both calls return the same object, which the test name takes as each formula text being
        // compiled once.
        assertSame(avaliador.avalia(formula), avaliador.avalia(formula))
        // When the second argument is false the compatibility variable is not set and reads as
        // null; by default it is true.
        assertNull(avaliador.avalia("return __snkUseFormulaCompatibility;", false))
        assertEquals(true, avaliador.avalia("return __snkUseFormulaCompatibility;"))
        // A blank formula evaluates to null.
        assertNull(avaliador.avalia("  "))
    }

    @Test
    fun `operators are rewritten as whole words in any case, outside quotes, leaving comparisons whole`() {
        val avaliador = AvaliadorFormula()
        avaliador.set("NOTA", 5)
        avaliador.set("ANDAR", 1)
        // With NOTA 5 and ANDAR 1, the dotted and lower-case operators are rewritten while >=, <=,
        // == and != stay whole; ANDAR shows that AND inside a name is not touched.
        assertEquals(true, avaliador.avalia("return NOTA >= 5 .AND. ANDAR <= 1 and NOTA == 5 .OR. ANDAR != 1;"))
        // NOTA = 5 is true, so not gives false; ANDAR # 1 is false; false or false is false.
        assertEquals(false, avaliador.avalia("return not (NOTA = 5) or ANDAR # 1;"))
        // Inside quotes neither the words nor the comparison signs are rewritten.
        assertEquals("NOT x = y # z <> w", avaliador.avalia("return \"NOT x = y # z <> w\";"))
    }

    @Test
    fun `unbalanced, invalid and failing formulas give their errors`() {
        val avaliador = AvaliadorFormula()
        // Unbalanced parentheses are reported with a fixed message, apart from the compile errors.
        assertEquals("Fórmula com parenteses desbalanceados.", assertThrows(Exception::class.java) { avaliador.avalia("return (1;") }.message)
        // Compile errors and evaluation errors, such as an undefined name, carry different message
        // prefixes.
        assertTrue(assertThrows(Exception::class.java) { avaliador.avalia("return 1 +;") }.message!!.startsWith("__PRETTY_MSG__Erro ao compilar"))
        assertTrue(assertThrows(Exception::class.java) { avaliador.avalia("return NAOEXISTE + 1;") }.message!!.startsWith("Erro ao avaliar a fórmula"))
    }

    @Test
    fun `types from a query read fields by column label, alias and calculated field`() {
        val avaliador = AvaliadorFormula()
        val regInfo = ProcessorUtils.RegistryInfo()
        regInfo.addFieldAlias("NOME", "CLIENTE")
        // DOBRO is computed from the result set's QTD column: 7 * 2 = 14.
        regInfo.addCalculatedField(CalculatedField("DOBRO", "Integer", CalculatedField.ResolverRset { it.getInt("QTD") * 2 }))
        // The label "VLR TOTAL" contains a space; formulas read that field as VLR_TOTAL.
        consulta("SELECT CAST(7 AS NUMERIC(5)) AS QTD, CAST(12.50 AS DECIMAL(10, 2)) AS \"VLR TOTAL\", 'Ana' AS NOME") { rs ->
            avaliador.registryType("NOTA", rs.metaData, true, regInfo)
            // Registration reads only the metadata, but instantiation needs the cursor on a row,
            // so next must come between them.
            rs.next()
            avaliador.instantiateType("NOTA", rs.metaData, rs, regInfo)
        }
        // 7 + 12.5 + 14 = 33.5.
        assertEquals(33.5, avaliador.avalia("return NOTA.QTD + NOTA.VLR_TOTAL + NOTA.DOBRO;"))
        // NOME is reached only by its alias CLIENTE.
        assertEquals("Ana", avaliador.avalia("return NOTA.CLIENTE;"))
    }

    @Test
    fun `query columns map by precision and scale, null dates to a fixed day, and a kept type is not replaced`() {
        val avaliador = AvaliadorFormula()
        consulta("SELECT CAST(1 AS NUMERIC(9)) AS CURTO, CAST(1 AS NUMERIC(10)) AS LONGO, CAST(12.5 AS DECFLOAT) AS DF, CAST(NULL AS TIMESTAMP) AS DT, CAST(NULL AS VARCHAR(5)) AS TXT") { rs ->
            avaliador.registryType("T", rs.metaData)
            // Registering T again with false keeps the first definition, so the fields below still
            // come from the first query.
            consulta("SELECT 1 AS OUTRA") { avaliador.registryType("T", it.metaData, false) }
            rs.next()
            avaliador.instantiateType("T", rs.metaData, rs)
        }
        // NUMERIC(9) maps to Integer and NUMERIC(10) to Long, DECFLOAT maps to Double, a null
        // timestamp still yields a Timestamp, and a null text yields null.
        assertEquals(listOf("Integer", "Long", "Double", "Timestamp", null), tipos(avaliador, "T", listOf("CURTO", "LONGO", "DF", "DT", "TXT")))
        // A null date reads as 01/01/1900.
        assertEquals(TimeUtils.buildTimestamp("01/01/1900"), avaliador.avalia("return T.DT;"))
    }

    @Test
    fun `types from an entity read fields, aliases, references and calculated fields`() {
        // The partner is persisted so the reference field Parceiro.NOMEPARC can be resolved
        // through the header's CODPARC.
        val parceiro = f.newVO("Parceiro").apply { this["NOMEPARC"] = "Parceiro da fórmula" }
        parceiro.persist()
        val regInfo = ProcessorUtils.RegistryInfo()
        regInfo.addFieldAlias("VLRNOTA", "VALOR")
        regInfo.addReferenceField("Parceiro.NOMEPARC")
        // This Resolver takes the value object: NUNOTA 1 gives "N1".
        regInfo.addCalculatedField(CalculatedField("ROTULO", "String", CalculatedField.Resolver { "N" + it.asString("NUNOTA") }))
        val avaliador = AvaliadorFormula()
        avaliador.registryType("CAB", dao, regInfo)
        avaliador.instantiateType("CAB", dao, nota().apply { this["CODPARC"] = parceiro["CODPARC"] }, regInfo)
        // VALOR is the alias of VLRNOTA: 10.25 + 3 = 13.25.
        assertEquals(13.25, avaliador.avalia("return CAB.VALOR + CAB.CODEMP;"))
        assertEquals("Parceiro da fórmula N1", avaliador.avalia("return CAB.NOMEPARC + \" \" + CAB.ROTULO;"))
    }

    @Test
    fun `entity columns map by size and type, with forced integers and empty texts`() {
        val regInfo = ProcessorUtils.RegistryInfo()
        // COMGER is forced to an integer type under the alias COMISSAO, so 7.9 comes back as 7L
        // with the fraction dropped.
        regInfo.addIntegerFields("COMGER")
        regInfo.addFieldAlias("COMGER", "COMISSAO")
        // With this on, the unset SERIENOTA reads as "" instead of null.
        regInfo.setUseStringNullAsEmpty(true)
        val avaliador = AvaliadorFormula()
        avaliador.registryType("CAB", dao, regInfo)
        avaliador.instantiateType("CAB", dao, nota(), regInfo)
        // NUNOTA gives Long, CODEMP Integer, the forced COMGER Long, VLRNOTA Double and SERIENOTA
        // String.
        assertEquals(listOf("Long", "Integer", "Long", "Double", "String"), tipos(avaliador, "CAB", listOf("NUNOTA", "CODEMP", "COMISSAO", "VLRNOTA", "SERIENOTA")))
        assertEquals(7L, avaliador.avalia("return CAB.COMISSAO;"))
        assertEquals("", avaliador.avalia("return CAB.SERIENOTA;"))
    }

    @Test
    fun `bsh2 types, plain fields and registered functions reach the formulas`() {
        val avaliador = AvaliadorFormula()
        // Fields of a bsh2 type are reachable without the type prefix: NUNOTA + CODEMP = 1 + 3 =
        // 4L.
        avaliador.registryTypeBsh2("CAB", dao)
        avaliador.instantiateTypeBsh2("CAB", nota())
        assertEquals(4L, avaliador.avalia("return NUNOTA + CODEMP;"))
        assertEquals(10.25, avaliador.avalia("return VLRNOTA;"))
        assertEquals("", avaliador.avalia("return SERIENOTA;"))
        consulta("SELECT CAST(7 AS NUMERIC(5)) AS QTD, CAST(2.5 AS DECIMAL(10, 2)) AS VLR, CAST(9876543210 AS NUMERIC(12)) AS GRANDE") { rs ->
            avaliador.registryTypeBsh2("Q", rs.metaData)
            rs.next()
            avaliador.instantiateTypeBsh2("Q", rs)
        }
        // The query type's fields are read both as Q.QTD and as plain GRANDE: 7 * 2.5 + 9876543210
        // = 9876543227.5.
        assertEquals(9876543227.5, avaliador.avalia("return Q.QTD * Q.VLR + GRANDE;"))
        // A, B and C become plain variables: 3 + 1.5 + 2.5 = 7.0.
        avaliador.setPlainFields(Plano(3, 1.5, BigDecimal("2.5")), Plano::class.java)
        assertEquals(7.0, avaliador.avalia("return A + B + C;"))
        avaliador.registryAllInstanceFunctions()
        // After registryAllInstanceFunctions, toString() in a formula resolves to a function that
        // returns VARS_BANC.
        assertEquals("VARS_BANC", avaliador.avalia("return toString();"))
        // Math's static functions and the Cotacao instance's functions become callable by their
        // bare names.
        avaliador.registryStaticFunctions(Math::class.java)
        avaliador.registryInstanceFunctions(Cotacao(2.0))
        assertEquals(7, avaliador.avalia("return max(2, 7);"))
        assertEquals(3.0, avaliador.avalia("return converte(1.5);"))
    }
}
