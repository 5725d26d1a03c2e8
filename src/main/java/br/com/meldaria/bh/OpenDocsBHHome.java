/*
 * Home interface the container uses to create OpenDocsBH instances; COMP_NAME and JNDI_NAME give
 * its lookup names.
 */
package br.com.meldaria.bh;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OpenDocsBHHome extends EJBHome {
    String COMP_NAME = "java:comp/env/ejb/OpenDocsBH";
    String JNDI_NAME = "br/com/meldaria/bh/OpenDocsBH";

    OpenDocsBH create() throws CreateException, RemoteException;
}
