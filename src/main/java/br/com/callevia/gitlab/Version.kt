/*
 * Builds a version label for a class from the manifest of the jar it was loaded from, or returns
 * an empty string when no manifest URL matches.
 */
package br.com.callevia.gitlab

import java.net.URL
import java.util.jar.Manifest

object Version {

    // Reads title and version from the manifest of the jar that contains the class.
    fun version(clazz: Class<*>): String {
        var version = ""

        val className = clazz.getSimpleName() + ".class"
        val classPath = clazz.getResource(className).toString()
        // For a resource like jar:file:/libs/core-1.2.jar!/a/B.class this keeps core-1.2, the
        // jar's base name used to pick a manifest below.
        val manifestPath: String = classPath.substringBefore(".jar").substringAfterLast("/")
        val man = clazz.classLoader.getResources("META-INF/MANIFEST.MF")

        var url: URL? = null
        for (u in man) {
            if (u.file.contains(manifestPath)) {
                url = u
                break
            }
        }



        if (url != null) {
            val manifest = url.openStream().use { Manifest(it) }
            val attr = manifest.mainAttributes

            version = attr.getValue("Implementation-Title").toString()

            version += attr.getValue("Implementation-Version").toString()

        }
        return version
    }
}
