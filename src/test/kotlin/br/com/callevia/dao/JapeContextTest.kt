/*
 * Tests the JapeContext session setup and transaction helpers, conditionalTx, the confirming and
 * billing session flags, and openSession. auth is user 5 with a UsuarioVO that yields 2, which
 * setup stores as the company. log saves a tagged row, so commits and rollbacks can be counted by
 * tag.
 */
package br.com.callevia.dao

import br.com.callevia.math.b
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.modelcore.MGEModelException
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import br.com.meldaria.modelcore.dwfdata.vo.tsi.UsuarioVO
import com.meldaria.util.TimeUtils
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy
import java.sql.Timestamp
import javax.ejb.SessionContext

class JapeContextTest {
    private val auth = AuthenticationInfo(5.b, "Ana", UsuarioVO { 2.b })

    private fun log(md5: String) = EntityFacadeW().newVO("BhLogExtensoes").apply { this["MD5EVENT"] = md5; this["QTDEVENT"] = 1.b; persist() }

    @Test
    fun `setup puts the user and the company in the session, zero without authInfo`() = openSession {
        JapeContext.setup(auth)
        assertEquals(listOf(5.b, 2.b), listOf(JapeSession.getProperty("usuario_logado"), JapeSession.getProperty("emp_usu_logado")))
        assertSame(auth, JapeSession.getProperty("authInfo"))
        assertSame(auth.usuVO, JapeSession.getProperty("usuarioVO"))
        // d_atual is today's date with no time part, while dh_atual is only checked to be set.
        assertEquals(Timestamp(TimeUtils.getToday()), JapeSession.getProperty("d_atual"))
        assertNotNull(JapeSession.getProperty("dh_atual"))
        // Without authInfo, the user becomes 0 and authInfo is cleared.
        JapeContext.setup()
        assertEquals(0.b, JapeSession.getProperty("usuario_logado"))
        assertNull(JapeSession.getProperty("authInfo"))
    }

    @Test
    fun `execWithTx commits or rolls back, and inside a transaction runs on another thread, returning the value`() = openSession { hnd ->
        auth.makeCurrent()
        // execWithTx returns the block's value, and a transaction is open while the block runs.
        assertEquals(true, JapeContext.execWithTx { log("tx-ok"); JapeSession.getCurrentSession().hasTransaction() })
        assertThrows(RuntimeException::class.java) { JapeContext.execWithTx { log("tx-falha"); error("falha") } }
        val f = EntityFacadeW()
        // The successful block's row is committed and the failed one's rolled back: one "tx-ok"
        // row and no "tx-falha" row.
        assertEquals(listOf(1, 0), listOf("tx-ok", "tx-falha").map { f.findByFinder("BhLogExtensoes", "MD5EVENT = ?", it).size })

        var thread: Thread? = null
        // Called while hnd already holds a transaction, execWithTx runs its block on another
        // thread and still returns the block's value.
        hnd.execWithTX {
            assertEquals("novo", JapeContext.execWithTx { thread = Thread.currentThread(); "novo" })
        }
        assertNotSame(Thread.currentThread(), thread)
        // The handle-taking form returns the block's value as well.
        assertEquals(8, JapeContext.execWithTx(hnd) { 8 })
    }

    @Test
    fun `conditionalTx opens a transaction only for a new session, and the session flags`() = openSession { hnd ->
        val comTx = mutableListOf<Boolean>()
        // true opens a transaction for the block, while false runs it in the session as it is,
        // without one.
        conditionalTx(hnd, true) { comTx += JapeSession.getCurrentSession().hasTransaction() }
        conditionalTx(hnd, false) { comTx += JapeSession.getCurrentSession().hasTransaction() }
        assertEquals(listOf(true, false), comTx)
        assertEquals(listOf(false, false), listOf(isConfirmando, isFaturando))
        // isConfirmando and isFaturando read these two session properties.
        JapeSession.putProperty("CabecalhoNota.confirmando.nota", true)
        JapeSession.putProperty("br.com.meldaria.mgecom.centralnotas.NotaFaturamento", true)
        assertEquals(listOf(true, true), listOf(isConfirmando, isFaturando))
    }

    @Test
    fun `openSession closes the session and wraps a failure, and errors roll back the EJB`() {
        // A failure inside openSession comes out as a RuntimeException that wraps the original,
        // and the session is closed anyway.
        val e = assertThrows(RuntimeException::class.java) { openSession { error("x") } }
        assertTrue(e.cause is IllegalStateException)
        assertFalse(JapeSession.hasCurrentSession())

        var rollback = false
        // The proxy SessionContext only records whether setRollbackOnly was called; every method
        // returns null.
        val ctx = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SessionContext::class.java)) { _, m, _ ->
            rollback = rollback || m.name == "setRollbackOnly"; null
        } as SessionContext
        // throwExceptionRollingBack marks the EJB context for rollback and throws an
        // MGEModelException.
        assertThrows(MGEModelException::class.java) { JapeContext.throwExceptionRollingBack(IllegalStateException("y"), ctx) }
        assertTrue(rollback)
    }
}
