/*
 * Reads the version of the jar holding the standard library's KotlinVersion class and checks that
 * it starts with the title followed directly by the running version.
 */
package br.com.callevia.gitlab

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VersionTest {
    @Test
    fun `version is the title and version from the manifest of the jar holding the class`() {
        val version = Version.version(KotlinVersion::class.java)
        assertTrue(version.startsWith("kotlin-stdlib${KotlinVersion.CURRENT}"), version)
    }
}
