/*
 * Remote EJB interface for three performance-data service calls, each taking the request's
 * ServiceContext and answering through it.
 */
package br.com.callevia.performance;

import br.com.meldaria.ws.ServiceContext;

import javax.ejb.EJBObject;

public interface PerformanceSP extends EJBObject {
    @SuppressWarnings("unused")
    public void getData(ServiceContext ctx);

    @SuppressWarnings("unused")
    public void reset(ServiceContext ctx);

    @SuppressWarnings("unused")
    public void getRunning(ServiceContext ctx);

}
