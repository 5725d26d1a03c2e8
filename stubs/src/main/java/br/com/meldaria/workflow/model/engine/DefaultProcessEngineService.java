// Stand-in for the host platform's workflow engine: deployed processes from TWFPRN; started instances and sent signals kept in memory.
package br.com.meldaria.workflow.model.engine;

import br.com.meldaria.jape.dao.EntityDAO;

import com.meldaria.util.UIDGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultProcessEngineService {
    private static final DefaultProcessEngineService INSTANCE = new DefaultProcessEngineService();

    private final Map<String, ProcessInstance> instances = new ConcurrentHashMap<>();
    private final List<Signal> signals = Collections.synchronizedList(new ArrayList<>());

    public static DefaultProcessEngineService getInstance() {
        return INSTANCE;
    }

    public boolean processHasBeenDeployed(String processKey) {
        try {
            return !EntityDAO.forEntity("ProcessoWorkflow").find("PROCESSKEY = ? AND IMPLANTADO = ?", new Object[]{processKey, "S"}, null, 1).isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance of the process; its id. */
    public String startProcessByKey(String processKey, Map<String, Object> variables) {
        String id = UIDGenerator.getNextID();
        instances.put(id, new ProcessInstance(processKey, new HashMap<>(variables)));
        return id;
    }

    public void sendSignal(String signalName, String[] args, Map<String, Object> variables) {
        signals.add(new Signal(signalName, args, new HashMap<>(variables)));
    }

    /** The host reads a started instance. */
    public ProcessInstance getProcessInstance(String id) {
        return instances.get(id);
    }

    /** The host reads the signals sent. */
    public List<Signal> getSignals() {
        return signals;
    }

    public static class ProcessInstance {
        public final String processKey;
        public final Map<String, Object> variables;

        ProcessInstance(String processKey, Map<String, Object> variables) {
            this.processKey = processKey;
            this.variables = variables;
        }
    }

    public static class Signal {
        public final String name;
        public final String[] args;
        public final Map<String, Object> variables;

        Signal(String name, String[] args, Map<String, Object> variables) {
            this.name = name;
            this.args = args;
            this.variables = variables;
        }
    }
}
