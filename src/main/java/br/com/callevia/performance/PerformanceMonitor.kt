/*
 * Times named blocks of work, keeping running statistics per name in timers and a copy of each
 * in-flight run in timersCurrent. Every measure variant first calls prepare, which reuses or
 * creates the name's Dados, marks it running and stamps user and date. The block then runs under
 * measureTimeMillis, handleErros records any failure and postProcess adds the duration, drops the
 * in-flight entry and stores the Dados under its name. Errors are counted once per thread through
 * a JapeSession property, so nested measures of one failure add a single error.
 */
package br.com.callevia.performance

import br.com.callevia.gitlab.Project
import br.com.callevia.kotlin.ErrorMessage
import br.com.callevia.kotlin.Failure
import br.com.callevia.kotlin.Result
import br.com.callevia.kotlin.Success
import br.com.callevia.math.b
import br.com.callevia.typeutils.TimeUtils
import br.com.callevia.typeutils.truncMinute
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import br.com.meldaria.ws.ServiceContext

import java.io.File
import java.math.BigDecimal
import java.sql.Timestamp
import java.util.concurrent.ConcurrentHashMap

import kotlin.system.measureTimeMillis
import org.jdom.Element
import org.nield.kotlinstatistics.standardDeviation

object PerformanceMonitor {
    /**
     * Finished statistics keyed by measure name; postProcess puts the Dados back here after each
     * run.
     */
    val timers = ConcurrentHashMap<String, Dados>()
    /**
     * In-flight runs keyed by "transactionId_name"; an entry exists only between prepare and
     * postProcess.
     */
    val timersCurrent = ConcurrentHashMap<String, Dados>()
    /**
     * Data-class copies made at read time are shallow, so each copy still shares its Point list
     * with the live Dados.
     */
    val curent: Map<String, Dados>
        get() = timersCurrent.asSequence()
            .map { it.key to it.value.copy() }
            .toMap()
    val all: Map<String, Dados>
        get() = timers.asSequence()
            .map { it.key to it.value.copy() }
            .toMap()

    @JvmOverloads
    fun <T> measureReturnJava(name: String, project: Project? = null, block: BodyReturn<T>): T? {
        // Goes through the Result variant; a Success is unwrapped with an unchecked cast and a
        // Failure rethrows the throwable the wrapper stored in ErrorMessage.
        return when (val res = measureReturn(name, project, measureReturnJavaResult(block))) {
            is Success -> {
                res.value as T
            }

            is Failure -> {
                throw (res.value).e!!
            }
        }
    }

    @JvmOverloads
    fun measureReturn(
        name: String,
        project: Project? = null,
        block: () -> Result<*, ErrorMessage>,
    ): Result<*, ErrorMessage> {
        // Unlike measure, this variant does not catch what the block throws and does not set up
        // ExtensaoLogger.
        val (time, transacionID) = prepare(name, project)
        // lateinit because the value can only be assigned inside the timing lambda, which returns
        // just the elapsed milliseconds.
        lateinit var result: Result<*, ErrorMessage>
        val t = measureTimeMillis { result = block() }
        time.handleErros(result)
        time.postProcess(transacionID = transacionID, t)
        return result
    }

    @JvmOverloads
    fun measureJava(name: String, project: Project? = null, block: Body) {
        measure(name, project, measureJavaBlock(block))
    }

    @JvmOverloads
    fun measure(name: String, project: Project? = null, block: () -> Unit) {
        val (time, transacionID) = prepare(name, project)

        // The throwable is held rather than rethrown at once, so the duration and the error are
        // recorded before it leaves.
        var e: Throwable? = null
        // An enclosing measure's logger is kept for it, with its own Dados put back at the end.
        val loggerExterno = ExtensaoLogger.currentSession?.get()
        val timeExterno = loggerExterno?.time
        ExtensaoLogger.setup(name, project, time)
        val t = measureTimeMillis {
            try {
                block()
            } catch (er: Throwable) {
                e = er
            }
        }
        time.handleErros(e, project)
        time.postProcess(transacionID = transacionID, t)
        // The outermost measure clears the logger; a nested one gives the enclosing logger back
        // its own Dados.
        if (loggerExterno == null) ExtensaoLogger.clean() else loggerExterno.time = timeExterno
        if (e != null) {
            // Checked exceptions and Errors are wrapped in a RuntimeException; runtime exceptions
            // pass through unchanged.
            throw if (e is RuntimeException) e!! else RuntimeException(e!!)
        }
    }

    @JvmOverloads
    fun measureReturn(name: String, project: Project? = null, block: () -> Any?): Any? {
        // Same flow as measure, without logger handling, and returns the block's value when
        // nothing was thrown.
        val (time, transacionID) = prepare(name, project)
        var e: Throwable? = null
        var result: Any? = null
        val t = measureTimeMillis {
            try {
                result = block()
            } catch (er: Throwable) {
                e = er
            }
        }
        time.handleErros(e, project)
        time.postProcess(transacionID = transacionID, t)
        if (e != null) {
            throw if (e is RuntimeException) e!! else RuntimeException(e!!)
        }
        return result
    }

    // The Java block as a Kotlin one
    private fun measureJavaBlock(block: Body): () -> Unit = { block() }

    // The Java block's value as a Success, or what it threw as a Failure
    private fun <T> measureReturnJavaResult(block: BodyReturn<T>): () -> Result<*, ErrorMessage> = {
        try {
            Success(block())
        } catch (e: Throwable) {
            Failure(ErrorMessage(e.message ?: e.toString(), e))
        }
    }

    private fun prepare(name: String, project: Project?): Pair<Dados, String> {
        // Reusing the stored Dados lets hits and totals accumulate across calls; the thread is
        // refreshed so getStack reads the caller's stack.
        val time = timers[name]?.apply {
            thread = Thread.currentThread()
        } ?: Dados(name, project?.projectName)
        time.rodando = true

        // When no ServiceContext is current, one is created with the system temp folder and an
        // empty requestBody element and made current, so transactionId can be read.
        val current =
            ServiceContext.getCurrent() ?: ServiceContext(null).apply {
                setTempFolder(File(System.getProperty("java.io.tmpdir")))
                requestBody = Element("requestBody")
                makeCurrent()
            }

        val auth = AuthenticationInfo.getCurrentOrNull()
        // With no authentication, user falls back to 0.b and userName to null.
        val user = auth?.userID ?: 0.b
        time.user = user
        time.userName = auth?.name
        time.date = TimeUtils.now

        // For example, transactionId "abc" and name "load" give "abc_load"; two runs of one name
        // within one transaction share this key.
        val transacionID = "${current.transactionId}_$name"
        // A copy is stored so later add calls on time don't change this in-flight entry's
        // counters.
        timersCurrent[transacionID] = time.copy()
        return Pair(time, transacionID)
    }

    fun reset() {
        timers.clear()
        timersCurrent.clear()
    }

    /**
     * One sample per hit: the hit count at that moment, its duration and a timestamp.
     */
    data class Point(
        var hits: Long = 0,
        var total: Long,
        var lastTime: Timestamp = TimeUtils.now.apply { truncMinute() },
    )

    /**
     * Statistics for one measured name; add and the statistics step run under the instance lock.
     */
    data class Dados(
        val name: String,
        val extension: String?,
        var total: Long = 0,
        var hits: Long = 0,
        var date: Timestamp = TimeUtils.now,
        var dtException: Timestamp? = null,
        var max: Long = 0,
        var qtdErros: Long = 0,
        var min: Long = 0,
        var last: Long = 0,
        var minStd: Double = 0.0,
        var maxStd: Double = 0.0,
        var meanStd: Double = 0.0,
        var user: BigDecimal? = 0.b,
        var userName: String? = "",
        var stacktrace: String = "",
        var rodando: Boolean = false,
        var lastException: String = "",
        var list: MutableList<Point> = mutableListOf<Point>(),
        var lastInfo: String? = "",
        @Transient var thread: Thread = Thread.currentThread(),
    ) {

        // min uses 0 as "not set yet": with min 0 and time 50, min becomes 50; then 30 gives 30,
        // and 80 leaves 30.
        @Synchronized
        fun add(time: Long) {
            last = time
            total += time
            hits += 1
            max = if (max > time) max else time
            min = run {
                if (min <= time && min != 0L) return@run min
                time
            }
            list.add(toPoint())
            // Trimming happens only when the size is over 10000 and a multiple of 100, so at 10100
            // the 100 oldest points are dropped instead of one on every add.
            if (list.size > 10000 && list.size % 100 == 0) {
                list = list.drop(list.size - 10000).toMutableList()
            }
            calcularEstatisticas()
        }

        fun getStack() {
            try {
                // The first three frames are dropped, and only project frames outside the
                // performance package are kept.
                val stack = thread.getStackTrace().drop(3)
                    .filter {
                        (it.className.startsWith("br.com.callevia") && !it.className.startsWith("br.com.callevia.performance"))
                                || it.className.startsWith("br.com.meldaria")
                    }
                // limit -1 means no truncation, so the "..." marker never appears.
                stacktrace = stack.joinToString(
                    separator = "\n",
                    prefix = "",
                    postfix = "",
                    limit = -1,
                    truncated = "...",
                ) { "ClassName: ${it.className}\t\tMethod: ${it.methodName}\tLine:${it.lineNumber}" }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun calcularEstatisticas() {
            try {
                synchronized(this) {
                    // Example: total 300 over 3 hits gives meanStd 100; a deviation of 20 gives
                    // maxStd 120 and minStd 80.
                    val desvioPadraoMensuralTime: Double =
                        list.asSequence().map { it.total }.filterNotNull().standardDeviation()
                    // The mean covers every hit; the deviation only the points kept in the list.
                    meanStd = total.toDouble() / hits
                    maxStd = meanStd + desvioPadraoMensuralTime
                    minStd = meanStd - desvioPadraoMensuralTime
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Built after hits and last are updated, so the point carries this hit's number and
        // duration.
        private fun toPoint() = Point(hits, last, date)

        // The duration is added before the Dados is stored, so readers of timers see the counters
        // including this run.
        fun postProcess(transacionID: String, t: Long) {
            rodando = false
            add(t)
            timersCurrent.remove(transacionID)
            timers[name] = this
        }

        // Builds a text of the throwable and its cause with HTML-marked frames from joinStr; a
        // null throwable yields an empty string.
        private fun getStackTraceStr(result: Throwable?) = run {
            // lines of the cause's trace that don't already appear in the main trace
            fun getCause(stack: List<String>, cause: List<String>) = cause.filterNot { it in stack }
            fun filterClassName(element: StackTraceElement) =
                element.className.startsWith("br.com.callevia") || element.className.startsWith("br.com.meldaria")

            // Only frames from br.com.callevia and br.com.meldaria classes are kept.
            val stack = result?.stackTrace?.filter { filterClassName(it) }?.map { it.joinStr() }
            val stackCausa = result?.cause?.stackTrace?.filter { filterClassName(it) }?.map { it.joinStr() }
            if (stack != null) {
                """
                    |$result
                    |    at ${stack.joinToString(
                    separator = "\n\tat ",
                    prefix = "",
                    postfix = "",
                    limit = -1,
                    truncated = "...",
                )}
                    |Caused By: ${result?.cause}
                    |    at ${stackCausa?.let {
                    getCause(stack, it).joinToString(
                        separator = "\n\t",
                        prefix = "",
                        postfix = "",
                        limit = -1,
                        truncated = "...",
                    )
                }}
                """.trimMargin()
            } else ""
        }

        // Only a Failure is recorded; the flag is keyed by thread id, so other threads still
        // record their own errors.
        fun handleErros(result: Result<*, ErrorMessage>) {
            if (result is Failure) {
                val id = Thread.currentThread().id
                // set once the error has been recorded on this thread, so enclosing measures don't count it again
                val erroPropagado =
                    JapeSession.getPropertyAsBoolean("br.com.lughgonsultoria.erropropagado($id)", false)

                if (!erroPropagado) {
                    lastException = getStackTraceStr(result.value.e)
                    dtException = TimeUtils.now
                    qtdErros++
                    JapeSession.putProperty("br.com.lughgonsultoria.erropropagado($id)", true)
                }

            }
        }

        fun handleErros(result: Throwable?, project: Project?) {
            if (result != null) {

                val id = Thread.currentThread().id
                // The session check lets this run without a Jape session; then no flag is kept and
                // each enclosing measure counts the error again.
                val erroPropagado =
                    (JapeSession.hasCurrentSession() && JapeSession.getPropertyAsBoolean(
                        "br.com.lughgonsultoria.erropropagado($id)",
                        false
                    ))

                if (!erroPropagado) {
                    lastException = getStackTraceStr(result)
                    dtException = TimeUtils.now
                    qtdErros++

                    if (JapeSession.hasCurrentSession()) {
                        JapeSession.putProperty("br.com.lughgonsultoria.erropropagado($id)", true)
                    }
                }

            }
        }
    }
}

/**
 * Formats a frame as class.method(file:line) with each part wrapped in a span carrying a CSS class
 * for HTML display.
 */
fun StackTraceElement.joinStr(): String {
    val function = "<span class='function'>$methodName</span>"
    val file = "<span class='fileName'>$fileName</span>"
    val line = "<span class='lineNumber'>$lineNumber</span>"
    return "$className.$function($file:$line)"
}
