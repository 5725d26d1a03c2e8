// Stand-in for the host platform's PrintManager: a printer device that records each print job and reports it done.
package br.com.meldaria.modelcore.comercial.util.print;

import br.com.meldaria.modelcore.comercial.util.print.model.PrintInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintManager {
    private static final PrintManager INSTANCE = new PrintManager();
    private final List<PrintInfo> jobs = new CopyOnWriteArrayList<>();

    public static PrintManager getInstance() {
        return INSTANCE;
    }

    public boolean print(PrintInfo info) throws Exception {
        return jobs.add(info);
    }

    /** The jobs printed so far. */
    public List<PrintInfo> getJobs() {
        return jobs;
    }
}
