/*
 * Returns a fixed sample URI for the update example; its fields parameter lists three of the
 * notification flags.
 */
package jetbrains.charisma.restdoc

object BetaUpdateSampleUri : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/users/1-2/profiles/notifications?fields=jabberNotificationsEnabled,emailNotificationsEnabled,mailboxIntegrationNotificationsEnabled"
}
