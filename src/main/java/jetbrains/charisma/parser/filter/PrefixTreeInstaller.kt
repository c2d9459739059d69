/*
 * Fills a shared prefix tree with values built from entities. For each entity, a subclass supplies
 * keys paired with match offsets and a value is created per key. Each nonempty, non-taboo key is
 * split into words and stored under the tree key, and remove drops entries for a key that match a
 * predicate. splitWords helps subclasses produce suffix keys with offsets.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.WordType
import jetbrains.youtrack.parser.impl.WordStringUtil

open class PrefixTreeInstaller<T, V>(protected var treeKey: PrefixCollectionKey<in V, *>) {

    protected open val prefixTrees: IPrefixTrees
        get() = ServiceLocator.getBean("prefixTrees") as IPrefixTrees

    open val name: String
        get() = javaClass.name

    fun install(initialValues: Iterable<T>) {
        initialValues.forEach { this.add(it) }
    }

    /**
     * Subclasses used through install or add must override this, because the default throws.
     */
    protected open fun getKey(entity: T): Iterable<Pair<String, Int>> {
        throw UnsupportedOperationException()
    }

    /**
     * The default passes only the key's offset, so a subclass overrides either this form or the
     * one taking a matching start.
     */
    protected open fun createFieldValue(key: Pair<String, Int>, entity: T): V? {
        return createFieldValue(entity, key.second)
    }

    protected open fun createFieldValue(entity: T, matchingStart: Int): V? {
        throw UnsupportedOperationException()
    }

    protected open fun add(entity: T) {
        for (key in getKey(entity)) {
            val value = createFieldValue(key, entity)
            if (value != null) {
                add(treeKey, key.first, value)
            }
        }
    }

    fun <N> add(treeKey: PrefixCollectionKey<in N, *>, key: String?, value: N) {
        // Null, empty and taboo keys are ignored here, and remove ignores the same keys, so both
        // sides stay consistent.
        if (key.isNullOrEmpty() || isTabooWord(key)) {
            return
        }

        val words = toWords(key)
        val sKey = charIterableFactory.createWordsIterable(words, 0, words.size - 1)
        prefixTrees.putPrefix(treeKey, sKey, value)
    }

    fun remove(treeKey: PrefixCollectionKey<*, *>, oldKey: String?, predicate: IPredicate?) {
        if (oldKey.isNullOrEmpty() || isTabooWord(oldKey)) {
            return
        }

        val words = toWords(oldKey)
        val sKey = charIterableFactory.createWordsIterable(words, 0, words.size - 1)
        prefixTrees.removePrefixes(treeKey as PrefixIterableKey<*>, sKey, predicate)
    }

    protected open fun toWords(key: String?): List<IWord> {
        return WordStringUtil.toWords(key, true, false)
    }

    protected open fun isTabooWord(key: String?): Boolean {
        return false
    }

    companion object {
        /**
         * Returns one pair per suffix that starts at the first word or at a TOKEN word. Each pair
         * holds the text rebuilt from that word to the end and its start offset plus baseOffset,
         * so a match can be placed within a larger string.
         */
        fun splitWords(s: String?, baseOffset: Int): Iterable<Pair<String, Int>> {
            val res = ArrayList<Pair<String, Int>>()
            val words = WordStringUtil.toWords(s, false, false)
            var firstIdx = 0
            val total = words.size

            while (firstIdx < total) {
                // the first word and every token start a suffix key
                val i = firstIdx++
                val word = words[i]
                if (word.type == WordType.TOKEN || i == 0) {
                    val suffix = WordStringUtil.toString(words, i)
                    res.add(Pair(suffix, baseOffset + word.startOffset))
                }
            }

            return res
        }
    }
}
