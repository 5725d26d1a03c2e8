// Stand-in for the host platform's ValueObjectManager: copies map entries onto a value object.
package br.com.meldaria.jape.vo;

import java.util.Map;

public class ValueObjectManager {
    private static final ValueObjectManager SINGLETON = new ValueObjectManager();

    public static ValueObjectManager getSingleton() {
        return SINGLETON;
    }

    public void updateValueObject(EntityVO vo, Map data) {
        for (Object e : data.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            ((DynamicVO) vo).setProperty(String.valueOf(entry.getKey()), entry.getValue());
        }
    }
}
