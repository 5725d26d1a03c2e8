/*
 * Reads configuration parameters through MGECoreParameter, scoped to an optional group name, and
 * casts each raw value to String, BigDecimal, Int or Boolean. Each required variant reads the
 * value first, then throws an IllegalStateException naming the parameter's description and key
 * when it is null. The companion functions serve Java callers, building a fresh instance per call.
 */
package br.com.callevia.dao

import br.com.meldaria.modelcore.facades.ManutencaoPreferenciasSPBean
import br.com.meldaria.modelcore.util.MGECoreParameter
import java.math.BigDecimal

class MGEParameters(private val groupName: String? = null) {

    private fun getParam(paramName: String) = MGECoreParameter.getParameter(groupName, paramName)

    /**
     * Runs only after the value has been read, so the description and key are fetched only when
     * the value is missing; the message carries HTML bold tags.
     */
    private fun required(paramName: String, param: Any?) {
        if (param == null) {
            val parameterInfo: ManutencaoPreferenciasSPBean.Parameter = MGECoreParameter.getParameterInfo(paramName)

            throw IllegalStateException("O parâmetro <b>\"${parameterInfo.description}</b>(${parameterInfo.key})\" não foi configurado.")
        }
    }

    fun asString(paramName: String) = getParam(paramName) as String?
    fun asInt(paramName: String) = (getParam(paramName) as? BigDecimal)?.toInt()
    /**
     * The !! never meets a null here, because required throws first with its descriptive message.
     */
    fun requiredAsString(paramName: String) = asString(paramName).also { required(paramName, it) }!!
    fun asBigDecimal(paramName: String) = getParam(paramName) as BigDecimal?
    fun requiredAsBigDecimal(paramName: String) = asBigDecimal(paramName).also { required(paramName, it) }!!
    fun requiredAsInt(paramName: String) = asInt(paramName).also { required(paramName, it) }!!
    fun asBoolean(paramName: String) = getParam(paramName) as Boolean?
    fun requiredAsBoolean(paramName: String) = asBoolean(paramName).also { required(paramName, it) }!!

    companion object {
        @JvmStatic
        fun asString(groupName: String, paramName: String) = MGEParameters(groupName).asString(paramName)
        @JvmStatic
        fun requiredAsString(groupName: String, paramName: String) = MGEParameters(groupName).requiredAsString(paramName)
        @JvmStatic
        fun asBigDecimal(groupName: String, paramName: String) = MGEParameters(groupName).asBigDecimal(paramName)
        @JvmStatic
        fun asInt(groupName: String, paramName: String) = MGEParameters(groupName).asInt(paramName)
        @JvmStatic
        fun requiredAsBigDecimal(groupName: String, paramName: String) = MGEParameters(groupName).requiredAsBigDecimal(paramName)
        @JvmStatic
        fun asBoolean(groupName: String, paramName: String) = MGEParameters(groupName).asBoolean(paramName)
        @JvmStatic
        fun requiredAsBoolean(groupName: String, paramName: String) = MGEParameters(groupName).requiredAsBoolean(paramName)
    }
}
