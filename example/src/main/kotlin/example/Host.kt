package example

import br.com.callevia.gitlab.Project
import br.com.callevia.gitlab.Version
import br.com.callevia.log.LoggerListener
import br.com.callevia.performance.ExtensaoLogger
import br.com.callevia.performance.PerformanceSPSession
import br.com.meldaria.bh.OpenDocsBHSession
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.dao.EntityDAO
import br.com.meldaria.jape.event.PersistenceEvent
import br.com.meldaria.modelcore.util.AsyncAction
import br.com.meldaria.ws.ServiceContext
import com.google.gson.JsonObject
import com.meldaria.util.SessionFile
import java.math.BigDecimal
import java.util.concurrent.CountDownLatch

/**
 * Does the host's part: calls the library's two services and its event listener as the host does.
 * With an alert URL as argument, an extension's failure is also logged as severe and alerted there.
 */
fun main(args: Array<String>) {
    // A service call: the host makes a context current with the JSON request, then reads the response.
    fun call(request: JsonObject, service: (ServiceContext) -> Unit) = ServiceContext(null).apply {
        jsonRequestBody = request
        makeCurrent()
        service(this)
    }

    val performance = PerformanceSPSession().apply { setSessionContext(null); ejbCreate() }
    println("getRunning: " + call(JsonObject(), performance::getRunning).jsonResponse)
    println("getData: " + call(JsonObject(), performance::getData).jsonResponse)
    println("reset: " + call(JsonObject(), performance::reset).jsonResponse)

    val docs = OpenDocsBHSession().apply { setSessionContext(null); ejbCreate() }
    val ctx = call(JsonObject().apply { addProperty("extension", "callevia-lib") }, docs::abrirHelp)
    val chave = ctx.bodyElement.getChild("chave")?.getAttributeValue("valor")
    val file = chave?.let { ctx.getHttpSessionAttribute(it) as SessionFile }
    println("abrirHelp: chave=$chave, ${file?.name}: ${file?.data?.size} bytes")

    // A row saved, changed and removed, with the listener handed the events around each change.
    val listener = LoggerListener()
    val dao = EntityDAO.forEntity("BhLogExtensoes")
    val hnd = JapeSession.open()
    try {
        val vo = dao.newVO().apply {
            setProperty("MD5EVENT", "exemplo")
            setProperty("QTDEVENT", BigDecimal.ONE)
            setProperty("MENSAGEM", "criada")
        }
        listener.beforeInsert(PersistenceEvent(vo, null))
        val key = dao.insert(vo)
        listener.afterInsert(PersistenceEvent(vo, null))

        val old = dao.findByKey(key)
        val changed = old.buildClone().apply {
            setProperty("MENSAGEM", "alterada")
            setProperty("QTDEVENT", BigDecimal(2))
        }
        listener.beforeUpdate(PersistenceEvent(changed, old))
        dao.update(key, changed)
        listener.afterUpdate(PersistenceEvent(changed, old))

        listener.beforeDelete(PersistenceEvent(changed, null))
        dao.delete(key)
        listener.afterDelete(PersistenceEvent(changed, null))
    } finally {
        JapeSession.close(hnd)
    }

    args.firstOrNull()?.let { url ->
        val project = Project(1, "cyrovex", url, "exemplo", extVersion = "master", libVersion = Version.version(Project::class.java))
        ExtensaoLogger("example", project).severe("Falha de exemplo", IllegalStateException("falha de exemplo"))
    }
    // The logger's tasks run in order on one background thread: this one ends after them.
    val done = CountDownLatch(1)
    AsyncAction.addTask(AsyncAction.AsyncTask("fim", true, true).apply { taskBody = Runnable { done.countDown() } })
    done.await()
}
