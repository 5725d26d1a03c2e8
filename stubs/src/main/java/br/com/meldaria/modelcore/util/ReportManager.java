// Stand-in for the host platform's ReportManager: reports by number, from the report rows (TSIRFE) and their parameter rows (TSIRFP).
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /** The report NURFE with its parameters; no such report row: ReportException. */
    public Report getReport(BigDecimal nuRfe, EntityFacade dwf) throws Exception {
        if (dwf.findByDynamicFinderAsVO(new FinderWrapper("Relatorio", "this.NURFE = ?", nuRfe)).isEmpty()) {
            throw new ReportException("Relatório não encontrado: " + nuRfe);
        }
        Map<String, ReportParameter> parameters = new LinkedHashMap<>();
        for (Object row : dwf.findByDynamicFinderAsVO(new FinderWrapper("ParametroRelatorio", "this.NURFE = ?", nuRfe))) {
            String name = ((DynamicVO) row).asString("NOME");
            parameters.put(name, new ReportParameter(name));
        }
        return new Report(nuRfe, parameters);
    }
}
