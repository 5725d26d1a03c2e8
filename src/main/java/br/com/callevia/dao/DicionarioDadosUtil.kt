/*
 * Reads field metadata from the data dictionary and turns it into display text. Labels and option
 * labels come back wrapped in double quotes, and the list methods join them with commas. Other
 * methods return an entity's instance name, its one-to-many relationships, an option
 * description-to-value map or the raw FieldMetadata.
 */
package br.com.callevia.dao

import br.com.meldaria.modelcore.metadata.DataDictionaryUtils
import br.com.meldaria.modelcore.metadata.FieldMetadata

object DicionarioDadosUtil {

	@Throws(Exception::class)
	fun instancia(entityName: String): String {
		val instancia = EntityFacadeW().findByFinder(
			"Instancia", "NOMETAB = ?", entityName
		).firstOrNull()
		// Only the first Instancia row for NOMETAB is used, and an entity with no row yields an
		// empty string rather than null.
		return instancia?.asString("NOMEINSTANCIA") ?: ""
	}

	@Throws(Exception::class)
	fun label(entityName: String, fieldName: String): String = "\"" + DataDictionaryUtils.getFieldMetadata(entityName, fieldName).description + "\""

	@Throws(Exception::class)
	fun optionLabel(table: String, field: String, valor: String): String =
		"\"" + DataDictionaryUtils.getFieldOptionPorValor(table, field, valor).description + "\""

	@Throws(Exception::class)
	fun listFields(entityName: String, fields: Array<String>): String {
		val list = StringBuilder()
		val iter = listOf(*fields).iterator()
		while (iter.hasNext()) {
			list.append(label(entityName, iter.next()))
			// The separator goes only between items, so ["A","B"] gives "DescA", "DescB" with no
			// trailing comma, and an empty array gives an empty string.
			if (iter.hasNext()) {
				list.append(", ")
			}
		}

		return list.toString()
	}

	@Throws(Exception::class)
	fun listRelationsOneToMany(entityName: String): MutableCollection<String>? =
		DataDictionaryUtils.getOneToManyRelationship(EntityFacadeW().dwf, entityName, false)

	@Throws(Exception::class)
	fun listOptions(table: String, field: String, valores: Array<String>): String {
		val list = StringBuilder()
		val iter = listOf(*valores).iterator()
		while (iter.hasNext()) {
			list.append(optionLabel(table, field, iter.next()))
			if (iter.hasNext()) {
				list.append(", ")
			}
		}

		return list.toString()
	}

	@Throws(Exception::class)
	fun listOptions(table: String, field: String): Map<String, String?> {
		val fieldOption = DataDictionaryUtils.getFieldMetadata(table, field).options

		// The map is keyed by description, so options that share a description keep only the last
		// value.
		return fieldOption.associate { it.description to it.value }
	}

	@Throws(Exception::class)
	fun getMetadados(table: String, field: String): FieldMetadata? {
		return DataDictionaryUtils.getFieldMetadata(table,field)
	}

}
