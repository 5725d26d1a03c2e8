/*
 * Produces reports, boletos and notas in memory, or prints a report. Report lookups go through the
 * platform ReportManager singleton by NURFE. The report is filled with the caller's parameters and
 * wrapped in Relatorio, named from the matching Relatorio entity. printRelatorio chains
 * gerarRelatorioJasper into PrintManager. The Jasper path opens a JDBC session before building and
 * closes it in finally.
 */
package br.com.callevia.report

import br.com.callevia.dao.get
import br.com.callevia.dao.set
import br.com.meldaria.jape.EntityFacade
import br.com.meldaria.jape.dao.JdbcWrapper.closeSession
import br.com.meldaria.jape.util.FinderWrapper
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import br.com.meldaria.modelcore.comercial.BoletoHelper
import br.com.meldaria.modelcore.comercial.ImpressaoNotaHelpper
import br.com.meldaria.modelcore.comercial.util.print.PrintManager
import br.com.meldaria.modelcore.comercial.util.print.converter.PrintConversionService
import br.com.meldaria.modelcore.comercial.util.print.model.PrintInfo
import br.com.meldaria.modelcore.dwfdata.vo.tsi.RelatorioVO
import br.com.meldaria.modelcore.util.AgendamentoRelatorioHelper
import br.com.meldaria.modelcore.util.EntityFacadeFactory.getDWFFacade
import br.com.meldaria.modelcore.util.ReportException
import br.com.meldaria.modelcore.util.ReportParameter
import br.com.meldaria.sps.enumeration.DocTaste
import br.com.meldaria.sps.enumeration.DocType

import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.math.BigDecimal.valueOf

import net.sf.jasperreports.engine.JasperExportManager.exportReportToPdf
import net.sf.jasperreports.engine.JasperPrint

/**
 * Implementação Kotlin da API `br.com.meldaria.modelcore.util.ReportManager`
 */
class ReportManager {

    /**
     * Gera o relatório de código `(NURFE)` com os parâmetros informados e retorna
     * seu conteúdo em memória, ou `null` quando não houver conteúdo gerado.
     */
    @JvmOverloads
    fun gerarRelatorio(
        nuRfe: BigDecimal,
        parameters: Map<String, Any?>,
        dwfFacade: EntityFacade = getDWFFacade()
    ): Relatorio? =
        br.com.meldaria.modelcore.util.ReportManager.getInstance()
            .getReport(nuRfe, dwfFacade)
            .let { report ->
                AgendamentoRelatorioHelper.getPrintableReport(
                    report,
                    parameters,
                    ZERO,
                    dwfFacade
                )
            }

            ?.let { print -> Relatorio(name = getName(nuRfe, dwfFacade), print) }

    /**
     * Builds the JasperPrint over the facade's live JDBC connection and converts it to bytes
     * through PrintConversionService. The result is wrapped with the name from getName, and null
     * is returned when no print is built.
     */
    @JvmOverloads
    fun gerarRelatorioJasper(
        nuRfe: BigDecimal,
        parameters: Map<String, Any?>,
        dwfFacade: EntityFacade = getDWFFacade()
    ): Relatorio? {
        // The same wrapper supplies the connection for the report query and is the one closed in
        // finally.
        val jdbc = dwfFacade.jdbcWrapper

        return try {
            // The session must be open before jdbc.connection is read by buildJasperPrint.
            jdbc.openSession()
            br.com.meldaria.modelcore.util.ReportManager
                .getInstance()
                .getReport(nuRfe, dwfFacade)
                .buildJasperPrint(parameters, jdbc.connection)
                .let { print ->
                    val conteudoExportado = PrintConversionService
                        .getInstance()
                        .convert(print, ByteArray::class.java) as ByteArray

                    // The name lookup runs only when a print exists, so getName's ReportException
                    // surfaces only for a built report.
                    print?.let {
                        Relatorio(name = getName(nuRfe, dwfFacade), conteudoExportado)
                    }
                }

        } catch (e: Exception) {
            // The stack trace is printed and the exception rethrown, so callers still see the
            // failure after the session is closed.
            e.printStackTrace()
            throw e
        } finally {
            closeSession(jdbc)
        }
    }


    /**
     * Yields the PrintManager result, or false when gerarRelatorioJasper returns null. The
     * destructuring drops the Relatorio name and keeps only the bytes.
     */
    @JvmOverloads
    fun printRelatorio(
        nuRfe: BigDecimal,
        parameters: Map<String, Any?>,
        printerName: String = "?",
        copies: Int = 1,
        codemp: Int = 1,
        dwfFacade: EntityFacade = getDWFFacade()
    ) = gerarRelatorioJasper(nuRfe, parameters, dwfFacade)
        ?.let { (_, print) ->
            val authentication = AuthenticationInfo.getCurrentOrNull()
            // Without an authenticated user, the user ID falls back to ZERO and the name to "SUP".
            // codemp is widened to BigDecimal, so 1 becomes 1.
            PrintManager
                .getInstance()
                .print(
                    PrintInfo(
                        print,
                        DocTaste.JASPER,
                        DocType.RELATORIO,
                        printerName,
                        "Impressão BH",
                        copies,
                        authentication?.userID ?: ZERO,
                        authentication?.name ?: "SUP",
                        valueOf(codemp.toLong()),
                        "0"
                    )

                )
        } ?: false

    /**
     * Retorna os parâmetros necessários para um determinando relatório.
     */
    @JvmOverloads
    fun getParameters(
        nuRfe: BigDecimal,
        dwfFacade: EntityFacade = getDWFFacade()
    ): Map<String, ReportParameter>? =
        br.com.meldaria.modelcore.util.ReportManager.getInstance()
            .getReport(nuRfe, dwfFacade)
            .promptingParameters

    /**
     * Retorna o nome do relatório
     */
    @JvmOverloads
    private fun getName(
        nuRfe: BigDecimal,
        dwfFacade: EntityFacade = getDWFFacade()
    ): String = (dwfFacade
        .findByDynamicFinderAsVO(FinderWrapper("Relatorio", "this.NURFE = ?", nuRfe))
        .let { list ->
            if (list.isEmpty()) {
                // At least one Relatorio row with this NURFE is required; an empty result raises
                // ReportException instead of returning a default name.
                throw ReportException("Não foi possível encontrar o relatório.")
            }
            // Only the first match is used. The name replaces spaces with underscores and adds PDF
            // for formato "P", XLS otherwise: "Vendas Mensais" with "P" gives
            // "Vendas_Mensais.PDF".
            list.iterator().next() as DynamicVO
        }
        .wrapInterface(RelatorioVO::class.java) as RelatorioVO)
        .let { value ->
            value.descricao.replace(" ", "_") + "." + if (value.formato == "P") "PDF" else "XLS"
        }

    /**
     * Generates boletos for the note through BoletoHelper and returns null when the helper leaves
     * boletosPDF empty.
     */
    fun gerarBoleto(nuNota: BigDecimal): Relatorio? {
        val boletos = BoletoHelper()
        val configBoleto = BoletoHelper.ConfiguracaoBoleto()
        // The output type is set on the config before gerarBoletoPorNota, which receives that
        // config.
        configBoleto.tipoSaidaBoleto = 1
        boletos.gerarBoletoPorNota(nuNota, false, configBoleto)

        return boletos.boletosPDF?.let { binary ->
            Relatorio(name = "boleto.pdf", relatorio = binary)
        }
    }

    /**
     * Builds the note's attachment and adds its PDF export and a description to the DynamicVO. It
     * returns null when no attachment is generated; nuNota 123 gives "Nota_123.PDF".
     */
    fun gerarNota(nuNota: BigDecimal): Anexo? {
        val impressaoNotaHelpper = ImpressaoNotaHelpper()
        // The helper must be initialized for the note before gerarJasperPrintAnexo is called.
        impressaoNotaHelpper.inicializaNota(nuNota)

        // Only the first generated attachment is kept.
        val anexoVO = impressaoNotaHelpper.gerarJasperPrintAnexo()
            .firstOrNull() as DynamicVO?
        impressaoNotaHelpper.impressoesSolicitadas.clear()
        impressaoNotaHelpper.mensagens.clear()

        // Transient properties are enabled first so CONTEUDOPDF and DESCRICAO can be set.
        // JASPERPRINT must hold a JasperPrint or the cast fails.
        return anexoVO
            ?.also { anexo -> anexo.setAceptTransientProperties(true) }
            ?.also { anexo -> anexo["CONTEUDOPDF"] = exportReportToPdf(anexo["JASPERPRINT"] as JasperPrint) }
            ?.also { anexo -> anexo["DESCRICAO"] = "Nota_$nuNota.PDF" }
            ?.let { anexo ->
                Anexo("Nota_$nuNota.PDF", anexoVO = anexo)
            }
    }

    /**
     * Data-class equality on a ByteArray compares array identity, not contents.
     */
    data class Relatorio(val name: String, val relatorio: ByteArray)
    /**
     * Pairs the file name with the DynamicVO carrying CONTEUDOPDF and DESCRICAO.
     */
    data class Anexo(val name: String, val anexoVO: DynamicVO)
}
