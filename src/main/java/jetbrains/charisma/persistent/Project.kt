/*
 * Exposes a stored project entity (XdProject) as a REST resource whose properties are delegates
 * over that entity, with many hidden unless the caller passes securityFilter. doUpdateFrom copies
 * the fields an incoming Project provides onto this one, resolving referenced users and groups to
 * existing entities and checking the reply-to address. Access checks chain: basic read falls back
 * to detailed read, which falls back to the update-settings permission. The companion object holds
 * the shared filters and delegates and looks projects up by id or short name.
 */
package jetbrains.charisma.persistent

import com.intellij.hub.core.data.uri.DataURI
import javax.ws.rs.NotFoundException
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.config.SingleSmtpAddressWrapper
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.persistence.customfields.projectFieldsPlugin
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.globalSettings.SmtpFromDelegate
import jetbrains.charisma.persistent.security.Organization
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.security.ringTeamApi
import jetbrains.charisma.persistent.sortOrder.ProjectSortOrder
import jetbrains.charisma.ring.ProjectUuidDelegate
import jetbrains.charisma.ring.ringDataStore
import jetbrains.charisma.service.locationService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.historicalNames
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findEntityById
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.persistent.icon
import jetbrains.youtrack.persistent.setIcon
import kotlin.reflect.KProperty1
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.toList

@RestPublic
open class Project : IssueFolder() {
    override val xdEntity: XdProject by entityDelegate()

    var startingNumber by long()
    var shortName by string()
    var description by string()
    /**
     * Shown only to callers for whom canAccessDetailedInformation() is true, like every property
     * filtered by securityFilter.
     */
    var leader by directed(User::class.java).filter(securityFilter)

    var createdBy by directed(User::class.java).filter(securityFilter)

    @RestInternal
    var scheduledForRemoval by boolean()

    @RestInternal
    var organization by nullableDelegate<Project, Organization> {
        // Unlike other links, visibility depends on a global READ_ORGANIZATION permission, and
        // canUpdateProperty always rejects this property.
        BidirFromManyWrapper(Organization::class.java, Organization::projects.name, LinkMetaData(null, ChildLinkResourceFactory()))
    }.filter(organizationFilter)

    /**
     * Children are served through the ProjectIssues resource and filtered per issue by
     * reportedIssuesChildFilter.
     */
    override var issues by child_many(Issue::class.java, Issue::project).resource(ProjectIssues).filter(reportedIssuesChildFilter())

    var customFields by projectFieldsPlugin.getDelegate(this)

    @Deprecated(message = "use customFields")
    var fields by projectFieldsPlugin.getDelegate(this)

    @RestInternal
    open val usages by readOnlyDelegate {
        projectUsagesProvider.getProjectUsages(this)
    }.resource(IterableValueResourceFactory()).filter(securityFilter)

    var archived by boolean().filter(securityFilter)
    open val team: UserGroup? by readOnlyDelegate {
        // Null when the team API reports no team; otherwise the returned entity is wrapped as a
        // UserGroup resource.
        ringTeamApi.getProjectTeam(xdEntity)?.let {
            (XodusDatabase.wrap(UserGroup::class.java, it.entity)) as UserGroup
        }
    }.filter(securityFilter)

    /**
     * Shares one SmtpFromDelegate with the companion object, which is built with the names of both
     * fromEmail and fromPersonal.
     */
    var fromEmail by nullableDelegate { fromEmailDelegate }.filter(securityFilter)
    /**
     * The same flag decides in doUpdateFrom whether the sender name or the sender address is
     * applied.
     */
    open val defaultSmtp: Boolean
        get() = xdNotificationsConfig.defaultSmtp

    @RestInternal
    open val isDemo: Boolean
        get() = xdEntity.isDemo

    @RestInternal
    var fromPersonal by string()

    var replyToEmail by string().filter(securityFilter)

    @RestInternal
    var ringId by nullableDelegate { hubUuidDelegate }

    var template by boolean().filter(securityFilter)

    @RestInternal
    open var icon by string().filter(securityFilter)

    open val iconUrl by readOnlyDelegate { ringDataStore.getProjectIconUrl(xdEntity) }

    @RestInternal
    open val defaultIconUrl by readOnlyDelegate { ringDataStore.getProjectDefaultIconUrl(xdEntity) }.filter(securityFilter)

    @RestInternal
    open val hubResourceId by readOnlyDelegate { ringDataStore.getProjectResourceId(xdEntity) }.filter(securityFilter)

    /**
     * Lists the names the project had before, taken from the entity's historicalNames link.
     */
    @RestInternal
    open val historicalShortNames by readOnlyDelegate { xdEntity.historicalNames.toList().map { it.name } }

    @RestInternal
    open val plugins by readOnlyDelegate(SingleValueResourceFactory()) { ProjectPlugins(this) }

    @RestInternal
    open val fieldsSorted by boolean()

    @RestInternal
    var defaultVisibilityGroup by directed(UserGroup::class.java).filter(securityFilter)

    @RestInternal
    var relevantVisibilityGroups by directed_many(UserGroup::class.java).filter(securityFilter)

    /**
     * True when at least one of the project's articles passes the article security filter for the
     * current user.
     */
    @RestInternal
    open val hasArticles by readOnlyDelegate { articleSecurityService.filterAccessible(xdEntity.articles).isNotEmpty }

    override fun doUpdateFrom(that: Entity) {
        apply(this, that, Project::name)
        apply(this, that, Project::shortName)
        apply(this, that, Project::description)
        // hosted instances on the default SMTP server only let the sender name be changed
        if (xdNotificationsConfig.defaultSmtp && ConfigurationUtil.isYoutrackHosted) {
            apply(this, that, Project::fromPersonal)
        } else {
            apply(this, that, Project::fromEmail)
        }

        // A blank value is stored as null; otherwise the text is run through the SMTP address
        // parser as a check, the parse result is dropped and the original text is kept.
        apply(this, that, Project::replyToEmail) { p ->
            if (p.replyToEmail.isNullOrBlank()) {
                null
            } else {
                SingleSmtpAddressWrapper().parse(p.replyToEmail)
                p.replyToEmail
            }
        }

        apply(this, that, Project::ringId)
        apply(this, that, Project::template)

        // Replaces the incoming user reference with the matching stored entity; a null leader
        // stays null.
        apply(this, that, Project::leader) { p -> p.leader?.find() }

        apply(this, that, Project::archived)
        apply(this, that, Project::defaultVisibilityGroup) { p -> p.defaultVisibilityGroup?.find() }

        applyLink(this, that, Project::organization)

        // Each incoming group is resolved with findSecured before the collection is replaced.
        applyCollection(this, that, Project::relevantVisibilityGroups) { p ->
            p.relevantVisibilityGroups.map { g -> g.findSecured() }
        }
        // The cast means callers must pass a Project here, or the cast throws ClassCastException.
        projectFieldsPlugin.updateProject(this, that as Project)

        // The icon is only changed when the request supplies it: a string is parsed as a data URI
        // and stored, while null clears the icon.
        if (that.provides(Project::icon)) {
            (that as Project).icon?.let {
                xdEntity.setIcon(DataURI(it))
            } ?: xdEntity.apply { icon = null }
        }
    }

    /**
     * Basic read permission is enough; otherwise detailed read or settings update access also
     * grants it.
     */
    override fun canAccess(): Boolean = xdLoggedInUser.hasPermissionInProject(Permission.READ_PROJECT_BASIC, xdEntity) || canAccessDetailedInformation()

    fun canAccessDetailedInformation(): Boolean = xdLoggedInUser.hasPermissionInProject(Permission.READ_PROJECT, xdEntity) || canUpdateSettings()

    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
        // Organization is never updatable through this check, whatever the parent class allows.
        return super.canUpdateProperty(property) && property != Project::organization
    }

    /**
     * Checks membership in the set of projects the logged-in user may update, rather than asking
     * about this project directly.
     */
    override fun canUpdateSettings(): Boolean = security.getProjects(xdLoggedInUser, Permission.UPDATE_PROJECT, true).contains(xdEntity)

    override fun canDelete(): Boolean = security.getProjects(xdLoggedInUser, Permission.DELETE_PROJECT, true).contains(xdEntity)

    @RestInternal
    override val query: String?
        get() = queryBuilderProvider.createBuilder().appendProject(xdEntity).toQuery()

    override fun getOrder(folder: IssueFolder, subQuery: String?): ProjectSortOrder {
        return ProjectSortOrder(folder, subQuery)
    }

    @RestInternal
    override val issuesUrl: String
        get() = locationService.contextPath + "/issues/" + shortName

    @RestInternal
    override val fqFolderId: String
        get() = shortName ?: ""

    companion object {

        /**
         * The second argument is ignored; the decision depends only on the project and the current
         * user.
         */
        val securityFilter: (Project, Any?) -> Boolean = { p, _ ->
            p.canAccessDetailedInformation()
        }

        /**
         * Ignores both arguments, so the result is the same for every project in a request.
         */
        val organizationFilter: (Project, Any?) -> Boolean = { _, _ ->
            xdLoggedInUser.hasPermission(Permission.READ_ORGANIZATION)
        }

        val fromEmailDelegate = SmtpFromDelegate<Project>("fromEmail", "fromPersonal", true)

        val hubUuidDelegate = ProjectUuidDelegate()

        /**
         * An id wins over a short name; a null short name is looked up as "". When neither is
         * provided, or the lookup finds nothing, NotFoundException is thrown instead of returning
         * null.
         */
        fun find(project: Project): Project {
            return when {
                project.provides(Project::id) -> project.find()
                project.provides(Project::shortName) -> XdProject.findByKey(project.shortName
                        ?: "")?.let { XodusDatabase.wrap(Project::class.java, it.entity) as Project }

                else -> null
            } ?: throw NotFoundException("Project was not found")
        }

        fun findById(id: String): Project? {
            // Unlike find, this returns null for an unknown id instead of throwing.
            return findEntityById(Project::class.java, id) as Project?
        }
    }
}
