package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

/**
 * What is done with a parsed query besides finding its issues.
 */
interface ParseResultUtil {
    /**
     * The issues in the order the query asks for, else in the default order.
     */
    fun sort(issues: XdQuery<XdIssue>, parseResult: IParseResult, context: IContext): XdQuery<XdIssue>

    fun sort(issues: XdQuery<XdIssue>, sortProperties: List<SortProperty>, context: IContext): XdQuery<XdIssue>

    /**
     * Whether the query itself tells resolved issues from unresolved ones, so that the setting
     * to show unresolved issues only does not apply.
     */
    fun shouldIgnoreUnresolvedSetting(parseResult: IParseResult): Boolean

    fun shouldSortByRelevance(user: XdUser, parseResult: IParseResult, folder: XdIssueFolder?): Boolean

    /**
     * Adds to [values] the values the query searches [field] for.
     */
    fun collectSearchedValues(parseResult: IParseResult, field: IField, values: MutableCollection<IFieldValue<*>>)
}
