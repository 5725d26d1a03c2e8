// Stand-in for the host platform's SPBeanUtils: the set-up and error ending of a service call.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import javax.ejb.SessionContext;

public class SPBeanUtils {
    /** Makes the call's context, and who signed in for it, current on the thread. */
    public static void setupContext(ServiceContext ctx) throws Exception {
        ctx.makeCurrent();
        if (ctx.getAutentication() != null) {
            ctx.getAutentication().makeCurrent();
        }
    }

    public static void throwExceptionRollingBack(Throwable e, SessionContext ctx) throws MGEModelException {
        if (ctx != null) {
            ctx.setRollbackOnly();
        }
        MGEModelException.throwMe(e);
    }
}
