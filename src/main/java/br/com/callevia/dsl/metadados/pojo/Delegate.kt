/*
 * Property delegate that keeps a Pojo property in its WrapperVO under the property name in upper
 * case, with nullable Short and Int properties held as BigDecimal. getValue and setValue choose a
 * conversion by comparing the property's declared return type, so one delegate class serves
 * properties of different types.
 */
package br.com.callevia.dsl.metadados.pojo

import java.math.BigDecimal
import java.math.BigInteger
import kotlin.reflect.KProperty
import kotlin.reflect.full.createType

class Delegate<T> {
    operator fun getValue(thisRef: Pojo, property: KProperty<*>): T? {
        // Only the nullable Short and Int types match these branches; any other type, non-null Int
        // included, takes the raw branch and is cast to T unchecked.
        return (if (property.returnType == Short::class.createType(nullable = true)) {
            // BigDecimal.toInt drops any fraction, and toShort keeps only the low 16 bits, so a
            // stored 40000 reads back as -25536.
            thisRef.vo.asBigDecimal(property.name.uppercase())?.toInt()?.toShort()
        } else if (property.returnType == Int::class.createType(nullable = true)) {
            thisRef.vo.asBigDecimal(property.name.uppercase())?.toInt()
        } else {
            thisRef.vo.get(property.name.uppercase())
        }) as T?
    }

    operator fun setValue(thisRef: Pojo, property: KProperty<*>, value: T?) {
        thisRef.vo.set(
            property.name.uppercase(),
            if (property.returnType == Int::class.createType(nullable = true)) {
                val tempValue = value as? Int
                if (tempValue != null)
                    BigDecimal.valueOf(tempValue.toLong())
                else
                    null
            } else if (property.returnType == Short::class.createType(nullable = true)) {
                val tempValue = value as? Short
                if (tempValue != null)
                    BigDecimal.valueOf(tempValue.toLong())
                else
                    null
            } else {
                // Numbers of other declared types are still turned into BigDecimal; Double and
                // Float go through their decimal string, so 0.1 is stored as 0.1 rather than as
                // its binary expansion.
                when (value) {
                    is Int -> BigDecimal.valueOf(value.toLong())
                    is Short -> BigDecimal.valueOf(value.toLong())
                    is Long -> BigDecimal.valueOf(value)
                    is Double -> BigDecimal(value.toString())
                    is Float -> BigDecimal(value.toString())
                    is BigInteger -> BigDecimal(value)
                    else -> value
                }
            }
        )
    }
}
