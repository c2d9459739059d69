/*
 * Presents the guest user's notification settings as a fixed profile in which every notification,
 * auto-watch and email-blocking flag reads false, the block reason reads null, no issue thread is
 * muted and each feed timestamp reads 0. Every setter, along with muteThread and unmuteThread,
 * goes through unsupported(), so any attempt to change the profile throws
 * UnsupportedOperationException instead of being silently ignored.
 */
package jetbrains.charisma.user

import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery

class ImmutableNotificationsUserProfile : NotificationsUserProfile {

    /**
     * Resolved through userService on each access rather than cached, so the guest returned can
     * differ between calls if the service's guest changes.
     */
    override val user: XdUser
        get() = userService.guest

    override var isNotifyOnOwnChanges: Boolean
        get() = false
        set(flag) = unsupported()

    override var isUsePlainTextEmails: Boolean
        get() = false
        set(flag) = unsupported()

    override var isMailboxNotificationsEnabled: Boolean
        get() = false
        set(flag) = unsupported()

    override var isJabberNotificationsEnabled: Boolean
        get() = false
        set(flag) = unsupported()

    override var isEmailNotificationsEnabled: Boolean
        get() = false
        set(flag) = unsupported()

    override var isInboxNotificationsEnabled: Boolean
        get() = false
        set(flag) = unsupported()

    override var isDuplicateClusterNotificationsEnabled: Boolean
        get() = false
        set(flag) = unsupported()

    override var isAutoWatchOnComment: Boolean
        get() = false
        set(flag) = unsupported()

    override var isAutoWatchOnVote: Boolean
        get() = false
        set(flag) = unsupported()

    override var isAutoWatchOnUpdate: Boolean
        get() = false
        set(flag) = unsupported()

    override var isAutoWatchOnCreate: Boolean
        get() = false
        set(flag) = unsupported()

    override var isAutoWatchOnFieldSet: Boolean
        get() = false
        set(flag) = unsupported()

    override var isMentionNotificationsEnabled: Boolean
        get() = false
        set(flag) = unsupported()

    override var isEmailBlocked: Boolean
        get() = false
        set(flag) {
            unsupported()
        }

    override var emailBlockReason: String?
        get() = null
        set(reason) = unsupported()

    /**
     * Consistent with mutedThreads being empty: no issue is ever reported as muted, whatever is
     * passed.
     */
    override fun isMutedThread(issue: XdIssue): Boolean = false

    override fun muteThread(issue: XdIssue) = unsupported()

    override fun unmuteThread(issue: XdIssue) = unsupported()

    /**
     * A fresh empty query over XdIssue on each read, so callers can chain further query operations
     * on it without special-casing this profile.
     */
    override var mutedThreads: XdQuery<XdIssue>
        get() = XdIssue.emptyQuery()
        set(value) = unsupported()

    /**
     * 0L as the last-opened time places the guest's last visit before any feed entry with a
     * positive timestamp.
     */
    override var lastOpenedReactionsFeed: Long
        get() = 0L
        set(_) = unsupported()

    override var lastOpenedSubscriptionFeed: Long
        get() = 0L
        set(_) = unsupported()

    override var lastOpenedWhatsNewFeed: Long
        get() = 0L
        set(_) = unsupported()

    override var lastOpenedVersionDeployFeed: Long
        get() = 0L
        set(_) = unsupported()

    /**
     * Declared as Nothing so that each setter body typechecks against any property type; building
     * the message reads user.login, which means userService.guest is looked up before the
     * exception is thrown.
     */
    private fun unsupported(): Nothing {
        throw UnsupportedOperationException("User " + user.login + " has an immutable profile")
    }
}
