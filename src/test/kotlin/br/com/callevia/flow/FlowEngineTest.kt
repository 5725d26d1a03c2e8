/*
 * Drives the workflow facade against the host's process engine. Each test saves a process record
 * with a fresh key, then starts it or sends a signal by its code and checks the engine's instances
 * or signals. A process flagged as needing start variables cancels the start when the current
 * context has the client event registered, and starts when it does not. A process that is not
 * deployed gives the same translated message for both operations.
 */
package br.com.callevia.flow

import br.com.meldaria.jape.wrapper.JapeFactory
import br.com.meldaria.workflow.model.engine.DefaultProcessEngineService
import br.com.meldaria.ws.ServiceCanceledException
import br.com.meldaria.ws.ServiceContext
import com.meldaria.util.UIDGenerator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.math.BigDecimal
import kotlin.concurrent.thread

class FlowEngineTest {
    private val engine = DefaultProcessEngineService.getInstance()
    /**
     * The client event a context must have registered for a start needing variables to be
     * cancelled.
     */
    private val evento = "br.com.meldaria.workflow.listatarefa.necessita.variavel.inicializacao"

    /**
     * Saves a process with a unique key, the deployed flag and the start-variables flag, both "S"
     * or "N", and returns its CODPRN paired with the key.
     */
    private fun processo(implantado: String, variaveis: String = "N"): Pair<BigDecimal, String> {
        val chave = "i5.processo." + UIDGenerator.getNextID()
        val vo = JapeFactory.dao("ProcessoWorkflow").create().set("PROCESSKEY", chave).set("IMPLANTADO", implantado)
            .set("VARINICIALIZACAO", variaveis).save()
        return vo.asBigDecimal("CODPRN") to chave
    }

    // The service context is current on the thread, so it is made on one of its own.
    private fun comContexto(registrado: Boolean, body: (ServiceContext) -> Unit) {
        // Holds the thread's failure so it is rethrown on the caller's thread after join;
        // assertion errors raised in the body reach JUnit this way.
        var falha: Throwable? = null
        thread {
            try {
                // The event is registered before makeCurrent, so the context is complete when the
                // body runs.
                body(ServiceContext(null).apply { if (registrado) registerClientEvent(evento); makeCurrent() })
            } catch (t: Throwable) {
                falha = t
            }
        }.join()
        falha?.let { throw it }
    }

    @Test
    fun `startProcess starts the deployed process by its key with the variables`() {
        val (codPrn, chave) = processo("S")
        val instancia = engine.getProcessInstance(FlowEngine().startProcess(codPrn, mapOf("VALOR" to 10)))
        assertEquals(chave, instancia.processKey)
        assertEquals(mapOf<String, Any>("VALOR" to 10), instancia.variables)
    }

    @Test
    fun `a process needing start variables asks a registered client and cancels, else starts`() {
        val (codPrn, chave) = processo("S", variaveis = "S")
        // The start throws the cancel, and the event remains among the context's client events.
        comContexto(registrado = true) { ctx ->
            assertThrows<ServiceCanceledException> { FlowEngine().startProcess(codPrn, mapOf()) }
            assertTrue(evento in ctx.clientEvents)
        }
        comContexto(registrado = false) {
            assertEquals(chave, engine.getProcessInstance(FlowEngine().startProcess(codPrn, mapOf())).processKey)
        }
    }

    @Test
    fun `a process not deployed gives the translated error`() {
        val (codPrn, _) = processo("N")
        val start = assertThrows<Exception> { FlowEngine().startProcess(codPrn, mapOf("A" to 1)) }
        val signal = assertThrows<Exception> { FlowEngine().sendSignal("aprovar", codPrn) }
        // distinct collapses equal messages, so a one-element list means both operations gave the
        // same text.
        assertEquals(listOf("O processo não foi implantado."), listOf(start.message, signal.message).distinct())
    }

    @Test
    fun `sendSignal sends the signal of a deployed process`() {
        val nome = "i5.sinal." + UIDGenerator.getNextID()
        FlowEngine().sendSignal(nome, processo("S").first)
        // Exactly one signal must carry this unique name, the name as its only argument and no
        // variables.
        assertEquals(1, engine.signals.count { it.name == nome && it.args.contentEquals(arrayOf(nome)) && it.variables.isEmpty() })
    }
}
