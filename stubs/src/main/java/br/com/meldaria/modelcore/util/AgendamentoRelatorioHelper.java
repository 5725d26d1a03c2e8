// Stand-in for the host platform's AgendamentoRelatorioHelper: a report's page exported to PDF by JasperReports.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;

import java.math.BigDecimal;
import java.util.Map;

import net.sf.jasperreports.engine.JasperExportManager;

public class AgendamentoRelatorioHelper {
    /** The report built over the facade's connection, closed after, as PDF bytes. */
    public static byte[] getPrintableReport(Report report, Map parameters, BigDecimal b, EntityFacade dwf) throws Exception {
        JdbcWrapper jdbc = dwf.getJdbcWrapper();
        try {
            return JasperExportManager.exportReportToPdf(report.buildJasperPrint(parameters, jdbc.getConnection()));
        } finally {
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
