/*
 * Keeps a prefix collection in step with entity listener events: added entities are added, removed
 * ones are removed, and an update re-indexes only when requiresUpdate reports a change. Removal
 * walks the words from getKey and drops the entries that the subclass predicate matches.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollectionKey

import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener

abstract class XdEntityKeywordInstaller<T : XdEntity, V : Any> : PrefixTreeInstaller<T, V>, XdEntityListener<T> {
    constructor(treeKey: PrefixCollectionKey<in V, *>) : super(treeKey) {}

    protected abstract fun requiresUpdate(old: T, current: T): Boolean

    override fun addedAsync(added: T) {
        add(added)
    }

    override fun updatedAsync(old: T, current: T) {
        try {
            if (requiresUpdate(old, current)) {
                // Old keys go first, so a word both versions share is removed and then added back
                // for the current entity.
                remove(old)
                add(current)
            }
        } catch (e: EntityRemovedInDatabaseException) {
            // the entity is already gone, only drop its old keys
            remove(old)
        }
    }

    override fun removedAsync(removed: T) {
        remove(removed)
    }

    protected open fun remove(entity: T) {
        // Only the word is taken from each key pair, and the predicate limits removal to this
        // entity's entries.
        for ((word) in getKey(entity)) {
            remove(treeKey, word, createParamPredicate(entity))
        }
    }

    open fun listen() {
    }

    protected abstract fun createParamPredicate(expected: T) : IPredicate?
}
