// Stand-in for the host platform's UsuarioVO: the signed-in user's row.
package br.com.meldaria.modelcore.dwfdata.vo.tsi;

import java.math.BigDecimal;

public interface UsuarioVO {
    BigDecimal getCODEMP();
}
