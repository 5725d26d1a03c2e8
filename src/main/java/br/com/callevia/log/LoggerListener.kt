/*
 * Writes audit entries through AuditLogger on persistence events: inserts are logged with no old
 * state, deletes with no new state, and updates pair the new record with a clone taken before the
 * change. beforeUpdate stores that clone in a session property keyed by the entity name and
 * afterUpdate reads and clears it, so for the same entity they must run in that order. Every
 * exception is caught, and only afterUpdate prints the stack trace.
 */
package br.com.callevia.log

import br.com.callevia.dao.entidade
import br.com.meldaria.extensions.eventoprogramavel.EventoProgramavelJava
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.event.PersistenceEvent
import br.com.meldaria.jape.event.TransactionContext
import br.com.meldaria.jape.vo.DynamicVO

class LoggerListener: EventoProgramavelJava {
    override fun beforeInsert(event: PersistenceEvent) {}

    override fun beforeUpdate(event: PersistenceEvent) {
        try {
            val vo = event.vo as DynamicVO
            val oldvo = event.getOldVO() as DynamicVO

            // Keeps only the first state seen until afterUpdate reads it back and clears it
            if (JapeSession.getProperty("bh.log.oldVO_${vo.entidade}") == null) {
                JapeSession.putProperty("bh.log.oldVO_${vo.entidade}", oldvo.buildClone())
            }
        }catch (e: Exception){
        }
    }

    override fun beforeDelete(event: PersistenceEvent) {}

    override fun afterInsert(event: PersistenceEvent) {
        try {
            val vo = event.vo as DynamicVO
            log.log(null, vo, "afterInsert")
        }catch (e: Exception){
        }
    }

    override fun afterUpdate(event: PersistenceEvent) {
        try {
            val vo = event.vo as DynamicVO
            // If beforeUpdate stored nothing for this entity, this is null and the update is
            // logged without an old state.
            val oldvo =  JapeSession.getProperty("bh.log.oldVO_${vo.entidade}") as DynamicVO?
            JapeSession.putProperty("bh.log.oldVO_${vo.entidade}", null)
            log.log(oldvo, vo, "afterUpdate")
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun afterDelete(event: PersistenceEvent) {
        try {
            val vo = event.vo as DynamicVO
            log.log(vo, null, "afterDelete")
        }catch (e: Exception){
        }
    }

    fun afterLoadValueObject(event: PersistenceEvent) {}

    fun afterRetrieveValueObject(event: PersistenceEvent) {}

    override fun beforeCommit(tranCtx: TransactionContext?) {}

    private val log = AuditLogger()
}
