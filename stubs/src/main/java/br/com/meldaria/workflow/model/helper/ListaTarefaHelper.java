// Stand-in for the host platform's ListaTarefaHelper: the workflow's task list.
package br.com.meldaria.workflow.model.helper;

import java.math.BigDecimal;

public class ListaTarefaHelper {
    public Boolean temVariavelInicializacao(BigDecimal codPrn) throws Exception {
        throw new UnsupportedOperationException("ListaTarefaHelper.temVariavelInicializacao");
    }
}
