/*
 * Looks up the stored field value for a keyword in a shared prefix tree, and declares two field
 * name constants. The key is split into words and a prefix iterator is moved along them. The first
 * stored value that is an instance of the given class and whose field value equals the given value
 * is returned. Otherwise the result is null.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.impl.WordStringUtil

fun findKeyWord(keyWordBundle: IPrefixTrees, clazz: Class<out IFieldValue<*>>, key: String?, treeKey: PrefixIterableKey<out IFieldValue<*>>, value: Any?): IFieldValue<*>? {
    if (key == null) {
        return null
    }
    val predicate = IPredicate { v -> matchesKeyword(clazz, value, v) }

    return keyWordBundle.read(treeKey, { prefixTree: PrefixIterable<out IFieldValue<*>> ->
        var result: IFieldValue<*>? = null
        val iterator = prefixTree.prefixIterator()
        val words = WordStringUtil.toWords(key, true, false)
        // A key with no words yields null without moving the iterator, and so does a failed move.
        if (!words.isEmpty()) {
            val wordsIterable = charIterableFactory.createWordsIterable(words, 0, words.size - 1)

            if (iterator.move(wordsIterable)) {
                result = iterator.getValues(predicate)
                        .firstOrNull() as IFieldValue<*>?
            }
        }
        result
    }) as IFieldValue<*>?
}

private fun matchesKeyword(clazz: Class<*>, value: Any?, v: Any?): Boolean {
    if (v is IFieldValue<*>) {
        val fieldValue = v
        if (clazz.isInstance(fieldValue)) {
            return value == fieldValue.fieldValue
        }
    }
    return false
}

const val DESCRIPTION_FIELD = "description"
const val SUMMARY_FIELD = "summary"
