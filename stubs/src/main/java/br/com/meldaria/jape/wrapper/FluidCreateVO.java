// Stand-in for the host platform's fluent insert: fields set one by one, then the row saved.
package br.com.meldaria.jape.wrapper;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;

public class FluidCreateVO {
    private final EntityDAO dao;
    private final DynamicVO vo;

    FluidCreateVO(EntityDAO dao) {
        this.dao = dao;
        this.vo = dao.newVO();
    }

    public FluidCreateVO set(String field, Object value) {
        vo.setProperty(field, value);
        return this;
    }

    /** Inserts the row and returns it as stored. */
    public DynamicVO save() throws Exception {
        return dao.findByKey(dao.insert(vo));
    }
}
