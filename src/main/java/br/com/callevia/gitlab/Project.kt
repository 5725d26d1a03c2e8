/*
 * Holds a project's identifiers, alert and client settings and version strings; the secondary
 * constructor reads both versions from jar manifests through Version.
 */
package br.com.callevia.gitlab

data class Project(
        val projectId: Int? = null,
        val projectName: String? = null,
        val alertUrl: String? = null,
        val alertKey: String? = null,
        val clientName: String? = null,
        val clientKey: String? = null,
        val extVersion: String? = null,
        val libVersion: String? = null
) {

    /**
     * Declared in the class body, so it is left out of equals, hashCode, toString and copy
     * arguments; copy still recomputes it through init.
     */
    var stable = false

    init {
        stable = extVersion?.contains("master") ?: false
    }

    constructor(
            projectId: Int,
            projectName: String,
            alertUrl: String?,
            alertKey: String?,
            clientName: String,
            clientKey: String,
            extVersion: Class<*>

    ) : this(
            projectId, projectName, alertUrl, alertKey,
            clientName, clientKey, Version.version(extVersion), Version.version(Project::class.java)
    )
}
