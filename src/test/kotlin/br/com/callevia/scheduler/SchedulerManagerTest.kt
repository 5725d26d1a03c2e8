/*
 * Checks how SchedulerManager handles jobs. It covers the state changes it makes on the runtime
 * registered in the companion and the InfoJobs entry it keeps for a job. The entry is present
 * while the job runs, dropped on success and kept with its error on failure. Both executeJob,
 * which runs the job on the caller's thread, and executarAgora, which runs it through AsyncAction,
 * are tested.
 */
package br.com.callevia.scheduler

import br.com.meldaria.modelcore.util.AsyncAction
import com.meldaria.util.UIDGenerator
import org.cuckoo.core.SchedulerRuntime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SchedulerManagerTest {
    /**
     * The companion's property is initialized once, when the test class is loaded, so registration
     * happens before any test runs.
     */
    companion object {
        // The host registers its scheduler before the library uses it.
        private val runtime = SchedulerRuntime.register<Any>(SchedulerName.LUGH_DEFAULT_SCHEDULER.value)
    }

    /**
     * A fresh uid per test keeps the states and InfoJobs entries of different tests apart.
     */
    private fun novoJob() = "i5.job." + UIDGenerator.getNextID()

    @Test
    fun `stop, pause, refresh and remove change the job on the registered scheduler`() {
        val job = novoJob()
        SchedulerManager.stopJob(job)
        SchedulerManager.pauseJob(job)
        SchedulerManager.refreshJob(job)
        SchedulerManager.removeJob(job)
        assertEquals(listOf("PARADO", "EXECUTANDO", "ATUALIZADO", "EXECUTANDO", "PARADO"), runtime.getJobStates(job))
    }

    @Test
    fun `executeJob tracks the job while it runs and drops it on success`() {
        val job = novoJob()
        var consolidacoes = listOf<JobInfoExecucao>()
        var invalido = false
        SchedulerManager.executeJob(job) {
            SchedulerManager.invalidar(job)
            invalido = InfoJobs.isInvalid(job)
            consolidacoes = InfoJobs.getInfoConsolidacoes().filter { it.jobUid == job }
        }
        assertTrue(invalido)
        assertEquals(1, consolidacoes.size)
        assertTrue(consolidacoes[0].tempoExecucao >= 1)
        // The entry was seen while the job ran; it is gone once executeJob returns normally.
        assertNull(InfoJobs.getConfig(job))
    }

    @Test
    fun `a failing job keeps its error until it is removed`() {
        val job = novoJob()
        // error throws IllegalStateException, which executeJob lets reach the caller.
        assertThrows<RuntimeException> { SchedulerManager.executeJob(job) { error("falhou em i5") } }
        val info = InfoJobs.getConfig(job)!!
        assertEquals(1, info.status)
        assertTrue("falhou em i5" in info.erro!!)
        SchedulerManager.removeJob(job)
        assertNull(InfoJobs.getConfig(job))
    }

    @Test
    fun `executarAgora runs the job in the background with the same tracking`() {
        val ok = novoJob()
        val falha = novoJob()
        var rastreado = false
        SchedulerManager.executarAgora(ok) { rastreado = InfoJobs.getConfig(ok) != null }
        SchedulerManager.executarAgora(falha) { error("falhou em segundo plano") }
        val fim = CountDownLatch(1)
        // This last task is queued after both jobs. Waiting for it relies on AsyncAction running
        // tasks in the order they were added, so both jobs have finished when the latch opens.
        AsyncAction.addTask(AsyncAction.AsyncTask("fim", true, true).apply { taskBody = Runnable { fim.countDown() } })
        assertTrue(fim.await(30, TimeUnit.SECONDS))

        assertTrue(rastreado)
        assertNull(InfoJobs.getConfig(ok))
        assertEquals(1, InfoJobs.getConfig(falha)!!.status)
    }
}
