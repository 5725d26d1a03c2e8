// Stand-in for the host platform's CentralItemNota: product defaults and price of an item.
package br.com.meldaria.modelcore.comercial;

import java.math.BigDecimal;

public class CentralItemNota {
    public ComercialUtils.PrecoUnitarioInfo inicializaProduto(BigDecimal codProd, String codVol, BigDecimal codLocal, String controle, BigDecimal nuNota, BigDecimal sequencia) throws Exception {
        throw new UnsupportedOperationException("CentralItemNota.inicializaProduto");
    }
}
