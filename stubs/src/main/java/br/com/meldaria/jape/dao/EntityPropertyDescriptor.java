// Stand-in for the host platform's EntityPropertyDescriptor: one column of an entity.
package br.com.meldaria.jape.dao;

public class EntityPropertyDescriptor {
    private final EntityField field;
    private final DBColumnMetadata columnMetadata;

    public EntityPropertyDescriptor(EntityField field, DBColumnMetadata columnMetadata) {
        this.field = field;
        this.columnMetadata = columnMetadata;
    }

    public EntityField getField() {
        return field;
    }

    public DBColumnMetadata getColumnMetadata() {
        return columnMetadata;
    }
}
