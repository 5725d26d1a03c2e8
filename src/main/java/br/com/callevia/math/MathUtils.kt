/*
 * Int extension b yields a BigDecimal of the integer, and any assignment to it is ignored.
 */
package br.com.callevia.math

import java.math.BigDecimal

public var Int.b: BigDecimal
    get() = BigDecimal(this)
    set(value) {}
