package br.com.callevia.sefaz

import br.com.meldaria.jape.dao.JdbcWrapper
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.jape.wrapper.JapeFactory
import br.com.meldaria.modelcore.util.EntityFacadeFactory

class SefazUtils {
    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun novoParceiroDadosSefaz(cnpj: String, jdbc: JdbcWrapper): DynamicVO {
            try {
                val importadorReceita = ImportadorReceita()
                val dwfEntityFacade = EntityFacadeFactory.getDWFFacade()
                val info =
                    importadorReceita.getInfoReceitaFederal(dwfEntityFacade, cnpj, jdbc, 1)

                val jape = JapeFactory.dao("Parceiro")
                val parceiro = jape.create().set("TIPPESSOA", "J").set("CLASSIFICMS", "C")
                for (campo in info.todosCampos) {
                    parceiro.set(campo, info[campo])
                    // A null or empty NOMEPARC is overwritten with RAZAOSOCIAL right after being
                    // copied.
                    if (campo == "NOMEPARC" && (info[campo] == null || info[campo] == "")) {
                        parceiro.set(campo, info["RAZAOSOCIAL"])
                    }
                }
                return parceiro.save()
            } catch (e: Exception) {
                // The error is logged and then rethrown unchanged, so callers still see the
                // failure.
                e.printStackTrace()
                throw e
            }
        }
    }
}
