// Stand-in for the host platform's JapeSessionContext: properties of the current session.
package br.com.meldaria.jape.util;

import br.com.meldaria.jape.core.JapeSession;

public class JapeSessionContext {
    public static void putProperty(String name, Object value) {
        JapeSession.putProperty(name, value);
    }
}
