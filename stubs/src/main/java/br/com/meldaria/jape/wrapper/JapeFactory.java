// Stand-in for the host platform's JapeFactory: a DAO by entity name.
package br.com.meldaria.jape.wrapper;

public class JapeFactory {
    public static JapeWrapper dao(String entityName) {
        return new JapeWrapper(entityName);
    }
}
