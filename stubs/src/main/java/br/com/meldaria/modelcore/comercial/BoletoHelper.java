// Stand-in for the host platform's BoletoHelper: boletos of a note.
package br.com.meldaria.modelcore.comercial;

import java.math.BigDecimal;

public class BoletoHelper {
    public void gerarBoletoPorNota(BigDecimal nuNota, boolean b, ConfiguracaoBoleto config) throws Exception {
        throw new UnsupportedOperationException("BoletoHelper.gerarBoletoPorNota");
    }

    public byte[] getBoletosPDF() {
        throw new UnsupportedOperationException("BoletoHelper.getBoletosPDF");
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
