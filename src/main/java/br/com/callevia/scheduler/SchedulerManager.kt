package br.com.callevia.scheduler

import br.com.callevia.dao.openSession
import br.com.meldaria.modelcore.util.AsyncAction
import org.cuckoo.core.SchedulerRuntime

object SchedulerManager {

    /**
     * Same name as SchedulerName.LUGH_DEFAULT_SCHEDULER, so every job here belongs to that
     * scheduler.
     */
    private val runtime: SchedulerRuntime<Any> =
        SchedulerRuntime.getRegisteredScheduler("sw.lugh.scheduler")

    // Define o status Job para parado, faz ele praticamente desaparecer do cron enquanto está parado
    fun stopJob(jobUid: String) {
        runtime.stopJob(jobUid)
    }

    /*
    * Define o status do Job para Executando,
    * caso um método seja feito para atualizar a linha de agendamento depois disso,
    * ela não vai mais rodar pois está com status parado, é necessário rodar esse método para
    * rodar normalmente novamente
    */
    fun pauseJob(jobUid: String) {
        runtime.startJob(jobUid)
    }

    fun refreshJob(jobUid: String) {
        // Restarted after refreshing because an updated schedule line otherwise stays stopped.
        runtime.refreshJob(jobUid)
        runtime.startJob(jobUid)
    }

    fun invalidar(jobUid: String) {
        InfoJobs.invalidate(jobUid)
    }

    /**
     * Timeouts are disabled for long runs. On success the tracking entry is dropped; on failure it
     * is kept with the error and the exception rethrown.
     */
    fun executeJob(jobUid: String, body: () -> Unit) {
        openSession {
            it.canTimeout = false
            InfoJobs.putConfig(jobUid, JobInfoExecucao(jobUid))
            try {
                body()
                InfoJobs.removeConfig(jobUid)
            } catch (e: Exception) {
                InfoJobs.putError(jobUid, e)
                e.printStackTrace()
                throw e
            }
        }
    }

    /**
     * Same handling as executeJob, but the body is queued as an async task instead of running on
     * the calling thread.
     */
    fun executarAgora(jobUid: String, body: () -> Unit) {
        val task = AsyncAction.AsyncTask("SchedulerManager.executarAgora", true, true).apply {
            setTaskBody {
                openSession {
                    it.canTimeout = false
                    try {
                        InfoJobs.putConfig(jobUid, JobInfoExecucao(jobUid))
                        body()
                        InfoJobs.removeConfig(jobUid)
                    } catch (e: Exception) {
                        InfoJobs.putError(jobUid, e)
                        e.printStackTrace()
                        throw e
                    }
                }
            }
        }
        AsyncAction.addTask(task)
    }

    fun removeJob(jobUid: String) {
        // Stops scheduling and discards any recorded status or error for the job.
        runtime.stopJob(jobUid)
        InfoJobs.removeConfig(jobUid)
    }
}
