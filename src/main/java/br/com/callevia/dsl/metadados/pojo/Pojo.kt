/*
 * Base for typed wrappers over a WrapperVO: the delegates read and write through vo, and the
 * helpers below reach fields prefixed AD_.
 */
package br.com.callevia.dsl.metadados.pojo

import br.com.callevia.dao.WrapperVO

abstract class Pojo(val vo: WrapperVO) {

    fun getAditionalField(fieldName: String): Any? {
        return if (vo.containsProperty("AD_$fieldName")) vo.getProperty("AD_$fieldName") else null
    }

    fun setAditionalField(fieldName: String, value: Any?){
        // A write to an AD_ field that the VO doesn't contain is dropped without error.
        if(vo.containsProperty("AD_$fieldName")) vo.setProperty("AD_$fieldName", value)
    }
}
