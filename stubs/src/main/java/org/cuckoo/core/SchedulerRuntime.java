// Stand-in for the host platform's scheduler runtime.
package org.cuckoo.core;

public class SchedulerRuntime<T> {
    public static <T> SchedulerRuntime<T> getRegisteredScheduler(String name) {
        throw new UnsupportedOperationException("SchedulerRuntime.getRegisteredScheduler");
    }

    public void stopJob(String jobUid) {
        throw new UnsupportedOperationException("SchedulerRuntime.stopJob");
    }

    public void startJob(String jobUid) {
        throw new UnsupportedOperationException("SchedulerRuntime.startJob");
    }

    public void refreshJob(String jobUid) {
        throw new UnsupportedOperationException("SchedulerRuntime.refreshJob");
    }
}
