/*
 * Serves the /users REST collection. It lists the users the logged-in user may read, resolves a
 * single user from several id forms, and filters users by a search query. The filter can also use
 * permission, project, banned and issue arguments read from the request URI. Each element is
 * wrapped in a resource that offers its sub-paths to plugins before the default delegate lookup.
 * Filtering reads the injected UriInfo, so it needs an active request.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.Path
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermissionInAtLeasOneProject
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.plugin.PluggableResource
import jetbrains.charisma.service.userFilterService
import jetbrains.gap.resource.get
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import kotlinx.dnq.query.asSequence

@Path("/users")
open class UsersResource : PluggableResource<User>(gapStoreProvider, SimpleTypeMapping(XdUser, User::class.java)) {

    override fun getElementResource(element: DatabaseEntity): Any {
        // A local class, so each element resource holds both its entity and the enclosing
        // UsersResource, which it passes to the base class.
        class ElementResource(private val element: DatabaseEntity) : RootSequenceElementResource<DatabaseEntity>(element, this@UsersResource), DelegateBasedSubResourceGetter<DatabaseEntity>, TestEmailSender<DatabaseEntity>, TestJabberSender<DatabaseEntity> {

            /**
             * A plugin resource for the path wins, and the default delegate getter is used only
             * when no plugin matches.
             */
            override fun doGetSubResource(path: String): Any =
                    findPluginResource(path, element) ?: super<DelegateBasedSubResourceGetter>.doGetSubResource(path)
        }

        return ElementResource(element)
    }

    fun assertUpdateAccess() {
        // Callers without CREATE_USER are rejected by assertAccess.
        assertAccess(xdLoggedInUser.hasPermission(Permission.CREATE_USER))
    }

    /**
     * Users the caller cannot read at basic level are dropped before wrapping.
     */
    override fun getAll(): Sequence<DatabaseEntity> = XdUser.allUsers.asSequence()
            .filter { it.isAccessible(Operation.READ_BASIC, xdLoggedInUser) }
            .map { typeMapping.wrap(it.entity) }

    /**
     * Lookup order is findUser first. If that fails, an id with two hyphen-separated parts (e.g.
     * "1-5") goes to the generic lookup, and one with five parts is tried as a hub UUID. Any other
     * shape, or a failed step, ends in elementNotFound.
     */
    override fun getElementById(id: String): Any {
        return XdUser.findUser(id)?.let {
            getElementResource(typeMapping.wrap(it.entity))
        } ?: (if (id.split("-").size == 2) {
            super.getElementById(id)
        } else if (id.split("-").size == 5) {
            //may be it is uuid
            hubUuidResolver.resolveUser(id)?.let {
                getElementResource(typeMapping.wrap(it.entity))
            }
        } else {
            null
        }) ?: throw elementNotFound(id)
    }

    override fun filterAll(query: String?): Sequence<DatabaseEntity> {
        // When issueId is given, the single-issue context is set before any searching.
        args["issueId"]?.let {
            IssuesResource.setContextSingleIssueSafe(transientEntityStore, it)
        }

        // An unknown permission name yields null, which selects the permission-free search below
        // instead of failing.
        val permission: Permission? = args["permission"]?.let { permissionName ->
            Permission.values().firstOrNull { it.key == permissionName }
        }

        // Several projectId values may be passed, and ids that match no project are skipped
        // silently.
        val projects = args.queryParameters["projectId"]
                ?.mapNotNull { Project.findById(it)?.xdEntity }
                ?: emptyList<XdProject>()

        // A null query is searched as empty text.
        return (query?.trim() ?: "").run {
            when (permission) {
                null -> userFilterService.searchInPrefixTree(this, projects) { it.isAccessible(Operation.READ_BASIC, xdLoggedInUser) }
                else -> {
                    // Any value other than "true" (case-insensitive) counts as false.
                    val allProjects = args[ALL_PROJECTS_PERMISSION]?.toBoolean() ?: false

                    // With no projects, the permission may be held anywhere. When allProjects is
                    // true, hasPermissionInProject gets the whole project array at once. Otherwise
                    // hasPermissionInAtLeasOneProject is used. Every variant also requires basic
                    // read access.
                    val filter: (XdUser) -> Boolean = when {
                        projects.isEmpty() -> {
                            { it.hasPermission(permission) && it.isAccessible(Operation.READ_BASIC, xdLoggedInUser) }
                        }
                        allProjects -> {
                            val projectsArray = projects.toTypedArray();
                            { it.hasPermissionInProject(permission, *projectsArray) && it.isAccessible(Operation.READ_BASIC, xdLoggedInUser) }
                        }
                        else -> {
                            { it.hasPermissionInAtLeasOneProject(permission, projects) && it.isAccessible(Operation.READ_BASIC, xdLoggedInUser) }
                        }
                    }
                    userFilterService.searchInPrefixTree(this, filter)
                }
            }
        }.map { XodusDatabase.wrap(User::class.java, it.entity) }.let {
            // Applied only when banned is present. Since toBoolean maps anything but "true" to
            // false, banned=abc returns only unbanned users.
            args["banned"]?.toBoolean()?.let { banned -> it.filter { it.banned == banned } } ?: it
        }
    }

    companion object {
        const val PROJECT_ID_PARAMETER: String = "projectId"
        const val PERMISSION_NAME_PARAMETER: String = "permission"
        const val BANNED_PARAMETER: String = "banned"
        const val ALL_PROJECTS_PERMISSION: String = "allProjects"
    }

    /**
     * Injected by JAX-RS per request. Reading it outside a request throws because the lateinit
     * property is uninitialized.
     */
    @Context
    private lateinit var args: UriInfo
}
