/*
 * Session bean for OpenDocsBH. abrirHelp reads an "extension" value from the JSON request and
 * hands it to DocumentationBH.abrirHelp inside PerformanceMonitor.measureJava, and it sets no JSON
 * response. The lifecycle callbacks are empty apart from storing the session context for
 * throwExceptionRollingBack.
 */
package br.com.meldaria.bh;

import br.com.callevia.gson.GsonBuilderInstance;
import br.com.callevia.performance.PerformanceMonitor;
import br.com.cyrovex.Application;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.SPBeanUtils;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import kotlin.Unit;

import com.google.gson.Gson;

class OpenDocsBHBean implements SessionBean {

    protected SessionContext context;
    private Gson gson = GsonBuilderInstance.getGson();
    private Unit unitKt = Unit.INSTANCE;
    private PerformanceMonitor monitor = PerformanceMonitor.INSTANCE;
    protected ServiceContext sCtx;
    private Application app = Application.INSTANCE;

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void setupContext(ServiceContext ctx) throws Exception {
        SPBeanUtils.setupContext(ctx);
    }

    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * The stored context is null until the container calls setSessionContext.
     */
    public void throwExceptionRollingBack(Throwable e) throws MGEModelException {
        SPBeanUtils.throwExceptionRollingBack(e, context);
    }

    public void setSessionContext(SessionContext ctx)
            throws EJBException, RemoteException {

        this.context = ctx;
    }

    @SuppressWarnings("unused")
    public void abrirHelp(ServiceContext ctx) throws Exception {
        // The monitor label names DocumentationBH, the class that does the work, rather than this
        // bean.
        monitor.measureJava("DocumentationBH.abrirHelp", Application.getProject(), () -> {
            JsonObject jsonReq = ctx.getJsonRequestBody();
            // Gson.fromJson returns null for a null element, so a request without "extension"
            // passes null to the controller.
            String extension = gson.fromJson(jsonReq.get("extension"), String.class);

            DocumentationBH controller = new DocumentationBH();
            controller.abrirHelp(extension);
        });
    }

}
