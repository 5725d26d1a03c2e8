package br.com.callevia.log

import br.com.callevia.dao.entidade
import br.com.callevia.dao.toMap
import br.com.callevia.performance.ExtensaoLogger
import br.com.meldaria.jape.vo.DynamicVO
import java.util.Objects

/**
 * Writes what an event changed as one INFO line: the event, the entity and each field whose value
 * differs between old and new, as FIELD: old -> new. An insert (no old) lists the new values, a
 * delete (no new) the old ones.
 */
class AuditLogger {
    fun log(old: DynamicVO?, new: DynamicVO?, event: String) {
        val antes = old?.toMap() ?: emptyMap()
        val depois = new?.toMap() ?: emptyMap()
        val campos = (antes.keys + depois.keys).filter { !Objects.deepEquals(antes[it], depois[it]) }
        ExtensaoLogger.getLogger(AuditLogger::class.java.name).info(
            "$event ${(new ?: old)?.entidade}: " + campos.joinToString { "$it: ${antes[it]} -> ${depois[it]}" }
        )
    }
}
