package jetbrains.charisma.user

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

/**
 * Per-user notification settings. Each setting is a getter and setter pair, covering channels,
 * auto-watch triggers and email blocking.
 */
interface NotificationsUserProfile {

    val user: XdUser

    fun isJabberNotificationsEnabled(): Boolean

    fun setJabberNotificationsEnabled(jabberNotificationsEnabled: Boolean)

    fun isEmailNotificationsEnabled(): Boolean

    fun setEmailNotificationsEnabled(emailNotificationsEnabled: Boolean)

    fun isInboxNotificationsEnabled(): Boolean

    fun setInboxNotificationsEnabled(inboxNotificationsEnabled: Boolean)

    fun isAutoWatchOnComment(): Boolean

    fun setAutoWatchOnComment(autoWatchOnComment: Boolean)

    fun isAutoWatchOnVote(): Boolean

    fun setAutoWatchOnVote(autoWatchOnVote: Boolean)

    fun isAutoWatchOnUpdate(): Boolean

    fun setAutoWatchOnUpdate(autoWatchOnUpdate: Boolean)

    fun isAutoWatchOnCreate(): Boolean

    fun setAutoWatchOnCreate(autoWatchOnCreate: Boolean)

    fun isAutoWatchOnFieldSet(): Boolean

    fun setAutoWatchOnFieldSet(autoWatchOnFieldSet: Boolean)

    /**
     * Controls whether the user is notified about changes the user made.
     */
    fun isNotifyOnOwnChanges(): Boolean

    fun setNotifyOnOwnChanges(notifyOnOwnChanges: Boolean)

    fun isMentionNotificationsEnabled(): Boolean

    fun setMentionNotificationsEnabled(mentionNotificationsEnabled: Boolean)

    fun isDuplicateClusterNotificationsEnabled(): Boolean

    fun setDuplicateClusterNotificationsEnabled(duplicateClusterNotificationsEnabled: Boolean)

    fun isMailboxNotificationsEnabled(): Boolean

    fun setMailboxNotificationsEnabled(mailboxNotificationsEnabled: Boolean)

    fun isUsePlainTextEmails(): Boolean

    fun setUsePlainTextEmails(usePlainTextEmails: Boolean)

    /**
     * Blocking is a flag with an optional, nullable reason kept beside it.
     */
    fun isEmailBlocked(): Boolean

    fun setEmailBlocked(emailBlocked: Boolean)

    /**
     * Each feed has its own last-opened marker, and changing one leaves the other three as they
     * are.
     */
    fun getLastOpenedReactionsFeed(): Long

    fun setLastOpenedReactionsFeed(value: Long)

    fun getLastOpenedSubscriptionFeed(): Long

    fun setLastOpenedSubscriptionFeed(value: Long)

    fun getLastOpenedWhatsNewFeed(): Long

    fun setLastOpenedWhatsNewFeed(value: Long)

    fun getLastOpenedVersionDeployFeed(): Long

    fun setLastOpenedVersionDeployFeed(value: Long)

    fun getEmailBlockReason(): String?

    fun setEmailBlockReason(emailBlockReason: String?)

    /**
     * Muted threads can be replaced as a whole query, or muted and unmuted one issue at a time.
     */
    fun getMutedThreads(): XdQuery<XdIssue>

    fun setMutedThreads(mutedThreads: XdQuery<XdIssue>)

    fun isMutedThread(issue: XdIssue): Boolean

    fun muteThread(issue: XdIssue)

    fun unmuteThread(issue: XdIssue)

}
