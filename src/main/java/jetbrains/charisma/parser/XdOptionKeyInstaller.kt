/*
 * Indexes each entity under a single key, its option string paired with 0, and re-indexes only
 * when that string changes.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollectionKey

import kotlinx.dnq.XdEntity

abstract class XdOptionKeyInstaller<T : XdEntity> : XdEntityKeywordInstaller<T, BaseFieldValue<T>> {
    constructor(treeKey: PrefixCollectionKey<in BaseFieldValue<T>, *>) : super(treeKey) {}

    protected abstract fun getOption(entity: T): String

    override fun getKey(entity: T): Iterable<Pair<String, Int>> {
        return listOf(Pair(getOption(entity), 0))
    }

    override fun requiresUpdate(old: T, current: T): Boolean {
        return getOption(old) != getOption(current)
    }

    /**
     * Matches only stored values whose fieldValue equals the entity, so removing a word that
     * several entities share drops just this entity's entry; values of any other type never match.
     */
    override fun createParamPredicate(expected: T): IPredicate? {
        return IPredicate { given ->
            given is BaseFieldValue<*> && (given.fieldValue == expected)
        }
    }
}
