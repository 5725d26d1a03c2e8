// Stand-in for the host platform's ConfirmacaoNotaHelper: confirms a note (STATUSNOTA='L'), telling the rule bus unless silent.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVOImpl;

import java.math.BigDecimal;

public class ConfirmacaoNotaHelper {
    public static void confirmarNota(BigDecimal nuNota, BarramentoRegra barramento, boolean silencioso) throws Exception {
        DynamicVOImpl status = new DynamicVOImpl("CabecalhoNota");
        status.setProperty("STATUSNOTA", "L");
        if (EntityDAO.forEntity("CabecalhoNota").update(new Object[]{nuNota}, status) == 0) {
            throw new IllegalArgumentException("Nota não encontrada: " + nuNota);
        }
        if (!silencioso) {
            barramento.addMensagem("Nota " + nuNota + " confirmada.");
        }
    }
}
