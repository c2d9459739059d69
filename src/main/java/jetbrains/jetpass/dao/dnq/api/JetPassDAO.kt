package jetbrains.jetpass.dao.dnq.api

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.dao.api.DataAccessException
import jetbrains.jetpass.dao.api.Items
import jetbrains.jetpass.dao.query.parser.Query
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObjectEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import mu.KLogger

/**
 * The items of one kind, kept as entities of [XD], each of which is an [I].
 */
open class JetPassDAO<I : IdItem, out XD : XdUUIDObject>(private val entityType: XdUUIDObjectEntityType<out XD>) {
    /**
     * The filters that queries of the items may name: each takes an item and the arguments of its
     * term.
     */
    protected open val filters: Map<String, (@UnsafeVariance XD, Map<String, String>) -> Boolean> = emptyMap()

    @Suppress("UNCHECKED_CAST")
    val allItems: Items<I>
        get() = object : Items<I> {
            override fun iterator() = entityType.all().asSequence().map { it as I }.iterator()

            override fun query(query: String): Iterable<I> {
                val parsed = Query.parse(query)
                return entityType.all().toList().filter { parsed.matches(it, filters) }.map { it as I }
            }
        }

    @Suppress("UNCHECKED_CAST")
    open fun get(id: String): I? = entityType.resolve(id) as I?

    /**
     * @throws DataAccessException if there is no such item
     */
    fun resolve(item: I): XD = entityType.resolve(item.id) ?: throw DataAccessException("${entityType.entityType} ${item.id} is not found", "not.found")
}

/**
 * Items that the current principal may make and change, as [security] allows.
 */
abstract class JetPassMutableDAO<I : IdItem, out XD : XdUUIDObject>(entityType: XdUUIDObjectEntityType<out XD>) : JetPassDAO<I, XD>(entityType) {
    abstract val security: EntitySecurity<@UnsafeVariance XD>

    /**
     * @throws DataAccessException if the item can't be made as it is, or not by the principal
     */
    open fun assertCreatable(item: I) {
        if (!security.canCreate(null)) throw DataAccessException("No permission to create ${item.id ?: "items"}", "no.permission")
    }

    abstract fun createEntity(item: I): XD

    abstract fun updateEntity(xd: @UnsafeVariance XD, item: I)
}

/**
 * @throws DataAccessException if the item is not found, or the principal may not change it
 */
fun <I : IdItem, XD : XdUUIDObject> JetPassMutableDAO<I, XD>.assertUpdatable(item: I) {
    if (!security.canUpdate(resolve(item))) throw DataAccessException("No permission to update ${item.id}", "no.permission")
}

fun <I : IdItem, XD : XdUUIDObject> JetPassDAO<I, XD>.resolveOrNull(item: I): XD? = try {
    resolve(item)
} catch (e: DataAccessException) {
    null
}

fun <I : IdItem, XD : XdUUIDObject> I.resolveOrNull(dao: JetPassDAO<I, XD>): XD? = dao.resolveOrNull(this)

/**
 * A refused request is told without its stack trace; anything else is an error.
 */
fun KLogger.logError(ex: Throwable, msg: () -> Any?) {
    if (ex is DataAccessException) warn { "${msg()}: ${ex.message}" } else error(ex, msg)
}
