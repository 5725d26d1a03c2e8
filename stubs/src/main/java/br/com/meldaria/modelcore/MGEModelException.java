// Stand-in for the host platform's MGEModelException: an error raised to the user.
package br.com.meldaria.modelcore;

public class MGEModelException extends Exception {
    public MGEModelException(String msg) {
        super(msg);
    }

    /** Rethrows e as an MGEModelException, keeping it as the cause. */
    public static void throwMe(Throwable e) throws MGEModelException {
        if (e instanceof MGEModelException) {
            throw (MGEModelException) e;
        }
        MGEModelException me = new MGEModelException(e.getMessage());
        me.initCause(e);
        throw me;
    }
}
