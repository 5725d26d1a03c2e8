/*
 * Result holder that maps each requested TGFITE column to its value.
 */
package br.com.callevia.imposto

data class ValorImpostos(
        val iteFields: MutableMap<String, Any>  = hashMapOf()
)
