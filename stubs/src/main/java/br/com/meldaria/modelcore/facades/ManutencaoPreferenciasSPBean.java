// Stand-in for the host platform's preferences service: here only the description of a parameter.
package br.com.meldaria.modelcore.facades;

public class ManutencaoPreferenciasSPBean {
    public static class Parameter {
        private final String key;
        private final String description;

        public Parameter(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getKey() {
            return key;
        }
    }
}
