/*
 * Returns a field's new value when the event is modifying that field, and otherwise the value read
 * from the VO.
 */
package br.com.callevia.eventos_programaveis

import br.com.callevia.dao.get
import br.com.meldaria.jape.event.ModifingFields
import br.com.meldaria.jape.vo.DynamicVO

fun ModifingFields.getNewValueOrVO(field: String, vo: DynamicVO): Any? {
    return if (this.isModifing(field)) {
        this.getNewValue(field)
    } else {
        vo[field]
    }
}
