// Stand-in for the host platform's scheduler runtime: schedulers registered by name, each keeping the states its jobs went through (start, stop, refresh).
package org.cuckoo.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchedulerRuntime<T> {
    private static final Map<String, SchedulerRuntime<?>> REGISTERED = new ConcurrentHashMap<>();

    private final Map<String, List<String>> jobStates = new ConcurrentHashMap<>();

    /** The host registers its schedulers by name when it starts. */
    @SuppressWarnings("unchecked")
    public static <T> SchedulerRuntime<T> register(String name) {
        return (SchedulerRuntime<T>) REGISTERED.computeIfAbsent(name, n -> new SchedulerRuntime<>());
    }

    @SuppressWarnings("unchecked")
    public static <T> SchedulerRuntime<T> getRegisteredScheduler(String name) {
        return (SchedulerRuntime<T>) REGISTERED.get(name);
    }

    private void change(String jobUid, String state) {
        jobStates.computeIfAbsent(jobUid, j -> Collections.synchronizedList(new ArrayList<>())).add(state);
    }

    public void stopJob(String jobUid) {
        change(jobUid, "PARADO");
    }

    public void startJob(String jobUid) {
        change(jobUid, "EXECUTANDO");
    }

    public void refreshJob(String jobUid) {
        change(jobUid, "ATUALIZADO");
    }

    /** The host reads the states a job went through, the current one last. */
    public List<String> getJobStates(String jobUid) {
        return jobStates.getOrDefault(jobUid, Collections.emptyList());
    }
}
