/*
 * Checks that toMD5 returns the digest of a known input as lower-case hexadecimal text.
 */
package br.com.callevia.gitlab

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AlertKtTest {
    @Test
    fun `toMD5 gives the lower-case hex digest`() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".toMD5())
    }
}
