// Stand-in for the host platform's ConfirmacaoNotaHelper: confirms notes.
package br.com.meldaria.modelcore.comercial;

import java.math.BigDecimal;

public class ConfirmacaoNotaHelper {
    public static void confirmarNota(BigDecimal nuNota, BarramentoRegra barramento, boolean silencioso) throws Exception {
        throw new UnsupportedOperationException("ConfirmacaoNotaHelper.confirmarNota");
    }
}
