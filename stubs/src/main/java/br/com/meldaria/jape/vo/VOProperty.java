// Stand-in for the host platform's VOProperty: one name and value of a value object.
package br.com.meldaria.jape.vo;

public class VOProperty {
    private final String name;
    private final Object value;

    public VOProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
