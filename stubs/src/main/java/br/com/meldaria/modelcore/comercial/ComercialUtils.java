// Stand-in for the host platform's ComercialUtils: commercial helpers.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;

public class ComercialUtils {
    public static boolean ehNFE(DynamicVO notaVO) {
        throw new UnsupportedOperationException("ComercialUtils.ehNFE");
    }

    public static class PrecoUnitarioInfo {
        public BigDecimal getCodLocalOrig() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public String getControle() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public String getCodVol() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public String getUsoProd() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public BigDecimal getCusto() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public BigDecimal getNuTab() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public BigDecimal getPrecoBase() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public BigDecimal getVlrCus() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public BigDecimal getPercDesc() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }

        public BigDecimal getVlrUnit() {
            throw new UnsupportedOperationException("PrecoUnitarioInfo");
        }
    }
}
