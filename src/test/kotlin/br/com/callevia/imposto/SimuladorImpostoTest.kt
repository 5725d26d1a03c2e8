/*
 * Runs the tax simulation for an item on a header with its own partner code and checks the item
 * fields it returns. Afterwards no header exists for that partner, which shows the simulation
 * removed the note it created. The configuration lambda can switch ICMS off, and the second
 * argument to simular fills the item from the product first.
 */
package br.com.callevia.imposto

import br.com.callevia.dao.EntityFacadeW
import br.com.callevia.math.b
import br.com.meldaria.jape.wrapper.JapeFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.math.BigDecimal

class SimuladorImpostoTest {
    // A partner no other row uses, to find any note the simulation left behind.
    private val parceiro = (System.nanoTime() % 1_000_000_000).toBigDecimal()

    private fun notasDoParceiro() = EntityFacadeW().findByFinder("CabecalhoNota", "CODPARC = ?", parceiro)

    @Test
    fun `simular returns the item's ICMS and leaves no note behind`() {
        val item = mapOf("CODPROD" to 1.b, "VLRTOT" to 200.b, "ALIQICMS" to 12.b)
        // ICMS at 12% of 200 gives 24.00, and the rate comes back with four decimal places.
        val valores = SimuladorImposto(mapOf("CODPARC" to parceiro), item) {}.simular(listOf("VLRICMS", "ALIQICMS"))
        assertEquals(mapOf("VLRICMS" to BigDecimal("24.00"), "ALIQICMS" to BigDecimal("12.0000")), valores.iteFields)

        // With icms = false the ICMS value is not filled.
        val semIcms = SimuladorImposto(mapOf("CODPARC" to parceiro), item) { icms = false }.simular(listOf("VLRICMS"))
        assertNull(semIcms.iteFields["VLRICMS"])
        assertTrue(notasDoParceiro().isEmpty())
    }

    @Test
    fun `simular with inicializarProduto writes the product's defaults and price to the item first`() {
        // A product with default location 3, cost 4, base price 20 and a 25% discount.
        val produto = JapeFactory.dao("Produto").create().set("CODLOCALPADRAO", 3.b).set("CUSTO", 4.b)
            .set("PRECOBASE", 20.b).set("PERCDESC", 25.b).save().asBigDecimal("CODPROD")
        val valores = SimuladorImposto(mapOf("CODPARC" to parceiro), mapOf("CODPROD" to produto)) {}
            .simular(listOf("CODLOCALORIG", "CUSTO", "PRECOBASE", "VLRUNIT"), true)
        // The unit value is the base price less the discount: 20 − 25% = 15. Values are compared
        // as doubles, so scale does not matter.
        assertEquals(listOf(3.0, 4.0, 20.0, 15.0),
            listOf("CODLOCALORIG", "CUSTO", "PRECOBASE", "VLRUNIT").map { (valores.iteFields[it] as BigDecimal).toDouble() })
        assertTrue(notasDoParceiro().isEmpty())
    }
}
