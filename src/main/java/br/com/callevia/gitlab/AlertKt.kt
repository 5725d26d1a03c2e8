/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters; toHex writes byte -1 as
 * "ff".
 */
@file:JvmName("AlertKt")

package br.com.callevia.gitlab

import java.security.MessageDigest

fun String.toMD5(): String {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    return bytes.toHex()
}

fun ByteArray.toHex(): String {
    return joinToString("") { "%02x".format(it) }
}
