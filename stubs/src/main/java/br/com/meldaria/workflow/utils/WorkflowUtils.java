// Stand-in for the host platform's WorkflowUtils: workflow lookups.
package br.com.meldaria.workflow.utils;

import java.math.BigDecimal;

public class WorkflowUtils {
    public static String getProcessKeyByProcessId(BigDecimal codPrn) throws Exception {
        throw new UnsupportedOperationException("WorkflowUtils.getProcessKeyByProcessId");
    }
}
