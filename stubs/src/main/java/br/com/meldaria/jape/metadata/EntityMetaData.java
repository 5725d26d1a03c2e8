// Stand-in for the host platform's EntityMetaData: an entity name and the table behind it.
package br.com.meldaria.jape.metadata;

public class EntityMetaData {
    private final String entityName;
    private final String tableName;

    public EntityMetaData(String entityName, String tableName) {
        this.entityName = entityName;
        this.tableName = tableName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getTableName() {
        return tableName;
    }
}
