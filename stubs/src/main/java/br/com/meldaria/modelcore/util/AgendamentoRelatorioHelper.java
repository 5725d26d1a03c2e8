// Stand-in for the host platform's AgendamentoRelatorioHelper: printable reports.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.EntityFacade;

import java.math.BigDecimal;
import java.util.Map;

public class AgendamentoRelatorioHelper {
    public static byte[] getPrintableReport(Report report, Map parameters, BigDecimal b, EntityFacade dwf) throws Exception {
        throw new UnsupportedOperationException("AgendamentoRelatorioHelper.getPrintableReport");
    }
}
