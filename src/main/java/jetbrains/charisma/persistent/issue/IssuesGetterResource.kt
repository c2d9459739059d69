/*
 * Resolves client-posted issue references, lists the actions available in their projects, and
 * counts issues that match search queries. getIssues finds each requested issue either by readable
 * id, with an access check, or by a secured lookup, and drops any that can't be found.
 * getIssuesActions reuses getIssues to collect distinct projects. Both count endpoints go through
 * getCount, which parses the query within an optional folder and builds a secured request. The
 * request parameter "strict" chooses between an exact and a rough count. The single-count endpoint
 * throws on parse errors, while the multi-count endpoint asks getCount not to throw and drops any
 * entry that still raises ParseErrorException.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.charisma.main.findSecuredOrNull
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueAction
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.parser
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.StaticTypedEntityIterable
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.charisma.persistent.issueActionsProviders
import jetbrains.youtrack.api.service.issueByIdProvider
import jetbrains.youtrack.context.Context
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.filters.gapRequest

@Path("issuesGetter")
@Produces("application/json")
class IssuesGetterResource : Resource<Entity> {

    @POST
    fun getIssues(issues: List<Issue>): List<Entity> {
        return issues.mapNotNull { req ->
            val issue = if (req.provides(Issue::idReadable)) {
                // An issue found by readable id is wrapped and kept only if canAccess passes;
                // otherwise the result is null and mapNotNull drops the entry.
                issueByIdProvider.getIssueById(req.idReadable)
                        ?.let { XodusDatabase.wrap(Issue::class.java, it.entity) }
                        ?.takeIf { it.canAccess() }
            } else req.findSecuredOrNull()
            issue?.also {
                // The range is taken only when the request explicitly supplied it; otherwise it is
                // reset to null.
                it.descriptionRange = if (req.provides(Issue::descriptionRange)) req.descriptionRange else null
            }
        }
    }

    @Path("actions")
    @POST
    fun getIssuesActions(issues: List<Issue>): List<IssueAction> {
        // The Set removes duplicates, so several issues in one project contribute that project
        // once.
        val projects = getIssues(issues).map { (it as Issue).xdEntity.project }.toSet()
        return issueActionsProviders.getAllActions(projects).map { IssueAction(it, null) }.sortedBy { it.name }
    }

    @Path("count")
    @POST
    fun getIssuesCount(data: IssueCountResponse): IssueCountResponse {
        return getCount(data, strict = isStrict(), throwParseErrors = true)
    }

    @Path("counts")
    @POST
    fun getIssueCounts(data: MultiCountResponse): MultiCountResponse {
        // Read once and applied to every count in the batch.
        val strict = isStrict()
        return MultiCountResponse().also {
            it.counts = data.counts?.mapNotNull { r ->
                try {
                    getCount(r, strict, throwParseErrors = false)
                } catch (e: ParseErrorException) {
                    null
                }
            }
        }
    }

    /**
     * Without a current request or a "strict" parameter this is false; any value other than "true"
     * (case-insensitive) also gives false.
     */
    private fun isStrict(): Boolean = gapRequest?.getParameter("strict")?.toBoolean() ?: false

    private fun getCount(data: IssueCountResponse, strict: Boolean = false, throwParseErrors: Boolean = false): IssueCountResponse {
        val folder = data.folder?.findSecured()
        // An unspecified unresolvedOnly defaults to false.
        val unresolvedOnly = if (data.provides(IssueCountResponse::unresolvedOnly)) data.unresolvedOnly else false
        val context = Context()
        // With no folder the parser gets an empty context list, and a missing query is parsed as
        // an empty string.
        val parseResult = parser.parse(listOfNotNull(folder?.xdEntity), data.query ?: "", context)
        val parseErrors = parseResult.getParseErrors(context, xdLoggedInUser)?.toList() ?: emptyList()
        // When throwParseErrors is false the errors are kept and show up as count -2 below.
        if (parseErrors.isNotEmpty()) {
            if (throwParseErrors) {
                throw ParseErrorException(
                        parseErrors,
                        context,
                        "query",
                        localizer.localizedMsg("Issue.cant_parse_search_query")
                )
            }
        }
        val builder = requestBuilderFactory.newRequestBuilder(parseResult, context).secure()
        builder.unresolvedOnly(unresolvedOnly ?: false)

        val issues = StaticTypedEntityIterable.instantiate(builder.issues().entityIterable)

        val response = IssueCountResponse()
        with(response) {
            query = data.query
            this.folder = folder
            // -1: count unavailable, -2: the query has parse errors
            count = when {
                // Branch order matters: a non-EntityIterableBase result reports -1 even when the
                // query also had parse errors.
                issues !is EntityIterableBase -> -1
                parseErrors.isNotEmpty() -> -2
                // Strict mode uses the exact size(); otherwise getRoughCount is returned.
                strict -> issues.source.size()
                else -> issues.source.getRoughCount()
            }
        }
        return response
    }
}
