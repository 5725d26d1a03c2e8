// Stand-in for the host platform's EventoProgramavelJava: the listener the host calls around saving a row.
package br.com.meldaria.extensions.eventoprogramavel;

import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.TransactionContext;

public interface EventoProgramavelJava {
    void beforeInsert(PersistenceEvent event) throws Exception;

    void beforeUpdate(PersistenceEvent event) throws Exception;

    void beforeDelete(PersistenceEvent event) throws Exception;

    void afterInsert(PersistenceEvent event) throws Exception;

    void afterUpdate(PersistenceEvent event) throws Exception;

    void afterDelete(PersistenceEvent event) throws Exception;

    void beforeCommit(TransactionContext tranCtx) throws Exception;
}
