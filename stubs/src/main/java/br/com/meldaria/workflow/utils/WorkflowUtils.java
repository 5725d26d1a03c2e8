// Stand-in for the host platform's WorkflowUtils: the process key of a process row (TWFPRN).
package br.com.meldaria.workflow.utils;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;

public class WorkflowUtils {
    public static String getProcessKeyByProcessId(BigDecimal codPrn) throws Exception {
        DynamicVO processo = EntityDAO.forEntity("ProcessoWorkflow").findByKey(new Object[]{codPrn});
        if (processo == null) {
            throw new IllegalArgumentException("Processo não encontrado: " + codPrn);
        }
        return processo.asString("PROCESSKEY");
    }
}
