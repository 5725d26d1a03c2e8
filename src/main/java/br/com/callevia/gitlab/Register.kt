/*
 * Exposes one register call taking a database name, version, client and IP.
 */
package br.com.callevia.gitlab

class Register {
    fun register(databaseName: String, version: String, client: String, ip: String) {
    }
}
