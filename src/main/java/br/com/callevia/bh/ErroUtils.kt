/*
 * Throws IllegalStateException with the message wrapped in HTML emphasis and rules, for display to
 * the user. The mandatory-field helpers take the field's label from the data dictionary, and the
 * DynamicVO variant takes the entity from the record.
 */
package br.com.callevia.bh

import br.com.callevia.dao.DicionarioDadosUtil
import br.com.callevia.dao.entidade
import br.com.meldaria.jape.vo.DynamicVO

@Throws(Exception::class)
fun disparaErro(msg: String): Nothing {
    throw IllegalStateException(
"""<hr>
                <b><span style="font-size: 1.2em"> $msg  </span></b>
                <hr>

                """)
}

fun disparaErroCampoObrigatorio(entidade: String, campo: String): Nothing {

    val field = DicionarioDadosUtil.label(entidade, campo)

    disparaErro("Campo <i>$field</i> é obrigatório. Favor preencher o mesmo")

}

fun disparaErroCampoObrigatorio(vo: DynamicVO, campo: String): Nothing {

    disparaErroCampoObrigatorio(vo.entidade, campo)

}
