// Stand-in for the host platform's entity DAO wrapper: find and create rows of one entity.
package br.com.meldaria.jape.wrapper;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;

import java.util.List;

public class JapeWrapper {
    private final EntityDAO dao;

    JapeWrapper(String entityName) {
        this.dao = EntityDAO.forEntity(entityName);
    }

    /** The row with the key, or null. */
    public DynamicVO findByPK(Object... keys) throws Exception {
        return dao.findByKey(dao.keyValues(keys.length == 1 ? keys[0] : keys));
    }

    /** The first row matching where, or null. */
    public DynamicVO findOne(String where, Object... params) throws Exception {
        List<DynamicVO> rows = dao.find(where, params, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public FluidCreateVO create() throws Exception {
        return new FluidCreateVO(dao);
    }
}
