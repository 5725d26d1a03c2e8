/*
 * Data class holding a BigDecimal array, whose generated equality compares the array by reference.
 */
package br.com.callevia.performance

import java.math.BigDecimal

data class Apuracoes(val apuracoes: Array<BigDecimal>)
