// Stand-in for the host platform's primary key description: the key columns of an entity.
package br.com.meldaria.jape.dao;

public class PkObjectUID {
    private final EntityPropertyDescriptor[] fieldDescriptors;

    public PkObjectUID(EntityPropertyDescriptor[] fieldDescriptors) {
        this.fieldDescriptors = fieldDescriptors;
    }

    public EntityPropertyDescriptor[] getFieldDescriptors() {
        return fieldDescriptors;
    }
}
