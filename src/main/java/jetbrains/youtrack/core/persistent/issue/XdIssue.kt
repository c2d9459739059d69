package jetbrains.youtrack.core.persistent.issue

import jetbrains.charisma.service.locationService
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issueNumberProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.service.issueDuplicateService
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdStringProp

/**
 * An issue of a project. A draft is an issue with a draft owner; it gets its number in the project
 * once it is reported, and a reported issue moved to another project keeps its former keys in the
 * project trace.
 */
class XdIssue(entity: Entity) : XdEntity(entity), XdProjectDocument<XdIssue, XdEntity>, XdVisibilityEntity, XdMentionsProvider {

    companion object : XdNaturalEntityType<XdIssue>("Issue", LegacyStoreContainer), XdNaturalWrapper {
        private const val SUBTASK_LINK = "Subtask"
        private val updateDisabled = ThreadLocal<Boolean>()

        override fun naturalWrap(entity: Entity): XdIssue = XdIssue(entity)

        /**
         * Turns the stamping of `updated` and `updatedBy` on flush on or off for the current thread.
         */
        fun setUpdateEnabled(enabled: Boolean) {
            if (enabled) updateDisabled.remove() else updateDisabled.set(true)
        }

        var updateEnabled: Boolean
            get() = updateDisabled.get() != true
            @JvmName("updateEnabledValue")
            set(value) = setUpdateEnabled(value)

        /** A new issue of the project, reported by the user, with the project's default field values. */
        fun new(reporter: XdUser, project: XdProject): XdIssue = new {
            this.reporter = reporter
            this.project = project
            updatedBy = reporter
            created = System.currentTimeMillis()
            updated = created
            usesMarkdown = true
            duplicateCluster = 0
            issueCustomFieldsPlugin?.setDefaultFiledValues(this)
        }

        /** The drafts of the project that are not marked deleted. */
        fun getDrafts(project: XdProject): XdQuery<XdIssue> =
                query((XdIssue::project eq project) and (XdIssue::draftOwner ne null) and (XdIssue::deleted ne true))

        private val issueCustomFieldsPlugin: IssueCustomFieldsPlugin?
            get() = ServiceLocator.getOptionalBean("issueCustomFieldsPlugin") as IssueCustomFieldsPlugin?

        private val issueCopyHandlers: IssueCopyHandlers?
            get() = ServiceLocator.getOptionalBean("issueCopyHandlers") as IssueCopyHandlers?
    }

    /** Keeps the issues that are neither drafts nor marked deleted; takes issues and their stored entities. */
    object INMEMORY_DRAFT_AND_DELETED_FILTER : (XdIssue) -> Boolean {
        override fun invoke(issue: XdIssue): Boolean = invoke(issue.entity)

        operator fun invoke(entity: Entity): Boolean = entity.getLink("draftOwner") == null && entity.getProperty("deleted") != true
    }

    override var project: XdProject by xdParent(XdProject::issues)
    var numberInProject by xdLongProp()
    var summary by xdStringProp()
    var description by xdBlobStringProp()
    override var usesMarkdown by xdBooleanProp()
    var reporter: XdUser by xdLink1(XdUser)
    var updatedBy: XdUser by xdLink1(XdUser)
    var draftOwner: XdUser? by xdLink0_1(XdUser::draftIssues)
    var created by xdLongProp()
    var updated by xdLongProp()
    var resolved by xdNullableLongProp()
    var deleted by xdBooleanProp()
    var votes by xdIntProp()
    var commentsCount by xdIntProp()
    var liveCommentsCount by xdIntProp()

    /** Non-zero for the issues of a duplicates cluster: the local id of the cluster's root plus one. */
    var duplicateCluster by xdLongProp()

    /** The first parent by the subtask link that is no draft, kept on flush. */
    var parent: XdIssue? by xdLink0_1(XdIssue, onTargetDelete = OnDeletePolicy.CLEAR)

    /** The former keys of the issue in the projects it was moved from. */
    val projectTrace by xdLink0_N(XdIssueKey, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    override val permittedGroup: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup::securedIssues, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    override val permittedUser: XdMutableQuery<XdUser> by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val notifiedUsers by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val mentionedIssues by xdLink0_N(XdIssue, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    override val mentionedUsers by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    override val mentionedArticles by xdLink0_N(XdArticle, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val permittedOwner: XdUser? get() = reporter

    val entityLocalId: Long get() = entityId.localId

    /** The key of the issue, like "ABC-12". */
    override val idReadable: String get() = "${project.shortName}-$numberInProject"

    val title: String get() = "$idReadable ${summary ?: ""}".trimEnd()

    val isDraft: Boolean get() = draftOwner != null
    val isReported: Boolean get() = draftOwner == null
    val isResolved: Boolean get() = resolved != null

    /** True while a new issue is created, or a draft is reported, in the current transaction. */
    val becomesReported: Boolean get() = !isDraft && (isNew || hasChanges(XdIssue::draftOwner))

    /** The address of the issue page: relative to the server root, else absolute. */
    fun getUrl(relative: Boolean = false): String =
            if (relative) locationService.getContextPath().trimEnd('/') + "/issue/$idReadable"
            else locationService.getAbsoluteUrl("issue/$idReadable")

    fun markDeleted() {
        deleted = true
    }

    /**
     * A copy of the issue: every stored property, the links that custom fields keep on both sides,
     * and the visibility; the copy handlers then carry over what belongs to the issue.
     */
    fun clone(): XdIssue {
        val source = this
        val copy = XdIssue.new {
            project = source.project
            reporter = source.reporter
            updatedBy = source.updatedBy
            draftOwner = source.draftOwner
        }
        source.entity.getPropertyNames().forEach { name -> source.entity.getProperty(name)?.let { copy.entity.setProperty(name, it) } }
        source.entity.getBlobNames().forEach { name -> source.entity.getBlob(name)?.let { copy.entity.setBlob(name, it) } }
        source.entity.getLinkNames().forEach { name ->
            source.entity.getLinks(name).toList().forEach { target ->
                if (target.getLinks(name).any { it == source.entity }) {
                    copy.entity.addLink(name, target)
                    target.addLink(name, copy.entity)
                }
            }
        }
        copy.permittedGroup.addAll(permittedGroup)
        copy.permittedUser.addAll(permittedUser)
        copy.created = System.currentTimeMillis()
        copy.updated = copy.created
        copy.numberInProject = 0
        issueCopyHandlers?.handle(this, copy)
        return copy
    }

    override fun beforeFlush() {
        super.beforeFlush()
        issueDuplicateService.updateDuplicateCluster(this)
        issueDuplicateService.updateVotesForDuplicates(this)
        if (isReported && !deleted) {
            val movedFrom = if (isNew) null else getOldValue(XdIssue::project)
            if (movedFrom != null && movedFrom != project && numberInProject > 0) {
                val oldNumber = getOldValue(XdIssue::numberInProject) ?: numberInProject
                projectTrace.add(XdIssueKey.new {
                    project = movedFrom
                    numberInProject = oldNumber
                })
                numberInProject = 0
            }
            if (numberInProject <= 0) {
                numberInProject = issueNumberProvider.next(project)
            }
        }
        XdIssueLinkPrototype.find(SUBTASK_LINK)?.getAssociationName(false)?.let { parentLink ->
            if (isNew || hasChanges(parentLink)) {
                parent = entity.getLinks(parentLink).firstOrNull { it.getLink("draftOwner") == null }?.let { XdIssue(it) }
            }
        }
        if (!isNew && hasChanges(XdIssue::project)) {
            issueCustomFieldsPlugin?.clearFieldsOnMovedIssue(this)
        }
        if (!isNew && updateEnabled && !hasChanges(XdIssue::updated)) {
            val user = xdLoggedInUserOrNull
            if (user != null && !user.isSystem) {
                updated = System.currentTimeMillis()
                updatedBy = user
            }
        }
    }
}
