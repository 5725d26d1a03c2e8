/*
 * Remote EJB interface with the single call abrirHelp, which takes the request's ServiceContext.
 */
package br.com.meldaria.bh;

import br.com.meldaria.ws.ServiceContext;

import javax.ejb.EJBObject;

public interface OpenDocsBH extends EJBObject {
    @SuppressWarnings("unused")
    public void abrirHelp(ServiceContext ctx);

}
