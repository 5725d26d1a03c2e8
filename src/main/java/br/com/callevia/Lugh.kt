/*
 * Declares an empty singleton object with no members.
 */
package br.com.callevia

object Lugh {


}
