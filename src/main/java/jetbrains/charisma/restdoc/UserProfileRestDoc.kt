/*
 * Supplies REST documentation for two user profile types through one builder lambda passed to the
 * GapDocContainer constructor. Each type block describes the type, then lists properties by Kotlin
 * property reference, each optionally with a nested block holding its settings and description.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.GeneralUserProfile
import jetbrains.charisma.persistence.user.profile.NotificationsUserProfile
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * The whole description is the superclass constructor argument; this class declares no members of
 * its own.
 */
class UserProfileRestDoc : GapDocContainer({
    type<GeneralUserProfile> {
        doc { "Represents the user profile in YouTrack." }

        property(GeneralUserProfile::dateFieldFormat) {
            // Each of the three general profile properties gets an enabled lambda that always
            // returns true; the notification properties below set none.
            enabled { true }
            doc { "Format in which dates are shown to this user." }
        }
        property(GeneralUserProfile::timezone) {
            enabled { true }
            doc { "Timezone of the user." }
        }
        property(GeneralUserProfile::locale) {
            enabled { true }
            doc { "Personal locale selected by the user." }
        }
    }

    type<NotificationsUserProfile> {
        doc { "Represents the notification settings in the profile of the specific user." }

        // Registered without a block, so this property and autoWatchOnVote carry neither a
        // description nor an enabled setting.
        property(NotificationsUserProfile::notifyOnOwnChanges)
        property(NotificationsUserProfile::duplicateClusterNotificationsEnabled) {
            doc { "Indicates whether the user receives notifications about issue\'s duplicates." }
        }
        property(NotificationsUserProfile::mailboxIntegrationNotificationsEnabled) {
            doc { "Indicates whether the user receives notifications produced by mailbox integration." }
        }
        property(NotificationsUserProfile::usePlainTextEmails) {
            doc { "Indicates whether the user receives emails in plain text." }
        }
        property(NotificationsUserProfile::autoWatchOnComment) {
            doc { "Indicates whether the user is automatically subscribed to the issue or article updates when they leave a comment." }
        }
        property(NotificationsUserProfile::autoWatchOnCreate) {
            doc { "Indicates whether the user is automatically subscribed to the issue or article updates when they create it." }
        }
        property(NotificationsUserProfile::autoWatchOnVote)
    }
}
)
