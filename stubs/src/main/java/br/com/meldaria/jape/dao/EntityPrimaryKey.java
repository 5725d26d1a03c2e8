// Stand-in for the host platform's EntityPrimaryKey: the key values of a row, in key order.
package br.com.meldaria.jape.dao;

import java.util.Arrays;

public class EntityPrimaryKey {
    private final Object[] values;

    public EntityPrimaryKey(Object... values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityPrimaryKey && Arrays.equals(values, ((EntityPrimaryKey) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return "PK" + Arrays.toString(values);
    }
}
