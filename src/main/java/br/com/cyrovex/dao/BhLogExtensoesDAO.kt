/*
 * Adds a lookup by MD5EVENT that returns null when no record matches.
 */
package br.com.cyrovex.dao

import br.com.cyrovex.dao.vo.BhLogExtensoesVO

class BhLogExtensoesDAO : BaseBhLogExtensoesDAO() {
    fun findByMd5(md5: String): BhLogExtensoesVO? = findOne {
        where = "MD5EVENT = ?"
        parameters = arrayOf(md5)
    }
}
