// Stand-in for the host platform's Report: one report row (TSIRFE) and its prompting parameters, printed as one page.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.core.HostDatabase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

public class Report {
    private final BigDecimal nuRfe;
    private final Map<String, ReportParameter> promptingParameters;

    Report(BigDecimal nuRfe, Map<String, ReportParameter> promptingParameters) {
        this.nuRfe = nuRfe;
        this.promptingParameters = promptingParameters;
    }

    /** A page headed by the report's DESCRICAO, read over conn, with a "name: value" line per parameter given. */
    public JasperPrint buildJasperPrint(Map parameters, Connection conn) throws Exception {
        String descricao;
        try (PreparedStatement ps = conn.prepareStatement("SELECT DESCRICAO FROM TSIRFE WHERE NURFE = ?")) {
            HostDatabase.bind(ps, nuRfe);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new ReportException("Relatório não encontrado: " + nuRfe);
                }
                descricao = rs.getString(1);
            }
        }
        List<String> lines = new ArrayList<>();
        for (Object e : parameters.entrySet()) {
            lines.add(((Map.Entry) e).getKey() + ": " + ((Map.Entry) e).getValue());
        }
        return ReportPage.build(descricao, lines);
    }

    public Map<String, ReportParameter> getPromptingParameters() {
        return promptingParameters;
    }
}
