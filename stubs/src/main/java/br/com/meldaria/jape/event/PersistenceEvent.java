// Stand-in for the host platform's PersistenceEvent: the value objects of a row being saved or removed.
package br.com.meldaria.jape.event;

public class PersistenceEvent {
    private final Object vo;
    private final Object oldVO;

    public PersistenceEvent(Object vo, Object oldVO) {
        this.vo = vo;
        this.oldVO = oldVO;
    }

    public Object getVo() {
        return vo;
    }

    public Object getOldVO() {
        return oldVO;
    }
}
