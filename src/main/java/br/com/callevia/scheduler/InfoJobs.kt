/*
 * Keeps a process-wide, thread-safe registry of job executions keyed by config code, each entry
 * holding start time, status, error text and a cancel flag. Executions register an entry, may flag
 * it invalid or record a failure while running, and remove it on success, so a failed entry stays
 * visible.
 */
package br.com.callevia.scheduler

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object InfoJobs {
    private val info = ConcurrentHashMap<String, JobInfoExecucao>()

    fun putConfig(codConfig: String, config: JobInfoExecucao) {
        info[codConfig] = config
    }

    fun invalidate(codConfig: String) {
        info[codConfig]?.run { isInvalid.set(true) }
    }

    fun isInvalid(codConfig: String): Boolean {
        // Unknown or already removed codes report false.
        return info[codConfig]?.isInvalid?.get() ?: false
    }

    fun getConfig(codConfig: String): JobInfoExecucao? {
        return info[codConfig]
    }

    fun removeConfig(codConfig: String) {
        info.remove(codConfig)
    }

    fun getInfoConsolidacoes(): MutableList<JobInfoExecucao> {
        val infoList: MutableList<JobInfoExecucao> = mutableListOf()
        // Elapsed time is truncated to whole seconds plus one, so 1500 ms gives 2; the live
        // entries are updated and returned, not copies.
        info.keys.forEach { infoKey ->
            info[infoKey]?.let { config ->
                config.tempoExecucao = TimeUnit.SECONDS.convert(
                    System.currentTimeMillis() - config.startTime,
                    TimeUnit.MILLISECONDS
                ) + 1
                infoList.add(config)
            }
        }

        return infoList
    }

    /**
     * Status 1 marks failure and erro holds the full stack trace; a uid with no entry records nothing.
     */
    fun putError(codConfig: String, e: Exception) {
        val baos = ByteArrayOutputStream()
        val ps = PrintStream(baos)
        e.printStackTrace(ps)
        ps.close()
        info[codConfig]?.run {
            erro = baos.toString()
            status = 1
        }
    }
}
