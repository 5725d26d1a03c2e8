/*
 * Session bean behind the performance service. Each public service method runs its work inside
 * PerformanceMonitor.measureJava, builds a fresh AnalyzerHelper, and writes the helper's result
 * into the context's JSON response under the key "retorno". The lifecycle callbacks are empty
 * except setSessionContext, which stores the container's context so throwExceptionRollingBack can
 * pass it to SPBeanUtils.
 */
package br.com.callevia.performance;

import br.com.callevia.gson.GsonBuilderInstance;
import br.com.cyrovex.Application;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.SPBeanUtils;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import kotlin.Unit;

import com.google.gson.Gson;

class PerformanceSPBean implements SessionBean {

    protected SessionContext context;
    /**
     * Shared Gson from GsonBuilderInstance, used to turn helper results into JSON trees.
     */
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
     * Passes the error and the stored session context to SPBeanUtils; the context stays null until
     * the container has called setSessionContext.
     */
    public void throwExceptionRollingBack(Throwable e) throws MGEModelException {
        SPBeanUtils.throwExceptionRollingBack(e, context);
    }

    public void setSessionContext(SessionContext ctx)
            throws EJBException, RemoteException {

        this.context = ctx;
    }

    @SuppressWarnings("unused")
    public void getData(ServiceContext ctx) throws Exception {
        // All request handling runs inside the lambda given to measureJava, labelled with the
        // helper method name and Application.getProject(); the response is written only from
        // within that lambda.
        monitor.measureJava("AnalyzerHelper.getData", Application.getProject(), () -> {
            ctx.getJsonRequestBody();


            AnalyzerHelper controller = new AnalyzerHelper();
            Map<String, PerformanceMonitor.Dados> resposta = controller.getData();
            JsonObject jsonResponse = new JsonObject();
            // The reply body has the form {"retorno": ...}, with the helper's map serialized by
            // the shared Gson.
            jsonResponse.add("retorno", gson.toJsonTree(resposta));
            ctx.setJsonResponse(jsonResponse);
        });
    }

    @SuppressWarnings("unused")
    public void reset(ServiceContext ctx) throws Exception {
        monitor.measureJava("AnalyzerHelper.reset", Application.getProject(), () -> {
            ctx.getJsonRequestBody();


            AnalyzerHelper controller = new AnalyzerHelper();
            String resposta = controller.reset();
            JsonObject jsonResponse = new JsonObject();
            // Gson turns a String into a JSON string primitive, so the reply is {"retorno":
            // "<text>"}; a null result becomes JSON null.
            jsonResponse.add("retorno", gson.toJsonTree(resposta));
            ctx.setJsonResponse(jsonResponse);
        });
    }

    @SuppressWarnings("unused")
    public void getRunning(ServiceContext ctx) throws Exception {
        monitor.measureJava("AnalyzerHelper.getRunning", Application.getProject(), () -> {
            ctx.getJsonRequestBody();


            AnalyzerHelper controller = new AnalyzerHelper();
            // Same reply shape as getData, but filled from AnalyzerHelper.getRunning.
            Map<String, PerformanceMonitor.Dados> resposta = controller.getRunning();
            JsonObject jsonResponse = new JsonObject();
            jsonResponse.add("retorno", gson.toJsonTree(resposta));
            ctx.setJsonResponse(jsonResponse);
        });
    }

}
