/*
 * Serves the filterFields REST collection by listing the filter fields the logged-in user may see
 * and by resolving one field by id, narrowing both by projects. Ids in the fld parameter resolve
 * to folders, and their projects form the context set. The query parameter yields a second set
 * through filteredProjectsProvider. defineRequestedProjects combines the two sets, and matchesAny
 * or matchesAll then test each field's usedIn against the result.
 */
package jetbrains.charisma.keyword

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.gap.resource.get
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tryFindById

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.toSet

import webr.framework.controller.BaseApplication

// you can use URL query parameter "fieldTypes" to restrict suggested fields to the certain field types
@Path("filterFields")
@Produces(MediaType.APPLICATION_JSON)
class FilterFieldsResource : SequenceGetter<FilterField> {

    /**
     * Injected per request by JAX-RS, and getAll, getFolders and getElementById read query
     * parameters from it; reading it before injection throws.
     */
    @Context
    private lateinit var args: UriInfo

    override fun getAll() : Sequence<FilterField> {
        // Without fieldTypes, the three type wildcards are used, so no type restriction is applied
        // beyond what those wildcards cover.
        val acceptedFieldTypes = args.queryParameters[TYPES_PARAM]?.toSet()
                ?: setOf(predefinedFilterFieldAware.typeWildCard, customFilterFieldAware.typeWildCard, boardSprintFilterFieldAware.typeWildCard)
        // Any filteringType other than "contains", including none, selects the stricter
        // all-projects match.
        val isContainsStrategy = "contains" == args[FILTERING_TYPE_PARAM]
        val includeNonFilterFields = args[NON_FILTER_FIELD_PARAM]?.toBoolean() ?: false
        val fields = getFilterFieldsByType(acceptedFieldTypes, includeNonFilterFields)
        val folders = getFolders()
        val contextProjects = getProjectsFromContext(folders)
        val queryProjects = getProjectsFromQuery(folders)
        val requestedProjects = defineRequestedProjects(contextProjects, queryProjects)

        // Each field is first dropped by the single-project rule, then tested for project match;
        // the filtered list is wrapped as a sequence afterwards.
        return fields.filter { field ->
            if (isContainsStrategy) {
                !isProhibitedProjectFieldIn(field, contextProjects) && matchesAny(field, requestedProjects)
            } else {
                !isProhibitedProjectFieldIn(field, contextProjects) && matchesAll(field, requestedProjects)
            }
        }.asSequence()
    }

    /**
     * An empty query skips the provider and gives an empty set; otherwise the folders are passed
     * to the provider together with the query.
     */
    private fun getProjectsFromQuery(contextFolders: Iterable<XdIssueFolder>?) = if(query.isEmpty()) {
        emptySet<XdProject>()
    } else {
        filteredProjectsProvider.getPositiveProjects(contextFolders, query, jetbrains.youtrack.context.Context()).toSet()
    }

    /**
     * Null folders, meaning no fld parameter, give an empty set; a project shared by several
     * folders appears once.
     */
    private fun getProjectsFromContext(contextFolders: Iterable<XdIssueFolder>?) = contextFolders?.flatMap { it.queryProjects.asIterable() }?.toSet() ?: emptySet()

    /**
     * Read from the raw request rather than UriInfo; a missing parameter becomes the empty string.
     */
    private val query
        get() = (BaseApplication.getRequest().getParameter("query") ?: "") as String

    /**
     * Returns null when fld is absent. Duplicate ids are resolved once, and each id is tried as a
     * project key first, then as a folder id. An unknown id fails with 400 and an unreadable
     * folder fails with 403.
     */
    private fun getFolders(): List<XdIssueFolder>? = args.queryParameters[PROJECTS_PARAM]?.distinct()?.map { id ->
        val folder = XdProject.findByKey(id) ?: XdIssueFolder.tryFindById(id)
        ?: throw BadRequestException("Folder with id: $id is not found")
        if (!folder.isAccessible(Operation.READ)) {
            throw ForbiddenException("Folder with id: $id is not accessible")
        }
        folder
    }

    @Path("{id}")
    override fun getElementById(@PathParam("id") id: String): Any {
        val field = filterFieldAwareCollection.find(id)?.let { filterFieldAwareCollection.wrap(it) } ?: throw NotFoundException("No filter field with id $id")
        val folders = getFolders()
        val contextProjects = getProjectsFromContext(folders)
        val queryProjects = getProjectsFromQuery(folders)
        // With exactly one context project, the field whose base is predefinedFieldProject is
        // rejected with 400 here instead of being silently filtered out.
        if (isProhibitedProjectFieldIn(field, contextProjects)) {
            throw BadRequestException("No field ${field.presentation}, ${PROJECTS_PARAM}=" + args.queryParameters[PROJECTS_PARAM] + " contains only one project")
        }
        val requestedProjects = defineRequestedProjects(contextProjects, queryProjects)
        // Single lookup always uses the any-project match, whatever filteringType says.
        if (!matchesAny(field, requestedProjects)) {
            throw BadRequestException("No field ${field.presentation} for these projects")
        }
        // The field carries both project sets of this request into the returned resource.
        field.queryProjects = queryProjects
        field.contextProjects = contextProjects
        return getElementResource(field)
    }

    /**
     * Each id goes through getElementById, so an unknown or rejected id fails the whole call.
     * Values are merged and deduplicated by presentation, and the first one seen is kept.
     */
    @RestInternal
    @GET
    @Path("mergedFieldsValues")
    fun getMergedFilterFieldsValues() : List<FilterFieldValue> = args.queryParameters[FIELD_IDS_PARAM]?.distinct().orEmpty().asSequence()
            .map { getElementById(it) }
            .map { it as? ReadOnlyEntityWithSubResources<*> }
            .map { it?.doGet() as FilterField? }
            .filterNotNull()
            .flatMap { it.values.asSequence() }
            .distinctBy { it.presentation }
            .toList()

    override fun getElementResource(element: FilterField): Any = ReadOnlyEntityWithSubResources(element)

    /**
     * Because && binds tighter than ||, a null usedIn matches on its own. Otherwise the field must
     * be used in every requested project and be accessible in each. An empty requestedProjects
     * matches any field, since containsAll and all are then true.
     */
    private fun matchesAll(field: FilterField, requestedProjects: Set<XdProject>) =
            field.usedIn == null || field.usedIn!!.containsAll(requestedProjects)
            && requestedProjects.all { field.isAccessibleInProject(it) }

    /**
     * An empty request set widens to all projects. For a field used in A and B, requests {} check
     * A and B, while requests {B, C} check only B. The field matches if it is accessible in any
     * checked project.
     */
    private fun matchesAny(field: FilterField, requestedProjects: Set<XdProject>): Boolean {
        return field.usedIn == null ||
            field.usedIn!!.intersect(if (requestedProjects.isNotEmpty()) requestedProjects else XdProject.all().toSet())
                .any { field.isAccessibleInProject(it) }
    }

    private fun isProhibitedProjectFieldIn(field: FilterField, contextProjects: Set<XdProject>) =
            contextProjects.size == 1 && field.baseField == predefinedFieldProject

    /**
     * Fields are narrowed to the logged-in user here, before any project matching.
     */
    private fun getFilterFieldsByType(types: Set<String>, includeNonFilterFields: Boolean): Iterable<FilterField> {
        return filterFieldAwareCollection.getAccessibleFilterFields(xdLoggedInUser, types, includeNonFilterFields)
    }

    /**
     * Query parameter names; fld carries project keys or folder ids.
     */
    companion object {
        private const val TYPES_PARAM = "fieldTypes"
        private const val PROJECTS_PARAM = "fld"
        private const val FIELD_IDS_PARAM = "fieldIds"
        private const val NON_FILTER_FIELD_PARAM = "getUnusedVisibleFields"
        private const val FILTERING_TYPE_PARAM = "filteringType"
    }

}
