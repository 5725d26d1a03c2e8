/*
 * Simulates the taxes on a single invoice item by persisting a header and item built from plain
 * field maps, running the tax helper over them, and reading result columns back from TGFITE.
 * simular drives everything inside one session callback: lancarItem creates the note, then
 * calcularImpostos recalculates it, then collectData queries the item row. The order matters
 * because the helper and the query both depend on the note number generated when the header is
 * persisted.
 */
package br.com.callevia.imposto

import br.com.callevia.dao.openSession
import br.com.callevia.dao.select
import br.com.callevia.dao.set
import br.com.callevia.dao.use
import br.com.callevia.performance.PerformanceMonitor
import br.com.meldaria.jape.EntityFacade
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.dao.JdbcWrapper
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.jape.vo.ValueObjectManager
import br.com.meldaria.modelcore.comercial.CentralItemNota
import br.com.meldaria.modelcore.comercial.ComercialUtils
import br.com.meldaria.modelcore.comercial.impostos.ImpostosHelpper
import br.com.meldaria.modelcore.util.EntityFacadeFactory

/**
 * The configure lambda runs against a default ConfigureImposto, so for example { icms = false }
 * turns off only the ICMS step.
 */
class SimuladorImposto(val cabecalho: Map<String, Any?>,
                       val item: Map<String, Any?>,
                       configure: ConfigureImposto.() -> Unit) {
    private val dwfEntityFacade: EntityFacade = EntityFacadeFactory.getDWFFacade()
    private val conf: ConfigureImposto = ConfigureImposto().apply(configure)

    /**
     * JvmOverloads gives Java callers overloads that omit the defaulted arguments.
     */
    @JvmOverloads
    fun simular(iteFields: List<String> = listOf("VLRREPRED", "ALIQICMS", "IDALIQICMS"),
                inicalizarProduto: Boolean = false): ValorImpostos {
        // This is lateinit because it is assigned inside the transaction callback, and reading it
        // before that assignment throws UninitializedPropertyAccessException.
        lateinit var valorImpostos: ValorImpostos
        PerformanceMonitor.measure("SimularImposto.simular") {
            openSession {
                it.execWithFakeTX(object : JapeSession.TXBlock {
                    override fun doWithTx() {
                        val cabVO = lancarItem(inicalizarProduto)
                        calcularImpostos(cabVO)
                        valorImpostos = collectData(iteFields, cabVO)
                    }
                })
            }
        }
        return valorImpostos
    }

    private fun calcularImpostos(cabVO: DynamicVO) {
        // Forced recalculation is set before the note is loaded, and ICMS is only computed when
        // conf.icms is true.
        ImpostosHelpper().apply {
            setForcarRecalculo(true)
            carregarNota(cabVO)
            if (conf.icms)
                calculaICMS(true)
        }
    }

    private fun lancarItem(inicalizarProduto: Boolean = false): DynamicVO {
        // Header defaults are overlaid with the caller's map, and STATUSNOTA is set afterwards so
        // the map cannot change it.
        var cabVO = dwfEntityFacade.getDefaultValueObjectInstance("CabecalhoNota") as DynamicVO
        cabVO.run {
            ValueObjectManager.getSingleton().updateValueObject(this, cabecalho)
            setProperty("STATUSNOTA", "L")
        }
        val persistCabNota = dwfEntityFacade.createEntity("CabecalhoNota", cabVO)
        // This switches to the persisted value object so that the generated NUNOTA is available.
        cabVO = persistCabNota.valueObject as DynamicVO
        val nuNota = cabVO.asBigDecimal("NUNOTA")

        var itemVO = dwfEntityFacade.getDefaultValueObjectInstance("ItemNota") as DynamicVO
        // The item is tied to the new header through its note number.
        itemVO.setProperty("NUNOTA", nuNota)
        ValueObjectManager.getSingleton().updateValueObject(itemVO, item)
        val createEntity = dwfEntityFacade.createEntity("ItemNota", itemVO)
        // When requested, product defaults are resolved from the persisted item and written back
        // through the entity.
        if (inicalizarProduto) {
            itemVO = createEntity.valueObject as DynamicVO
            val pui = CentralItemNota().inicializaProduto(
                    itemVO.asBigDecimal("CODPROD"),
                    itemVO.asString("CODVOL"),
                    itemVO.asBigDecimal("CODLOCALORIG"),
                    itemVO.asString("CONTROLE"),
                    nuNota,
                    itemVO.asBigDecimal("SEQUENCIA")
            )
            setPUIData(pui, itemVO)
            createEntity.valueObject = itemVO
        }
        return cabVO
    }

    /**
     * Copies the location, batch, volume, usage, cost, price table, base price, unit cost,
     * discount and unit price fields from the price info onto the item.
     */
    fun setPUIData(pui: ComercialUtils.PrecoUnitarioInfo, itemVO: DynamicVO) {
        itemVO.set("CODLOCALORIG", pui.codLocalOrig)
        itemVO.set("CONTROLE", pui.controle)
        itemVO.set("CODVOL", pui.codVol)
        itemVO.set("USOPROD", pui.usoProd)
        itemVO.set("CUSTO", pui.custo)
        itemVO.set("NUTAB", pui.nuTab)

        itemVO.set("PRECOBASE", pui.precoBase)
        itemVO.set("VLRCUS", pui.vlrCus)
        itemVO.set("PERCDESC", pui.percDesc)
        itemVO.set("VLRUNIT", pui.vlrUnit)
    }

    private fun collectData(iteFields: List<String>, cabVO: DynamicVO): ValorImpostos {
        val valorImpostos = ValorImpostos()
        // An empty field list skips the query and returns an empty map. The default list produces
        // "SELECT VLRREPRED, ALIQICMS, IDALIQICMS".
        if (iteFields.isNotEmpty()) {
            val jdbcWrapper: JdbcWrapper = dwfEntityFacade.jdbcWrapper
            jdbcWrapper.use {
                select(" SELECT ${iteFields.joinToString()}" +
                        " FROM TGFITE ITE" +
                        " WHERE ITE.SEQUENCIA = 1 AND ITE.NUNOTA = :NUNOTA ",
                        mapOf("NUNOTA" to cabVO.asBigDecimalOrZero("NUNOTA"))) { rs ->
                    if (rs.next()) {
                        iteFields.forEach { iteField ->
                            valorImpostos.iteFields[iteField] = rs.getBigDecimal(iteField)
                        }
                    }
                }
            }
        }
        return valorImpostos
    }
}
