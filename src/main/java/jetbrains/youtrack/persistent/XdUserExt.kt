/*
 * Extends the persistent user with links to its profile, tags, votes, drafts and watch rules, plus
 * helpers for groups, roles, root status, login repair, avatar and time zone. Link declarations
 * fix what happens to linked entities when either side is deleted. Queries here are built through
 * DNQ. markAsRoot and fixLogin write to user entities, and addGroup and removeGroup hand
 * membership changes to the security service.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.DefaultAvatarUrlHolder
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.core.dataStructures.hash.HashSet
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.query.IterableDecorator
import jetbrains.jetpass.pojo.api.authority.profile.LoginUtils
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.config.ringUrls
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.security.XdUserRole
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import org.joda.time.DateTimeZone

var XdUser.profile by xdLink1(XdUserProfile)

var XdUser.searchRequest by xdLink0_1(XdSearchRequest)

/**
 * Deleting the user clears these links, while deleting a tag that is still linked here fails.
 */
val XdUser.tags: XdMutableQuery<XdIssueTag> by xdLink0_N(XdIssueTag::owner, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.FAIL)

val XdUser.votedIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::voters, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.FAIL)

/**
 * Deleting a user who is still listed as permitted on any comment fails.
 */
val XdUser.visibleComments: XdMutableQuery<XdBaseIssueComment> by xdLink0_N(XdBaseIssueComment::permittedUser, onDelete = OnDeletePolicy.FAIL)

val XdUser.visibleAttachments: XdMutableQuery<XdIssueAttachment> by xdLink0_N(XdIssueAttachment::permittedUser, onDelete = OnDeletePolicy.FAIL)

val XdUser.userRoles by xdChildren0_N(XdUserRole::user)

/**
 * Always begins with the all-user-groups query. Readers with READ_USERGROUP see every readable
 * group except the all-users group, while others see only their own groups, both sorted by name.
 */
val XdUser.visibleGroupsSorted: XdQuery<XdUserGroup>
    get() = XdUserGroupRoot.allUserGroups + if (hasPermission(Permission.READ_USERGROUP)) {
        // This branch loads every group into memory to filter and sort it, so its cost grows with
        // the number of groups.
        XdUserGroup.all().asIterable()
                .filter { !it.allUsersGroup && it.isAccessible(Operation.READ, this) }
                .sortedBy { it.name }
                .let {
                    // An empty filtered list is returned as an empty query rather than being
                    // wrapped.
                    if (it.isEmpty()) {
                        XdUserGroup.emptyQuery()
                    } else {
                        // Rebuilding a query over the already sorted entities keeps the in-memory
                        // name order.
                        XdUserGroup.all().query(IterableDecorator(it.map { group -> group.entity }))
                    }
                }
    } else {
        userGroupsExcludingAllUserGroups.sortedBy(XdUserGroup::name)
    }

val XdUser.draftComments by xdLink0_N(XdDraftComment::owner, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.FAIL)

val XdUser.watchRules by xdLink0_N(XdWatchRule::owner, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.FAIL)

val XdUser.avatarUrl: String
    get() = if (ringConfig.isEnabled) {
        ringUrls.getHubUserAvatarUrl(this)
    } else {
        (ServiceLocator.getBean("defaultAvatarUrl") as DefaultAvatarUrlHolder).url
    }

/**
 * Keeps at most one root: if the user is not root yet, every current root is demoted and logged
 * before the flag is set. Calling it on a root user does nothing.
 */
fun XdUser.markAsRoot() {
    if (!root) {
        XdUser.query(XdUser::root eq true)
                .asSequence()
                .forEach {
                    it.root = false
                    XdUser.securityLogger.info("User ${it.visibleNameWithLogin} is no longer root")
                }
        root = true
        XdUser.securityLogger.info("User $visibleNameWithLogin is now root")
    }
}

@JvmName("getUserRoles_2")
fun XdUser.getUserRoles(): Iterable<XdUserRole> {
    // The Throwable records the caller's stack trace so slow call sites can be found.
    XdUser.logger.trace("Slow method getUserRolesInMemory() called", Throwable())
    // A set removes duplicates, so a role granted both directly and through a group appears once.
    val result = HashSet<XdUserRole>()
    result += userRoles.asIterable()
    result += groups.flatMapDistinct(XdUserGroup::groupRoles).asIterable()
    // Roles of the all-users group count for every user, even without an explicit membership.
    result += xdAllUsersGroup.groupRoles.asIterable()
    return result
}

@ApiDoc("Checks whether the user is a member of the specified group.")
@ApiDocReturns("If the user is a member of the specified group, returns `true`.")
@ApiMethod(scopes = [ApiScope.WORKFLOW])
fun XdUser.isInGroup(@ApiDoc("The name of the group to check for.") groupName: String?): Boolean {
    // A null name or a name with no matching group yields false.
    return groupName?.let { XdUserGroup.find(it) }?.let { isInGroup(it) } ?: false
}

@ApiMethod(scopes = [ApiScope.PLUGIN], name = "addToGroup")
fun XdUser.addGroup(group: XdUserGroup) {
    security.addUserToUserGroup(this, group)
}

fun XdUser.removeGroup(group: XdUserGroup) {
    security.removeUserFromUserGroup(this, group)
}

fun XdUser.fixLogin() {
    // Valid logins are left untouched.
    if (!LoginUtils.isValidLogin(login)) {
        var fixed = LoginUtils.fix(login)
        if (!fixed.isNullOrEmpty()) {
            // If fixing changes nothing, the login stays as it is.
            if (login != fixed) {
                var counter = 0
                // Retries with counters 1, 2, 3 and so on until no other user has the candidate
                // login.
                while (XdUser.findUser(fixed!!) != null) {
                    fixed = LoginUtils.increment(fixed!!, ++counter)
                }
                XdUser.logger.info("Invalid user login $login replaced with $fixed")
                login = fixed!!
            }
        } else {
            // A login that cannot be fixed into a non-empty value is rejected with a localized
            // message.
            throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("User.{0}_is_not_a_valid_login", login)))
        }
    }
}

/**
 * Gets a single draft comment of the user for the given issue
 */
fun XdUser.getDraftComment(issue: XdIssue): XdDraftComment? {
    // Only the first match is returned, even if several drafts point to the same issue.
    return draftComments.query(XdDraftComment::issue eq issue).firstOrNull()
}

fun XdUser?.timezone(): DateTimeZone {
    // A null user falls back to the application-wide time zone.
    return if (this == null) {
        xdApplicationMetaData.timezone
    } else {
        userProfileService.getGeneralUserProfile(this).timeZone
    }
}

fun XdQuery<out XdUser>.filterBanned(banned: Boolean): XdQuery<XdUser> {
    return if (banned) {
        query(XdUser::banned eq true)
    } else {
        // Matches everything not equal to true, so it covers every user not matched by the banned
        // branch.
        query(XdUser::banned ne true)
    }
}

fun XdUser.isAccessible(operation: Operation): Boolean {
    // Checks access on behalf of the currently logged-in user.
    return this.isAccessible(operation, xdLoggedInUser)
}
