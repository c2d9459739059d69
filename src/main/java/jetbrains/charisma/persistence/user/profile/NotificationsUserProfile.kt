/*
 * Exposes a user's notification switches as a public REST resource over the wrapped
 * NotificationsUserProfile from jetbrains.charisma.user. All eleven settings are Booleans declared
 * with delegateTo, so their values live in profile. updateFrom copies each of them from an
 * incoming entity inside one processChanges block. profile is lateinit and must be assigned before
 * any setting is read or written, and access and update rights come from SecuredUserProfile.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.util.delegateTo

/**
 * The notification settings of a user's profile.
 */
@RestPublic
open class NotificationsUserProfile() : DelegateProvider<NotificationsUserProfile>(), SecuredUserProfile {

    /**
     * Hidden from JSON so that only the settings are serialized; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    @JsonIgnore
    lateinit var profile: jetbrains.charisma.user.NotificationsUserProfile

    var notifyOnOwnChanges: Boolean by delegateTo { profile::isNotifyOnOwnChanges }
    var jabberNotificationsEnabled: Boolean by delegateTo { profile::isJabberNotificationsEnabled }
    var emailNotificationsEnabled: Boolean by delegateTo { profile::isEmailNotificationsEnabled }
    var mentionNotificationsEnabled: Boolean by delegateTo { profile::isMentionNotificationsEnabled }
    var duplicateClusterNotificationsEnabled: Boolean by delegateTo { profile::isDuplicateClusterNotificationsEnabled }
    /**
     * The REST name differs from the wrapped one here: mailboxIntegrationNotificationsEnabled maps
     * to isMailboxNotificationsEnabled on profile.
     */
    var mailboxIntegrationNotificationsEnabled: Boolean by delegateTo { profile::isMailboxNotificationsEnabled }
    var usePlainTextEmails: Boolean by delegateTo { profile::isUsePlainTextEmails }
    /**
     * The four autoWatch flags are separate switches, one per event: comment, create, vote and
     * update.
     */
    var autoWatchOnComment: Boolean by delegateTo { profile::isAutoWatchOnComment }
    var autoWatchOnCreate: Boolean by delegateTo { profile::isAutoWatchOnCreate }
    var autoWatchOnVote: Boolean by delegateTo { profile::isAutoWatchOnVote }
    var autoWatchOnUpdate: Boolean by delegateTo { profile::isAutoWatchOnUpdate }

    constructor(profile: jetbrains.charisma.user.NotificationsUserProfile) : this() {
        this.profile = profile
    }

    /**
     * The id is fixed for every instance, so two users' notification profiles share it.
     */
    override val id: String get() = "notificationsProfile"

    override fun canAccess(): Boolean = super<SecuredUserProfile>.canAccess()

    override fun canUpdate(): Boolean = super<SecuredUserProfile>.canUpdate()

    @get:JsonIgnore
    override val user: XdUser get() = profile.user

    /**
     * Copies all eleven settings; id and user are never written from that.
     */
    override fun updateFrom(that: Entity) {
        processChanges {
            apply(that, NotificationsUserProfile::notifyOnOwnChanges)
            apply(that, NotificationsUserProfile::jabberNotificationsEnabled)
            apply(that, NotificationsUserProfile::emailNotificationsEnabled)
            apply(that, NotificationsUserProfile::mentionNotificationsEnabled)
            apply(that, NotificationsUserProfile::duplicateClusterNotificationsEnabled)
            apply(that, NotificationsUserProfile::mailboxIntegrationNotificationsEnabled)
            apply(that, NotificationsUserProfile::usePlainTextEmails)
            apply(that, NotificationsUserProfile::autoWatchOnComment)
            apply(that, NotificationsUserProfile::autoWatchOnCreate)
            apply(that, NotificationsUserProfile::autoWatchOnVote)
            apply(that, NotificationsUserProfile::autoWatchOnUpdate)
        }
    }
}
