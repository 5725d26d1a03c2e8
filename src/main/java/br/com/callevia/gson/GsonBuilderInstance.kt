package br.com.callevia.gson

import shadow.com.google.gson.Gson
import shadow.com.google.gson.GsonBuilder

/**
 * One shared Gson with default settings, reused by all callers.
 */
object GsonBuilderInstance {
    @JvmStatic
    val gson: Gson = GsonBuilder().create()
}
