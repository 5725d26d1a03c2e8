/*
 * Checks the extension logger in three ways. Failures are saved to the log table once per stack
 * trace and counted again on repeats. A logger is bound to a thread with a measure until clean.
 * Alerts are posted to a local receiver only for projects that meet the conditions. Saving and
 * alerting run as background tasks, so the tests wait with awaitLogger before reading the table or
 * checking that no further alert arrived.
 */
package br.com.callevia.performance

import br.com.callevia.dao.openSession
import br.com.callevia.gitlab.Project
import br.com.callevia.gitlab.toMD5
import br.com.cyrovex.dao.BhLogExtensoesDAO
import br.com.meldaria.modelcore.util.AsyncAction
import com.google.gson.JsonParser
import com.meldaria.util.UIDGenerator
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.AlertReceiver

class ExtensaoLoggerTest {
    // The logger saves and alerts on one background thread, in order: a task added after its tasks ends after them.
    private fun awaitLogger() {
        // The latch counts down when this last task runs, and the wait fails the test after 30
        // seconds.
        val done = CountDownLatch(1)
        AsyncAction.addTask(AsyncAction.AsyncTask("fim", true, true).apply { taskBody = Runnable { done.countDown() } })
        assertTrue(done.await(30, SECONDS))
    }

    @Test
    fun `a failure is saved once per trace, counted again when it repeats`() {
        // A unique message lets the query find this test's rows.
        val msg = "falha ${UIDGenerator.getNextID()}"
        val e = IllegalStateException(msg)
        val logger = ExtensaoLogger("teste")
        // The same exception is logged by severe, warning and critical, while a warning without an
        // exception adds no row.
        logger.severe(msg, e)
        logger.warning(msg, e)
        logger.warning(msg)
        // critical logs and then rethrows the same exception.
        assertSame(e, assertThrows<IllegalStateException> { logger.critical(msg, e) })
        logger.severe(msg, IllegalStateException("$msg outra"))
        awaitLogger()
        var rows = listOf<Pair<Int, Boolean>>()
        openSession {
            // Each row's md5event must equal the MD5 of its stacktrace, so the digest identifies
            // the trace.
            rows = BhLogExtensoesDAO().find("MENSAGEM = ?", msg).map { it.qtdevent to (it.md5event == it.stacktrace!!.toMD5()) }
        }
        // The three calls with the first exception share one row counted 3, and the other
        // exception has its own row counted 1.
        assertEquals(listOf(1 to true, 3 to true), rows.sortedBy { it.first })
    }

    @Test
    fun `setup gives the thread one logger, which counts the errors of its measure, until clean`() {
        val time = PerformanceMonitor.Dados("setup", null)
        // Binds a logger to this thread along with the measure's data.
        ExtensaoLogger.setup("setup", null, time)
        val logger = ExtensaoLogger.getLogger("a")
        // On this thread every name returns the same logger; another thread gets a different one.
        assertSame(logger, ExtensaoLogger.getLogger("b"))
        var other: ExtensaoLogger? = null
        thread { other = ExtensaoLogger.getLogger("a") }.join()
        assertNotSame(logger, other)
        logger.severe("erro ${UIDGenerator.getNextID()}", IllegalStateException())
        // The severe call counts as an error in the bound measure.
        assertEquals(1, time.qtdErros)
        ExtensaoLogger.clean()
        // After clean, a new logger is created.
        assertNotSame(logger, ExtensaoLogger.getLogger("a"))
        // Waits so the background save of this test's error finishes within the test.
        awaitLogger()
    }

    @Test
    fun `severe alerts only for a stable project with alert URL and key`() {
        val receiver = AlertReceiver(0)
        try {
            val url = "http://localhost:${receiver.port}/alertas"
            val id = UIDGenerator.getNextID()
            // Logs severe through a logger for a project with the receiver's URL and the given key
            // and extension version.
            fun severe(title: String, key: String?, extVersion: String) =
                ExtensaoLogger("teste", Project(1, "teste", url, key, extVersion = extVersion))
                    .severe("$title $id", IllegalStateException("$title $id"))
            // Only the third call has both a master version and a key; the first has a develop
            // version and the second has no key.
            severe("instavel", "k", "develop")
            severe("sem chave", null, "master")
            severe("estavel", "k", "master")
            // Waits up to 30 seconds for an alert; the key arrives as a bearer token.
            val (auth, body) = receiver.received.poll(30, SECONDS)!!
            assertEquals("Bearer k", auth)
            val alert = JsonParser.parseString(body).asJsonObject
            // The alert's title is the logged message, its severity is critical and its service is
            // the project's name.
            assertEquals(listOf("estavel $id", "critical", "teste"), listOf("title", "severity", "service").map { alert[it].asString })
            awaitLogger()
            // After the logger's tasks end no second alert is queued, so the first two calls sent
            // none.
            assertNull(receiver.received.poll(1, SECONDS))
        } finally {
            receiver.stop()
        }
    }
}
