/*
 * Concrete session class deployed for OpenDocsBH. Its lifecycle callbacks only call up to
 * OpenDocsBHBean, which keeps the session context and holds abrirHelp. ejbCreate matches the
 * home's no-argument create() and has no body.
 */
package br.com.meldaria.bh;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class OpenDocsBHSession extends OpenDocsBHBean implements SessionBean {
    public void ejbActivate() throws EJBException, RemoteException {
        super.ejbActivate();
    }

    public void ejbPassivate() throws EJBException, RemoteException {
        super.ejbPassivate();
    }

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        super.setSessionContext(ctx);
    }

    public void unsetSessionContext() {
    }

    public void ejbRemove() throws EJBException, RemoteException {
        super.ejbRemove();
    }

    public void ejbCreate() throws CreateException {
    }
}
