/*
 * Static helpers for fiscal notes (CabecalhoNota with its ItemNota rows) that chain platform
 * helpers into single calls. A note can be duplicated through DuplicacaoNotaHelper or copied from
 * a model record with selected fields reset, and items can be built, persisted and handed to
 * CACHelper. Notes can also be confirmed through a rule bus built from an XML rule set, have taxes
 * and totals recalculated, or have their financial entries rebuilt. The only state the methods
 * share is the Jape session properties that some of them set before acting. Transaction-bound
 * variants run their work inside JapeContext.execWithTx.
 */
package br.com.callevia.bh

import br.com.callevia.dao.EntityFacadeW
import br.com.callevia.dao.JapeContext
import br.com.callevia.dao.MGEParameters
import br.com.callevia.dao.duplicaRegistro
import br.com.callevia.dao.get
import br.com.callevia.math.b
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.util.JapeSessionContext
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.jape.vo.PrePersistEntityState
import br.com.meldaria.jape.wrapper.JapeFactory
import br.com.meldaria.mgecomercial.model.facades.helpper.DuplicacaoNotaHelper
import br.com.meldaria.mgecomercial.model.facades.helpper.DuplicacaoNotaHelper.DuplicacaoParams
import br.com.meldaria.modelcore.auth.AuthenticationInfo
import br.com.meldaria.modelcore.comercial.BarramentoRegra
import br.com.meldaria.modelcore.comercial.CentralFaturamento
import br.com.meldaria.modelcore.comercial.CentralFinanceiro
import br.com.meldaria.modelcore.comercial.ComercialUtils
import br.com.meldaria.modelcore.comercial.ConfirmacaoNotaHelper
import br.com.meldaria.modelcore.comercial.centrais.CACHelper
import br.com.meldaria.modelcore.comercial.impostos.ImpostosHelpper
import com.meldaria.util.FinalWrapper
import com.meldaria.util.TimeUtils
import java.math.BigDecimal

class CentralNotasUtils {
    companion object {
        @JvmStatic
        fun ehNFE(notaVO: DynamicVO): Boolean {
            return ComercialUtils.ehNFE(notaVO)
        }

        /**
         * Runs duplica inside JapeContext.execWithTx using the optional session handle and returns
         * the destination note number produced inside that transaction.
         */
        @JvmStatic
        fun duplicaWithTx(
            nuNota: BigDecimal,
            hnd: JapeSession.SessionHandle? = null,
            param: DuplicacaoParams? = null
        ): BigDecimal? {
            return JapeContext.execWithTx(hnd) {
                duplica(nuNota, param)
            } as BigDecimal
        }

        @JvmStatic
        fun duplica(
            nuNota: BigDecimal,
            param: DuplicacaoParams? = null
        ): BigDecimal {
            // These two flags go into the session before the helper runs and are not cleared here,
            // so they stay in effect for later code in the same session.
            JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", true)
            JapeSession.putProperty("ItemNota.incluindo.alterando.pela.central", true)

            val facadeW = EntityFacadeW()
            // A missing origin note falls through to disparaErro. Since the function must return a
            // BigDecimal, that call never returns normally.
            facadeW.findByPK("CabecalhoNota", nuNota)?.let { origemVO ->
                val duplicacaoParams = param ?: DuplicacaoParams().apply {
                    dataSaida = null
                    serie = origemVO.asString("SERIENOTA")
                    atualizaPreco = false
                    codigoTopDestino = origemVO.asBigDecimal("CODTIPOPER")
                    duplicarTodosItens = false
                    substituicao = false
                }

                // The map has exactly one entry, keyed by the origin NUNOTA (zero if absent) with
                // a null item map, so only this note is submitted to the helper.
                val itensPorNota = hashMapOf<BigDecimal, HashMap<BigDecimal, BigDecimal>?>()

                itensPorNota[origemVO.asBigDecimalOrZero("NUNOTA")] = null

                val helper = DuplicacaoNotaHelper.buildHelper(
                    duplicacaoParams,
                    itensPorNota
                )

                // The code reads only the first result. An empty result list would make the
                // index-0 access below throw.
                val duplicacoes = helper.duplicarNotas()

                // The destination number is saved on the origin note only when that optional AD_
                // field exists on the entity.
                if (origemVO.containsProperty("AD_NUNOTADEST")) {
                    origemVO.set(
                        "AD_NUNOTADEST",
                        duplicacoes[0].numeroNotaDestino
                    )
                    origemVO.persist()
                }

                // The destination number is returned whether or not it was also stored on the
                // origin note.
                return duplicacoes[0].numeroNotaDestino
            } ?: disparaErro("Modelo Não Encontrado")
        }

        /**
         * NUNOTA is appended after the caller's fields, and Map plus replaces an existing key, so
         * it always wins. For example, fields {NUNOTA=5, CODPROD=10} with nuNota 7 yields NUNOTA
         * 7.
         */
        @JvmStatic
        @JvmOverloads
        fun incluirItem(
            nuNota: BigDecimal,
            fields: Map<String, Any>,
            inicializaProdutos: Boolean = true
        ) {
            val cac = CACHelper()
            val facadeW = EntityFacadeW()
            cac.incluirAlterarItem(
                nuNota,
                AuthenticationInfo.getCurrentOrNull(),
                listOf(buildItem(facadeW, fields + ("NUNOTA" to nuNota))),
                inicializaProdutos
            )
        }

        /**
         * Each map is built and persisted in list order, and then all items go to CACHelper in a
         * single incluirAlterarItem call.
         */
        @JvmStatic
        @JvmOverloads
        fun incluirItens(
            nuNota: BigDecimal,
            fields: List<Map<String, Any>>,
            inicializaProdutos: Boolean = true
        ) {
            val cac = CACHelper()
            val facadeW = EntityFacadeW()
            cac.incluirAlterarItem(
                nuNota,
                AuthenticationInfo.getCurrentOrNull(),
                fields.map { buildItem(facadeW, it + ("NUNOTA" to nuNota)) },
                inicializaProdutos
            )
        }

        /**
         * Sets every entry on a new ItemNota VO and persists it before CACHelper builds the
         * pre-persist state. A null state becomes an IllegalArgumentException.
         */
        private fun buildItem(
            facadeW: EntityFacadeW, fields: Map<String, Any>
        ): PrePersistEntityState {
            val vo = facadeW.newVO("ItemNota").also { vo ->
                fields.forEach { (campo, valor) ->
                    vo.set(campo, valor)
                }

                vo.persist()
            }

            return CACHelper.buildPrePersistState(
                null,
                "ItemNota",
                vo
            ) ?: throw IllegalArgumentException("Falha ao inicializar itens")
        }

        /**
         * Inside with(CACHelper()), the three-argument confirmarNota and processarNotaConfirmada
         * resolve to the helper instance. Confirmation runs inside the transaction and its
         * FinalWrapper is captured in a var. processarNotaConfirmada then runs after execWithTx
         * has returned.
         */
        @JvmStatic
        fun confirmarNotaWithTx(nuNota: BigDecimal): BarramentoRegra? =
            with(CACHelper()) {
                var confirmNota: FinalWrapper<*>? = null

                val barramentoRegra = JapeContext.execWithTx {
                    BarramentoRegra.build(
                        CACHelper::class.java,
                        "regrasConfirmacaoCAC.xml",
                        AuthenticationInfo.getCurrent()
                    ).also { barramento ->
                        confirmNota = confirmarNota(nuNota, barramento, false)
                    }
                } as BarramentoRegra

                processarNotaConfirmada(nuNota, barramentoRegra, confirmNota)

                barramentoRegra
            }

        /**
         * Uses a different rule set and CentralFaturamento as the anchor class, passes true as the
         * third argument, and has no transaction wrapper or return value.
         */
        @JvmStatic
        fun confirmarNotaSilencioso(nuNota: BigDecimal) {
            val barramento =
                BarramentoRegra.build(
                    CentralFaturamento::class.java,
                    "regrasConfirmacaoSilenciosa.xml",
                    AuthenticationInfo.getCurrent()
                )

            ConfirmacaoNotaHelper.confirmarNota(nuNota, barramento, true)
        }

        /**
         * Uses the same rule set as confirmarNotaWithTx but has no transaction and no
         * processarNotaConfirmada step. Any exception is printed and rethrown unchanged, and the
         * built bus is returned for the caller to inspect.
         */
        @JvmStatic
        fun confirmarNota(nuNota: BigDecimal): BarramentoRegra {
            val cacHelper = CACHelper()
            val barramento = BarramentoRegra.build(
                CACHelper::class.java,
                "regrasConfirmacaoCAC.xml",
                AuthenticationInfo.getCurrent()
            )

            try {
                cacHelper.confirmarNota(nuNota, barramento, false)
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }

            return barramento
        }

        /**
         * Totals and saves on the same helper instance without calling calcularImpostos first,
         * unlike recalcularImpostos.
         */
        @JvmStatic
        fun totalizarNota(nuNota: BigDecimal) {
            val impHelper = ImpostosHelpper()
            impHelper.totalizarNota(nuNota)
            impHelper.salvarNota()
        }

        /**
         * When the flag is true, financial entries are rebuilt before confirmation rather than
         * after.
         */
        @JvmStatic
        fun confirmarNota(nuNota: BigDecimal, refazerFinanceiro: Boolean) {
            if (refazerFinanceiro) refazerFinanceiro(nuNota)
            confirmarNota(nuNota)
        }

        /**
         * The order is taxes, then totals, then save, all on one ImpostosHelpper instance.
         */
        @JvmStatic
        fun recalcularImpostos(nuNota: BigDecimal) {
            ImpostosHelpper().apply {
                calcularImpostos(nuNota)
                totalizarNota(nuNota)
                salvarNota()
            }
        }

        @JvmStatic
        fun refazerFinanceiro(nuNota: BigDecimal) {
            JapeSessionContext.putProperty(
                "br.com.meldaria.com.CentralCompraVenda",
                true
            )

            JapeSessionContext.putProperty(
                "ItemNota.incluindo.alterando.pela.central",
                true
            )
            // This property is set to the string "false", not a Boolean, unlike the two flags
            // above.
            JapeSessionContext.putProperty(
                "calcular.outros.impostos", "false"
            )

            // inicializaNota must load the note into this CentralFinanceiro before
            // refazerFinanceiro runs on it.
            CentralFinanceiro().apply {
                inicializaNota(nuNota)
                refazerFinanceiro()
            }
        }

        @JvmStatic
        fun duplicaNotaModelo(
            module: String? = null,
            param: String,
            campos: Map<String, Any>
        ): DynamicVO {
            // The model note number is read from the parameter named param, using the module's
            // parameters when a module is given. Because the elvis covers the whole let
            // expression, the default MGEParameters is also used if the module lookup yields null.
            val notaModelo = module?.let {
                MGEParameters(it).requiredAsBigDecimal(param)
            } ?: MGEParameters().requiredAsBigDecimal(param)

            return duplicaNota(notaModelo, campos)
        }

        @JvmStatic
        fun duplicaNota(nuNota: BigDecimal, campos: Map<String, Any>): DynamicVO {
            // Builds the copy from three maps joined with plus, where later keys win: the listed
            // fields set to null, then TOP and default values, then campos. For example, campos
            // {NUMNOTA=123} gives NUMNOTA 123, while omitting NUMNOTA gives 0. STATUSNOTA is
            // always "A" unless campos overrides it.
            val origemDAO = JapeFactory.dao("CabecalhoNota")
            val topDAO = JapeFactory.dao("TipoOperacao")

            origemDAO.findByPK(nuNota)?.let { origemVO ->
                (campos["CODTIPOPER"] ?: origemVO.get("CODTIPOPER"))?.let { codTipoOper ->
                    val topVO = topDAO.findOne(
                        "CODTIPOPER = ? AND DHALTER = " +
                                "(SELECT MAX(T1.DHALTER) FROM TGFTOP T1 WHERE T1.CODTIPOPER = this.CODTIPOPER)",
                        codTipoOper
                    )

                    // Campos do modelo que não são copiados para a nova nota
                    return origemVO.duplicaRegistro(
                        (listOf(
                            "VOLUME",
                            "QTDVOL",
                            "CHAVENFE",
                            "CHAVECTE",
                            "CODMAQ",
                            "DANFE",
                            "DTFATUR",
                            "DHPROTOC",
                            "DHREGDPEC",
                            "NULOTECTE",
                            "NULOTENFE",
                            "NULOTENFSE",
                            "NUMALEATORIO",
                            "NUMALEATORIOCTE",
                            "NUMCOTACAO",
                            "NUMNFSE",
                            "NUMPROTOC",
                            "NUMPROTOCCTE",
                            "NUMREGDPEC",
                            "NUNOTA",
                            "NUNOTAPEDFRET",
                            "TPEMISNFE",
                            "TPEMISCTE",
                            "TPEMISNFSE",
                            "SITUACAOCTE",
                            "STATUSCTE",
                            "STATUSNFE",
                            "STATUSNFSE",
                            "DHTIPVENDA",
                            "COMGER",
                            "NUREM",
                            "CHAVENFSE",
                            "DHEMISSEPEC",
                            "NUODP",
                            "VLRLIQITEMNFE",
                            "AGRUPFINNOTA",
                            "CONFIRMNOTAFAT",
                            "DTMOV",
                            "HRMOV"
                        ).associateWith { null } + mapOf(
                            "CODTIPOPER" to codTipoOper,
                            "DHTIPOPER" to topVO.get("DHALTER"),
                            "TIPMOV" to topVO.get("TIPMOV"),
                            "DTNEG" to TimeUtils.getNow(),
                            "STATUSNOTA" to "A",
                            "NUMNOTA" to (campos["NUMNOTA"] ?: 0.b)
                        ) + campos)
                    )
                } ?: disparaErro("Top não definida para o modelo $nuNota")
            } ?: disparaErro("Modelo $nuNota não encontrado")
        }

        /**
         * Looks up the exact TOP version recorded on the note (CODTIPOPER plus DHTIPOPER) and maps
         * ATUALEST as follows: "E" gives 1, "B" gives -1, and any other value or a missing TOP
         * gives 0.
         */
        @JvmStatic
        fun getAtualEstoque(cabVO: DynamicVO): BigDecimal {
            val topDAO = JapeFactory.dao("TipoOperacao")
            val topVO = topDAO.findOne(
                "CODTIPOPER = ? AND DHALTER = ?",
                cabVO.get("CODTIPOPER"),
                cabVO.get("DHTIPOPER")
            )

            topVO?.also {
                when (topVO.asString("ATUALEST")) {
                    "E" -> return 1.b
                    "B" -> return (-1).b
                }
            }

            return 0.b
        }
    }
}
