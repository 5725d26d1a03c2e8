/*
 * Non-null counterpart of Delegate, with the same upper-cased field name and BigDecimal
 * conversions, but matched against the non-nullable Short and Int types. A missing numeric field
 * reads as zero through asBigDecimalOrZero. A missing value of any other type, and every null
 * write, raises an exception naming the entity and the field.
 */
package br.com.callevia.dsl.metadados.pojo

import br.com.callevia.dao.entidade
import java.math.BigDecimal
import java.math.BigInteger
import kotlin.reflect.KProperty
import kotlin.reflect.full.createType

class DelegateNotNull<T> {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Pojo, property: KProperty<*>): T {
        return (if (property.returnType == Short::class.createType()) {
            thisRef.vo.asBigDecimalOrZero(property.name.uppercase()).toInt().toShort()
        } else if (property.returnType == Int::class.createType()) {
            thisRef.vo.asBigDecimalOrZero(property.name.uppercase()).toInt()
        } else {
            // For a non-numeric property, a null stored value throws IllegalArgumentException
            // instead of being returned.
            thisRef.vo.get(property.name.uppercase())
                ?: throw IllegalArgumentException(
                    "Campo ${thisRef.vo.entidade}->${property.name.uppercase()} não pode ser null"
                )
        }) as T
    }

    operator fun setValue(thisRef: Pojo, property: KProperty<*>, value: T?) {
        // Rejecting null first lets the branches below cast and convert value without a null
        // check.
        if (value == null) throw IllegalStateException("Campo ${thisRef.vo.entidade}->${property.name.uppercase()} não pode ser null")
        thisRef.vo.set(
            property.name.uppercase(),
            if (property.returnType == Int::class.createType()) {
                BigDecimal.valueOf((value as Int).toLong())
            } else if (property.returnType == Short::class.createType()) {
                BigDecimal.valueOf((value as Short).toLong())
            } else {
                // Same conversion as Delegate: integral types become BigDecimal exactly, and
                // Double and Float go through their decimal string.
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
