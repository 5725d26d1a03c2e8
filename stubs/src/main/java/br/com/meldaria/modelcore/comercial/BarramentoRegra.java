// Stand-in for the host platform's BarramentoRegra: the rule bus of a note operation.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.modelcore.auth.AuthenticationInfo;

public class BarramentoRegra {
    public static BarramentoRegra build(Class base, String rulesFile, AuthenticationInfo auth) throws Exception {
        throw new UnsupportedOperationException("BarramentoRegra.build");
    }
}
