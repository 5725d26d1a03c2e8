/*
 * Tests EntityFacadeW and its VO wrapper on BhLogExtensoes, CabecalhoNota and ItemNota. log builds
 * an unsaved wrapper tagged by MD5EVENT, and contar counts rows with that tag, so each test checks
 * only its own rows through a distinct tag. Tests that write in several steps run inside
 * openSession.
 */
package br.com.callevia.dao

import br.com.callevia.math.b
import br.com.meldaria.extensions.actionbutton.Registro
import br.com.meldaria.jape.dao.EntityPrimaryKey
import br.com.meldaria.jape.metadata.EntityMetaData
import br.com.meldaria.jape.vo.DynamicVO
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.sql.Timestamp

class EntityFacadeWTest {
    private val f = EntityFacadeW()

    /**
     * QTDEVENT defaults to 1, and tests vary it so the rows can be ordered.
     */
    private fun log(md5: String, qtd: Int = 1) = f.newVO("BhLogExtensoes").apply { this["MD5EVENT"] = md5; this["QTDEVENT"] = qtd.b }

    private fun contar(md5: String) = f.findByFinder("BhLogExtensoes", "MD5EVENT = ?", md5).size

    @Test
    fun `persist inserts a new wrapper, then updates the same row`() {
        val vo = log("persist")
        // The first persist inserts the row and fills NULOG; the second updates that same row, so
        // contar stays at 1.
        vo.persist()
        val nulog = vo.asBigDecimal("NULOG")!!
        vo["MENSAGEM"] = "alterada"
        vo.persist()
        assertEquals("alterada", f.findByPK("BhLogExtensoes", nulog)!!.asString("MENSAGEM"))
        assertEquals(1, contar("persist"))
    }

    @Test
    fun `rows are created and found by key, finder, filter, vo, registro and the fluent select`() = openSession {
        // createEntity, createEntityInAutoTran and createEntityInNewTran each insert one row,
        // giving three rows tagged "busca".
        val criado = f.createEntity(log("busca"))
        f.createEntityInAutoTran(log("busca", 2))
        f.createEntityInNewTran(log("busca", 3))
        val nulog = criado.asBigDecimal("NULOG")!!
        assertEquals("busca", f.findByPK("BhLogExtensoes", nulog)?.asString("MD5EVENT"))
        assertEquals(nulog, f.findByPK("BhLogExtensoes", EntityPrimaryKey(nulog))?.asBigDecimal("NULOG"))
        assertEquals(nulog, f.findByPK(criado)?.asBigDecimal("NULOG"))
        // A missing key gives null, not an exception.
        assertNull(f.findByPK("BhLogExtensoes", (-1).b))
        assertEquals(3, contar("busca"))
        assertEquals(3, f.findByDynamicFilter("BhLogExtensoes", "MD5EVENT = 'busca'").size)
        // findByVo finds the row by the key set on an otherwise empty VO.
        assertEquals(nulog, f.findByVo(f.newVO("BhLogExtensoes").apply { this["NULOG"] = nulog })?.asBigDecimal("NULOG"))
        assertEquals(nulog, Registro().apply { this["NULOG"] = nulog }.toVo("BhLogExtensoes")?.asBigDecimal("NULOG"))
        // ordem is reused below: oneResult gives its first row, QTDEVENT 3, and maxResults(2) its
        // first two, 3 and 2.
        val ordem = f.select("BhLogExtensoes").where("MD5EVENT = ?", "busca").orderBy("QTDEVENT DESC")
        assertEquals(listOf(3, 2, 1), ordem.execute().map { it.asInt("QTDEVENT") })
        assertEquals(3, ordem.oneResult().execute().asInt("QTDEVENT"))
        assertEquals(listOf(3, 2), ordem.maxResults(2).execute().map { it.asInt("QTDEVENT") })
    }

    @Test
    fun `createOrUpdate copies only non-null fields onto the found row, else creates one`() = openSession {
        val existente = log("cou").apply { this["EXTENSAO"] = "ext"; this["MENSAGEM"] = "antes"; persist() }
        val nulog = existente.asBigDecimal("NULOG")!!
        // The update VO carries only NULOG and MENSAGEM. Its null EXTENSAO and MD5EVENT leave the
        // stored "ext" and "cou" in place.
        f.createOrUpdate(f.newVO("BhLogExtensoes").apply { this["NULOG"] = nulog; this["MENSAGEM"] = "depois" })
        val lido = f.findByPK("BhLogExtensoes", nulog)!!
        assertEquals(listOf("depois", "ext", "cou"), listOf(lido.asString("MENSAGEM"), lido.asString("EXTENSAO"), lido.asString("MD5EVENT")))
        // Without a key, the row is found by the filled fields
        assertEquals(nulog, f.createOrUpdate(log("cou")).asBigDecimal("NULOG"))
        assertEquals(1, contar("cou"))
        // No row matches "cou-novo", so one is created.
        f.createOrUpdate(log("cou-novo"))
        assertEquals(1, contar("cou-novo"))
    }

    @Test
    fun `rows are removed by key, by key object, by criteria, and saved in a batch`() = openSession {
        // Four rows, three of them removed in three different ways; only d survives, and
        // removeByCriteria then reports 1 row removed.
        val (a, b, c, d) = List(4) { log("rem").apply { persist() }.asBigDecimal("NULOG")!! }
        f.removeEntity("BhLogExtensoes", a)
        f.removeEntityInAutoTran("BhLogExtensoes", EntityPrimaryKey(b))
        f.removeEntityInNewTran("BhLogExtensoes", c)
        assertEquals(listOf(d), f.findByFinder("BhLogExtensoes", "MD5EVENT = ?", "rem").map { it.asBigDecimal("NULOG") })
        assertEquals(1, f.removeByCriteria("BhLogExtensoes", "MD5EVENT = ?", "rem"))
        // Both rows of the batch are saved in one new transaction.
        f.persistLoteInNewTran(listOf(log("lote"), log("lote")))
        assertEquals(2, contar("lote"))
    }

    @Test
    fun `duplicaRegistro copies a row with a new key and the overrides, CODTIPOPER clearing DHTIPOPER`() = openSession {
        val nota = f.newVO("CabecalhoNota").apply {
            this["SERIENOTA"] = "D"; this["CODTIPOPER"] = 1.b; this["DHTIPOPER"] = Timestamp(0); persist()
        }
        // Overriding CODTIPOPER clears DHTIPOPER on the copy, while SERIENOTA is copied as it was.
        val copia = nota.duplicaRegistro(mapOf("CODTIPOPER" to 2.b))
        assertNotEquals(nota.asBigDecimal("NUNOTA"), copia.asBigDecimal("NUNOTA"))
        assertEquals(listOf("D", 2.b, null), listOf(copia.asString("SERIENOTA"), copia.asBigDecimal("CODTIPOPER"), copia.asTimestamp("DHTIPOPER")))

        // The plain VO behind the wrapper can be duplicated too. Without a CODTIPOPER override,
        // DHTIPOPER Timestamp(0) is kept.
        val origem = f.findByPK(nota)!!.valueObject as DynamicVO
        val outra = origem.duplicaRegistro(mapOf("SERIENOTA" to "E"))
        assertNotEquals(nota.asBigDecimal("NUNOTA"), outra.asBigDecimal("NUNOTA"))
        assertEquals(listOf("E", Timestamp(0)), listOf(outra.asString("SERIENOTA"), outra.asTimestamp("DHTIPOPER")))

        // The copy is of what the wrapper holds, unsaved edits included.
        nota["SERIENOTA"] = "F"
        assertEquals("F", nota.duplicaRegistro().asString("SERIENOTA"))
    }

    @Test
    fun `loadMany reads the child rows and loadOne the referenced row`() = openSession {
        val nota = f.newVO("CabecalhoNota").apply { this["SERIENOTA"] = "L"; persist() }
        val nunota = nota.asBigDecimal("NUNOTA")
        repeat(2) { f.newVO("ItemNota").apply { this["NUNOTA"] = nunota; persist() } }
        // The two items were saved without SEQUENCIA and received 1 and 2.
        assertEquals(setOf(1.b, 2.b), nota.loadMany("ItemNota")!!.map { it.asBigDecimal("SEQUENCIA") }.toSet())
        // A wrapped child with no entity held yet is written back to its row.
        nota.asCollection("ItemNota")!!.first { it!!.asInt("SEQUENCIA") == 1 }!!.apply { this["CODVOL"] = "CX"; persist() }
        assertEquals("CX", f.findByFinder("ItemNota", "NUNOTA = ? AND SEQUENCIA = 1", nunota).first().asString("CODVOL"))
        // loadOne goes the other way, from an item to the note it belongs to.
        assertEquals("L", f.findByFinder("ItemNota", "NUNOTA = ?", nunota).first().loadOne("CabecalhoNota")!!.asString("SERIENOTA"))
    }

    @Test
    fun `key helpers read keys and convert values by their fields`() {
        val cab = f.getDAOInstance("CabecalhoNota")
        val ite = f.getDAOInstance("ItemNota")
        // Text keys must have the "PK[...]" form; for ItemNota's two-field key, "PK[1,2]" gives
        // NUNOTA 1 and SEQUENCIA 2, and a bare "1,2" is rejected.
        assertEquals(EntityPrimaryKey(1.b, 2.b), f.getPK("PK[1,2]", ite))
        assertThrows(IllegalStateException::class.java) { f.getPK("1,2", ite) }
        // A single value converts only for a one-field key: it works for CabecalhoNota and fails
        // for ItemNota.
        assertEquals(7.b, f.getPKTpedValue("7", cab))
        assertThrows(IllegalStateException::class.java) { f.getPKTpedValue("7", ite) }
        assertArrayEquals(arrayOf<Any>(3.b, 4.b), f.getPKTpedValues(arrayOf("3", "4"), ite))
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), f.getTpedValue("DTNEG", "2024-01-02 03:04:05", cab))

        val item = f.newVO("ItemNota").apply { this["NUNOTA"] = 5.b; this["SEQUENCIA"] = 6.b }
        assertEquals(mapOf("NUNOTA" to 5.b, "SEQUENCIA" to 6.b), item.getPKValue(ite))
        assertEquals(5.b, f.newVO("CabecalhoNota").apply { this["NUNOTA"] = 5.b }.getPKValue(cab))
        assertEquals(6.b, (item as DynamicVO).toMap()["SEQUENCIA"])
        // Values are converted to the key fields' types, so Int 5 and "6" both become BigDecimal.
        assertEquals(EntityPrimaryKey(5.b, 6.b), f.getPrimaryKeyFromMap("ItemNota", mapOf("NUNOTA" to 5, "SEQUENCIA" to "6")))
        val pk = Element("pk").addContent(Element("NUNOTA").setText("5")).addContent(Element("SEQUENCIA").setText("6"))
        assertEquals(EntityPrimaryKey(5.b, 6.b), f.getPrimaryKeyFromXMLElement("ItemNota", pk))
    }

    @Test
    fun `a registered entity is found until unregistered, read again on restart, and typed map data`() {
        // The registered entity's metadata is cached: a column added later is not seen until
        // restartEntity reloads it.
        update("CREATE TABLE AD_TESTEREG (ID NUMERIC(5) PRIMARY KEY)")
        f.registryEntity(EntityMetaData("TesteRegistro", "AD_TESTEREG"))
        f.newVO("TesteRegistro").persist()
        assertEquals(1, f.findByFinder("TesteRegistro", "").size)
        update("ALTER TABLE AD_TESTEREG ADD NOME VARCHAR(10)")
        assertFalse(f.newVO("TesteRegistro").containsProperty("NOME"))
        f.restartEntity("TesteRegistro")
        assertTrue(f.newVO("TesteRegistro").containsProperty("NOME"))
        f.unregistryEntity("TesteRegistro")
        // Once unregistered, the entity name is unknown and lookups throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { f.findByFinder("TesteRegistro", "") }

        val vo = f.newVO("BhLogExtensoes")
        // Text values are converted by field type: "3" becomes BigDecimal 3 and the date text a
        // Timestamp.
        f.transferDataToValueObject("BhLogExtensoes", vo, mapOf("QTDEVENT" to "3", "DTULT" to "2024-01-02 03:04:05"))
        assertEquals(listOf(3.b, Timestamp.valueOf("2024-01-02 03:04:05")), listOf(vo.asBigDecimal("QTDEVENT"), vo.asTimestamp("DTULT")))
    }
}
