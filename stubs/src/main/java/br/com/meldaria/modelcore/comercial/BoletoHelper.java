// Stand-in for the host platform's BoletoHelper: the boletos of a note, a PDF page listing its financial rows (TGFFIN).
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.ReportPage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.jasperreports.engine.JasperExportManager;

public class BoletoHelper {
    private byte[] boletosPDF;

    /** One line per financial row of the note, exported to PDF; a note with none leaves no PDF. */
    public void gerarBoletoPorNota(BigDecimal nuNota, boolean b, ConfiguracaoBoleto config) throws Exception {
        FinderWrapper finder = new FinderWrapper("Financeiro", "this.NUNOTA = ?", nuNota);
        finder.setOrderBy("NUFIN");
        Collection rows = EntityFacadeFactory.getDWFFacade().findByDynamicFinderAsVO(finder);
        List<String> lines = new ArrayList<>();
        for (Object o : rows) {
            DynamicVO fin = (DynamicVO) o;
            lines.add(String.format("Título %s - vencimento %3$td/%3$tm/%3$tY - valor %s",
                    fin.asBigDecimal("NUFIN"), fin.asBigDecimal("VLRDESDOB"), fin.asTimestamp("DTVENC")));
        }
        boletosPDF = lines.isEmpty() ? null
                : JasperExportManager.exportReportToPdf(ReportPage.build("Boletos da nota " + nuNota, lines));
    }

    public byte[] getBoletosPDF() {
        return boletosPDF;
    }

    public static class ConfiguracaoBoleto {
        private int tipoSaidaBoleto;

        public int getTipoSaidaBoleto() {
            return tipoSaidaBoleto;
        }

        public void setTipoSaidaBoleto(int t) {
            this.tipoSaidaBoleto = t;
        }
    }
}
