// Stand-in for the host platform's ModifingFields: the fields an update changes, with their new values.
package br.com.meldaria.jape.event;

import java.util.Map;

public class ModifingFields {
    private final Map<String, Object> newValues;

    public ModifingFields(Map<String, Object> newValues) {
        this.newValues = newValues;
    }

    public boolean isModifing(String field) {
        return newValues.containsKey(field);
    }

    public Object getNewValue(String field) {
        return newValues.get(field);
    }
}
