/*
 * Starts workflow processes and sends signals to them through the default process engine, after
 * resolving the process key from a codPrn and checking that the process is deployed.
 */
package br.com.callevia.flow

import br.com.callevia.dao.EntityFacadeW
import br.com.meldaria.modelcore.util.I18nServerSideBundle
import br.com.meldaria.workflow.model.engine.DefaultProcessEngineService
import br.com.meldaria.workflow.model.helper.ListaTarefaHelper
import br.com.meldaria.workflow.model.services.ListaTarefaSPBean
import br.com.meldaria.workflow.utils.WorkflowUtils
import br.com.meldaria.ws.ServiceCanceledException
import br.com.meldaria.ws.ServiceContext

import java.math.BigDecimal

class FlowEngine {
    val facadeW: EntityFacadeW = EntityFacadeW()

    fun startProcess(codPrn: BigDecimal, variablesList: Map<String, Any>): String? {
        val processKey = WorkflowUtils.getProcessKeyByProcessId(codPrn)
        val listaTarefaHelper = ListaTarefaHelper()
        // When the process needs initialization variables and none were passed, a client that
        // registered the matching event receives that event and the call is cancelled with
        // ServiceCanceledException; without a current context or that registration, the start goes
        // ahead.
        if (listaTarefaHelper.temVariavelInicializacao(codPrn)!! && variablesList.isEmpty()) {
            val serviceCTX: ServiceContext? = ServiceContext.getCurrent()
            if (serviceCTX != null && serviceCTX.clientEventIsRegistered("br.com.meldaria.workflow.listatarefa.necessita.variavel.inicializacao")) {
                serviceCTX.addClientEvent("br.com.meldaria.workflow.listatarefa.necessita.variavel.inicializacao", null)
                throw ServiceCanceledException()
            }
        }
        if (!DefaultProcessEngineService.getInstance().processHasBeenDeployed(processKey)) throw Exception(getI18n("errorProcessHasNotBeenDeployed"))
        // Returns whatever String the engine gives back for the started process.
        return DefaultProcessEngineService.getInstance().startProcessByKey(processKey, variablesList)
    }


    fun sendSignal(signalName: String, codPrn: BigDecimal) {
        val processKey = WorkflowUtils.getProcessKeyByProcessId(codPrn)
        if (!DefaultProcessEngineService.getInstance().processHasBeenDeployed(processKey)) throw Exception(getI18n("errorProcessHasNotBeenDeployed"))
        // The signal name is used both as the signal and as its single-element argument array,
        // with no variables; codPrn serves only the deployment check.
        DefaultProcessEngineService.getInstance().sendSignal(signalName, arrayOf(signalName), mapOf())
    }

    private fun getI18n(texto: String): String {
        return getI18n(texto, null)
    }

    private fun getI18n(texto: String, vararg params: Any?): String {
        return I18nServerSideBundle.getString(texto, ListaTarefaSPBean::class.java, *params)
    }

    class Variable {
        var name: String = ""
        var value: String = ""
    }
}
