/*
 * Mutable holder of a filter, optional ordering, result cap, page size and parameters.
 */
package br.com.callevia.dao

data class Configure(
    var where: String = "",
    var orderBy: String? = null,
    var maxResults: Int = 500,
    var pageSize: Int = -1,
    var parameters: Array<out Any> = emptyArray()
)
