// Stand-in for the host platform's ComercialUtils: NF-e when the note's TOP version says so (NFE = 'S'); an item's product defaults and price.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.util.List;

/**
 * Answers whether a note is NF-e by finding its operation type row at the note's CODTIPOPER and
 * DHTIPOPER and checking that its NFE is "S", rethrowing any lookup failure as
 * IllegalStateException; PrecoUnitarioInfo only carries the values it is built with.
 */
public class ComercialUtils {
    public static boolean ehNFE(DynamicVO notaVO) {
        try {
            List<DynamicVO> tops = EntityDAO.forEntity("TipoOperacao").find("CODTIPOPER = ? AND DHALTER = ?",
                    new Object[]{notaVO.getProperty("CODTIPOPER"), notaVO.getProperty("DHTIPOPER")}, null, 1);
            return !tops.isEmpty() && "S".equals(tops.get(0).asString("NFE"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PrecoUnitarioInfo {
        private final BigDecimal codLocalOrig;
        private final String controle;
        private final String codVol;
        private final String usoProd;
        private final BigDecimal custo;
        private final BigDecimal nuTab;
        private final BigDecimal precoBase;
        private final BigDecimal vlrCus;
        private final BigDecimal percDesc;
        private final BigDecimal vlrUnit;

        PrecoUnitarioInfo(BigDecimal codLocalOrig, String controle, String codVol, String usoProd, BigDecimal custo,
                          BigDecimal nuTab, BigDecimal precoBase, BigDecimal vlrCus, BigDecimal percDesc, BigDecimal vlrUnit) {
            this.codLocalOrig = codLocalOrig;
            this.controle = controle;
            this.codVol = codVol;
            this.usoProd = usoProd;
            this.custo = custo;
            this.nuTab = nuTab;
            this.precoBase = precoBase;
            this.vlrCus = vlrCus;
            this.percDesc = percDesc;
            this.vlrUnit = vlrUnit;
        }

        public BigDecimal getCodLocalOrig() {
            return codLocalOrig;
        }

        public String getControle() {
            return controle;
        }

        public String getCodVol() {
            return codVol;
        }

        public String getUsoProd() {
            return usoProd;
        }

        public BigDecimal getCusto() {
            return custo;
        }

        public BigDecimal getNuTab() {
            return nuTab;
        }

        public BigDecimal getPrecoBase() {
            return precoBase;
        }

        public BigDecimal getVlrCus() {
            return vlrCus;
        }

        public BigDecimal getPercDesc() {
            return percDesc;
        }

        public BigDecimal getVlrUnit() {
            return vlrUnit;
        }
    }
}
