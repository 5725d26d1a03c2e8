/*
 * Tests the note helpers of CentralNotasUtils against rows saved through the JapeFactory wrapper.
 * The companion object's init runs once per class load and saves two versions of operation type
 * TOP and one product whose key the item tests reuse. Each test builds notes with nota, which
 * saves a CabecalhoNota and returns its NUNOTA. It then rereads them with cab or rows to check
 * what the helper under test wrote. Tests that need a transaction or a current user run inside
 * openSession.
 */
package br.com.callevia.bh

import br.com.callevia.dao.EntityFacadeW
import br.com.callevia.dao.openSession
import br.com.callevia.math.b
import br.com.meldaria.jape.core.HostDatabase
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.jape.wrapper.JapeFactory
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.math.BigDecimal
import java.sql.Timestamp

class CentralNotasUtilsTest {
    companion object {
        const val TOP = 7505
        val v1: Timestamp = Timestamp.valueOf("2020-01-01 00:00:00")
        val v2: Timestamp = Timestamp.valueOf("2021-01-01 00:00:00")
        /**
         * Key of the product saved in init. It is assigned there after the operation types, and
         * the item tests pass it as CODPROD.
         */
        val produto: BigDecimal

        /**
         * Sets each pair on a new VO and saves it, returning the saved VO so generated keys such
         * as NUNOTA or CODPROD can be read back.
         */
        fun row(entity: String, vararg campos: Pair<String, Any?>): DynamicVO =
            JapeFactory.dao(entity).create().apply { campos.forEach { (k, v) -> set(k, v) } }.save()

        fun nota(vararg campos: Pair<String, Any?>): BigDecimal = row("CabecalhoNota", *campos).asBigDecimal("NUNOTA")

        fun cab(nuNota: BigDecimal): DynamicVO = JapeFactory.dao("CabecalhoNota").findByPK(nuNota)

        /**
         * The finder gives no order, so callers sort by SEQUENCIA where order matters.
         */
        fun rows(entity: String, nuNota: BigDecimal) = EntityFacadeW().findByFinder(entity, "NUNOTA = ?", nuNota)

        /**
         * Both TipoOperacao rows share CODTIPOPER 7505 and differ only by DHALTER, so a note picks
         * its version through DHTIPOPER: v1 is an NFE with ATUALEST "E", v2 a non-NFE with
         * ATUALEST "B".
         */
        init {
            row("TipoOperacao", "CODTIPOPER" to TOP, "DHALTER" to v1, "TIPMOV" to "V", "ATUALEST" to "E", "NFE" to "S")
            row("TipoOperacao", "CODTIPOPER" to TOP, "DHALTER" to v2, "TIPMOV" to "P", "ATUALEST" to "B", "NFE" to "N")
            produto = row("Produto", "CODVOL" to "UN", "CODLOCALPADRAO" to 10, "PRECOBASE" to 10, "PERCDESC" to 10)
                .asBigDecimal("CODPROD")
        }
    }

    @Test
    fun `ehNFE and getAtualEstoque follow the note's TOP version`() {
        val nfe = cab(nota("CODTIPOPER" to TOP, "DHTIPOPER" to v1))
        val baixa = cab(nota("CODTIPOPER" to TOP, "DHTIPOPER" to v2))
        assertTrue(CentralNotasUtils.ehNFE(nfe))
        assertFalse(CentralNotasUtils.ehNFE(baixa))
        // The v1 version ("E") gives 1 and the v2 version ("B") gives -1.
        assertEquals(1.b, CentralNotasUtils.getAtualEstoque(nfe))
        assertEquals((-1).b, CentralNotasUtils.getAtualEstoque(baixa))
        // A note with the TOP but no DHTIPOPER gives 0.
        assertEquals(0.b, CentralNotasUtils.getAtualEstoque(cab(nota("CODTIPOPER" to TOP))))
    }

    @Test
    fun `duplica and duplicaWithTx copy the note and record the copy on it`() = openSession {
        val origem = nota("CODTIPOPER" to TOP, "SERIENOTA" to "1", "CODPARC" to 3)
        val copia = CentralNotasUtils.duplica(origem)
        assertNotEquals(origem, copia)
        assertEquals(3.b, cab(copia).asBigDecimal("CODPARC"))
        // duplica records the copy's NUNOTA in the origin's AD_NUNOTADEST, and the later
        // duplicaWithTx call overwrites it with its own copy.
        assertEquals(copia, cab(origem).asBigDecimal("AD_NUNOTADEST"))

        val outra = CentralNotasUtils.duplicaWithTx(origem)
        assertEquals("1", cab(outra!!).asString("SERIENOTA"))
        assertEquals(outra, cab(origem).asBigDecimal("AD_NUNOTADEST"))
        // An origin without SERIENOTA yields a copy without one.
        assertNull(cab(CentralNotasUtils.duplica(nota("CODTIPOPER" to TOP))).asString("SERIENOTA"))

        // An unknown note number fails with IllegalStateException rather than returning null.
        val e = assertThrows<IllegalStateException> { CentralNotasUtils.duplica(99999999.b) }
        assertTrue("Modelo Não Encontrado" in e.message!!)
    }

    @Test
    fun `incluirItem and incluirItens save the items on the note in sequence`() {
        val nuNota = nota()
        CentralNotasUtils.incluirItem(nuNota, mapOf("CODPROD" to produto, "QTDNEG" to 2.b))
        CentralNotasUtils.incluirItens(nuNota, listOf(mapOf("CODPROD" to produto, "VLRUNIT" to 5.b), mapOf("CODPROD" to produto)), false)

        val itens = rows("ItemNota", nuNota).sortedBy { it.asInt("SEQUENCIA") }
        // The single item from incluirItem takes SEQUENCIA 1, and the two from incluirItens follow
        // as 2 and 3.
        assertEquals(listOf(1, 2, 3), itens.map { it.asInt("SEQUENCIA") })
        // The first one was initialised from the product, the others were saved as given.
        assertEquals(listOf("UN", null, null), itens.map { it.asString("CODVOL") })
        // 9.0 matches the product's PRECOBASE 10 less its PERCDESC of 10%. 5.0 is the value given,
        // and 0.0 is an item saved with no price.
        assertEquals(listOf(9.0, 5.0, 0.0), itens.map { it.asDouble("VLRUNIT") })
        assertEquals(2.0, itens[0].asDouble("QTDNEG"))
    }

    @Test
    fun `each form of confirmation confirms the note`() = openSession {
        // Confirmation needs a current user, so user 1 is made current first.
        AuthenticationInfo(1.b, "teste", null).makeCurrent()
        // Five open ("A") notes worth 30 each, one for each form of confirmation.
        val notas = List(5) { nota("STATUSNOTA" to "A", "VLRNOTA" to 30) }

        assertEquals(listOf("Nota ${notas[0]} confirmada."), CentralNotasUtils.confirmarNota(notas[0]).mensagens)
        // The transactional form returns two messages, confirmed and processed, where the plain
        // form returns one.
        assertEquals(listOf("Nota ${notas[1]} confirmada.", "Nota ${notas[1]} processada."),
            CentralNotasUtils.confirmarNotaWithTx(notas[1])!!.mensagens)
        CentralNotasUtils.confirmarNotaSilencioso(notas[2])
        CentralNotasUtils.confirmarNota(notas[3], true)
        CentralNotasUtils.confirmarNota(notas[4], false)

        assertEquals(List(5) { "L" }, notas.map { cab(it).asString("STATUSNOTA") })
        // With true, one financial row of 30, the note's VLRNOTA, is created; with false, none is.
        assertEquals(listOf(30.0), rows("Financeiro", notas[3]).map { it.asDouble("VLRDESDOB") })
        assertTrue(rows("Financeiro", notas[4]).isEmpty())
    }

    @Test
    fun `refazerFinanceiro replaces the note's financial rows`() {
        val nuNota = nota("VLRNOTA" to 42)
        // Two stale rows of 1 each stand in the way; afterwards only one row remains, holding the
        // note's 42.
        repeat(2) { row("Financeiro", "NUNOTA" to nuNota, "VLRDESDOB" to 1) }
        CentralNotasUtils.refazerFinanceiro(nuNota)
        assertEquals(listOf(42.0), rows("Financeiro", nuNota).map { it.asDouble("VLRDESDOB") })
    }

    @Test
    fun `totalizarNota saves the note's totals and recalcularImpostos its items' ICMS and totals`() {
        val nuNota = nota()
        row("ItemNota", "NUNOTA" to nuNota, "VLRTOT" to 100, "ALIQICMS" to 18)
        row("ItemNota", "NUNOTA" to nuNota, "VLRTOT" to 80, "BASEICMS" to 50, "ALIQICMS" to 12)
        row("ItemNota", "NUNOTA" to nuNota, "VLRTOT" to BigDecimal("10.5"))
        CentralNotasUtils.totalizarNota(nuNota)
        // Total of the items: 100 + 80 + 10.5 = 190.5.
        assertEquals(190.5, cab(nuNota).asDouble("VLRNOTA"))

        // This item is added after the first totalling, so recalcularImpostos must retotal the
        // note: 190.5 + 9.5 = 200.
        row("ItemNota", "NUNOTA" to nuNota, "VLRTOT" to BigDecimal("9.5"))
        CentralNotasUtils.recalcularImpostos(nuNota)
        val icms = rows("ItemNota", nuNota).sortedBy { it.asInt("SEQUENCIA") }.map { it.asBigDecimal("VLRICMS") }
        // 18.00 is VLRTOT 100 at 18% when no BASEICMS is set, and 6.00 is BASEICMS 50 at 12%.
        // Items without ALIQICMS get no ICMS.
        assertEquals(listOf(BigDecimal("18.00"), BigDecimal("6.00"), null, null), icms)
        assertEquals(200.0, cab(nuNota).asDouble("VLRNOTA"))
    }

    @Test
    fun `duplicaNotaModelo copies the note named by the parameter`() {
        val modelo = nota("CODTIPOPER" to TOP, "CODPARC" to 8)
        // The parameter key holds the model note's number in TSIPAR.NUMERICO, which
        // duplicaNotaModelo reads to find the note.
        val chave = "I5MODELO$modelo"
        HostDatabase.withConnection { c ->
            c.prepareStatement("INSERT INTO TSIPAR (CHAVE, DESCRICAO, NUMERICO) VALUES (?, ?, ?)").use {
                HostDatabase.bind(it, chave, "Nota modelo", modelo)
                it.executeUpdate()
            }
        }
        val copia = CentralNotasUtils.duplicaNotaModelo(param = chave, campos = mapOf("CODEMP" to 4.b))
        assertNotEquals(modelo, copia.asBigDecimal("NUNOTA"))
        // CODPARC 8 is kept from the model, while the campos override sets CODEMP to 4.
        assertEquals(listOf(8.b, 4.b), listOf(copia.asBigDecimal("CODPARC"), copia.asBigDecimal("CODEMP")))

        // An unconfigured parameter fails, and the message quotes the parameter's name.
        val e = assertThrows<IllegalStateException> { CentralNotasUtils.duplicaNotaModelo("COM", "I5SEMMODELO", mapOf()) }
        assertTrue("(I5SEMMODELO)\" não foi configurado" in e.message!!)
    }

    @Test
    fun `duplicaNota clears the listed fields, keeps the rest and takes the latest TOP version`() {
        val modelo = nota(
            "CODTIPOPER" to TOP, "DHTIPOPER" to v1, "TIPMOV" to "V", "CODPARC" to 5, "SERIENOTA" to "2",
            "VLRNOTA" to 12, "STATUSNOTA" to "L", "NUMNOTA" to 77, "VOLUME" to "CX", "CHAVENFE" to "123",
            "NUMPROTOC" to "P1", "DTMOV" to v1, "HRMOV" to 1200
        )
        val copia = CentralNotasUtils.duplicaNota(modelo, mapOf("CODEMP" to 2.b))

        assertNotEquals(modelo, copia.asBigDecimal("NUNOTA"))
        // These fields are cleared on the copy even though the model has them.
        listOf("VOLUME", "CHAVENFE", "NUMPROTOC", "DTMOV", "HRMOV").forEach { assertNull(copia.getProperty(it), it) }
        // NUMNOTA restarts at 0, while the copy keeps the model's partner and value and takes
        // CODEMP from the overrides.
        assertEquals(listOf(5.0, 12.0, 2.0, 0.0), listOf("CODPARC", "VLRNOTA", "CODEMP", "NUMNOTA").map { copia.asDouble(it) })
        // TIPMOV becomes the v2 version's "P" rather than the model's "V", and STATUSNOTA returns
        // to "A".
        assertEquals(listOf("2", "P", "A"), listOf("SERIENOTA", "TIPMOV", "STATUSNOTA").map { copia.asString(it) })
        // The copy moves to the latest TOP version, v2, although the model points at v1.
        assertEquals(v2, copia.asTimestamp("DHTIPOPER"))

        val semModelo = assertThrows<IllegalStateException> { CentralNotasUtils.duplicaNota(99999999.b, mapOf()) }
        assertTrue("Modelo 99999999 não encontrado" in semModelo.message!!)
        // A note with no CODTIPOPER fails, because there is no TOP version to take.
        val semTop = assertThrows<IllegalStateException> { CentralNotasUtils.duplicaNota(nota(), mapOf()) }
        assertTrue("Top não definida" in semTop.message!!)
    }
}
