/*
 * Non-null enum delegate: a read needs the upper-cased field to hold a string equal to some
 * constant's getValue() result, and a write stores that result. A null field and an unknown code
 * each throw IllegalArgumentException, so the getter never returns null.
 */
package br.com.callevia.dsl.metadados.pojo

import kotlin.reflect.KProperty

// The enum type must expose getValue(), returning the value stored in the field
class EnumDelegateNotNull<T : Enum<T>>(private val clazz: Class<T>) {
    operator fun getValue(thisRef: Pojo, property: KProperty<*>): T {
        val valor = thisRef.vo.asString(property.name.uppercase()) ?: throw IllegalArgumentException("O Campo ${property.name} não aceita Null")
        // When several constants share a code, firstOrNull returns the earliest in declaration
        // order.
        return clazz.enumConstants.firstOrNull { clazz.getMethod("getValue").invoke(it) == valor }
            ?: throw IllegalArgumentException("Propriedade $valor inválida para o campo ${property.name}")
    }

    operator fun setValue(thisRef: Pojo, property: KProperty<*>, value: T) {
        thisRef.vo.set(
            property.name.uppercase(),
            clazz.getMethod("getValue").invoke(value)
        )
    }
}
