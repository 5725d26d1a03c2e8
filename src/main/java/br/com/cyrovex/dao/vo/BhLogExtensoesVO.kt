/*
 * Typed view over one extension-log record held in a WrapperVO, where each property reads and
 * writes its matching field through a delegate instead of storing its own value.
 */
package br.com.cyrovex.dao.vo

import br.com.callevia.dao.WrapperVO
import br.com.callevia.dsl.metadados.pojo.Delegate
import br.com.callevia.dsl.metadados.pojo.DelegateNotNull
import br.com.callevia.dsl.metadados.pojo.Pojo
import java.sql.Timestamp

class BhLogExtensoesVO(vo:WrapperVO) : Pojo(vo) {
    var nulog   : Int?      by Delegate()
    var mensagem: String?   by Delegate()
    /**
     * md5event and qtdevent use DelegateNotNull and are declared non-null, unlike every other
     * field here.
     */
    var md5event: String  by DelegateNotNull()
    var qtdevent: Int       by DelegateNotNull()
    var dtinico : Timestamp? by Delegate()
    var dtult   : Timestamp? by Delegate()
    var lastuser: Int?      by Delegate()
    var extensao: String?  by Delegate()
    var stacktrace: String? by Delegate()

}
