package br.com.callevia.kotlin

/**
 * Outcome of an operation that reports failure as a value: Success with the result, or Failure
 * with what went wrong.
 */
sealed class Result<out T, out E>

data class Success<out T>(val value: T) : Result<T, Nothing>()

data class Failure<out E>(val value: E) : Result<Nothing, E>()

/**
 * e is the exception behind the failure, when there is one.
 */
data class ErrorMessage(val message: String, val e: Throwable? = null)
