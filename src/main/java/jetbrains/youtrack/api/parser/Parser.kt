package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

/**
 * Parses search queries.
 */
interface Parser {
    /**
     * Parses [query] within [folders], whose issues it is limited to; null or no folders search
     * all issues.
     */
    fun parse(folders: List<XdIssueFolder>?, query: String?, context: IContext): IParseResult
}
