/*
 * Declares the per-user notification settings: delivery channels, auto-watch triggers, own-change
 * and mention options, email blocking with an optional reason, and four Long feed markers. It also
 * covers the muted issue threads, with calls to check, mute and unmute a single issue. Each
 * implementation is tied to the user it exposes through user.
 */
package jetbrains.charisma.user

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

interface NotificationsUserProfile {

    val user: XdUser

    var isJabberNotificationsEnabled: Boolean

    var isEmailNotificationsEnabled: Boolean

    var isInboxNotificationsEnabled: Boolean

    var isAutoWatchOnComment: Boolean

    var isAutoWatchOnVote: Boolean

    var isAutoWatchOnUpdate: Boolean

    var isAutoWatchOnCreate: Boolean

    var isAutoWatchOnFieldSet: Boolean

    var isNotifyOnOwnChanges: Boolean

    var isMentionNotificationsEnabled: Boolean

    var isDuplicateClusterNotificationsEnabled: Boolean

    var isMailboxNotificationsEnabled: Boolean

    var isUsePlainTextEmails: Boolean

    var isEmailBlocked: Boolean

    var lastOpenedReactionsFeed: Long

    var lastOpenedSubscriptionFeed: Long

    var lastOpenedWhatsNewFeed: Long

    var lastOpenedVersionDeployFeed: Long

    var emailBlockReason: String?

    var mutedThreads: XdQuery<XdIssue>

    fun isMutedThread(issue: XdIssue): Boolean

    fun muteThread(issue: XdIssue)

    fun unmuteThread(issue: XdIssue)

}
