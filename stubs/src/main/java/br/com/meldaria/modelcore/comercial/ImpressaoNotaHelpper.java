// Stand-in for the host platform's ImpressaoNotaHelpper: the printed note.
package br.com.meldaria.modelcore.comercial;

import java.math.BigDecimal;
import java.util.Collection;

public class ImpressaoNotaHelpper {
    public void inicializaNota(BigDecimal nuNota) throws Exception {
        throw new UnsupportedOperationException("ImpressaoNotaHelpper.inicializaNota");
    }

    public Collection gerarJasperPrintAnexo() throws Exception {
        throw new UnsupportedOperationException("ImpressaoNotaHelpper.gerarJasperPrintAnexo");
    }

    public Collection getImpressoesSolicitadas() {
        throw new UnsupportedOperationException("ImpressaoNotaHelpper.getImpressoesSolicitadas");
    }

    public Collection getMensagens() {
        throw new UnsupportedOperationException("ImpressaoNotaHelpper.getMensagens");
    }
}
