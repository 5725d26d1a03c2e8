// Stand-in for the host platform's entity field: a column's name.
package br.com.meldaria.jape.dao;

public class EntityField {
    private final String name;

    public EntityField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
