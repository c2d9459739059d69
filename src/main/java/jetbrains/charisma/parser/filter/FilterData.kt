/*
 * Parses a query against an optional folder once, at construction, and keeps the parse result with
 * its context, so errors and issue queries come from the same parse. getIssues builds a request
 * from that result for the stored user and can add security, an unresolved-only limit and sorting.
 * create is the entry point that trims the query and drops a folder the owner cannot read.
 */
package jetbrains.charisma.parser.filter

import java.io.Serializable
import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.persistent.parser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.ParseError
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.query.XdQuery

class FilterData(private var folder: XdIssueFolder?, private val query: String?, private var user: XdUser) : Serializable {
    val context: IContext = contextFactory.createContext()
    val filter: IParseResult = parser.parse(listOfNotNull(folder), query, context)

    fun getParseErrors(): Iterable<ParseError>? = filter.getParseErrors(context, user)

    fun getIssues(secured: Boolean, sorted: Boolean, unresolvedOnly: Boolean): XdQuery<XdIssue> {
        var builder = requestBuilderFactory
                .newRequestBuilder(filter, context)
                .me(user)
        if (secured) {
            builder = builder.secure()
        }
        builder.unresolvedOnly(unresolvedOnly)

        // Explicit sorting is skipped when relevance sorting applies: sorted=true with
        // canBeSortedByRelevance() true makes no sort() call.
        val sorted = sorted && !canBeSortedByRelevance()

        if (sorted) {
            builder = builder.sort()
        }
        return builder.issues()
    }

    fun canBeSortedByRelevance(): Boolean {
        return parseResultUtil.shouldSortByRelevance(user, filter, folder)
    }

    companion object {

        fun create(query: String?, folder: XdIssueFolder?, owner: XdUser): FilterData {
            // A folder without READ access for the owner becomes null, so parsing sees no folder,
            // and a null query stays null.
            return FilterData(folder?.run { folder.takeIf { isAccessible(Operation.READ, owner) } }, query?.trim(), owner)
        }
    }
}
