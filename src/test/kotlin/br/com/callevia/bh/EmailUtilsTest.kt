/*
 * Tests EmailUtils by reading back the rows it queues in MSDFilaMensagem and their attachments.
 * Each instance draws a unique subject, so fila sees only the rows this test queued, sorted by
 * CODFILA. anexos follows the AnexoPorMensagem links to AnexoMensagem rows and maps each file name
 * to its content as text.
 */
package br.com.callevia.bh

import br.com.callevia.dao.EntityFacadeW
import br.com.callevia.math.b
import br.com.meldaria.jape.vo.DynamicVOImpl
import com.meldaria.util.UIDGenerator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File
import java.math.BigDecimal
import java.nio.file.Files

class EmailUtilsTest {
    private val facadeW = EntityFacadeW()
    /**
     * A fresh subject per test keeps rows from other runs out of fila.
     */
    private val assunto = "i5 " + UIDGenerator.getNextID()

    private fun fila() = facadeW.findByFinder("MSDFilaMensagem", "ASSUNTO = ?", assunto).sortedBy { it.asInt("CODFILA") }

    private fun anexos(codFila: BigDecimal) = facadeW.findByFinder("AnexoPorMensagem", "CODFILA = ?", codFila)
        .map { facadeW.findByPK("AnexoMensagem", it.asBigDecimal("NUANEXO")!!)!! }
        .associate { it.asString("NOMEARQUIVO") to String(it.asBlob("ANEXO")!!) }

    @Test
    fun `enviarEmail queues a row per address with the files and repository files attached`() {
        val arquivo = File.createTempFile("anexo", ".txt").apply { writeText("do disco"); deleteOnExit() }
        val repositorio = Files.createTempDirectory("repo").toFile()
        File(repositorio, "docs").mkdir()
        File(repositorio, "docs/r.txt").writeText("do repositorio")
        System.setProperty("sw.repositorio", repositorio.path)

        // Two comma-separated addresses give two queue rows, and 7 is saved as CODSMTP.
        EmailUtils.enviarEmail(assunto, "corpo", "a@x.com,b@y.com", mapOf("a.txt" to arquivo.path, "r.txt" to "Repo://docs/r.txt"), 7.b)

        val fila = fila()
        assertEquals(listOf("a@x.com", "b@y.com"), fila.map { it.asString("EMAIL") })
        assertEquals(listOf("Pendente", "corpo", "7"), fila[0].let { listOf(it.asString("STATUS"), it.asString("MENSAGEM"), it.asString("CODSMTP")) })
        // Every address row gets both attachments, not just the first.
        fila.forEach { assertEquals(mapOf("a.txt" to "do disco", "r.txt" to "do repositorio"), anexos(it.asBigDecimal("CODFILA")!!)) }
    }

    @Test
    fun `enviarEmailAnexos attaches bytes and each VO's PDF or content`() {
        val pdf = DynamicVOImpl("AnexoMensagem").apply { setProperty("DESCRICAO", "nota.pdf"); setProperty("CONTEUDOPDF", "pdf".toByteArray()) }
        val outro = DynamicVOImpl("AnexoMensagem").apply { setProperty("DESCRICAO", "b.txt"); setProperty("CONTEUDO", "txt".toByteArray()) }

        EmailUtils.enviarEmailAnexos(assunto, "corpo", "a@x.com", mapOf("c.bin" to "bytes".toByteArray()), listOf(pdf, outro))

        // DESCRICAO names each VO attachment, and the content comes from CONTEUDOPDF or CONTEUDO,
        // whichever the VO holds.
        assertEquals(mapOf("c.bin" to "bytes", "nota.pdf" to "pdf", "b.txt" to "txt"), anexos(fila().single().asBigDecimal("CODFILA")!!))
    }

    @Test
    fun `each form splits the addresses its own way`() {
        EmailUtils.enviarEmail(assunto, "um", "a@x; b@y;", null)
        EmailUtils.enviarEmail(assunto, "todos", "a@x; b@y;", null, umPraCada = false)
        EmailUtils.enviarEmailAnexos(assunto, "anexos", "a@x;;b@y;", null, null)

        val porMensagem = fila().groupBy({ it.asString("MENSAGEM") }, { it.asString("EMAIL") })
        // enviarEmail splits on ";" with no trimming and keeps the empty tail: "a@x; b@y;" gives
        // "a@x", " b@y" and "".
        assertEquals(listOf("a@x", " b@y", ""), porMensagem["um"])
        // With umPraCada false, the whole address string goes into one row.
        assertEquals(listOf("a@x; b@y;"), porMensagem["todos"])
        // enviarEmailAnexos drops empty parts, so "a@x;;b@y;" gives two rows.
        assertEquals(listOf("a@x", "b@y"), porMensagem["anexos"])
    }
}
