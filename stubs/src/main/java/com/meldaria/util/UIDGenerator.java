// Stand-in for the host platform's UIDGenerator: increasing ids for this JVM.
package com.meldaria.util;

import java.util.concurrent.atomic.AtomicLong;

public class UIDGenerator {
    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis());

    public static String getNextID() {
        return Long.toString(LAST.incrementAndGet(), 36).toUpperCase();
    }
}
