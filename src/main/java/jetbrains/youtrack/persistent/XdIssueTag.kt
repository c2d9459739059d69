package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.security.SecurityCache
import jetbrains.youtrack.persistent.security.basicSecurityCache
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

/**
 * A tag of a user. Besides reading and updating, the owner may let users and groups put the tag
 * on issues and take it off; with permission based access, whoever sees the tag and may update an
 * issue may tag it.
 */
class XdIssueTag(entity: Entity) : XdWatchFolder(entity) {
    companion object : XdNaturalEntityType<XdIssueTag>("IssueTag", LegacyStoreContainer) {
        /** The user's own tag of the name, else the first tag of that name the user sees. */
        fun find(user: XdUser, name: String): XdIssueTag? =
                query((XdIssueTag::owner eq user) and (XdIssueTag::name eq name)).firstOrNull()
                        ?: user.findVisibleTags(name, basicSecurityCache).firstOrNull()

        /** The tag [find] gives, else a new own tag of the user where the user may create tags. */
        fun findOrCreate(user: XdUser, name: String): XdIssueTag? =
                find(user, name) ?: if (user.hasPermission(Permission.CREATE_WATCH_FOLDER)) new {
                    this.name = name
                    owner = user
                } else null
    }

    override var name by xdRequiredStringProp(trimmed = true) { addConstraint(IssueTagNameConstraint()) }

    override var owner: XdUser by xdLink1(XdUser::tags)

    /** A new tag belongs to the user who makes it. */
    override fun constructor() {
        super.constructor()
        xdLoggedInUserOrNull?.let { owner = it }
    }

    val issues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::tags, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    val permittedTagUsers: XdMutableQuery<XdUser> by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val permittedTagGroups: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    var permissionBasedTagAccess by xdBooleanProp()

    /** Whether the tag comes off an issue once the issue is resolved. */
    var untagOnResolve by xdBooleanProp()

    /** Every tag but the star of its owner. */
    override val explicit: Boolean get() = !starService.isStar(this)

    override val queryProjects: XdQuery<XdProject> get() = issues.mapDistinct(XdIssue::project)

    fun canTagUntagIssue(issue: XdIssue, user: XdUser = xdLoggedInUser, securityCache: SecurityCache = basicSecurityCache): Boolean = when {
        user == owner || user.isSystem -> true
        !isVisible(user, securityCache) -> false
        permissionBasedTagAccess -> securityCache.hasPermission(XdIssue.entityType, Operation.UPDATE, issue.project, user)
        else -> permittedTagUsers.contains(user) || securityCache.isUserInGroups(permittedTagGroups, user)
    }

    fun untagIssue(issue: XdIssue) {
        issues.remove(issue)
    }
}
