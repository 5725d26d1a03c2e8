/*
 * Declares an empty class that holds no state and defines no operations.
 */
package br.com.callevia.gitlab

class Issue {
}
