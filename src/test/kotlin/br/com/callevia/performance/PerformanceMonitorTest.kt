/*
 * Covers the performance monitor: the service's JSON answers, the statistics kept per measured
 * name, the counting of hits and errors across the Kotlin and Java measure forms, and how nested
 * measures in a session attribute errors and logs. The call helper builds a context as the host
 * would and reads the "retorno" element of its answer. Names carry unique ids so entries from
 * other tests do not mix.
 */
package br.com.callevia.performance

import br.com.callevia.dao.openSession
import br.com.callevia.kotlin.Success
import br.com.meldaria.ws.ServiceContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.meldaria.util.UIDGenerator
import java.io.IOException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PerformanceMonitorTest {
    // As the host calls a service: a current context with a JSON request, the answer read back.
    private fun call(service: (ServiceContext) -> Unit): JsonElement = ServiceContext(null).apply {
        jsonRequestBody = JsonObject()
        makeCurrent()
        service(this)
    }.jsonResponse["retorno"]

    @Test
    fun `the service answers the running entries, the collected data and the reset`() {
        val sp = PerformanceSPSession()
        // Resets first, so the data below holds only the getRunning call.
        call(sp::reset)
        val running = call(sp::getRunning).asJsonObject.entrySet().map { it.value.asJsonObject }
        // getRunning is itself measured while it answers, so it lists itself as running.
        assertTrue(running.any { it["name"].asString == "AnalyzerHelper.getRunning" && it["rodando"].asBoolean })
        val data = call(sp::getData).asJsonObject["AnalyzerHelper.getRunning"].asJsonObject
        // By the time getData runs, that call has ended: one hit, not running.
        assertEquals(1, data["hits"].asInt)
        assertFalse(data["rodando"].asBoolean)
        assertEquals("Reiniciado", call(sp::reset).asString)
        // After reset the entry is gone.
        assertFalse(call(sp::getData).asJsonObject.has("AnalyzerHelper.getRunning"))
    }

    @Test
    fun `statistics hold hits, total, min, max and the band of one deviation around the mean`() {
        // Adding 10, 20 and 30 gives 3 hits, a total of 60, a minimum of 10 and a maximum of 30.
        val d = PerformanceMonitor.Dados("stats", null).apply { add(10); add(20); add(30) }
        assertEquals(listOf(3L, 60L, 10L, 30L), listOf(d.hits, d.total, d.min, d.max))
        // The mean is 20, and the band is the mean minus and plus the sample deviation, sqrt((100
        // + 0 + 100) / 2) = 10, giving 10 and 30.
        assertEquals(listOf(10.0, 20.0, 30.0), listOf(d.minStd, d.meanStd, d.maxStd))
        // Past 10000 points the oldest leave the list, but the mean still covers every hit.
        val muitos = PerformanceMonitor.Dados("muitos", null).apply { repeat(10100) { add(2) } }
        assertEquals(listOf(10000, 2.0), listOf(muitos.list.size, muitos.meanStd))
    }

    @Test
    fun `every measure counts a hit, a failure counts an error and is rethrown`() {
        val name = "teste.${UIDGenerator.getNextID()}"
        // Seven measures run under this name and three of them fail, so the entry ends with 7 hits
        // and 3 errors.
        PerformanceMonitor.measure(name) {}
        assertEquals(Success(42), PerformanceMonitor.measureReturn(name) { Success(42) })
        val block: () -> Any? = { 42 }
        assertEquals(42, PerformanceMonitor.measureReturn(name, null, block))
        assertEquals("ok", PerformanceMonitor.measureReturnJava(name, null, object : BodyReturn<String> {
            override fun invoke() = "ok"
        }))
        val io = IOException("io")
        // measureJava wraps the checked IOException in a RuntimeException whose cause is the
        // original.
        val wrapped = assertThrows<RuntimeException> {
            PerformanceMonitor.measureJava(name, null, object : Body {
                override fun invoke() = throw io
            })
        }
        assertSame(io, wrapped.cause)
        val rt = IllegalStateException("rt")
        val failing: () -> Any? = { throw rt }
        // Unchecked exceptions and errors are rethrown as they are.
        assertSame(rt, assertThrows<IllegalStateException> { PerformanceMonitor.measureReturn(name, null, failing) })
        val erro = AssertionError("erro")
        assertSame(erro, assertThrows<AssertionError> {
            PerformanceMonitor.measureReturnJava(name, null, object : BodyReturn<Int> { override fun invoke() = throw erro })
        })
        val d = PerformanceMonitor.all.getValue(name)
        assertEquals(listOf(7L, 3L), listOf(d.hits, d.qtdErros))
        // curent holds the running measures; none under this name remain, even after failures.
        assertFalse(PerformanceMonitor.curent.values.any { it.name == name })
    }

    @Test
    fun `in a session an error is counted once, by the innermost measure`() {
        val id = UIDGenerator.getNextID()
        openSession {
            assertThrows<IllegalStateException> {
                // The inner measure counts the error; the outer one sees the same exception and
                // does not count it again, giving fora 0 and dentro 1.
                PerformanceMonitor.measure("fora.$id") { PerformanceMonitor.measure("dentro.$id") { throw IllegalStateException() } }
            }
        }
        val io = IOException("io")
        openSession {
            assertSame(io, assertThrows<IOException> {
                // Here measureReturnJava rethrows the checked IOException without wrapping it.
                PerformanceMonitor.measureReturnJava("java.$id", null, object : BodyReturn<Int> {
                    override fun invoke() = throw io
                })
            })
        }
        val erros = listOf("fora", "dentro", "java").map { PerformanceMonitor.all.getValue("$it.$id").qtdErros }
        assertEquals(listOf(0L, 1L, 1L), erros)

        // After an inner measure, the outer one still logs to its own entry.
        PerformanceMonitor.measure("log.$id") {
            PerformanceMonitor.measure("log.dentro.$id") {}
            // getLogger with no name is called by the outer measure after the inner one has ended.
            ExtensaoLogger.getLogger().info("depois")
        }
        // The info message is stored as lastInfo of the outer entry, not of the inner one.
        assertEquals("depois", PerformanceMonitor.all.getValue("log.$id").lastInfo)
    }
}
