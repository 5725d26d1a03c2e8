/*
 * Base DAO for BhLogExtensoes records, adding a primary-key lookup that converts the Int key to
 * BigDecimal for the query.
 */
package br.com.cyrovex.dao

import br.com.callevia.dao.GenericDAO
import br.com.cyrovex.dao.vo.BhLogExtensoesVO
import java.math.BigDecimal

open class BaseBhLogExtensoesDAO : GenericDAO<BhLogExtensoesVO>( "BhLogExtensoes", BhLogExtensoesVO::class.java) {


    fun findByPK(nulog: Int):BhLogExtensoesVO{
        val parm  = BigDecimal.valueOf(nulog.toLong())

        // Only the first matching row is used; if none is found, an IllegalArgumentException is
        // thrown instead of returning null.
        return facadeW
                .findByFinder(entityName,"NULOG  = ?", parm)
                .firstOrNull()?.let { BhLogExtensoesVO(it) }
                ?:throw IllegalArgumentException("Erro ao buscar Log Extensões pela chave Primária PK[nulog=$nulog]")
    }
}
