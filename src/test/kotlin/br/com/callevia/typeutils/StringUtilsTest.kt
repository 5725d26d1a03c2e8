/*
 * Checks that replaceString edits a StringBuilder in place: by default it replaces every match,
 * with false only the first, and a null replacement deletes. A replacement that contains the
 * target, as "a" to "aa", is not scanned again.
 */
package br.com.callevia.typeutils

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StringUtilsTest {
    @Test
    fun `replaceString replaces all, only the first, or deletes`() {
        val todos = StringBuilder("a-b-a-b")
        replaceString("a", "aa", todos)
        assertEquals("aa-b-aa-b", todos.toString())

        val primeiro = StringBuilder("a-b-a-b")
        replaceString("b", "c", primeiro, false)
        assertEquals("a-c-a-b", primeiro.toString())

        val apagar = StringBuilder("x1x2x")
        replaceString("x", null, apagar)
        assertEquals("12", apagar.toString())
    }
}
