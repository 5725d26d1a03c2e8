// Stand-in for the host platform's EntityFacadeFactory: the one entity facade over the stand-in database.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.EntityFacade;

public class EntityFacadeFactory {
    private static final EntityFacade DWF = new EntityFacade();

    public static EntityFacade getDWFFacade() {
        return DWF;
    }
}
