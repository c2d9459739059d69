package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.persistent.security.SecurityCache
import jetbrains.youtrack.persistent.security.basicSecurityCache
import kotlin.sequences.Sequence
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp
import mu.KLoggable
import mu.KLogger

/**
 * Not shared means both the user list and the group list are empty.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterNotShared(): XdQuery<T> =
    filter { (it.permittedReadUsers.isEmpty).and(it.permittedReadUserGroups.isEmpty) }

/**
 * Shared means at least one user or group has read access.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterShared(): XdQuery<T> =
    filter { it.permittedReadUsers.isNotEmpty or it.permittedReadUserGroups.isNotEmpty }

/**
 * Visibility is checked in memory, so every folder the query matches is loaded.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterVisible(
    user: XdUser, cache: SecurityCache = basicSecurityCache
): Sequence<T> = asSequence().filter { it.isVisible(user, cache) }

/**
 * The query keeps only shared folders; dropping the user's own and the visibility check run in
 * memory.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterVisibleNotOwned(
    user: XdUser, cache: SecurityCache = basicSecurityCache
): Sequence<T> =
    query(
        (XdWatchFolder::permittedReadUserGroups.isNotEmpty()).or(XdWatchFolder::permittedReadUsers.isNotEmpty())
    ).asSequence().filter { it.owner != user && it.isVisible(user, cache) }

/**
 * A folder of issues that a user keeps: a tag or a saved search. Its owner may share it for reading
 * and for updating with users and groups; each user pins it or is notified of its issues through
 * a watch rule.
 */
abstract class XdWatchFolder(entity: Entity) : XdIssueFolder(entity) {
    companion object : XdNaturalEntityType<XdWatchFolder>("WatchFolder", LegacyStoreContainer), KLoggable {
        override val logger: KLogger = logger()
    }

    open var name by xdRequiredStringProp(trimmed = true)

    abstract val owner: XdUser

    /** False for a folder the program keeps for the user, such as the star tag or a hidden search. */
    open val explicit: Boolean get() = true

    val permittedReadUsers: XdMutableQuery<XdUser> by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val permittedReadUserGroups: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val permittedUpdateUsers: XdMutableQuery<XdUser> by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val permittedUpdateUserGroups: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    val watchRules: XdMutableQuery<XdWatchRule> by xdChildren0_N(XdWatchRule::watchFolder)

    /** Whether the folder keeps a manual order of its issues. */
    val hasCustomOrder: Boolean get() = numberOfOrdered > 0

    /** The name and the local id, as folder ids are written. */
    val readableId: String get() = "$name-${entityId.localId}"

    /** The owner sees the folder, and so do the users and groups it is shared with for reading. */
    fun isVisible(user: XdUser, securityCache: SecurityCache = basicSecurityCache): Boolean =
            user == owner || user.isSystem || permittedReadUsers.contains(user) || securityCache.isUserInGroups(permittedReadUserGroups, user)

    /** Whether the user may update the folder: its owner, and the users and groups it is shared with for updating. */
    fun isUpdatable(user: XdUser, securityCache: SecurityCache = basicSecurityCache): Boolean =
            user == owner || user.isSystem || permittedUpdateUsers.contains(user) || securityCache.isUserInGroups(permittedUpdateUserGroups, user)

    /**
     * Reading takes visibility, updating an update share; sharing also takes the permission to
     * share folders; only the owner deletes.
     */
    open fun isAccessible(o: Operation, user: XdUser, securityCache: SecurityCache): Boolean = when (o) {
        Operation.READ, Operation.READ_BASIC -> isVisible(user, securityCache)
        Operation.UPDATE -> isUpdatable(user, securityCache)
        Operation.SHARE -> isUpdatable(user, securityCache) && user.hasPermission(Permission.SHARE_WATCH_FOLDER)
        Operation.DELETE -> user == owner || user.isSystem
        else -> false
    }

    override fun isAccessible(operation: Operation, user: XdUser): Boolean = isAccessible(operation, user, basicSecurityCache)

    private fun ruleOf(user: XdUser): XdWatchRule? = watchRules.query(XdWatchRule::owner eq user).firstOrNull()

    override fun isPinned(user: XdUser): Boolean = ruleOf(user)?.get(RuleType.PINNED) ?: false

    /**
     * Whether the user's watch rule of this folder has [type] on.
     */
    fun isWatched(user: XdUser, type: RuleType): Boolean = ruleOf(user)?.get(type) ?: false

    fun setWatched(user: XdUser, type: RuleType, watched: Boolean) {
        XdWatchRule.findOrNew(user, this).set(type, watched)
    }

    override fun setPinned(user: XdUser, pinned: Boolean) {
        XdWatchRule.findOrNew(user, this).apply {
            set(RuleType.PINNED, pinned)
            set(RuleType.UNPINNED, !pinned)
        }
    }
}
