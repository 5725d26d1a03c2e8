package br.com.callevia.formula

import br.com.callevia.dao.EntityFacadeW
import br.com.callevia.math.b
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AvaliadorFormulaTest {
    @Test
    fun `formulas read variables and entity types, with the formula operators rewritten`() {
        val f = EntityFacadeW()
        val dao = f.getDAOInstance("BhLogExtensoes")
        val avaliador = AvaliadorFormula()
        avaliador.set("X", 2)
        avaliador.registryType("LOG", dao)
        avaliador.instantiateType("LOG", dao, f.newVO("BhLogExtensoes").apply { this["QTDEVENT"] = 4.b; this["MENSAGEM"] = "A OR B" })
        assertEquals(6L, avaliador.avalia("return LOG.QTDEVENT + X;"))
        assertEquals(true, avaliador.avalia("return X = 2 AND LOG.MENSAGEM.equals(\"A OR B\");"))
        assertNull(avaliador.avalia("  "))
    }

    @Test
    fun `unbalanced, invalid and failing formulas give their errors`() {
        val avaliador = AvaliadorFormula()
        assertEquals("Fórmula com parenteses desbalanceados.", assertThrows(Exception::class.java) { avaliador.avalia("return (1;") }.message)
        assertTrue(assertThrows(Exception::class.java) { avaliador.avalia("return 1 +;") }.message!!.startsWith("__PRETTY_MSG__Erro ao compilar"))
        assertTrue(assertThrows(Exception::class.java) { avaliador.avalia("return NAOEXISTE + 1;") }.message!!.startsWith("Erro ao avaliar a fórmula"))
    }
}
