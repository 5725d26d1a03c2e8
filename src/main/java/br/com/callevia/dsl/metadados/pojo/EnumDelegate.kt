/*
 * Property delegate that maps an enum property to the code held in the WrapperVO field named after
 * the property in upper case. A read scans the enum constants for one whose getValue() equals the
 * stored string, and a write stores that code, or null.
 */
package br.com.callevia.dsl.metadados.pojo

import kotlin.reflect.KProperty

// The enum type must expose getValue(), returning the value stored in the field
class EnumDelegate<T : Enum<T>>(private val clazz: Class<T>) {
    operator fun getValue(thisRef: Pojo, property: KProperty<*>): T? {
        clazz.enumConstants.forEach {
            val enumValue = clazz.getMethod("getValue").invoke(it)
            // An absent field is compared as an empty string; the first constant in declaration
            // order with a matching code is returned.
            if (enumValue == thisRef.vo.asString(property.name.uppercase()).orEmpty()) {
                return it as T
            }
        }
        // A stored code that no constant matches yields null rather than an error.
        return null
    }

    operator fun setValue(thisRef: Pojo, property: KProperty<*>, value: T?) {
        thisRef.vo.set(
            property.name.uppercase(),
            if (value == null)
                null
            else
                clazz.getMethod("getValue").invoke(value)
        )
    }
}
