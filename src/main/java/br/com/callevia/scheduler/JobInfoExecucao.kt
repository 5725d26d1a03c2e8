package br.com.callevia.scheduler

import java.util.concurrent.atomic.AtomicBoolean

class JobInfoExecucao(val jobUid: String) {
    /**
     * Transient fields are left out of serialized output, which keeps uid, elapsed time, status
     * and error.
     */
    @Transient
    var startTime: Long = System.currentTimeMillis()
    var tempoExecucao: Long = 0
    var status: Int = 0
    var erro: String? = null

    //Possibilidade de invalidar imediatamente para caso o usuário cancele a consolidacão
    @Transient
    var isInvalid: AtomicBoolean = AtomicBoolean(false)
}
