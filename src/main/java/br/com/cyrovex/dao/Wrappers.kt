/*
 * Extension properties that wrap a DynamicVO, given directly or taken from a PersistenceEvent,
 * into a BhLogExtensoesVO through WrapperVO.
 */
package br.com.cyrovex.dao

import br.com.callevia.dao.WrapperVO
import br.com.cyrovex.dao.vo.BhLogExtensoesVO
import br.com.meldaria.jape.event.PersistenceEvent
import br.com.meldaria.jape.vo.DynamicVO

val PersistenceEvent.bhLogExtensoesVO: BhLogExtensoesVO
    get() = BhLogExtensoesVO(WrapperVO(this.vo as DynamicVO))

val DynamicVO.bhLogExtensoesVO: BhLogExtensoesVO
    get() = BhLogExtensoesVO(WrapperVO(this))
