/*
 * Feeds the listener insert, update and delete events for one value object inside a session and
 * captures what the audit logger writes, through a handler on its java.util.logging logger. Each
 * before/after pair must produce one line naming the event, the entity and each changed field with
 * its old and new value. Inserts show null as the old value, and deletes show null as the new one.
 * The handler is removed in finally so it cannot collect messages from other tests.
 */
package br.com.callevia.log

import br.com.callevia.dao.openSession
import br.com.meldaria.jape.event.PersistenceEvent
import br.com.meldaria.jape.vo.DynamicVOImpl
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LoggerListenerTest {
    @Test
    fun `the events give audit lines of what the insert, updates and delete changed`() {
        val lines = mutableListOf<String>()
        // The listener's lines go to the logger named after the AuditLogger class.
        val logger = Logger.getLogger(AuditLogger::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { lines += record.message }
            override fun flush() {}
            override fun close() {}
        }
        logger.addHandler(handler)
        try {
            val listener = LoggerListener()
            val criado = DynamicVOImpl("BhLogExtensoes").apply { setProperty("MENSAGEM", "criada") }
            // buildClone keeps the other fields, so MENSAGEM is the only field that differs
            // between states.
            val alterado = criado.buildClone().apply { setProperty("MENSAGEM", "alterada") }
            val final = alterado.buildClone().apply { setProperty("MENSAGEM", "final") }
            openSession {
                // Each before call is followed by its after call within one open session, as an
                // event pair arrives.
                PersistenceEvent(criado, null).let { listener.beforeInsert(it); listener.afterInsert(it) }
                PersistenceEvent(alterado, criado).let { listener.beforeUpdate(it); listener.afterUpdate(it) }
                // A later update in the same session is compared with its own old state.
                PersistenceEvent(final, alterado).let { listener.beforeUpdate(it); listener.afterUpdate(it) }
                PersistenceEvent(final, null).let { listener.beforeDelete(it); listener.afterDelete(it) }
            }
            assertEquals(listOf(
                "[]afterInsert BhLogExtensoes: MENSAGEM: null -> criada",
                "[]afterUpdate BhLogExtensoes: MENSAGEM: criada -> alterada",
                "[]afterUpdate BhLogExtensoes: MENSAGEM: alterada -> final",
                "[]afterDelete BhLogExtensoes: MENSAGEM: final -> null",
            ), lines)
        } finally {
            logger.removeHandler(handler)
        }
    }
}
