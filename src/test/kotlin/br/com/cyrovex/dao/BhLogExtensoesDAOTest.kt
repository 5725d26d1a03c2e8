/*
 * Tests BhLogExtensoesDAO and the Pojo machinery under it. It covers saving, finding and deleting
 * AD_BHLOGEXT logs, the row limits that find applies, the delegates that convert column values,
 * and the extension properties that read a PersistenceEvent or a DynamicVO as a log.
 */
package br.com.cyrovex.dao

import br.com.callevia.dao.EntityFacadeW
import br.com.callevia.dao.WrapperVO
import br.com.callevia.dao.options.YesNoOption
import br.com.callevia.dao.update
import br.com.callevia.dsl.metadados.pojo.EnumDelegate
import br.com.callevia.dsl.metadados.pojo.EnumDelegateNotNull
import br.com.callevia.dsl.metadados.pojo.Pojo
import br.com.callevia.math.b
import br.com.meldaria.jape.event.PersistenceEvent
import br.com.meldaria.jape.vo.DynamicVO
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.math.BigDecimal

class BhLogExtensoesDAOTest {
    private val dao = BhLogExtensoesDAO()

    /**
     * Sets the two fields on a new VO, saves it, and returns that same VO, whose NULOG the save
     * fills in.
     */
    private fun novo(md5: String, qtd: Int) = dao.newVO().apply { md5event = md5; qtdevent = qtd }.also { dao.save(it) }

    class Opcoes(vo: WrapperVO) : Pojo(vo) {
        var extensao: YesNoOption? by EnumDelegate(YesNoOption::class.java)
        var mensagem: YesNoOption by EnumDelegateNotNull(YesNoOption::class.java)
    }

    class Nota(vo: WrapperVO) : Pojo(vo)

    @Test
    fun `logs are saved, found in every form, by key and by hash, and deleted in both forms`() {
        val log = novo("dao", 2)
        val nulog = log.nulog!!
        assertEquals(2, dao.findByPK(nulog).qtdevent)
        /**
         * A key with no row throws here instead of giving null, unlike findByMd5.
         */
        assertThrows(IllegalArgumentException::class.java) { dao.findByPK(-1) }
        assertEquals(nulog, dao.findByMd5("dao")?.nulog)
        assertNull(dao.findByMd5("dao-inexistente"))
        novo("dao", 5)
        /**
         * Both rows with MD5 "dao" come back, highest QTDEVENT first; findOne below takes the
         * first row in that order.
         */
        assertEquals(listOf(5, 2), dao.find { where = "MD5EVENT = ?"; parameters = arrayOf("dao"); orderBy = "QTDEVENT DESC" }.map { it.qtdevent })
        assertEquals(2, dao.find("MD5EVENT = ?", "dao").size)
        assertEquals(5, dao.findOne { where = "MD5EVENT = ?"; parameters = arrayOf("dao"); orderBy = "QTDEVENT DESC" }?.qtdevent)
        assertEquals("dao", dao.findOne("MD5EVENT = ?", "dao")?.md5event)
        dao.delete(log)
        /**
         * Only the QTDEVENT 5 row is left after deleting log, so the count is 1.
         */
        assertEquals(1, dao.delete("MD5EVENT = ?", "dao"))
        assertNull(dao.findByMd5("dao"))
    }

    @Test
    fun `Configure defaults to at most 500 rows, cut further by maxResults and pageSize`() {
        // Inserts 501 rows with H2's SYSTEM_RANGE, keys 900001 to 900501, one more than the
        // 500-row limit.
        update("INSERT INTO AD_BHLOGEXT (NULOG, MD5EVENT, QTDEVENT) SELECT X + :BASE, :MD5, 0 FROM SYSTEM_RANGE(1, :N)",
            mapOf("BASE" to 900_000, "MD5" to "cfg", "N" to 501))
        // Without a where clause the limit still holds, however many rows the table has.
        assertEquals(500, dao.find { }.size)
        assertEquals(500, dao.find { where = "MD5EVENT = ?"; parameters = arrayOf("cfg") }.size)
        assertEquals(3, dao.find { where = "MD5EVENT = ?"; parameters = arrayOf("cfg"); maxResults = 3 }.size)
        assertEquals(10, dao.find { where = "MD5EVENT = ?"; parameters = arrayOf("cfg"); pageSize = 10 }.size)
    }

    @Test
    fun `delegates convert numbers, reject nulls where not null, and map enums by their value`() {
        val log = dao.newVO()
        // On a new VO qtdevent reads 0, while md5event, still unset, throws.
        assertEquals(0, log.qtdevent)
        assertThrows(IllegalArgumentException::class.java) { log.md5event }
        log.vo["LASTUSER"] = BigDecimal("2.7")
        // 2.7 read as an Int gives 2, with the fraction dropped.
        assertEquals(2, log.lastuser)
        log.lastuser = 7
        assertEquals(7.b, log.vo.asBigDecimal("LASTUSER"))

        val o = Opcoes(log.vo)
        assertNull(o.extensao)
        o.extensao = YesNoOption.Sim
        o.mensagem = YesNoOption.Nao
        assertEquals(listOf("S", "N"), listOf(log.vo.asString("EXTENSAO"), log.vo.asString("MENSAGEM")))
        assertEquals(YesNoOption.Nao, o.mensagem)
        log.vo["MENSAGEM"] = "X"
        // X matches no YesNoOption value, so reading the not-null delegate throws.
        assertThrows(IllegalArgumentException::class.java) { o.mensagem }
    }

    @Test
    fun `additional fields reach only the AD_ columns the entity has, and events and VOs read as logs`() {
        val nota = Nota(EntityFacadeW().newVO("CabecalhoNota"))
        nota.setAditionalField("NUNOTADEST", 9.b)
        // The entity has no such column, so the value is dropped and reads back as null.
        nota.setAditionalField("INEXISTENTE", 1.b)
        assertEquals(listOf(9.b, null), listOf(nota.getAditionalField("NUNOTADEST"), nota.getAditionalField("INEXISTENTE")))

        val vo: DynamicVO = dao.newVO().apply { md5event = "w" }.vo
        assertEquals(listOf("w", "w"), listOf(PersistenceEvent(vo, null).bhLogExtensoesVO.md5event, vo.bhLogExtensoesVO.md5event))
    }
}
