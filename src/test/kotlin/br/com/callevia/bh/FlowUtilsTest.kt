/*
 * Checks that ifNotNull runs its block only when every argument is non-null. It also checks that
 * nullValue passes the block its first non-null argument and does nothing when all are null.
 */
package br.com.callevia.bh

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FlowUtilsTest {
    @Test
    fun `blocks run only with the values present`() {
        val vistos = mutableListOf<Any>()
        ifNotNull(1, "a") { n, s -> vistos += "$n$s" }
        ifNotNull(1, null as String?) { n, s -> vistos += "$n$s" }
        ifNotNull("b") { vistos += it }
        ifNotNull(null as String?) { vistos += it }
        nullValue(null as String?, 2) { vistos += it }
        nullValue("c", 3) { vistos += it }
        nullValue(null as String?, null as Int?) { vistos += it }
        // Only "1a" and "b" come from ifNotNull. 2 and "c" are the first non-null values of the
        // nullValue calls, and the all-null call adds nothing.
        assertEquals(listOf<Any>("1a", "b", 2, "c"), vistos)
    }
}
