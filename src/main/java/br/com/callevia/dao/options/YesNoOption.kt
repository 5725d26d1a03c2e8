/*
 * Enum of the yes and no options, with stored codes S and N; its value property compiles to the
 * getValue() that the enum delegates call.
 */
package br.com.callevia.dao.options

enum class YesNoOption(var value: String) {
    Sim("S"),
    Nao("N")
}
