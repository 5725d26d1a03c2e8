// Stand-in for the host platform's CACHelper: saves item states on a note (product defaults and price first when asked) and confirms notes.
package br.com.meldaria.modelcore.comercial.centrais;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.PrePersistEntityState;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.BarramentoRegra;
import br.com.meldaria.modelcore.comercial.CentralItemNota;
import br.com.meldaria.modelcore.comercial.ComercialUtils.PrecoUnitarioInfo;
import br.com.meldaria.modelcore.comercial.ConfirmacaoNotaHelper;

import com.meldaria.util.FinalWrapper;

import java.math.BigDecimal;
import java.util.Collection;

public class CACHelper {
    public static PrePersistEntityState buildPrePersistState(DynamicVO oldVO, String entityName, DynamicVO vo) throws Exception {
        return new PrePersistEntityState(oldVO, entityName, vo);
    }

    /** Each state's VO saved on the note: its row updated when it exists, else inserted; product fields left empty are filled first when asked. */
    public void incluirAlterarItem(BigDecimal nuNota, AuthenticationInfo auth, Collection<PrePersistEntityState> itens, boolean inicializaProdutos) throws Exception {
        EntityDAO dao = EntityDAO.forEntity("ItemNota");
        for (PrePersistEntityState state : itens) {
            DynamicVO vo = state.getNewVO();
            vo.setProperty("NUNOTA", nuNota);
            if (inicializaProdutos) {
                PrecoUnitarioInfo pui = new CentralItemNota().inicializaProduto(vo.asBigDecimal("CODPROD"), vo.asString("CODVOL"),
                        vo.asBigDecimal("CODLOCALORIG"), vo.asString("CONTROLE"), nuNota, vo.asBigDecimal("SEQUENCIA"));
                String[] campos = {"CODLOCALORIG", "CODVOL", "USOPROD", "CUSTO", "NUTAB", "PRECOBASE", "VLRCUS", "PERCDESC", "VLRUNIT"};
                Object[] valores = {pui.getCodLocalOrig(), pui.getCodVol(), pui.getUsoProd(), pui.getCusto(), pui.getNuTab(),
                        pui.getPrecoBase(), pui.getVlrCus(), pui.getPercDesc(), pui.getVlrUnit()};
                for (int i = 0; i < campos.length; i++) {
                    if (vo.getProperty(campos[i]) == null) {
                        vo.setProperty(campos[i], valores[i]);
                    }
                }
            }
            Object[] key = vo.getProperty("SEQUENCIA") == null ? null : dao.keyValues(dao.getPrimaryKeyFromValueObject(vo));
            if (key == null || dao.update(key, vo) == 0) {
                dao.insert(vo);
            }
        }
    }

    /** Confirms the note; the result holds the confirmed note. */
    public FinalWrapper confirmarNota(BigDecimal nuNota, BarramentoRegra barramento, boolean b) throws Exception {
        ConfirmacaoNotaHelper.confirmarNota(nuNota, barramento, b);
        FinalWrapper<DynamicVO> confirmada = new FinalWrapper<>();
        confirmada.setWrapperReference(EntityDAO.forEntity("CabecalhoNota").findByKey(new Object[]{nuNota}));
        return confirmada;
    }

    /** Tells the rule bus that the confirmed note was processed. */
    public void processarNotaConfirmada(BigDecimal nuNota, BarramentoRegra barramento, FinalWrapper confirmNota) throws Exception {
        DynamicVO nota = (DynamicVO) confirmNota.getWrapperReference();
        barramento.addMensagem("Nota " + nota.asBigDecimal("NUNOTA") + " processada.");
    }
}
