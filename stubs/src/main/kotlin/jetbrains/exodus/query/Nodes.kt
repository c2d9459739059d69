// Stand-in for the entity database's query tree nodes, each evaluating itself over the stored entities.
package jetbrains.exodus.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityData
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.PropertyValues

/**
 * A query tree node. A filtering node tells whether one entity satisfies it; a sorting node
 * reorders the entities its child selects.
 */
abstract class NodeBase {
    /** Called once before an evaluation, to compute what the node needs from the data. */
    open fun prepare(txn: PersistentStoreTransaction) {}

    /** Whether the entity with [id] satisfies this node in [txn]. */
    abstract fun matches(id: EntityId, txn: PersistentStoreTransaction): Boolean

    /** The entities of [ids] this node selects, in its order. */
    open fun apply(ids: List<EntityId>, txn: PersistentStoreTransaction): List<EntityId> = ids.filter { matches(it, txn) }

    open val simpleName: String get() = javaClass.simpleName
    /**
     * Gives back the same node, so any change to the clone also changes the original; the
     * library's nodes return a new copy.
     */
    open fun getClone(): NodeBase = this

    protected fun data(id: EntityId, txn: PersistentStoreTransaction): EntityData? = txn.data(id)

    override fun toString(): String = simpleName
}

/** Selects every entity. */
open class GetAll : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = true
}

/** Selects no entity. */
open class NoneNode : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = false
}

class PropertyEqual(val name: String, val value: Comparable<*>?) : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction): Boolean {
        val stored = data(id, txn)?.props?.get(name) ?: return value == null
        return value != null && PropertyValues.equal(stored, value)
    }

    override fun toString() = "$name = $value"
}

class PropertyNotNull(val name: String) : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = data(id, txn)?.props?.get(name) != null
}

class PropertyRange(val name: String, val min: Comparable<*>, val max: Comparable<*>) : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = PropertyValues.inRange(data(id, txn)?.props?.get(name), min, max)
    override fun toString() = "$name in [$min, $max]"
}

class PropertyStartsWith(val name: String, val starts: String) : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) =
            (data(id, txn)?.props?.get(name) as? String)?.startsWith(starts, ignoreCase = true) == true
}

class PropertyContains(val name: String, val contains: String, val ignoreCase: Boolean = true) : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) =
            (data(id, txn)?.props?.get(name) as? String)?.contains(contains, ignoreCase) == true
}

/** The link [name] holds [to]; with a null target, the link is empty. */
class LinkEqual(val name: String, to: Entity?) : NodeBase() {
    val toId: EntityId? = to?.id

    override fun matches(id: EntityId, txn: PersistentStoreTransaction): Boolean {
        val links = data(id, txn)?.linkSet(name) ?: return false
        val target = toId ?: return links.none { txn.exists(it) }
        return target in links
    }

    override fun toString() = "$name -> $toId"
}

class LinkNotNull(val name: String) : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = data(id, txn)?.linkSet(name)?.any { txn.exists(it) } == true
}

/** The link [linkName] holds an entity (of [linkEntityType]) that satisfies [decorated]. */
class LinksEqualDecorator(val linkName: String, val decorated: NodeBase, val linkEntityType: String) : NodeBase() {
    override fun prepare(txn: PersistentStoreTransaction) = decorated.prepare(txn)

    override fun matches(id: EntityId, txn: PersistentStoreTransaction): Boolean {
        val links = data(id, txn)?.linkSet(linkName) ?: return false
        return links.any { txn.exists(it) && decorated.matches(it, txn) }
    }

    override fun toString() = "$linkName.($decorated)"
}

abstract class BinaryOperator(val left: NodeBase, val right: NodeBase) : NodeBase() {
    override fun prepare(txn: PersistentStoreTransaction) {
        left.prepare(txn); right.prepare(txn)
    }
}

class And(left: NodeBase, right: NodeBase) : BinaryOperator(left, right) {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = left.matches(id, txn) && right.matches(id, txn)
    override fun apply(ids: List<EntityId>, txn: PersistentStoreTransaction): List<EntityId> = right.apply(left.apply(ids, txn), txn)
    override fun toString() = "($left and $right)"
}

class Or(left: NodeBase, right: NodeBase) : BinaryOperator(left, right) {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = left.matches(id, txn) || right.matches(id, txn)
    override fun toString() = "($left or $right)"
}

class Minus(left: NodeBase, right: NodeBase) : BinaryOperator(left, right) {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = left.matches(id, txn) && !right.matches(id, txn)
}

class Concat(left: NodeBase, right: NodeBase) : BinaryOperator(left, right) {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = left.matches(id, txn) || right.matches(id, txn)
    override fun apply(ids: List<EntityId>, txn: PersistentStoreTransaction): List<EntityId> = left.apply(ids, txn) + right.apply(ids, txn)
}

class UnaryNot(val child: NodeBase) : NodeBase() {
    override fun prepare(txn: PersistentStoreTransaction) = child.prepare(txn)
    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = !child.matches(id, txn)
    override fun toString() = "not $child"
}

/** Selects the entities of a given iterable. */
open class IterableDecorator(val iterable: Iterable<Entity>) : NodeBase() {
    @Volatile
    private var ids: Set<EntityId>? = null

    override fun prepare(txn: PersistentStoreTransaction) {
        ids = iterable.mapTo(LinkedHashSet()) { it.id }
    }

    override fun matches(id: EntityId, txn: PersistentStoreTransaction): Boolean {
        val set = ids ?: iterable.mapTo(LinkedHashSet()) { it.id }.also { ids = it }
        return id in set
    }
}

/** Reorders what its child (or the instance) selects; a stable sort, so earlier orders persist among equal keys. */
abstract class Sort(val child: NodeBase?, val ascending: Boolean) : NodeBase() {
    override fun prepare(txn: PersistentStoreTransaction) {
        child?.prepare(txn)
    }

    override fun matches(id: EntityId, txn: PersistentStoreTransaction) = child?.matches(id, txn) ?: true

    protected abstract fun key(id: EntityId, txn: PersistentStoreTransaction): Any?

    override fun apply(ids: List<EntityId>, txn: PersistentStoreTransaction): List<EntityId> {
        val selected = child?.apply(ids, txn) ?: ids
        val keyed = selected.map { it to key(it, txn) }
        val withKey = keyed.filter { it.second != null }
        val sorted = withKey.sortedWith { a, b ->
            if (ascending) PropertyValues.compare(a.second, b.second) else PropertyValues.compare(b.second, a.second)
        }
        return sorted.map { it.first } + keyed.filter { it.second == null }.map { it.first }
    }
}

class SortByProperty(child: NodeBase?, val propertyName: String, ascending: Boolean) : Sort(child, ascending) {
    override fun key(id: EntityId, txn: PersistentStoreTransaction): Any? = txn.data(id)?.props?.get(propertyName)
    override fun toString() = "sort by $propertyName ${if (ascending) "asc" else "desc"}"
}

/** Sorts by a property of the entity a link holds. */
class SortByLinkProperty(child: NodeBase?, val linkEntityType: String, val propertyName: String, val linkName: String, ascending: Boolean) :
        Sort(child, ascending) {
    override fun key(id: EntityId, txn: PersistentStoreTransaction): Any? =
            txn.data(id)?.linkSet(linkName)?.firstOrNull { txn.exists(it) }?.let { txn.data(it)?.props?.get(propertyName) }
}

/** Sorts by a computed key. */
class SortByComparator(child: NodeBase?, ascending: Boolean, private val keyOf: (Entity) -> Comparable<*>?) : Sort(child, ascending) {
    override fun key(id: EntityId, txn: PersistentStoreTransaction): Any? = keyOf(txn.entity(id))
}
