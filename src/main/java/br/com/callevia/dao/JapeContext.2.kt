package br.com.callevia.dao

import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.dao.JdbcWrapper
import hu.akarnokd.rxjava3.schedulers.BlockingScheduler
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Retorna um indicador especial da sessão quando o "Confirmar" do CAC está sendo realizado.
 */
val isConfirmando
    get() = JapeSession.getProperty("CabecalhoNota.confirmando.nota", false) as Boolean

/**
 * Retorna um indicador especial da sessão quando a "Central de Faturamento" está sendo utilizada.
 */
val isFaturando
    get() = JapeSession.getProperty("br.com.meldaria.mgecom.centralnotas.NotaFaturamento", false) as Boolean

/**
 * Abre uma sessão do JAPE (com o ID global informado, se houver), executa o corpo e encerra a sessão.
 * Exceções são impressas e relançadas como RuntimeException.
 */
inline fun openSession(chave: String? = null, body: JapeSession.SessionHandle.() -> Unit) {
    var hnd: JapeSession.SessionHandle? = null
    try {
        // Assigned inside try so that, if opening fails, hnd stays null and finally skips close.
        hnd = if (chave != null) JapeSession.openWithGlobalID(chave) else JapeSession.open();
        body(hnd)
    } catch (e: Exception) {
        e.printStackTrace()
        // Any exception from opening or from body is rethrown wrapped, with the original kept as
        // cause.
        throw RuntimeException(e)
    } finally {
        if (hnd != null) {
            JapeSession.close(hnd)
        }
    }
}

/**
 * With newSession, body runs inside a transaction opened on hnd; otherwise it runs directly, and
 * no transaction is opened here.
 */
inline fun conditionalTx(hnd: JapeSession.SessionHandle, newSession: Boolean, crossinline body: () -> Unit) {
    if (newSession) {
        hnd.execWithTX(object : JapeSession.TXBlock {
            override fun doWithTx() {
                body()
            }
        })
    } else {
        body()
    }
}

inline fun JdbcWrapper.use(body: JdbcWrapper.() -> Unit) {
    try {
        body()
    } finally {
        // Runs even when body throws.
        JdbcWrapper.closeSession(this)
    }
}

fun main() {

    val scheduler = BlockingScheduler()

    // execute keeps this thread busy running queued work until shutdown is called when the chain
    // terminates, so the final println comes last.
    scheduler.execute {
        Observable.just(1).subscribeOn(Schedulers.io())
            .observeOn(scheduler) // the rest of the chain runs on the blocking scheduler's thread
            .doAfterTerminate(scheduler::shutdown)
            .subscribe {
                print(" on ${Thread.currentThread()}")
            }
    }

    println("BlockingScheduler finished")
}
