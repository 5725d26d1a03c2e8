/*
 * Adds index operators to Registro, so registro["X"] = v calls setCampo and registro["X"] calls
 * getCampo, plus a conversion to WrapperVO.
 */
package br.com.callevia.dao

import br.com.meldaria.extensions.actionbutton.Registro
import br.com.meldaria.jape.dao.EntityDAO

operator fun Registro.set(field: String, value: Any?) = this.setCampo(field, value)
operator fun Registro.get(field: String): Any? {
    return  this.getCampo(field)
}
/**
 * Creates a new EntityFacadeW when none is given; entityDAO is passed through unchanged, null
 * included.
 */
fun Registro.toVo(entityName: String,
                  facadeW: EntityFacadeW? = null,
                  entityDAO: EntityDAO? = null): WrapperVO? =
    (facadeW ?: EntityFacadeW()).findByRegistro(entityName, this , entityDAO)
