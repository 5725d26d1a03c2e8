/*
 * Shares one default-configured Gson instance, reachable from Java through a static getter.
 */
package br.com.callevia.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonBuilderInstance {
    @JvmStatic
    val gson: Gson = GsonBuilder().create()
}
