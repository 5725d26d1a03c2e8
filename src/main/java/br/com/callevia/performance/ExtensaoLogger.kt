/*
 * Per-thread logging facade that writes to java.util.logging and records the last message and
 * exception in a PerformanceMonitor.Dados. Warnings that carry a throwable, and every severe call,
 * also save a log row keyed by the MD5 of a filtered stack trace. setup binds one ExtensaoLogger
 * per thread through a ThreadLocal, getLogger returns that instance or a fresh unbound one, and
 * clean unbinds it. severe also queues an Alert. Both the log save and the alert run as
 * AsyncAction tasks inside openSession, not on the caller's path.
 */
package br.com.callevia.performance

import br.com.callevia.dao.openSession
import br.com.callevia.gitlab.Alert
import br.com.callevia.gitlab.Project
import br.com.callevia.gitlab.toMD5
import br.com.callevia.typeutils.TimeUtils
import br.com.cyrovex.dao.BhLogExtensoesDAO
import br.com.cyrovex.dao.vo.BhLogExtensoesVO
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import br.com.meldaria.modelcore.util.AsyncAction
import br.com.meldaria.ws.ServiceContext
import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.concurrent.getOrSet

class ExtensaoLogger(private val classname: String, private val project: Project? = null, var time: PerformanceMonitor.Dados? = null) {

    private var logger: Logger? = null
    private var alert: Alert? = null

    init {
        try {
            // The alert is built only for a stable project with id, alert URL and key; otherwise
            // alert stays null and the task queued by criarAlerta does nothing.
            if (project?.projectId != null && project.alertUrl != null && project.alertKey != null && project.stable) {
                alert = Alert(project)
            }

            logger = Logger.getLogger(classname)
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    companion object {

        var currentSession: ThreadLocal<ExtensaoLogger>? = ThreadLocal()

        @JvmStatic
        fun getLogger(): ExtensaoLogger = getLogger("Sem Monitor")

        @JvmStatic
        fun getLogger(classname: String): ExtensaoLogger {
            // Outside a thread that ran setup, each call builds a new logger that is not stored
            // and has no project or timing data.
            return currentSession?.get() ?: ExtensaoLogger(classname)
        }

        @JvmStatic
        fun setup(name: String, project: Project?, time: PerformanceMonitor.Dados) {

            // getOrSet keeps an existing logger for this thread, so a later setup's name and
            // project are ignored and only time is replaced below.
            val logger = currentSession?.getOrSet { ExtensaoLogger(name, project, time) }

            logger?.time = time
        }

        @JvmStatic
        fun clean() {
            // Without this, the next task on a reused thread would get this logger and its time
            // data.
            currentSession?.remove()
        }
    }

    @JvmOverloads
    fun info(message: String? = null, stackTrace: Throwable? = null) {

        time?.lastInfo = message ?: stackTrace?.message

        // String concatenation turns a null message into "[project]null".
        logger?.log(
            Level.INFO,
            "[${project?.projectName ?: ""}]" + message,
            stackTrace
        )
    }

    @JvmOverloads
    fun warning(message: String? = null, stackTrace: Throwable? = null) {

        time?.lastInfo = message ?: stackTrace?.message

        // Warnings without a throwable only reach the JUL logger and are not persisted.
        if (stackTrace != null) {

            val auth = AuthenticationInfo.getCurrentOrNull()
            val stacktraceStr = getStackStr(stackTrace)
            val md5 = stacktraceStr.toMD5()
            time?.lastException = stacktraceStr
            criarLog(md5, message, stacktraceStr, auth)
        }

        logger?.log(
            Level.WARNING,
            "[${project?.projectName ?: ""}]" + message,
            stackTrace
        )
    }

    fun severe(message: String? = null, stackTrace: Throwable) {
        // The same MD5 feeds both the alert and the log row.
        val stacktraceStr = getStackStr(stackTrace)
        val md5 = stacktraceStr.toMD5()

        time?.lastInfo = message ?: stackTrace.message
        time?.lastException = stacktraceStr
        time?.dtException = TimeUtils.now
        time?.qtdErros = (time?.qtdErros ?: 0) + 1
        // Context and auth are read here on the calling thread and handed to the async tasks as
        // values.
        val current = ServiceContext.getCurrent()

        val auth = AuthenticationInfo.getCurrentOrNull()
        criarAlerta(message, stacktraceStr, current, auth, md5)

        logger?.log(
            Level.SEVERE,
            "[${project?.projectName ?: ""}]" + message,
            stackTrace
        )

        criarLog(md5, message, stacktraceStr, auth)

    }

    private fun criarLog(
        md5: String,
        message: String?,
        stacktraceStr: String,
        auth: AuthenticationInfo?
    ) {
        val task = AsyncAction.AsyncTask("Salvar Log", true, true)
        task.taskBody = Runnable {
            openSession {
                // A null auth or userID leaves lastuser null.
                val lastUser = auth?.userID?.toInt()
                val dao = BhLogExtensoesDAO()
                // A row with the same MD5 is updated. Otherwise a new row is built with qtdevent
                // 0, which the increment below raises to 1, and its texts are cut to 200, 4000,
                // 4000 and 100 characters.
                val log = dao.findByMd5(md5)
                    ?: dao.newVO().apply {
                        extensao = project?.projectName?.take(200)
                        mensagem = message?.take(4000)
                        stacktrace = stacktraceStr.take(4000)
                        md5event = md5.take(100)
                        dtinico = TimeUtils.now
                        this.lastuser = lastUser
                        qtdevent = 0
                    }

                log.dtult = TimeUtils.now
                log.qtdevent++
                log.lastuser = lastUser

                dao.save(log)
            }
        }

        AsyncAction.addTask(task)
    }

    private fun criarAlerta(
        message: String?,
        stacktraceStr: String,
        current: ServiceContext?,
        auth: AuthenticationInfo?,
        md5: String
    ) {
        val task = AsyncAction.AsyncTask("Disparar Log", true, true)

        task.taskBody = Runnable {
            openSession {

                // A null message falls back to "Falha <classname>"; the severity is always
                // "critical".
                alert?.createAlert(
                    message ?: "Falha ${classname}",
                    "",
                    classname,
                    "critical",
                    stacktraceStr,
                    current,
                    auth,
                    md5
                )
            }

        }

        AsyncAction.addTask(task)
    }

    /**
     * Logs and persists through severe, then rethrows the same throwable, so the Nothing return
     * type lets calls stand in expression position.
     */
    fun critical(message: String? = null, stackTrace: Throwable): Nothing {
        severe(message, stackTrace)
        throw stackTrace
    }

    /**
     * The first line is the message, or the cause's message. Cause frames come before the
     * throwable's own frames, and at most 100 frames are kept, each as class.method(line). Two
     * exceptions with equal messages and equal kept frames therefore hash to the same MD5 and
     * update one log row.
     */
    private fun getStackStr(stackTrace: Throwable): String {
        val stackTraceElements = stackTrace.stackTrace

        // Keeps only application frames, skipping the logging, DAO and framework layers
        return "${stackTrace.message ?: stackTrace.cause?.message}\n" +
            ((stackTrace.cause?.stackTrace ?: arrayOf()) + (stackTraceElements)).filter {
                (it.className.startsWith("br.com.meldaria") || it.className.startsWith("br.com.callevia"))
                    && !it.className.startsWith("br.com.callevia.performance")
                    && !it.className.startsWith("br.com.callevia.dao")
                    && !it.className.startsWith("br.com.meldaria.ws")
                    && !it.className.startsWith("br.com.meldaria.dwf")
                    && !it.className.startsWith("br.com.meldaria.jape")
            }.take(100).joinToString("\n") {
                "${it.className}.${it.methodName}(${it.lineNumber})"
            }
    }
}
