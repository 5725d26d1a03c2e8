// Stand-in for the host platform's Registro: the fields of a row an action button runs on, as the host hands them in.
package br.com.meldaria.extensions.actionbutton;

import java.util.HashMap;
import java.util.Map;

public class Registro {
    private final Map<String, Object> campos = new HashMap<>();

    public Object getCampo(String field) {
        return campos.get(field);
    }

    public void setCampo(String field, Object value) {
        campos.put(field, value);
    }
}
