// Stand-in for the host platform's CentralFinanceiro: the financial rows of a note.
package br.com.meldaria.modelcore.comercial;

import java.math.BigDecimal;

public class CentralFinanceiro {
    public void inicializaNota(BigDecimal nuNota) throws Exception {
        throw new UnsupportedOperationException("CentralFinanceiro.inicializaNota");
    }

    public void refazerFinanceiro() throws Exception {
        throw new UnsupportedOperationException("CentralFinanceiro.refazerFinanceiro");
    }
}
