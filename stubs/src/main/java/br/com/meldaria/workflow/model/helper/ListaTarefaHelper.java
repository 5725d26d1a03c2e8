// Stand-in for the host platform's ListaTarefaHelper: whether a process row (TWFPRN) needs start variables.
package br.com.meldaria.workflow.model.helper;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;

public class ListaTarefaHelper {
    public Boolean temVariavelInicializacao(BigDecimal codPrn) throws Exception {
        DynamicVO processo = EntityDAO.forEntity("ProcessoWorkflow").findByKey(new Object[]{codPrn});
        return processo == null ? null : "S".equals(processo.asString("VARINICIALIZACAO"));
    }
}
