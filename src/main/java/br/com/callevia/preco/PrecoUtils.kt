/*
 * Declares an empty class in this package, with no members or state.
 */
package br.com.callevia.preco

class PrecoUtils
