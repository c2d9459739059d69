/*
 * Suggests values for a query field: each of the field's prefix trees gives the values stored
 * under the typed prefix. Only values that are suggestible, fit the context and are accepted by
 * the field are kept, each once. Every kept value becomes a suggestion covering the whole prefix.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.impl.LocalContextImpl
import jetbrains.youtrack.parser.impl.accepts
import jetbrains.youtrack.parser.impl.fitsContext
import jetbrains.youtrack.parser.impl.suggestible
import jetbrains.youtrack.parser.impl.treeValue
import org.springframework.stereotype.Component

/**
 * The values of a field whose names begin with a prefix, in the order of the field's values.
 */
@Component("suggestsProvider")
class SuggestsProviderImpl : SuggestsProvider {

    override fun getSuggestedValues(field: IField, prefix: String, projects: Collection<XdProject>): Sequence<Suggestion> {
        val context = contextFactory.createContext()
        context.currentActivity = IContext.Activity.SUGGESTING_QUERY
        if (projects.isNotEmpty()) {
            context.contextProjects = projects
        }
        val key = charIterableFactory.createCharSequenceIterable(prefix)
        // Suggestions are built against this one-field context, spanning from offset 0 to the
        // prefix length.
        val local = LocalContextImpl(context, listOf(field))
        val values = field.getTreeKeys(context).asSequence().flatMap { treeKey ->
            prefixTrees.read(treeKey) { tree ->
                val iterator = tree.prefixIterator()
                // A prefix that is absent from the tree gives no values; otherwise at most
                // MAX_VALUES come from this tree.
                if (iterator.move(key)) iterator.getDescendantValues(null).take(MAX_VALUES).toList() else emptyList()
            }.asSequence()
        }.mapNotNull { treeValue(it) }.filter { it.suggestible() && it.fitsContext(context) && field.accepts(it, context) }.distinct()
        // The cap applies before sorting, so with more matches than MAX_VALUES the ones kept are
        // those found first, not the first in the field's order.
        return values.take(MAX_VALUES).sortedWith(field.getFieldValuesComparator())
                .mapNotNull { it.getSuggestion(local, prefix, 0, prefix.length) }
    }

    companion object {
        /**
         * The most values a tree gives for one prefix.
         */
        private const val MAX_VALUES = 500
    }
}
