package br.com.callevia.log

import br.com.callevia.dao.entidade
import br.com.meldaria.extensions.eventoprogramavel.EventoProgramavelJava
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.event.PersistenceEvent
import br.com.meldaria.jape.event.TransactionContext
import br.com.meldaria.jape.vo.DynamicVO

/**
 * Only beforeUpdate and the after-events act; the other hooks are deliberately empty.
 */
class LoggerListener: EventoProgramavelJava {
    override fun beforeInsert(p0: PersistenceEvent) {}

    override fun beforeUpdate(p0: PersistenceEvent) {
        try {
            val vo = p0.vo as DynamicVO
            val oldvo = p0.getOldVO() as DynamicVO

            // Keeps only the first state seen until afterUpdate reads it back and clears it
            if (JapeSession.getProperty("bh.log.oldVO_${vo.entidade}") == null) {
                // Stored under a per-entity session key, so afterUpdate can read it back.
                JapeSession.putProperty("bh.log.oldVO_${vo.entidade}", oldvo.buildClone())
            }
        }catch (e: Exception){
        }
    }

    override fun beforeDelete(p0: PersistenceEvent) {}

    override fun afterInsert(p0: PersistenceEvent) {
        try {
            val vo = p0.vo as DynamicVO
            // An insert has no prior state, so old is passed as null.
            log.log(null, vo, "afterInsert")
        }catch (e: Exception){
        }
    }

    override fun afterUpdate(p0: PersistenceEvent) {
        try {
            val vo = p0.vo as DynamicVO
            // Null when beforeUpdate stored nothing for this entity.
            val oldvo =  JapeSession.getProperty("bh.log.oldVO_${vo.entidade}") as DynamicVO?
            JapeSession.putProperty("bh.log.oldVO_${vo.entidade}", null)
            log.log(oldvo, vo, "afterUpdate")
        }catch (e: Exception){
            // Only update failures are printed; the other handlers swallow exceptions so logging
            // never aborts the save.
            e.printStackTrace()
        }
    }

    override fun afterDelete(p0: PersistenceEvent) {
        try {
            val vo = p0.vo as DynamicVO
            // The deleted row is passed as the old state, with no new state.
            log.log(vo, null, "afterDelete")
        }catch (e: Exception){
        }
    }

    fun afterLoadValueObject(p0: PersistenceEvent) {}

    fun afterRetrieveValueObject(p0: PersistenceEvent) {}

    override fun beforeCommit(p0: TransactionContext?) {}

    private val log = AuditLogger()
}
