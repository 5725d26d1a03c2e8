/*
 * Like Body, but invoke returns a T, and @Throws declares Exception for Java callers.
 */
package br.com.callevia.performance

interface BodyReturn<T> {
    @Throws(Exception::class)
    operator fun invoke(): T
}
