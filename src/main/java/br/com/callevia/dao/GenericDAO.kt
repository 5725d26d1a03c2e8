/*
 * Provides find, delete and save operations for one entity name. Each record the facade returns
 * becomes a T through T's constructor that takes a WrapperVO. Criteria come either as a Configure
 * block or as a where string with its parameters.
 */
package br.com.callevia.dao

import br.com.callevia.dsl.metadados.pojo.Pojo
import br.com.meldaria.jape.util.FinderWrapper
import br.com.meldaria.jape.util.FinderWrapper.Pagination

open class GenericDAO<T: Pojo>(
	val entityName: String,
	private val clazz: Class<T>
) {

	var facadeW = EntityFacadeW()

	/**
	 * T must declare a public constructor taking a single WrapperVO, or getConstructor throws at
	 * runtime.
	 */
	protected fun newInstance(vo: WrapperVO): T =
		clazz.getConstructor(WrapperVO::class.java)
			.newInstance(vo)

	fun newVO() = newInstance(facadeW.newVO(entityName))

	private  fun finderWrapper(configure: Configure.() -> Unit):FinderWrapper {

		val conf = Configure().apply(configure)

		FinderWrapper(entityName, conf.where, *conf.parameters).run {
			// A pageSize of -1 leaves pagination unset, while any other value installs a
			// Pagination with that page size.
			if (conf.pageSize != -1) {
				pagination = Pagination().apply {
					pageSize = conf.pageSize
				}
			}
			maxResults = conf.maxResults
			orderBy = conf.orderBy

			return this
		}
	}

	fun find(configure: Configure.() -> Unit): Collection<T> =
		finderWrapper(configure)
			.run { facadeW.findByFinder(this).map { newInstance(it) } }

	fun findOne(configure: Configure.() -> Unit): T? =
			finderWrapper {
				configure()
				// This runs after the caller's block, so any maxResults set there is always
				// overridden to 1.
				maxResults = 1
			}.let { finder ->
				facadeW.findByFinder(finder).firstOrNull()
					?.let { newInstance(it) }
		}

	fun find(where: String, vararg parameters: Any): List<T> =
			facadeW.findByFinder(entityName, where, *parameters)
				.map { newInstance(it) }


	fun findOne(where: String, vararg parameters: Any): T? =
		facadeW.findByFinder(entityName, where, *parameters).firstOrNull()
			?.let { newInstance(it) }

	fun delete(wrapper: T) {
		wrapper.vo.remove()
	}


	fun delete(criteria: String, vararg parameters: Any) =
			facadeW.removeByCriteria(entityName, criteria, *parameters)

	fun save(wrapper: T) {
		wrapper.vo.persist()
	}
}
