/*
 * Sets up and runs work inside JAPE sessions and transactions. setup stores the logged user,
 * company, current timestamps and auth data as session-context properties. execWithTx runs a body
 * in a transaction in one of three ways: on a handle it is given, in a session it opens itself,
 * or, when the current session already has a transaction, in a new session on a computation thread
 * while the caller blocks. The top-level helpers open and close sessions, optionally wrap a body
 * in a transaction and close JDBC wrappers.
 */
package br.com.callevia.dao

import br.com.callevia.math.b
import br.com.callevia.performance.PerformanceMonitor
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.core.JapeSession.SessionHandle
import br.com.meldaria.jape.dao.JdbcWrapper
import br.com.meldaria.jape.util.JapeSessionContext
import br.com.meldaria.modelcore.MGEModelException
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import br.com.meldaria.modelcore.dwfdata.vo.tsi.UsuarioVO
import br.com.meldaria.ws.ServiceContext
import com.meldaria.util.TimeUtils
import hu.akarnokd.rxjava3.schedulers.BlockingScheduler
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.sql.Timestamp
import javax.ejb.SessionContext
import org.jdom.Element

object JapeContext {

	@Throws(Exception::class)
	fun setup(authInfo: AuthenticationInfo? = null) {

		val usuVO: UsuarioVO? = authInfo?.usuVO

		// Without auth info, both the user ID and the company fall back to 0.b.
		val userID = authInfo?.userID ?: 0.b
		JapeSessionContext.putProperty("usuario_logado", userID)

		val codemp = usuVO?.codemp ?: 0.b
		JapeSessionContext.putProperty("emp_usu_logado", codemp)

		JapeSessionContext.putProperty("dh_atual", Timestamp(System.currentTimeMillis()))

		JapeSessionContext.putProperty("d_atual", Timestamp(TimeUtils.getToday()))

		JapeSessionContext.putProperty("usuarioVO", usuVO)

		JapeSessionContext.putProperty("authInfo", authInfo)
	}

	@Throws(MGEModelException::class)
	fun throwExceptionRollingBack(e: Throwable, context: SessionContext) {
		e.printStackTrace()
		// The container transaction is marked for rollback before MGEModelException rethrows the
		// error.
		context.setRollbackOnly()
		MGEModelException.throwMe(e)
	}

    @Throws(Exception::class)
    fun execWithTx(hnd: SessionHandle? = null, body: () -> Any?): Any? {

        // The lambdas below capture and reassign this variable, so it must be a var, and each
        // branch overwrites it with body's result.
        var toReturn: Any? = 0.b

        PerformanceMonitor.measure( "execWithTx" ) {

            when (hnd) {
                null -> {
                    // The body is not run inside the already active transaction. execInNewSession
                    // runs it in a separate session on another thread instead.
                    if (JapeSession.getCurrentSession().hasTransaction()) {
                        toReturn = execInNewSession(body)
                    } else {
                        openSession { session ->
                            session.execWithTX {
                                toReturn = body()
                            }
                        }
                    }
                }
                else -> hnd.execWithTX { toReturn = body() }
            }
        }

        return toReturn
    }

	// Runs the body in a fresh session on another thread, blocking until it finishes
	private fun execInNewSession(body: () -> Any?): Any? {

		var toReturn: Any? = null

		// BlockingScheduler.execute keeps the calling thread busy processing until shutdown is
		// called, so this method returns only after the body has finished.
		val blockingScheduler = BlockingScheduler()

		// The auth info is read on the caller's thread because the worker thread needs it to
		// rebuild the authentication and service context.
		val auth = AuthenticationInfo.getCurrentOrNull()

		var exc: Exception? = null

		blockingScheduler.execute {
			// The single emission moves the work onto a computation thread. doOnTerminate shuts
			// down the scheduler, which releases the blocked caller.
			Observable.just(1).subscribeOn(Schedulers.computation())
				.doOnTerminate { blockingScheduler.shutdown() }
				.subscribe {

                    openSession { session ->

						prepareServiceContext(auth)

                        // Failures are stored instead of thrown on the worker thread, so they can
                        // be rethrown on the calling thread once blocking ends.
                        try {
                            session.execWithTX { toReturn = body() }
                        }  catch (e: Exception) {
                            exc = e
                        }
					}
				}
		}

        exc?.run { throw this }

		return toReturn
	}

	private fun prepareServiceContext(auth: AuthenticationInfo?) {

		auth?.let {
			it.makeCurrent()
			this.setup(it)
		}

		// Builds a fresh ServiceContext for the worker thread. It reuses the current context's
		// temp folder when one exists and falls back to java.io.tmpdir otherwise.
		ServiceContext(null).run {
			autentication = auth
			tempFolder = ServiceContext.getCurrent()?.tempFolder
				?: File(System.getProperty("java.io.tmpdir"))
			requestBody = Element("requestBody")
			makeCurrent()
		}
	}
}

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
inline fun openSession(chave: String? = null, body: (JapeSession.SessionHandle) -> Unit) {
    // The handle is declared outside the try so that finally closes a session only if one was
    // actually opened.
    var hnd: JapeSession.SessionHandle? = null
    try {
        hnd = if (chave != null) JapeSession.openWithGlobalID(chave) else JapeSession.open();
        body(hnd)
    } catch (e: Exception) {
        e.printStackTrace()
        throw RuntimeException(e)
    } finally {
        if (hnd != null) {
            JapeSession.close(hnd)
        }
    }
}

inline fun conditionalTx(hnd: JapeSession.SessionHandle, newSession: Boolean, crossinline body: () -> Unit) {
    // When newSession is false, the body runs directly within whatever transaction the caller
    // already holds.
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
        // The wrapper's session is closed even when body throws.
        JdbcWrapper.closeSession(this)
    }
}

fun main() {

    // Shows BlockingScheduler at work. The io thread emits, observeOn moves the subscriber onto
    // the scheduler's thread, and shutdown after termination lets execute return before the final
    // print.
    val scheduler = BlockingScheduler()

    scheduler.execute {
        Observable.just(1).subscribeOn(Schedulers.io())
            .observeOn(scheduler) // the rest of the chain runs on the blocking scheduler's thread
            .doAfterTerminate(scheduler::shutdown)
            .subscribe {
                println(" on ${Thread.currentThread()}")
            }
    }

    println("BlockingScheduler finished")
}
