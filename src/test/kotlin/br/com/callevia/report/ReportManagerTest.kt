/*
 * Exercises ReportManager on rows each test saves through JapeFactory daos, checking the returned
 * file names and the text PdfTextExtractor reads from the PDF bytes. The print test signs a
 * different user in on each of two threads, then reads the jobs that the shared PrintManager
 * collected.
 */
package br.com.callevia.report

import br.com.callevia.dao.get
import br.com.meldaria.jape.EntityFacade
import br.com.meldaria.jape.dao.JdbcWrapper
import br.com.meldaria.jape.wrapper.JapeFactory
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import br.com.meldaria.modelcore.comercial.util.print.PrintManager
import br.com.meldaria.modelcore.util.ReportException
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import java.math.BigDecimal
import java.math.BigDecimal.ONE
import java.math.BigDecimal.ZERO
import java.sql.Connection
import java.sql.Timestamp
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ReportManagerTest {
    /**
     * JUnit 5 builds a new test instance for each test method by default, so each test gets its
     * own ReportManager.
     */
    private val reports = ReportManager()

    /**
     * Saves a new row on every call, even for a repeated description, and returns its NURFE.
     */
    private fun relatorio(descricao: String, formato: String = "P"): BigDecimal = JapeFactory.dao("Relatorio")
        .create().set("DESCRICAO", descricao).set("FORMATO", formato).save().asBigDecimal("NURFE")

    private fun nota(): BigDecimal = JapeFactory.dao("CabecalhoNota")
        .create().set("VLRNOTA", BigDecimal("150.00")).save().asBigDecimal("NUNOTA")

    /** The text of the PDF's first page; fails unless the bytes are a PDF. */
    private fun ByteArray.pdfText(): String = PdfTextExtractor(PdfReader(this)).getTextFromPage(1)

    /** Runs body on a thread of its own, where no user is signed in unless body signs one in. */
    private fun onNewThread(body: () -> Unit) {
        // A failure is caught on the worker thread and rethrown here after join, so an assertion
        // failing inside body fails the test; join also makes the worker's write to error visible
        // on this thread.
        var error: Throwable? = null
        thread { try { body() } catch (e: Throwable) { error = e } }.join()
        error?.let { throw it }
    }

    @Test
    fun `gerarRelatorio gives the report's PDF named from DESCRICAO and FORMATO`() {
        // Spaces in DESCRICAO become underscores and FORMATO P gives the .PDF suffix, so "Vendas
        // Mes" is expected to yield "Vendas_Mes.PDF"; the page text must show the description and
        // each parameter as NAME: value.
        val relatorio = reports.gerarRelatorio(relatorio("Vendas Mes"), mapOf("MES" to 3))!!
        assertEquals("Vendas_Mes.PDF", relatorio.name)
        assertTrue(relatorio.relatorio.pdfText().let { it.contains("Vendas Mes") && it.contains("MES: 3") })
        // FORMATO X gives the .XLS suffix; these bytes are not read as a PDF.
        assertEquals("Vendas_Mes.XLS", reports.gerarRelatorio(relatorio("Vendas Mes", "X"), mapOf())!!.name)
    }

    @Test
    fun `gerarRelatorio of an unknown report throws ReportException`() {
        // Relies on no Relatorio row having NURFE -6.
        assertThrows<ReportException> { reports.gerarRelatorio(BigDecimal(-6), mapOf()) }
    }

    @Test
    fun `gerarRelatorioJasper converts the print built over its own connection, closed after, also on failure`() {
        val opened = mutableListOf<Connection>()
        val facade = object : EntityFacade() {
            override fun getJdbcWrapper() = object : JdbcWrapper() {
                override fun getConnection(): Connection = super.getConnection().also { opened += it }
            }
        }
        val relatorio = reports.gerarRelatorioJasper(relatorio("Estoque"), mapOf("CODLOCAL" to 10), facade)!!
        assertEquals("Estoque.PDF", relatorio.name)
        assertTrue(relatorio.relatorio.pdfText().contains("CODLOCAL: 10"))
        assertThrows<ReportException> { reports.gerarRelatorioJasper(BigDecimal(-6), mapOf(), facade) }
        // Both calls, the failing one included, must take a connection through the facade, and
        // every connection taken must be closed afterwards.
        assertTrue(opened.size >= 2 && opened.all { it.isClosed })
    }

    @Test
    fun `printRelatorio hands the report to the print manager as the current user, else 0 and SUP`() {
        val nuRfe = relatorio("Etiquetas")
        // This printer name is unique to this report, so filtering the PrintManager's jobs by it
        // picks only the jobs this test sent.
        val printer = "impressora-$nuRfe"
        onNewThread {
            AuthenticationInfo(BigDecimal(7), "ANA", null).makeCurrent()
            assertTrue(reports.printRelatorio(nuRfe, mapOf(), printer, 2, 3))
        }
        // No user is signed in on this thread, and copies and company are left to their defaults,
        // so the job is expected to carry user 0, name SUP, one copy and company 1.
        onNewThread { assertTrue(reports.printRelatorio(nuRfe, mapOf(), printer)) }
        val jobs = PrintManager.getInstance().jobs.filter { it.printerName == printer }
        assertEquals(
            listOf(listOf(BigDecimal(7), "ANA", 2, BigDecimal(3)), listOf(ZERO, "SUP", 1, ONE)),
            jobs.map { listOf(it.codUsu, it.nomeUsu, it.copies, it.codEmp) }
        )
        assertTrue(jobs.all { it.doc.pdfText().contains("Etiquetas") })
    }

    @Test
    fun `getParameters gives the report's prompting parameters`() {
        val nuRfe = relatorio("Vendas Periodo")
        listOf("DTINI", "DTFIN").forEach {
            JapeFactory.dao("ParametroRelatorio").create().set("NURFE", nuRfe).set("NOME", it).save()
        }
        // The keys are the NOME values of this report's ParametroRelatorio rows.
        assertEquals(setOf("DTINI", "DTFIN"), reports.getParameters(nuRfe)!!.keys)
    }

    @Test
    fun `gerarBoleto gives a PDF of the note's financial rows, none gives null`() {
        val nuNota = nota()
        JapeFactory.dao("Financeiro").create().set("NUNOTA", nuNota).set("VLRDESDOB", BigDecimal("75.50"))
            .set("DTVENC", Timestamp.valueOf("2030-01-15 00:00:00")).save()
        val boleto = reports.gerarBoleto(nuNota)!!
        assertEquals("boleto.pdf", boleto.name)
        // The due date is printed as day/month/year and the value with its two decimals.
        assertTrue(boleto.relatorio.pdfText().contains("15/01/2030 - valor 75.50"))
        // A fresh note has no Financeiro rows, so the result is null.
        assertNull(reports.gerarBoleto(nota()))
    }

    @Test
    fun `gerarNota gives the note's annex with the PDF of its print`() {
        val nuNota = nota()
        val anexo = reports.gerarNota(nuNota)!!
        assertEquals("Nota_$nuNota.PDF", anexo.name)
        assertEquals(anexo.name, anexo.anexoVO["DESCRICAO"])
        assertTrue((anexo.anexoVO["CONTEUDOPDF"] as ByteArray).pdfText().contains("VLRNOTA: 150.00"))
    }
}
