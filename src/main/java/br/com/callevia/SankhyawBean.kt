/*
 * Declares the contract for a session bean: setting up a service context, rolling back by throwing
 * a model exception, and the EJB lifecycle callbacks for session context, activation, passivation
 * and removal.
 */
package br.com.callevia

import br.com.meldaria.modelcore.MGEModelException
import br.com.meldaria.ws.ServiceContext

interface SankhyawBean {

    @Throws(Exception::class)
    fun setupContext(ctx: ServiceContext?)

    @Throws(MGEModelException::class)
    fun throwExceptionRollingBack(e: Throwable?)

    @Throws(javax.ejb.EJBException::class)
    fun setSessionContext(ctx: javax.ejb.SessionContext)

    @Throws(javax.ejb.EJBException::class)
    fun ejbActivate()

    @Throws(javax.ejb.EJBException::class)
    fun ejbPassivate()

    @Throws(javax.ejb.EJBException::class)
    fun ejbRemove()

}
