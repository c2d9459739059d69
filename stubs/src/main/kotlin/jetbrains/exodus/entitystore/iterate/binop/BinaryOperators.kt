// Stand-in for the entity database's binary operations on iterables (intersection, union, minus, concatenation).
package jetbrains.exodus.entitystore.iterate.binop

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

abstract class BinaryOperatorEntityIterable(txn: PersistentStoreTransaction?, val left: EntityIterableBase, val right: EntityIterableBase) :
        EntityIterableBase(txn) {
    protected abstract fun combine(l: List<EntityId>, r: List<EntityId>): List<EntityId>
    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = combine(left.ids(txn), right.ids(txn))
}

/** Ids of the left operand also in the right one, in the left order. */
class IntersectionIterable(txn: PersistentStoreTransaction?, left: EntityIterableBase, right: EntityIterableBase) :
        BinaryOperatorEntityIterable(txn, left, right) {
    override fun combine(l: List<EntityId>, r: List<EntityId>): List<EntityId> {
        val set = r.toHashSet()
        return l.filter { it in set }.distinct()
    }
}

/** Ids of either operand, each once: the left ones first. */
class UnionIterable(txn: PersistentStoreTransaction?, left: EntityIterableBase, right: EntityIterableBase) :
        BinaryOperatorEntityIterable(txn, left, right) {
    override fun combine(l: List<EntityId>, r: List<EntityId>): List<EntityId> = LinkedHashSet<EntityId>(l).apply { addAll(r) }.toList()
}

class MinusIterable(txn: PersistentStoreTransaction?, left: EntityIterableBase, right: EntityIterableBase) :
        BinaryOperatorEntityIterable(txn, left, right) {
    override fun combine(l: List<EntityId>, r: List<EntityId>): List<EntityId> {
        val set = r.toHashSet()
        return l.filter { it !in set }
    }
}

class ConcatenationIterable(txn: PersistentStoreTransaction?, left: EntityIterableBase, right: EntityIterableBase) :
        BinaryOperatorEntityIterable(txn, left, right) {
    override fun combine(l: List<EntityId>, r: List<EntityId>): List<EntityId> = l + r
}
