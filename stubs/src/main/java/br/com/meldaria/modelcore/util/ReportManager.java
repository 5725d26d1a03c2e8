// Stand-in for the host platform's ReportManager: reports by number.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.EntityFacade;

import java.math.BigDecimal;

public class ReportManager {
    public static ReportManager getInstance() {
        throw new UnsupportedOperationException("ReportManager.getInstance");
    }

    public Report getReport(BigDecimal nuRfe, EntityFacade dwf) throws Exception {
        throw new UnsupportedOperationException("ReportManager.getReport");
    }
}
