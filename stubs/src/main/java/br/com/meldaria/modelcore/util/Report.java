// Stand-in for the host platform's Report: one report.
package br.com.meldaria.modelcore.util;

import java.sql.Connection;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

public class Report {
    public JasperPrint buildJasperPrint(Map parameters, Connection conn) throws Exception {
        throw new UnsupportedOperationException("Report.buildJasperPrint");
    }

    public Map<String, ReportParameter> getPromptingParameters() {
        throw new UnsupportedOperationException("Report.getPromptingParameters");
    }
}
