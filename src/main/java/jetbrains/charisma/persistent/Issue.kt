/*
 * Maps an XdIssue to a REST resource, where each property is a delegate that reads or writes the
 * wrapped entity, and some are filtered so values the reader cannot see drop out. Access checks go
 * through the per-request security cache. canUpdateProperty picks which check guards each
 * property, and updateFrom copies the incoming values onto this issue. The companion parses a
 * query with the parser bean, turns it into a secured request for the current user and returns the
 * matching entities; it also resolves an issue from a readable or database id. IssueTags wraps the
 * tag collection so that tagging and untagging both pass the tag's own permission first.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.charisma.customfields.plugin.IssueCustomFieldResourceFactory
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistence.customfields.getIssueFieldsPlugin
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.charisma.persistent.issue.IssueVoters
import jetbrains.charisma.persistent.issue.IssueWatchers
import jetbrains.charisma.persistent.issue.Range
import jetbrains.charisma.persistent.issueFolders.IssueTag
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.IssueLink
import jetbrains.charisma.persistent.link.IssuesView
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.charisma.persistent.visibility.VisibilityDelegate
import jetbrains.charisma.service.markupRenderFactory
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.text
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.issueByIdProvider
import jetbrains.youtrack.context.Context
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.eventSource.SseSubscription
import jetbrains.youtrack.eventSource.liveUpdateEventProducer
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.bidir_collection
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.persistent.canCreateAttachment
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.security.loggedInUserPerRequestSecurityCache
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.session
import kotlinx.dnq.toXd
import kotlin.reflect.KProperty1
import mu.KLogging

/**
 * REST view of an XdIssue: its fields, comments, attachments, links, tags, watchers, voters and
 * custom fields.
 */
@RestPublic
open class Issue : DatabaseEntity(), Secured {
    /**
     * The stored issue that every other property reads from; all the security checks below test
     * this entity.
     */
    override val xdEntity: XdIssue by entityDelegate()

    open val idReadable: String by readOnlyDelegate { xdEntity.idReadable }

    var created: Long? by long_nullable()

    var updated: Long? by long_nullable()

    var resolved: Long? by long_nullable()

    val numberInProject: Long by long()

    var project: Project? by nullableDelegate { parent_many_wrapper(Project::class.java, Project::issues) }

    var summary: String? by string()

    var description: String? by text()

    var usesMarkdown: Boolean by boolean()

    /**
     * Rendered again on each read with the reading user's profile settings, so two users may get
     * different output for the same description.
     */
    open val wikifiedDescription: String by readOnlyDelegate {
        markupRenderFactory.createBuilder().markdown(usesMarkdown).useSettingFromCurrentUserProfile().render(xdEntity)
    }

    var reporter: User? by directed(User::class.java)

    /**
     * Read-only, and stored under the link name updatedBy rather than updater.
     */
    val updater: User? by directed(User::class.java).by("updatedBy")

    var draftOwner: User? by directed(User::class.java)

    open val isDraft: Boolean by readOnlyDelegate { xdEntity.isDraft }

    var visibility: Visibility? by nullableDelegate {
        object : VisibilityDelegate<Issue>() {
            override val groupPropertyName: String get() = "securedIssues"
            override val userPropertyName: String get() = "visibleIssues"
            /**
             * Whether the issue counts as restricted is read straight from the stored issue.
             */
            override fun isSecured(thisRef: Issue): Boolean = thisRef.xdEntity.isSecured

            /**
             * The reporter always sees the issue.
             */
            override fun getImplicitPermittedUsers(thisRef: Issue): List<User> = listOfNotNull(thisRef.reporter)

            /**
             * Making the issue visible to all users empties both the permitted groups and the
             * permitted users.
             */
            override fun setVisibleToAllUsers(thisRef: Issue) {
                thisRef.xdEntity.permittedGroup.clear()
                thisRef.xdEntity.permittedUser.clear()
            }
        }
    }

    var votes: Int by integer()

    /**
     * readableFilter drops comments the current user cannot read; tags and attachments are
     * filtered the same way.
     */
    var comments: Collection<IssueComment> by child_many(IssueComment::class.java, IssueComment::issue)
            .resource(IssueCommentsResourceFactory).filter(readableFilter)

    open val commentsCount: Int by readOnlyDelegate { xdEntity.commentsCount }

    var tags: Collection<IssueTag> by bidir_collection(IssueTag::class.java, "issues") { source, directName, oppositeName, type ->
        IssueTags(source, directName, oppositeName, type)
    }.filter(readableFilter)

    open val links: List<IssueLink> by readOnlyDelegate(IterableValueResourceFactory()) {
        val view = IssuesView(xdEntity)
        // Builds one IssueLink for each directed link the cache holds, and all of them share a
        // single IssuesView of this issue.
        linkAssociationsCache.allDirectedLinks.map { IssueLink(view, it) }.toList()
    }

    /**
     * parent is the inward direction of the subtask link type and subtasks the outward one;
     * subtaskLink builds both.
     */
    open val parent: IssueLink by readOnlyDelegate(SingleValueResourceFactory()) { subtaskLink(false) }

    open val subtasks: IssueLink by readOnlyDelegate(SingleValueResourceFactory()) { subtaskLink(true) }

    /**
     * Null unless some external links provider returns something for this issue.
     */
    open val externalIssue: ExternalIssue? by readOnlyDelegate {
        getExternalLinksProviders().forIssue(xdEntity)?.let { ExternalIssue(xdEntity, it) }
    }

    open val customFields: List<IssueCustomField> by readOnlyDelegate { getIssueFieldsPlugin().getFields(this) }
            .resource(IssueCustomFieldResourceFactory)

    /**
     * Voters wrap the same stored entity as this issue, while watchers are built around this
     * resource itself.
     */
    open val voters: IssueVoters by editableDelegate { XodusDatabase.wrap(IssueVoters::class.java, entity) }

    open val watchers: IssueWatchers by editableDelegate { IssueWatchers(this) }

    var attachments: Collection<IssueAttachment> by child_many(IssueAttachment::class.java, IssueAttachment::issue)
            .resource(IssueAttachmentsResourceFactory).filter(readableFilter)

    var reactions: Collection<Reaction> by directed_many(Reaction::class.java).resource(IssueReactionsResourceFactory)

    @RestInternal
    open val plugins: IssuePlugins by readOnlyDelegate(SingleValueResourceFactory()) { IssuePlugins(this) }

    /**
     * A new ticket for an event stream of this issue's changes, each time it is read.
     */
    @RestInternal
    open val sseSubscription: SseSubscription by readOnlyDelegate { SseSubscription(liveUpdateEventProducer.subscribe(xdEntity)) }

    /**
     * Where the searched text is found in the description; set by the resource that finds the
     * issue.
     */
    @RestInternal
    var descriptionRange: Range? by nullableDelegate()

    /**
     * The readable id, as it is shown to users.
     */
    val issueId: String
        get() = xdEntity.idReadable

    /**
     * The local id of the stored issue.
     */
    @get:JsonIgnore
    val entityLocalId: Long
        get() = xdEntity.entityLocalId

    /**
     * Requires the subtask link type to exist; the !! throws NullPointerException when
     * issueLinkTypeAux has none.
     */
    private fun subtaskLink(outward: Boolean): IssueLink =
            IssueLink(IssuesView(xdEntity), DirectedLink(issueLinkTypeAux.subtask!!, outward))

    /**
     * Commenting needs both read access to the issue and CREATE_COMMENT in the issue's project.
     */
    fun canComment(): Boolean = canAccess() &&
            loggedInUserPerRequestSecurityCache.hasPermissionInProject(Permission.CREATE_COMMENT, xdEntity.project)

    /**
     * Checked against the stored entity directly rather than through the per-request cache; the
     * error carries the readable id.
     */
    fun assertCanLink() {
        if (!xdEntity.isAccessible(Operation.LINK)) throw LocalizedForbiddenException("IssueLink.cant_add_link_to_issue", idReadable)
    }

    /**
     * All three operation checks pass the stored issue and the matching Operation to
     * loggedInUserPerRequestSecurityCache.
     */
    override fun canAccess(): Boolean = loggedInUserPerRequestSecurityCache.isAccessible(xdEntity, Operation.READ)

    override fun canUpdate(): Boolean = loggedInUserPerRequestSecurityCache.isAccessible(xdEntity, Operation.UPDATE)

    override fun canDelete(): Boolean = loggedInUserPerRequestSecurityCache.isAccessible(xdEntity, Operation.DELETE)

    /**
     * Collections that users add to without editing the issue get weaker checks, and any other
     * property needs full update rights. For example, a reader without UPDATE may still add a tag,
     * because tags need only canAccess here, but IssueTags then demands the tag's own permission.
     */
    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean = when (property) {
        Issue::comments -> canComment()
        Issue::attachments -> canAccess() && xdEntity.canCreateAttachment()
        Issue::tags, Issue::watchers, Issue::voters, Issue::reactions -> canAccess()
        // Links need only the LINK operation, with no separate read check.
        Issue::links -> xdEntity.isAccessible(Operation.LINK)
        else -> canUpdate()
    }

    /**
     * Copies the values that the incoming issue provides, in this order: summary, description,
     * markdown flag, project, visibility, tags, then custom fields.
     */
    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        apply(that, Issue::summary)
        apply(that, Issue::description)
        // An explicit flag wins. Without one, a new issue takes the current user's profile setting
        // and an existing issue keeps its own value.
        if (that.provides(Issue::usesMarkdown)) {
            apply(that, Issue::usesMarkdown)
        } else if (xdEntity.isNew) {
            usesMarkdown = userProfileService.getGeneralUserProfile(xdLoggedInUser).isUseMarkdown
        }
        if (that.provides(Issue::project)) {
            // If a project is provided but is null, or cannot be found for the current user, the
            // update ends with 400 Bad Request.
            val target = (that as Issue).project?.findSecured() ?: throw javax.ws.rs.BadRequestException("A project is required")
            // The issue moves only when the target differs; naming the same project changes
            // nothing and needs no permission.
            if (target.xdEntity != xdEntity.project) {
                // The user must be able to create issues in the target project; otherwise
                // IssuesResource.forbidden supplies the error.
                if (!xdLoggedInUser.hasPermissionInProject(Permission.CREATE_ISSUE, target.xdEntity)) throw jetbrains.charisma.persistent.issue.IssuesResource.forbidden(target)
                project = target
            }
        }
        apply(that, Issue::visibility)
        // Incoming tags are resolved to stored ones with a security check before applyCollection
        // applies them through IssueTags.
        applyCollection(this, that, Issue::tags) { it.tags.map { tag -> tag.findSecured() } }
        if (that.provides(Issue::customFields)) {
            // Read once, so every incoming field is matched against the same list. An incoming
            // field is matched first by id, then by name, and only by a key it provides. For
            // example, one that gives only the name Priority matches the local field named
            // Priority, and one with neither key fails with 400.
            val fields = customFields
            (that as Issue).customFields.forEach { field ->
                val local = fields.firstOrNull { field.provides(IssueCustomField::id) && it.id == field.id } ?: fields.firstOrNull { field.provides(IssueCustomField::name) && it.name == field.name }
                        ?: throw javax.ws.rs.BadRequestException("No such field in the issue's project")
                // Each matched field checks its own update right before taking the incoming value.
                local.assertUpdateAccess()
                local.updateFrom(field)
            }
        }
    }

    companion object : KLogging() {
        /**
         * Lets through the values the current user may read.
         */
        val readableFilter: (Issue, Any?) -> Boolean = { _, value -> value !is jetbrains.gap.resource.Entity || value.canAccess() }

        /**
         * Wraps a raw stored entity as this resource type through XodusDatabase.
         */
        fun wrap(entity: Entity): Issue = XodusDatabase.wrap(Issue::class.java, entity)

        /**
         * The issues that [query] finds within [parentFolders] (all issues when there are none)
         * for the current user, in the query's order. With [subQuery] the folders limit the issues,
         * else they are only the context of the query. [source] names the caller in the log.
         */
        fun getFiltered(parentFolders: Iterable<XdIssueFolder>?,
                        query: String?,
                        subQuery: Boolean,
                        source: String = "Issue.getFiltered",
                        unresolvedOnly: Boolean = false,
                        withTimeTrackingOnly: Boolean = false,
                        addOrderedElementsCallback: OrderedEntitiesListener? = null): Iterable<Entity> {
            val context = Context(addOrderedElementsCallback)
            val folders = parentFolders?.toList() ?: emptyList()
            // Folders go to the parser only for a subquery, where they limit the result; otherwise
            // the query is parsed against no folders.
            val parseResult = parser.parse(if (subQuery) folders else emptyList(), query, context)
            // Without a subquery, the distinct projects of the folders' queries become the context
            // projects instead.
            if (!subQuery) context.contextProjects = folders.flatMap { it.queryProjects.asSequence().toList() }.distinct()
            // The message lambda runs only when debug logging is enabled.
            logger.debug { "$source: issues of '$query' in ${folders.size} folder(s)" }
            // singleOrNull passes the folder only when there is exactly one; zero folders or
            // several give null to the relevance decision.
            return issues(parseResult, context, folders.singleOrNull(), unresolvedOnly, withTimeTrackingOnly).entityIterable
        }

        /**
         * The issues [query] finds for the current user, with the parse result.
         */
        @Suppress("UNUSED_PARAMETER")
        fun getFilteredAndParseResult(query: String?, preview: Boolean, token: Any?, includeUnresolvedOnly: Boolean,
                                      includeWatchedOnly: Boolean, orderedEntitiesListener: OrderedEntitiesListener?): Pair<Iterable<Entity>, IParseResult> {
            val context = Context(orderedEntitiesListener)
            // Parses with no folders, and issues is then given no folder for the relevance
            // decision.
            val parseResult = parser.parse(emptyList(), query, context)
            return issues(parseResult, context, null, includeUnresolvedOnly, false).entityIterable to parseResult
        }

        /**
         * Builds a secured request for the logged-in user, and skips the explicit sort when
         * parseResultUtil decides to order by relevance.
         */
        private fun issues(parseResult: IParseResult, context: Context, folder: XdIssueFolder?, unresolvedOnly: Boolean, withTimeTrackingOnly: Boolean) =
                requestBuilderFactory.newRequestBuilder(parseResult, context)
                        .me(xdLoggedInUser)
                        .secure()
                        .unresolvedOnly(unresolvedOnly)
                        .withTimeTrackingOnly(withTimeTrackingOnly)
                        .let { if (parseResultUtil.shouldSortByRelevance(xdLoggedInUser, parseResult, folder)) it else it.sort() }
                        .issues()

        /**
         * The issue with the readable id (such as "ABC-12") or the database id [id], if there is one.
         */
        fun issueFromIdOrNull(store: TransientEntityStoreImpl, id: String): XdIssue? =
                issueByIdProvider.getIssueById(id) ?: issueFromEntityIdOrNull(store, id)

        /**
         * The issue with the database id [id], if there is one and it is not deleted.
         */
        fun issueFromEntityIdOrNull(store: TransientEntityStoreImpl, id: String): XdIssue? {
            // A malformed id, or one whose entity was removed, yields null instead of an
            // exception.
            val entity = try {
                store.session.getEntity(PersistentEntityId.toEntityId(id))
            } catch (e: IllegalArgumentException) {
                return null
            } catch (e: EntityRemovedInDatabaseException) {
                return null
            }
            // An entity of another type and an issue flagged as deleted both count as not found.
            if (entity.type != XdIssue.entityType || entity.getProperty("deleted") == true) return null
            return entity.toXd()
        }
    }
}

/**
 * The tags of an issue: tagging and untagging need the tag's permission to tag.
 */
private class IssueTags(source: Issue, directName: String, oppositeName: String, type: Class<IssueTag>) :
        jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesManyToMany<Issue, IssueTag>(source, directName, oppositeName, type) {
    /**
     * Adding checks the tag's permission on this issue before the base class links the two.
     */
    override fun add(element: IssueTag): Boolean {
        val tag = stored(element).toXd<jetbrains.youtrack.persistent.XdIssueTag>()
        if (!tag.canTagUntagIssue((source as Issue).xdEntity)) throw LocalizedForbiddenException("IssueTag.cant_tag_issue", tag.name)
        return super.add(element)
    }

    override fun remove(element: IssueTag): Boolean {
        val tag = stored(element).toXd<jetbrains.youtrack.persistent.XdIssueTag>()
        if (!tag.canTagUntagIssue((source as Issue).xdEntity)) throw LocalizedForbiddenException("IssueTag.cant_untag_issue", tag.name)
        // Once the permission check passes, a tag that is not on the issue returns false and
        // changes nothing; otherwise untagIssue does the unlinking rather than the base class.
        if (stored(element) !in iterable) return false
        tag.untagIssue((source as Issue).xdEntity)
        return true
    }
}
