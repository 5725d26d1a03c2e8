// Stand-in for the host platform's workflow engine.
package br.com.meldaria.workflow.model.engine;

import java.util.Map;

public class DefaultProcessEngineService {
    public static DefaultProcessEngineService getInstance() {
        throw new UnsupportedOperationException("DefaultProcessEngineService.getInstance");
    }

    public boolean processHasBeenDeployed(String processKey) {
        throw new UnsupportedOperationException("DefaultProcessEngineService.processHasBeenDeployed");
    }

    public String startProcessByKey(String processKey, Map<String, Object> variables) {
        throw new UnsupportedOperationException("DefaultProcessEngineService.startProcessByKey");
    }

    public void sendSignal(String signalName, String[] args, Map<String, Object> variables) {
        throw new UnsupportedOperationException("DefaultProcessEngineService.sendSignal");
    }
}
