// Stand-in for the host platform's SQL provider of an entity: its key and its columns by name.
package br.com.meldaria.jape.dao;

import java.util.Map;

public class SQLProvider {
    private final EntityDAO dao;

    SQLProvider(EntityDAO dao) {
        this.dao = dao;
    }

    public PkObjectUID getPkObjectUID() {
        return new PkObjectUID(dao.getKeyDescriptors());
    }

    public Map getAllFieldsByName() {
        return dao.getFields();
    }
}
