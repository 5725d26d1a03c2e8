// Stand-in for the host platform's PrintManager: a printer device.
package br.com.meldaria.modelcore.comercial.util.print;

import br.com.meldaria.modelcore.comercial.util.print.model.PrintInfo;

public class PrintManager {
    public static PrintManager getInstance() {
        throw new UnsupportedOperationException("PrintManager.getInstance");
    }

    public boolean print(PrintInfo info) throws Exception {
        throw new UnsupportedOperationException("PrintManager.print");
    }
}
