/*
 * Wraps a lazily obtained entity facade to create, look up, update and remove persisted entities,
 * returning results as WrapperVO objects. Methods named "AutoTran" check the current session and
 * either run inside the open transaction or open one through the top-most handle's execWithTX.
 * Text helpers turn string values into typed key values using the primary-key field descriptors of
 * an EntityDAO. The nested Select and Where classes form a fluent query whose state becomes a
 * FinderWrapper, run by a fresh EntityFacadeW at execute time.
 */
package br.com.callevia.dao

import br.com.meldaria.extensions.actionbutton.Registro
import br.com.meldaria.jape.EntityFacade
import br.com.meldaria.jape.bmp.PersistentLocalEntity
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.dao.DataSourceDescriptor
import br.com.meldaria.jape.dao.EntityDAO
import br.com.meldaria.jape.dao.EntityPrimaryKey
import br.com.meldaria.jape.dao.JdbcWrapper
import br.com.meldaria.jape.ejbcontainer.EntityContainer
import br.com.meldaria.jape.metadata.EntityMetaData
import br.com.meldaria.jape.util.FinderWrapper
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.jape.vo.EntityVO
import br.com.meldaria.modelcore.util.EntityFacadeFactory

import com.meldaria.util.FinalWrapper

import javax.ejb.ObjectNotFoundException

import org.jdom.Element

class EntityFacadeW {
    /**
     * Resolved on first access and then shared by every method of this instance; each new
     * EntityFacadeW, including those created by the query classes, resolves it again.
     */
    val dwf: EntityFacade by lazy { EntityFacadeFactory.getDWFFacade() }

    fun getDsDescriptor(): DataSourceDescriptor = dwf.dsDescriptor
    fun getJdbcWrapper(): JdbcWrapper = dwf.jdbcWrapper

    /**
     * All items are persisted inside a single execWithTX block, in iteration order; an empty
     * collection still opens the block but persists nothing.
     */
    fun persistLoteInNewTran(loteColl: Collection<WrapperVO>) {
        JapeSession.getCurrentSession().topMostHandle.execWithTX {
            loteColl.forEach {
                it.persist()
            }
        }
    }


    fun getDAOInstance(entityName: String): EntityDAO {
        return dwf.getDAOInstance(entityName)
    }

    fun newVO(entityName: String): WrapperVO {
        // The cast fails with ClassCastException if the default value object is not a DynamicVO;
        // the wrapper is flagged with newVO = true.
        val dynamicVOInstance = dwf.getDefaultValueObjectInstance(entityName) as DynamicVO
        return WrapperVO(dynamicVOInstance, newVO = true)
    }

    fun getTpedValue(fieldName: String, value: String, dao: EntityDAO): Any {
        return dao.getFieldTypedValue(value, fieldName)
    }

    fun getPKTpedValue(value: String, dao: EntityDAO): Any {
        val pkFields = dao.sqlProvider.pkObjectUID.fieldDescriptors
        // Only single-field keys are accepted; a composite key throws before any conversion.
        if(pkFields.count() > 1){
            throw IllegalStateException("PK Múltipla não permitida")
        }
        return dao.getFieldTypedValue(value,pkFields[0].field.name)
    }

    fun getPKTpedValues(value: Array<String>, dao: EntityDAO): Array<Any> {
        val retorno = arrayListOf<Any>()
        // Values are matched to key fields by position, so value needs at least as many entries as
        // there are key fields, and extra entries are ignored; for fields (A, B) and ["1", "2",
        // "x"], A is typed from "1" and B from "2".
        dao.sqlProvider.pkObjectUID.fieldDescriptors.forEachIndexed { i,v -> retorno.add(dao.getFieldTypedValue(value[i],v.field.name)) }
        return retorno.toTypedArray()
    }

    /**
     * The greedy group captures everything between "PK[" and the last "]".
     */
    private val pkRegex = Regex("PK\\[(.*)]")
    fun getPK(value: String, dao: EntityDAO): EntityPrimaryKey {
        val pkFields = dao.sqlProvider.pkObjectUID.fieldDescriptors
        val resultado: MatchResult? = pkRegex.find(value)
        resultado?.let {
            // For "PK[10,3]" the group is "10,3", split into "10" and "3", and each part is typed
            // by the key field at the same index; parts are not trimmed, so "PK[10, 3]" passes "
            // 3".
            return EntityPrimaryKey(*it.groupValues[1].split(",").mapIndexed { i, v -> dao.getFieldTypedValue(v, pkFields[i].field.name) }.toTypedArray())
        }?: throw IllegalStateException("String fora do padrão")

    }




    /**
     * Joins the caller's transaction when one exists, otherwise creates the entity in its own
     * transaction.
     */
    fun createEntityInAutoTran(vo: DynamicVO): WrapperVO =
        if (JapeSession.getCurrentSession().hasTransaction())
            createEntity(vo)
        else
            createEntityInNewTran(vo)

    fun createEntityInNewTran(vo: DynamicVO): WrapperVO {
        // FinalWrapper carries the result out of the lambda; the non-null assertion below relies
        // on the block having run and assigned it.
        val finalVO = FinalWrapper<WrapperVO?>()
        JapeSession.getCurrentSession().topMostHandle.execWithTX {
            finalVO.wrapperReference = createEntity(vo)
        }
        return finalVO.wrapperReference!!
    }

    fun createEntity(vo: DynamicVO): WrapperVO {
        val entityInstance = dwf.createEntity(vo.entidade, vo)
        return WrapperVO(entityInstance)
    }

    fun createOrUpdate(vo: DynamicVO): WrapperVO {
        // Falls back to a lookup by the filled fields when the PK lookup fails
        val find = try {
            findByPK(vo)
        } catch (e: Exception) {
            findByVo(vo)
        }
        find?.let {
            // Only non-null fields of vo are copied, so a null in vo never clears a stored value.
            vo.toMap().filter { it.value != null }.forEach {
                find.set(it.key, it.value)
            }
            find.persist()
            return find
        }
        val entityInstance = dwf.createEntity(vo.entidade, vo)
        return WrapperVO(entityInstance)
    }

    fun findByRegistro(entityName: String, registro: Registro, dao: EntityDAO? = null): WrapperVO? {
        val dao = dao ?: getDAOInstance(entityName)
        val pkFields = dao.sqlProvider.pkObjectUID.fieldDescriptors

        // The key is built from registro values taken in primary-key field order; passing dao
        // avoids a second DAO lookup.
        return findEntityByPrimaryKey(entityName, EntityPrimaryKey(*pkFields.map { registro[it.field.name] }.toTypedArray()))
    }


    fun findByVo(vo: DynamicVO): WrapperVO? {
        val map = vo.toMap()
        // For a map {A=1, B=null, C=2} this yields "A  = ?  AND C  = ? " with values [1, 2]; keys
        // and values are filtered from the same map, so their order matches. A VO with no filled
        // fields gives an empty condition.
        val where = map.keys.filter { map[it] != null }.joinToString(separator = " AND ") {
            "$it  = ? "
        }
        val values = map.values.filterNotNull().toTypedArray()
        // Only the first match is returned, or null when none.
        return findByFinder(vo.entidade, where, *values).firstOrNull()
    }


    fun findByDynamicFilter(entityName: String, filter: String): Collection<WrapperVO> {
        return WrapperVO.toList(dwf.findByDynamicFilter(entityName, filter) as Collection<PersistentLocalEntity>)
    }

    fun findByFinder(entityName: String, where: String, vararg paramValues: Any?): Collection<WrapperVO> {
        return findByFinder(FinderWrapper(entityName, where, *paramValues))
    }


    fun findByFinder(finder: FinderWrapper): Collection<WrapperVO> {
        return findByDynamicFinder(finder)
    }

    fun findByDynamicFinder(finder: FinderWrapper): Collection<WrapperVO> {
        return WrapperVO.toList(dwf.findByDynamicFinder(finder) as Collection<PersistentLocalEntity>)
    }

    fun findByPK(entityName: String, vararg keyValues: Any): WrapperVO? {
        return findEntityByPrimaryKey(entityName, EntityPrimaryKey(*keyValues))
    }

    fun findByPK(vo: DynamicVO, entityName: String? = null): WrapperVO? {
        val entidade = entityName ?: vo.entidade
        return findEntityByPrimaryKey(entidade, vo.getEntityPrimaryKey())
    }

    fun findByPK(entityName: String, key: EntityPrimaryKey): WrapperVO? {
        return findEntityByPrimaryKey(entityName, key)
    }

    /**
     * An array argument is spread into a composite EntityPrimaryKey, any other value is passed
     * through unchanged; unlike the EntityPrimaryKey overload, this one does not turn
     * ObjectNotFoundException into null.
     */
    fun findEntityByPrimaryKey(entityName: String, keyValue: Any): WrapperVO? {
        return WrapperVO(
            dwf.findEntityByPrimaryKey(
                entityName, if (keyValue is Array<*>)
                    EntityPrimaryKey(*(keyValue as Array<Any>))
                else keyValue
            )
        )
    }

    fun findEntityByPrimaryKey(entityName: String, vararg keyValues: Any): WrapperVO? {

        return WrapperVO(dwf.findEntityByPrimaryKey(entityName, EntityPrimaryKey(*keyValues)))
    }

    /**
     * Overload chosen by findByPK(entityName, vararg), findByPK(entityName, key) and
     * findByRegistro; a missing row becomes null instead of an exception.
     */
    fun findEntityByPrimaryKey(entityName: String, key: EntityPrimaryKey): WrapperVO? {
        return try {
            WrapperVO(dwf.findEntityByPrimaryKey(entityName, key))

        } catch (o: ObjectNotFoundException) {
            null
        }
    }


    fun getJdbcWrapper(entityName: String): JdbcWrapper {
        return dwf.getJdbcWrapper(entityName)
    }


    fun getPrimaryKeyFromXMLElement(entityName: String, pkElement: Element): EntityPrimaryKey {
        return dwf.getPrimaryKeyFromXMLElement(entityName, pkElement)
    }

    fun getPrimaryKeyFromMap(entityName: String, data: Map<*, *>): EntityPrimaryKey {
        return dwf.getPrimaryKeyFromMap(entityName, data)
    }

    fun registryEntity(entity: EntityMetaData) {
        dwf.registryEntity(entity)
    }

    fun registryEntity(entity: EntityMetaData, entityContainer: EntityContainer) {
        dwf.registryEntity(entity, entityContainer)
    }

    /**
     * Returns the count reported by the facade for the removed rows.
     */
    fun removeByCriteria(entityName: String, where: String, vararg paramValues: Any?): Int {
        return removeByCriteria(FinderWrapper(entityName, where, *paramValues))

    }

    fun removeByCriteria(finder: FinderWrapper): Int {
        return dwf.removeByCriteria(finder)

    }

    /**
     * Same join-or-open transaction choice as createEntityInAutoTran, keyed by raw values.
     */
    fun removeEntityInAutoTran(entityName: String, vararg keyValues: Any) {
        if (JapeSession.getCurrentSession().hasTransaction())
            removeEntity(entityName, *keyValues)
        else
            removeEntityInNewTran(entityName, *keyValues)
    }

    fun removeEntityInNewTran(entityName: String, vararg keyValues: Any) {
        JapeSession.getCurrentSession().topMostHandle.execWithTX {
            removeEntity(entityName, *keyValues)
        }
    }

    fun removeEntity(entityName: String, vararg keyValues: Any) {
        dwf.removeEntity(entityName, *keyValues)
    }

    /**
     * Same choice for an already built EntityPrimaryKey.
     */
    fun removeEntityInAutoTran(entityName: String, key: EntityPrimaryKey) {
        if (JapeSession.getCurrentSession().hasTransaction())
            removeEntity(entityName, key)
        else
            removeEntityInNewTran(entityName, key)
    }

    fun removeEntityInNewTran(entityName: String, key: EntityPrimaryKey) {
        JapeSession.getCurrentSession().topMostHandle.execWithTX {
            removeEntity(entityName, key)
        }
    }


    fun removeEntity(entityName: String, key: EntityPrimaryKey) {
        dwf.removeEntity(entityName, key)
    }

    fun restartEntity(entityName: String) {
        dwf.restartEntity(entityName)
    }

    fun transferDataToValueObject(entityName: String, vo: EntityVO, data: Map<*, *>) {
        dwf.transferDataToValueObject(entityName, vo, data)
    }

    fun unregistryEntity(entityName: String) {
        dwf.unregistryEntity(entityName)
    }

    fun select(entityName: String): Select  = Select(entityName)


    /**
     * Entry point of the fluent query: select("X").where("A = ?", 1) yields a WhereMany that can
     * be narrowed or run.
     */
    class Select(private val entityName: String) {
        fun where(fromString: String, vararg params: Any): WhereMany {
            return WhereMany(entityName, fromString, *params)
        }
    }


    abstract class Where(private val entityName: String, private val whereString: String, vararg params: Any) {
        val internalParam = params
        /**
         * A max of 0 and an empty orderBy are what reach the finder when they are never set.
         */
        protected var max = 0
        private var orderBy = ""

        /**
         * Builds a new WhereMany copying entity, condition, parameters and ordering, and also sets
         * max on the receiver itself.
         */
        fun maxResults(max: Int): WhereMany {
            this.max = max
            return WhereMany(entityName, whereString, *internalParam).orderBy(orderBy).also { it.max = max }
        }

        /**
         * Same as maxResults but returns a WhereOne limited to one row.
         */
        fun oneResult(): WhereOne {
            this.max = 1
            return WhereOne(entityName, whereString, *internalParam).orderBy(orderBy).also { it.max = 1 }

        }

        /**
         * The finder is built at execution time, so it reflects the latest max and orderBy.
         */
        protected fun finder() = FinderWrapper(entityName, whereString, *internalParam).also {
            it.maxResults = max
            it.orderBy = orderBy
        }

        /**
         * Mutates and returns this; subclasses override only to narrow the return type so chaining
         * keeps execute's specific result type.
         */
        open fun orderBy(orderBy: String): Where {
            this.orderBy = orderBy
            return this
        }

        abstract fun execute(): Any
    }

    class WhereOne(private val entityName: String, private val whereString: String, vararg objects: Any) :
        Where(entityName, whereString, *objects) {

        override fun orderBy(orderBy: String): WhereOne {
            super.orderBy(orderBy)
            return this
        }

        override fun execute(): WrapperVO {
            val findByFinder = EntityFacadeW().findByFinder(finder())
            // first() throws NoSuchElementException when the query finds no rows.
            return findByFinder.first()
        }

    }

    class WhereMany(private val entityName: String, private val whereString: String, vararg params: Any) :
        Where(entityName, whereString, *params) {
        override fun orderBy(orderBy: String): WhereMany {
            super.orderBy(orderBy)
            return this
        }

        override fun execute(): Collection<WrapperVO> {
            // Returns every matching row, bounded only by max when it was set.
            return EntityFacadeW().findByFinder(finder())
        }


    }
}
