/*
 * Models a saved search that belongs to a user's search request, either as an explicit named
 * search or as a hidden one tied to a query string. The companion creates records with a timestamp
 * and finds, or creates, the current user's hidden search for a trimmed query. Before each flush,
 * names are checked for uniqueness within the same search request. Projects referenced by the
 * query are derived by parsing, and access checks add an extra veto for searches whose owner holds
 * the default queries.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.persistent.parser
import jetbrains.charisma.persistent.project.ProjectFieldValue
import jetbrains.charisma.persistent.sortOrder.hierarchyRootsOrderProvider
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.security.SecurityCache
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.simple.requireIf
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredDateTimeProp
import kotlinx.dnq.xdStringProp
import org.joda.time.DateTime

@ApiClass
@ApiDoc("Represents a saved search.")
class XdSavedQuery(entity: Entity) : XdWatchFolder(entity) {
    companion object : XdNaturalEntityType<XdSavedQuery>("SavedQuery", LegacyStoreContainer) {
        const val ID_PREFIX = "\$s\$"

        /**
         * The date is set before init runs, so the required date is always filled while init can
         * still override it.
         */
        override fun new(init: XdSavedQuery.() -> Unit) = super.new {
            date = DateTime.now()
            init()
        }

        // Looks up the current user's hidden saved search for the query, optionally creating it when permitted
        fun findHidden(query: String?, create: Boolean): XdSavedQuery? {
            // A null query becomes empty and whitespace is trimmed, so " foo " and "foo" resolve
            // to the same hidden search.
            val actualQuery = query?.trim() ?: ""
            val currentUser = xdLoggedInUser
            // A user without a search request has nowhere to attach a hidden search, so nothing is
            // found or created.
            val searchRequest = currentUser.searchRequest ?: return null

            // Creation happens only when asked for and the user holds CREATE_WATCH_FOLDER;
            // otherwise this is a plain lookup that may return null.
            return if (create && currentUser.hasPermission(Permission.CREATE_WATCH_FOLDER)) {
                findOrNew(queryHiddenSearch(actualQuery, searchRequest)) {
                    // A millisecond-based name keeps generated names apart, because beforeFlush
                    // rejects a second search with the same name in the same search request.
                    name = "q_${System.currentTimeMillis()}"
                    this.query = actualQuery;
                    date = DateTime.now()
                    this.searchRequest = searchRequest
                    hidden = true
                }
            } else {
                queryHiddenSearch(actualQuery, searchRequest).firstOrNull()
            }
        }

        private fun queryHiddenSearch(query: String, searchRequest: XdSearchRequest): XdQuery<XdSavedQuery> {
            return XdSavedQuery.query((XdSavedQuery::query eq query) and (XdSavedQuery::searchRequest eq searchRequest) and (XdSavedQuery::hidden eq true))
        }
    }

    var cssClass by xdIntProp()
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("The search query.")
    var query by xdStringProp { requireIf { !hidden } }
    var hidden by xdBooleanProp()
    var date by xdRequiredDateTimeProp()
    var searchRequest: XdSearchRequest by xdParent(XdSearchRequest::savedQueries)
    /**
     * Ownership is not stored here but read through the parent search request.
     */
    override val owner: XdUser
        get() = searchRequest.owner

    override val explicit: Boolean
        get() = !hidden

    /**
     * The text parsed here comes from the ordered-issues provider, not from the query property; a
     * missing provider passes null to the parser.
     */
    override val queryProjects: XdQuery<XdProject> get() {
        val projectFilters = mutableSetOf<IFieldValue<*>>();
        val parser = parser

        val orderedIssuesProvider = hierarchyRootsOrderProvider.getOrderedIssuesProvider(this)
        val queryParseResult = parser.parse(null, orderedIssuesProvider?.getQuery(),
                contextFactory.createContext())
        parseResultUtil.collectSearchedValues(queryParseResult, predefinedFieldProject, projectFilters)

        // Only values that are ProjectFieldValue contribute a project; any other collected value
        // is dropped.
        return projectFilters
                .mapNotNull(fun(projectField: IFieldValue<*>): XdProject? {
                    if (projectField !is ProjectFieldValue) {
                        return null;
                    }
                    return projectField.fieldValue;
                })
                .let { XdProject.query(it) }
    }

    override fun beforeFlush() {
        super.beforeFlush()
        // The duplicate scan runs only for new records or renamed ones, so other edits skip the
        // query.
        if (isNew || hasChanges(XdSavedQuery::name)) {
            val exists = searchRequest.savedQueries.query((XdSavedQuery::name eq name))
                    .asSequence().any { it != this }
            if (exists) {
                throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("SavedQuery.A_saved_search_with_this_name_already_exists") + "($name)", entity))
            }
        }
    }

    /**
     * True when no individual users and no user groups have been granted read access.
     */
    val isSingleUser get() = permittedReadUsers.isEmpty && permittedReadUserGroups.isEmpty

    fun filterSharedVisible(rules: XdQuery<XdWatchRule>) =
            rules.asIterable().filter { isVisible(it.owner) }

    /**
     * Removed searches are never accessible. UPDATE, SHARE and DELETE are refused when the owner
     * holds the default queries, while READ on such a search still goes to the parent check.
     */
    override fun isAccessible(o: Operation, user: XdUser, securityCache: SecurityCache): Boolean {
        return !isRemoved &&
                (o == Operation.UPDATE || o == Operation.SHARE || o == Operation.DELETE)
                        .let { !(it && savedQueriesProvider.isDefaultQueriesOwner(owner)) }
                        .let { it && super.isAccessible(o, user, securityCache) }
    }
}
