/*
 * A sort term takes an issue query and a context and returns the query in its order.
 */
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery

/**
 * One "sort by" term.
 */
interface SortProperty {
    fun sort(issues: XdQuery<XdIssue>, context: IContext): XdQuery<XdIssue>
}
