// Stand-in for the host platform's CentralFinanceiro: rebuilding replaces the note's financial rows by one for its VLRNOTA.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;

public class CentralFinanceiro {
    private BigDecimal nuNota;

    public void inicializaNota(BigDecimal nuNota) throws Exception {
        this.nuNota = nuNota;
    }

    public void refazerFinanceiro() throws Exception {
        DynamicVO nota = EntityDAO.forEntity("CabecalhoNota").findByKey(new Object[]{nuNota});
        if (nota == null) {
            throw new IllegalArgumentException("Nota não encontrada: " + nuNota);
        }
        EntityDAO fin = EntityDAO.forEntity("Financeiro");
        fin.deleteWhere("NUNOTA = ?", new Object[]{nuNota});
        DynamicVO parcela = fin.newVO();
        parcela.setProperty("NUNOTA", nuNota);
        parcela.setProperty("VLRDESDOB", nota.getProperty("VLRNOTA"));
        fin.insert(parcela);
    }
}
