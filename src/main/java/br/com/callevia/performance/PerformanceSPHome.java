/*
 * Home interface the container uses to hand out PerformanceSP instances, with its
 * component-environment and JNDI lookup names as constants.
 */
package br.com.callevia.performance;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PerformanceSPHome extends EJBHome {
    String COMP_NAME = "java:comp/env/ejb/PerformanceSP";
    String JNDI_NAME = "br/com/callevia/performance/PerformanceSP";

    PerformanceSP create() throws CreateException, RemoteException;
}
