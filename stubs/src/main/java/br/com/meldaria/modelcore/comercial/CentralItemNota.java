// Stand-in for the host platform's CentralItemNota: an item's product defaults and price, from the product row (TGFPRO).
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;

public class CentralItemNota {
    /** Volume and location as given, else the product's; price = PRECOBASE less PERCDESC percent. */
    public ComercialUtils.PrecoUnitarioInfo inicializaProduto(BigDecimal codProd, String codVol, BigDecimal codLocal, String controle, BigDecimal nuNota, BigDecimal sequencia) throws Exception {
        DynamicVO produto = EntityDAO.forEntity("Produto").findByKey(new Object[]{codProd});
        if (produto == null) {
            throw new IllegalArgumentException("Produto não encontrado: " + codProd);
        }
        BigDecimal precoBase = produto.asBigDecimal("PRECOBASE");
        BigDecimal percDesc = produto.asBigDecimalOrZero("PERCDESC");
        BigDecimal vlrUnit = precoBase == null ? null : precoBase.multiply(new BigDecimal(100).subtract(percDesc)).movePointLeft(2);
        return new ComercialUtils.PrecoUnitarioInfo(codLocal != null ? codLocal : produto.asBigDecimal("CODLOCALPADRAO"), controle,
                codVol != null ? codVol : produto.asString("CODVOL"), produto.asString("USOPROD"), produto.asBigDecimal("CUSTO"),
                produto.asBigDecimal("NUTAB"), precoBase, produto.asBigDecimal("CUSTO"), percDesc, vlrUnit);
    }
}
