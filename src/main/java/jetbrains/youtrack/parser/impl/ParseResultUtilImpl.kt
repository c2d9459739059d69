package jetbrains.youtrack.parser.impl

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.predefinedFieldResolved
import jetbrains.charisma.keyword.predefinedFieldUpdated
import jetbrains.charisma.parser.search.FieldSort
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.ParseResultUtil
import jetbrains.youtrack.api.parser.SortProperty
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import org.springframework.stereotype.Component

@Component("parseResultUtil")
class ParseResultUtilImpl : ParseResultUtil {

    /**
     * The "sort by" terms of the query, else the latest updated first.
     */
    override fun sort(issues: XdQuery<XdIssue>, parseResult: IParseResult, context: IContext): XdQuery<XdIssue> {
        val sorts = (parseResult as? ParseResultImpl)?.sorts.orEmpty()
        return sort(issues, sorts.ifEmpty { listOf(FieldSort(predefinedFieldUpdated, null)) }, context)
    }

    /**
     * Sorts are stable, so the last term is applied first and the first one orders the result.
     */
    override fun sort(issues: XdQuery<XdIssue>, sortProperties: List<SortProperty>, context: IContext): XdQuery<XdIssue> =
            sortProperties.asReversed().fold(issues) { sorted, property -> property.sort(sorted, context) }

    /**
     * Whether the query names the resolved date or the state of issues.
     */
    override fun shouldIgnoreUnresolvedSetting(parseResult: IParseResult): Boolean {
        val root = (parseResult as? ParseResultImpl)?.root ?: return false
        return root.walk().any { node ->
            when (node) {
                is FieldNode -> node.choices.any { isResolution(it.field) || (it.field as? BaseField)?.isIgnoreUnresolvedSetting(it.value) == true }
                is HasNode -> isResolution(node.field)
                else -> false
            }
        }
    }

    private fun isResolution(field: IField) =
            field == predefinedFieldResolved || field.customFieldPrototype?.getProperty("typeName") == STATE_TYPE

    /**
     * No order of relevance is kept for text searches, so queries are always sorted.
     */
    override fun shouldSortByRelevance(user: XdUser, parseResult: IParseResult, folder: XdIssueFolder?): Boolean = false

    override fun collectSearchedValues(parseResult: IParseResult, field: IField, values: MutableCollection<IFieldValue<*>>) {
        val result = parseResult as? ParseResultImpl ?: return
        result.positiveNodes().filterIsInstance<FieldNode>().flatMap { it.choices.asSequence() }.filter { it.field == field }
                .forEach { choice ->
                    values += choice.value
                    choice.rangeEnd?.let { values += it }
                }
    }

    companion object {
        /**
         * The type name of state fields.
         */
        private const val STATE_TYPE = "state[1]"
    }
}
