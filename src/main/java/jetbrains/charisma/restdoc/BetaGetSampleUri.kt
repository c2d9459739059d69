/*
 * Returns a fixed sample URI for the read example; its fields query parameter lists the id and ten
 * setting names.
 */
package jetbrains.charisma.restdoc

object BetaGetSampleUri : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/users/1-2/profiles/notifications?fields=id,notifyOnOwnChanges,jabberNotificationsEnabled,emailNotificationsEnabled,mentionNotificationsEnabled,duplicateClusterNotificationsEnabled,mailboxIntegrationNotificationsEnabled,usePlainTextEmails,autoWatchOnComment,autoWatchOnVote,autoWatchOnUpdate"
}
