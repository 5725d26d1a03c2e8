// Stand-in for the host platform's ExceptionIterator: walks a throwable's cause chain.
package com.meldaria.util;

public class ExceptionIterator {
    public static boolean isCausedBy(Throwable t, Class cause) {
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (cause.isInstance(c)) {
                return true;
            }
        }
        return false;
    }
}
