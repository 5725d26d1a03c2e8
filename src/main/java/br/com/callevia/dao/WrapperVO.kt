/*
 * Wraps a persisted entity record so it can be read and written both as a value object and as its
 * local entity. The wrapper holds an entity handle, a cached value object, or both, and fills in
 * whichever is missing on demand. Almost every getter and setter first calls checkVO, which reads
 * the value object from the entity only when none is cached, then delegates to it. The persist
 * methods write the cached value object back: they create a new entity when isNew is set, and
 * otherwise update an existing one. duplicaRegistro chains buildClone, limparPk and persist to
 * copy a record.
 */
package br.com.callevia.dao

import br.com.callevia.math.b
import br.com.meldaria.jape.PersistenceException
import br.com.meldaria.jape.bmp.PersistentLocalEntity
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.dao.EntityDAO
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.jape.vo.EntityVO
import br.com.meldaria.jape.vo.VOProperty
import br.com.meldaria.modelcore.util.EntityFacadeFactory

import java.math.BigDecimal
import java.sql.Timestamp

import javax.ejb.EJBException
import javax.ejb.EJBLocalHome
import javax.ejb.EJBLocalObject
import javax.ejb.RemoveException

class WrapperVO(private var perLocalEntity: PersistentLocalEntity? = null) : EntityVO, DynamicVO, PersistentLocalEntity, Iterable<VOProperty> {
	/**
	 * When true, persist creates a new entity instead of updating one; it is reset after creation.
	 */
	var isNew = false
	private val dwfFacade by lazy { EntityFacadeFactory.getDWFFacade() }
	private var entityVO: DynamicVO? = null
	/**
	 * Looks the entity up by the cached value object's entity name and primary key, and only when
	 * no entity is held yet.
	 */
	private fun checkPersistent() {
		if (perLocalEntity == null) {
			perLocalEntity = dwfFacade.findEntityByPrimaryKey(entityVO?.entidade, entityVO?.primaryKey)
		}
	}

	/**
	 * Does nothing when a value object is already cached or no entity is held. Any failure,
	 * including a failed cast, is rethrown unchecked, so the delegating getters need not declare
	 * exceptions.
	 */
	private fun checkVO() {
		try {
			if (entityVO == null && perLocalEntity != null) {
				entityVO = perLocalEntity!!.valueObject as DynamicVO
			}
		} catch (e: Exception) {
			throw RuntimeException(e)
		}
	}

	@Throws(Exception::class)
	fun loadVO() {
		// Unlike checkVO, this first tries to find the entity, and then requires one to exist.
		checkPersistent()
		if (entityVO == null) {
			entityVO = perLocalEntity!!.valueObject as DynamicVO
		}
	}

	@Throws(Exception::class)
	fun reloadVO() {
		// Always replaces the cached value object, so unsaved changes in it are lost; requires an
		// entity to be held.
		entityVO = perLocalEntity!!.valueObject as DynamicVO
	}

	@Throws(Exception::class)
	fun persist() {
		if (isNew) {
			// The entity is created from this wrapper itself, and the value object is then re-read
			// so that later reads come from the stored entity.
			perLocalEntity = dwfFacade.createEntity(entidade, this)
			isNew = false
			reloadVO()
		} else {
			// Update path: the entity is looked up by the cached VO's key when none is held, the
			// cached VO is written to it and dropped, so the next getter reloads it through checkVO.
			entityVO?.let {
				checkPersistent()
				perLocalEntity?.valueObject = it
				entityVO = null
			}
		}
	}

	@Throws(Exception::class)
	fun persistInNewTran() = openSession { it.execWithTX { persist() } }

	@Throws(Exception::class)
	fun persistInAutoTran() {
		// Joins the current transaction when one exists; otherwise persist runs in a new one.
		if (JapeSession.getCurrentSession().hasTransaction()) {
			persist()
		} else {
			persistInNewTran()
		}
	}

	/**
	 * With forUpdate, the entity behind the given value object is bound and its value object is
	 * read from it, so an update writes to that entity. Otherwise the given value object is cached
	 * as is, and its entity is looked up on update.
	 */
	constructor(vo: DynamicVO, forUpdate: Boolean = false, newVO: Boolean = false) : this() {
		isNew = newVO
		if (forUpdate) {
			perLocalEntity = vo.getPersistentLocalEntity()
			entityVO = perLocalEntity!!.valueObject as DynamicVO
		} else {
			entityVO = vo
		}
	}

	operator fun set(property: String, value: Any?) {
		setProperty(property, value)
	}

	infix operator fun get(property: String): Any? {
		return getProperty(property)
	}

	@Throws(Exception::class)
	fun loadOne(entityName: String): WrapperVO? {
		checkVO()
		val facadeW = EntityFacadeW()
		val dao = facadeW.getDAOInstance(entityName)
		// Reads the nested value object under entityName, derives its key through that entity's
		// DAO, and fetches a fresh wrapper by that key. The result is null when no value object is
		// cached or the nested one is null.
		return entityVO?.asDymamicVO(entityName)?.let {
			val primaryKeyFromValueObject = dao.getPrimaryKeyFromValueObject(it)
			facadeW.findByPK(entityName, primaryKeyFromValueObject)
		}
	}

	@Throws(Exception::class)
	fun loadMany(entityName: String): Collection<WrapperVO>? {
		checkVO()
		// Each element is wrapped with forUpdate, so it is bound to its own entity.
		return (entityVO?.asCollection(entityName) as Collection<DynamicVO>).map { WrapperVO(it, true) }
	}

	override fun asBigDecimal(prop: String): BigDecimal? {
		checkVO()
		return entityVO?.asBigDecimal(prop)
	}

	override fun asBigDecimalOrZero(prop: String): BigDecimal {
		checkVO()
		return entityVO?.asBigDecimalOrZero(prop) ?: 0.b
	}

	override fun asBlob(prop: String): ByteArray? {
		checkVO()
		return entityVO?.asBlob(prop)
	}

	fun asBoolean(prop: String): Boolean {
		checkVO()
		// True only for exactly "S"; null, any other string or no cached value object all give
		// false.
		return "S" == entityVO?.asString(prop)
	}

	override fun asClob(prop: String): CharArray? {
		checkVO()
		return entityVO?.asClob(prop)
	}

	override fun asCollection(prop: String): Collection<WrapperVO?>? {
		checkVO()
		// Elements are wrapped without an entity, unlike in loadMany.
		return entityVO?.asCollection(prop)?.map { WrapperVO(it as DynamicVO) }
	}

	override fun asDouble(prop: String): Double {
		checkVO()
		return entityVO?.asDouble(prop) ?: 0.0
	}

	override fun asDymamicVO(prop: String): DynamicVO? {
		checkVO()
		return entityVO?.asDymamicVO(prop)
	}

	override fun asInt(prop: String): Int {
		checkVO()
		return entityVO?.asInt(prop) ?: 0
	}

	override fun asLong(prop: String): Long {
		checkVO()
		return entityVO?.asLong(prop) ?: 0
	}

	override fun asString(prop: String): String? {
		checkVO()
		return entityVO?.asString(prop)
	}

	override fun asTimestamp(prop: String): Timestamp? {
		checkVO()
		return entityVO?.asTimestamp(prop)
	}

	override fun buildClone(): WrapperVO {
		checkVO()
		// The clone is flagged as new, so persisting it creates a separate record.
		return WrapperVO(entityVO!!.buildClone(), false, true)
	}

	override fun clean() {
		checkVO()
		entityVO?.clean()
	}

	override fun clearReferences() {
		checkVO()
		entityVO?.clearReferences()
	}

	override fun containsProperty(name: String): Boolean {
		checkVO()
		return entityVO?.containsProperty(name) ?: false
	}

	override fun copyPersistentPropertiesTo(other: DynamicVO) {
		checkVO()
		entityVO?.copyPersistentPropertiesTo(other)
	}

	override fun dataEquals(otherData: Any): Boolean {
		checkVO()
		return entityVO?.dataEquals(otherData) ?: false
	}

	override fun equals(vo: DynamicVO): Boolean {
		checkVO()
		return entityVO?.equals(vo) ?: false
	}

	override fun getElementName(): String? {
		checkVO()
		return entityVO?.elementName
	}

	override fun getPrimaryKey(): Any? {
		checkVO()
		return entityVO?.primaryKey
	}

	override fun getProperty(name: String): Any? {
		checkVO()
		return entityVO?.getProperty(name)
	}

	override fun getUserObject(): Any? {
		checkVO()
		return entityVO?.userObject
	}

	override fun getValueObjectID(): String? {
		checkVO()
		return entityVO?.valueObjectID
	}

	override fun isDeleted(): Boolean {
		checkVO()
		return entityVO?.isDeleted ?: false
	}

	override fun isProxyProperty(name: String): Boolean {
		checkVO()
		return entityVO?.isProxyProperty(name) ?: false
	}

	override fun iterator(): Iterator<VOProperty> {
		checkVO()
		return entityVO?.iterator() as MutableIterator<VOProperty>
	}

	override fun lock(propertyName: String) {
		checkVO()
		entityVO?.lock(propertyName)
	}

	override fun resolveProxies() {
		checkVO()
		entityVO?.resolveProxies()
	}

	override fun setAceptTransientProperties(b: Boolean) {
		checkVO()
		entityVO?.setAceptTransientProperties(b)
	}

	override fun setDeleted(deletedStatus: Boolean) {
		checkVO()
		entityVO?.setDeleted(deletedStatus)
	}

	override fun setElementName(name: String) {
		checkVO()
		entityVO?.setElementName(name)
	}

	override fun setPrimaryKey(primaryKey: Any) {
		checkVO()
		entityVO?.setPrimaryKey(primaryKey)
	}

	override fun setProperty(name: String, value: Any?) {
		checkVO()
		entityVO?.setProperty(name, value)
	}

	override fun setUserObject(value: Any) {
		checkVO()
		entityVO?.setUserObject(value)
	}

	override fun wrapInterface(c: Class<*>): DynamicVO? {
		checkVO()
		return entityVO?.wrapInterface(c)
	}

	@Throws(PersistenceException::class)
	override fun setValueObject(vo: EntityVO) {
		// Writes straight to the entity and bypasses the cached value object; it does nothing when
		// no entity is held.
		perLocalEntity?.valueObject = vo
	}

	override fun isValid() = perLocalEntity?.isValid ?: false

	/**
	 * This and the following entity delegations require an entity to be held; otherwise the
	 * non-null assertion throws NullPointerException.
	 */
	override fun makeActive() = perLocalEntity!!.makeActive()

	@Throws(EJBException::class)
	override fun getEJBLocalHome(): EJBLocalHome = perLocalEntity!!.ejbLocalHome
	@Throws(PersistenceException::class)
	override fun getValueObject(): EntityVO = perLocalEntity!!.valueObject
	@Throws(PersistenceException::class)
	override fun getValueObject(name: String): EntityVO = perLocalEntity!!.getValueObject(name)
	@Throws(PersistenceException::class)
	override fun getValueObject(name: String, loadPolicy: Int): EntityVO = perLocalEntity!!.getValueObject(name,loadPolicy)
	@Throws(EJBException::class)
	override fun isIdentical(entity: EJBLocalObject): Boolean = perLocalEntity!!.isIdentical(entity)
	@Throws(RemoveException::class, EJBException::class)
	override fun remove() = perLocalEntity!!.remove()

	@Throws(Exception::class)
	fun duplicaRegistro(map: Map<String, Any?>? = null): WrapperVO {
		// Example: with map {"CODTIPOPER" to 5}, the clone gets a cleared key and CODTIPOPER 5,
		// DHTIPOPER is set to null, and a new record is created.
		val rootDAO = dwfFacade.getDAOInstance(entidade)
		val destinoVO = buildClone()
		destinoVO.limparPk(rootDAO)
		// Overrides are applied in the map's iteration order, and overriding CODTIPOPER also
		// clears DHTIPOPER.
		map?.forEach { campo, _ ->
			destinoVO[campo] = map[campo]
			if (campo == "CODTIPOPER") {
				destinoVO["DHTIPOPER"] = null
			}
		}
		destinoVO.persist()
		return destinoVO
	}

	// Clears the primary-key fields so the record is persisted as a new one
	@Throws(Exception::class)
	fun limparPk(rootDAO: EntityDAO) {
		// Each key field is nulled through setProperty on the cached value object, so the held
		// entity is left untouched until persist.
		rootDAO.sqlProvider.pkObjectUID.fieldDescriptors.forEach {
			set(it.field.name,null)
		}
	}

	/**
	 * Uses the Iterable toList over this wrapper's properties; when two properties share a name,
	 * the last one wins.
	 */
	fun toMap() = toList().map { it.name to it.value }.toMap()

	companion object {
		// Each entity is wrapped without reading its value object, which is loaded on the first
		// getter call through checkVO.
		fun toList(list: Collection<PersistentLocalEntity>): Collection<WrapperVO> {
			return list.map { WrapperVO(it) }
		}
	}
}
