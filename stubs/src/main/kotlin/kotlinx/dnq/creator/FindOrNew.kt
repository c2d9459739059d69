// Stand-in for the object layer's find-or-create helpers.
package kotlinx.dnq.creator

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.firstOrNull

/** The first entity of the query, or a new one made with [init]. */
fun <T : XdEntity> XdEntityType<T>.findOrNew(query: XdQuery<T>, init: T.() -> Unit): T = query.firstOrNull() ?: new(init)

/**
 * The entity of the type whose stored values equal those [template] sets, or a new one with them.
 */
fun <T : XdEntity> XdEntityType<T>.findOrNew(template: T.() -> Unit): T {
    val session = entityStore.threadSession ?: throw IllegalStateException("There's no current session to work with.")
    val txn = session.persistentTransaction
    val probe = session.newEntity(entityType)
    wrap(probe).template()
    val data = txn.data(probe.id)!!
    val existing = entityStore.queryEngine.typeAndSubTypes(entityType).asSequence().flatMap { txn.idsOfType(it).asSequence() }.firstOrNull { id ->
        id != probe.id && txn.data(id)?.let { other ->
            data.props.all { (k, v) -> other.props[k] == v } && data.links.all { (k, v) -> other.linkSet(k).containsAll(v) }
        } == true
    }
    if (existing != null) {
        txn.deleteEntity(probe.id)
        return wrap(txn.entity(existing))
    }
    txn.deleteEntity(probe.id)
    return new(template)
}
