// Stand-in for the host platform's PrePersistEntityState: an entity's old and new value objects.
package br.com.meldaria.jape.vo;

public class PrePersistEntityState {
    private final DynamicVO oldVO;
    private final String entityName;
    private final DynamicVO newVO;

    public PrePersistEntityState(DynamicVO oldVO, String entityName, DynamicVO newVO) {
        this.oldVO = oldVO;
        this.entityName = entityName;
        this.newVO = newVO;
    }

    public DynamicVO getOldVO() {
        return oldVO;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicVO getNewVO() {
        return newVO;
    }
}
