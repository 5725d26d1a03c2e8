/*
 * Adds Kotlin helpers to DynamicVO for its entity name, indexed get and set, and primary-key work.
 * The key helpers read field names from the entity DAO's pkObjectUID descriptors. They find that
 * DAO through the DWF facade by the entity name taken from valueObjectID. duplicaRegistro builds
 * on these: it clones the record, clears its key, applies overrides and creates a new entity.
 */
package br.com.callevia.dao

import br.com.meldaria.jape.EntityFacade
import br.com.meldaria.jape.bmp.PersistentLocalEntity
import br.com.meldaria.jape.dao.EntityDAO
import br.com.meldaria.jape.dao.EntityPrimaryKey
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.jape.vo.VOProperty
import br.com.meldaria.modelcore.util.EntityFacadeFactory

@get:JvmName("getEntidade")
@set:JvmName("setEntidade")
var DynamicVO.entidade: String
	get():String {
		// The entity name is the text before the first dot, so "Foo.1" gives "Foo". An id without
		// a dot is returned whole, and assigned values are discarded.
		return valueObjectID.substringBefore('.')
	}
	set(value) { }

@JvmOverloads
@Throws(Exception::class)
fun DynamicVO.duplicaRegistro(map: Map<String, Any?>? = null): DynamicVO {
	val dwfFacade = EntityFacadeFactory.getDWFFacade()
	val rootDAO = dwfFacade.getDAOInstance(this.entidade)

	val destinoVO = this.buildClone()
	// Key fields are nulled so the copy is not saved with the source record's key values.
	destinoVO.limparPk(rootDAO)

	map?.forEach { field, _  ->
		destinoVO.set(field, map[field])
		// Overrides apply in map order, so a DHTIPOPER entry placed before CODTIPOPER is reset to
		// null afterwards.
		if (field == "CODTIPOPER") {
			destinoVO.set("DHTIPOPER", null)
		}
	}

	val createEntity = dwfFacade.createEntity(entidade, destinoVO)
	return createEntity.valueObject as DynamicVO
}

@Throws(Exception::class)
fun DynamicVO.limparPk(rootDAO: EntityDAO) {
	val pkFields = rootDAO.sqlProvider.pkObjectUID.fieldDescriptors

	for (pkField in pkFields) {
		val name = pkField.field.name
		this.set(name, null)
	}
}

operator fun DynamicVO.set(field: String, value: Any?) = this.setProperty(field, value)

operator fun DynamicVO.get(field: String): Any? = this.getProperty(field)

@Throws(Exception::class)
fun DynamicVO.buildPk(rootDAO: EntityDAO): Map<String, Any> {
	val pkFields = rootDAO.sqlProvider.pkObjectUID.fieldDescriptors

	val pkArray = hashMapOf<String, Any>()

	for (pkField in pkFields) {
		val fieldName = pkField.field.name
		val typedValue = this.getProperty(fieldName)
		pkArray[fieldName] = typedValue
	}
	return pkArray
}

fun DynamicVO.getEntityPrimaryKey(dwf: EntityFacade? = null, entityDAO: EntityDAO? = null):EntityPrimaryKey {
	// Uses the given DAO first, then a DAO from the given facade, then the default facade.
	val rootDAO = entityDAO ?: (dwf ?: EntityFacadeFactory.getDWFFacade()).getDAOInstance(this.entidade)
	return rootDAO.getPrimaryKeyFromValueObject(this)
}

fun DynamicVO.getPersistentLocalEntity(dwf: EntityFacade? = null, entityDAO: EntityDAO? = null): PersistentLocalEntity {
	val dwfFacade = dwf ?: EntityFacadeFactory.getDWFFacade()
	val rootDAO = entityDAO ?: dwfFacade.getDAOInstance(this.entidade)

	return dwfFacade.findEntityByPrimaryKey(this.entidade, rootDAO.getPrimaryKeyFromValueObject(this))
}

// Single-field keys yield the bare value, composite keys the whole map
fun DynamicVO.getPKValue(rootDAO: EntityDAO): Any {
	val pk: Map<String, Any> = this.buildPk(rootDAO)
	return if (pk.size == 1) pk.values.first() else pk
}

fun DynamicVO.toMap():Map<String, Any?> {
	val toResult = hashMapOf<String, Any?>()
	val ite: Iterator<*> = this.iterator()
	while (ite.hasNext()) {
		val property = ite.next() as VOProperty
		// A property whose value cannot be read is left out of the map and does not fail the call.
		try {
			toResult[property.name] = property.value
		} catch (e: Exception) {
		}
	}
	return toResult
}
