/*
 * Runs native SQL through NativeSql on a JdbcWrapper. The JdbcWrapper extensions build the
 * statement from inline text or from SQL loaded for a class and path, bind parameters, and execute
 * it. Queries pass the ResultSet to a callback. A finally block closes the ResultSet and releases
 * the NativeSql. The top-level overloads get a wrapper from EntityFacadeW, delegate to the
 * matching extension, and close its session in finally. Every function prints any exception and
 * rethrows it.
 */
package br.com.callevia.dao

import br.com.meldaria.jape.dao.JdbcWrapper
import br.com.meldaria.jape.sql.NativeSql
import java.sql.ResultSet

/**
 * body must read everything it needs before returning, because the ResultSet is closed right
 * after; a null map binds no parameters.
 */
fun JdbcWrapper.select(sql: String, map: Map<String, Any?>? = null, body: (ResultSet) -> Unit) {
    var rset: ResultSet? = null
    var nativeSql: NativeSql? = null
    try {
        nativeSql = NativeSql(this)
        nativeSql.appendSql(sql)
        map?.forEach { (field, value) ->
            nativeSql.setNamedParameter(field, value)
        }

        rset = nativeSql.executeQuery()
        body(rset)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    } finally {
        // rset stays null when the failure happens before executeQuery, so the close is skipped in
        // that case.
        rset?.close()
        NativeSql.releaseResources(nativeSql)
    }
}

fun JdbcWrapper.select(classe: Class<*>, path: String, replaces: Map<String, String>? = null,
             parametersList: List<Any?>? = null, parametersMap: Map<String, Any?>? = null, body: (ResultSet)-> Unit) {
    var rset: ResultSet? = null
    var nativeSql: NativeSql? = null
    try {
        nativeSql = NativeSql(this)
        nativeSql.loadSql(classe, path)
        // Replacements are applied to the loaded SQL before any parameter is bound; named
        // parameters follow, then positional ones.
        replaces?.forEach { (pattern, expression) ->
            nativeSql.replaceSQLComment(pattern, expression)
        }

        parametersMap?.forEach { (field, value) ->
            nativeSql.setNamedParameter(field, value)
        }

        // Positional values are added in list order, so the list must match the order of
        // placeholders in the SQL.
        parametersList?.forEach { value ->
            nativeSql.addParameter(value)
        }

        rset = nativeSql.executeQuery()
        body(rset)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    } finally {
        rset?.close()
        NativeSql.releaseResources(nativeSql)
    }
}

fun select(classe: Class<*>, path: String, replaces: Map<String, String>? = null,
             parametersList: List<Any?>? = null, parametersMap: Map<String, Any?>? = null, body: (ResultSet)-> Unit) {
    var jdbcW : JdbcWrapper? = null
    try {
        jdbcW = EntityFacadeW().getJdbcWrapper()
        jdbcW.select(classe, path, replaces, parametersList, parametersMap, body)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    } finally {
        // jdbcW is still null if getJdbcWrapper threw, and it is passed to closeSession as is.
        JdbcWrapper.closeSession(jdbcW)
    }
}

fun select(sql: String, map: Map<String, Any?>? = null, body: (ResultSet) -> Unit) {
    var jdbcW : JdbcWrapper? = null
    try {
        jdbcW = EntityFacadeW().getJdbcWrapper()
        jdbcW.select(sql, map, body)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    } finally {
        JdbcWrapper.closeSession(jdbcW)
    }
}

fun update(sql: String, map: Map<String, Any?>? = null) {
    var jdbcW : JdbcWrapper? = null
    try {
        jdbcW = EntityFacadeW().getJdbcWrapper()
        jdbcW.update(sql, map)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    } finally {
        JdbcWrapper.closeSession(jdbcW)
    }
}

fun JdbcWrapper.update(sql: String, map: Map<String, Any?>? = null) {
    var nativeSql: NativeSql? = null
    try {
        nativeSql = NativeSql(this)
        nativeSql.appendSql(sql)
        map?.forEach { (field, value) ->
            nativeSql.setNamedParameter(field, value)
        }

        // No ResultSet is opened here, so the finally block only releases the NativeSql.
        nativeSql.executeUpdate()
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    } finally {
        NativeSql.releaseResources(nativeSql)
    }
}
