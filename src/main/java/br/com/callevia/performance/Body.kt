/*
 * Result-less block run with call syntax, with @Throws declaring Exception for Java callers.
 */
package br.com.callevia.performance

interface Body {
    @Throws(Exception::class)
    operator fun invoke()
}
