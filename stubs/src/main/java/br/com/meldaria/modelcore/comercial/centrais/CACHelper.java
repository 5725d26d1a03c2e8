// Stand-in for the host platform's CACHelper: items and confirmation of a note.
package br.com.meldaria.modelcore.comercial.centrais;

import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.PrePersistEntityState;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.BarramentoRegra;

import com.meldaria.util.FinalWrapper;

import java.math.BigDecimal;
import java.util.Collection;

public class CACHelper {
    public static PrePersistEntityState buildPrePersistState(DynamicVO oldVO, String entityName, DynamicVO vo) throws Exception {
        throw new UnsupportedOperationException("CACHelper.buildPrePersistState");
    }

    public void incluirAlterarItem(BigDecimal nuNota, AuthenticationInfo auth, Collection<PrePersistEntityState> itens, boolean inicializaProdutos) throws Exception {
        throw new UnsupportedOperationException("CACHelper.incluirAlterarItem");
    }

    public FinalWrapper confirmarNota(BigDecimal nuNota, BarramentoRegra barramento, boolean b) throws Exception {
        throw new UnsupportedOperationException("CACHelper.confirmarNota");
    }

    public void processarNotaConfirmada(BigDecimal nuNota, BarramentoRegra barramento, FinalWrapper confirmNota) throws Exception {
        throw new UnsupportedOperationException("CACHelper.processarNotaConfirmada");
    }
}
