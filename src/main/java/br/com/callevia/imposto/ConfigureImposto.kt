/*
 * Holds tax simulation switches; ICMS calculation is on by default.
 */
package br.com.callevia.imposto

data class ConfigureImposto(
        var icms: Boolean = true
)
