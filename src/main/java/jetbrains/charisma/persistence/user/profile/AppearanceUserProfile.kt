/*
 * Exposes a user's display settings as a REST resource by wrapping a DisplayUserProfile, which
 * holds the values. Each property below is declared with delegateTo and a reference to a property
 * of profile, so reads and writes go to the wrapped object. profile must therefore be assigned,
 * usually through the secondary constructor, before any of these properties is touched. Access
 * checks come from SecuredUserProfile, and updateFrom copies the settings from an incoming entity
 * in one processChanges block.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.plugin.DisplayUserProfile
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.delegateTo

/**
 * How the pages look to a user.
 */
@RestInternal
open class AppearanceUserProfile() : DelegateProvider<AppearanceUserProfile>(), SecuredUserProfile {

    /**
     * Jackson keeps it out of the JSON output. Because it is lateinit, reading it or any delegated
     * property before it is assigned throws UninitializedPropertyAccessException.
     */
    @JsonIgnore
    lateinit var profile: DisplayUserProfile

    /**
     * The REST names drop the is prefix of the wrapped properties, so exceptionsExpanded here is
     * isExceptionsExpanded on profile.
     */
    var exceptionsExpanded: Boolean by delegateTo { profile::isExceptionsExpanded }
    var showSimilarIssues: Boolean by delegateTo { profile::isShowSimilarIssues }
    var showPropertiesOnTheLeft: Boolean by delegateTo { profile::isShowPropertiesOnTheLeft }
    var distractionFreeMode: Boolean by delegateTo { profile::isDistractionFreeMode }
    var naturalCommentsOrder: Boolean by delegateTo { profile::isNaturalCommentsOrder }
    var showCommentsInActivityStream: Boolean by delegateTo { profile::isShowCommentsInActivityStream }
    var showWorkItemsInActivityStream: Boolean by delegateTo { profile::isShowWorkItemsInActivityStream }
    var showVcsChangesInActivityStream: Boolean by delegateTo { profile::isShowVcsChangesInActivityStream }
    var showReviewsInActivityStream: Boolean by delegateTo { profile::isShowReviewsInActivityStream }
    var showLinksUnderDescription: Boolean by delegateTo { profile::isShowLinksUnderDescription }
    var linksPanelExpanded: Boolean by delegateTo { profile::isLinksPanelExpanded }
    var expandChangesInActivityStream: Boolean by delegateTo { profile::isExpandChangesInActivityStream }
    var uiTheme: String by delegateTo { profile::uiTheme }
    var useAbsoluteDates: Boolean by delegateTo { profile::isUseAbsoluteDates }
    var firstDayOfWeek: Int by delegateTo { profile::firstDayOfWeek }
    var showTooltips: Boolean by delegateTo { profile::showTooltips }
    var useSimplifiedUI: Boolean by delegateTo { profile::useSimplifiedUI }
    var uiPickerSeen: Boolean by delegateTo { profile::uiPickerSeen }

    /**
     * This is the only path shown that sets profile; the no-argument constructor leaves it unset.
     */
    constructor(profile: DisplayUserProfile) : this() {
        this.profile = profile
    }

    /**
     * The id is the same constant for every user, so it names the kind of profile rather than one
     * user's copy.
     */
    override val id: String get() = "appearanceProfile"

    @get:JsonIgnore
    override val user: XdUser get() = profile.user

    /**
     * The super<SecuredUserProfile> qualifier picks the interface's check over any implementation
     * inherited from DelegateProvider.
     */
    override fun canAccess(): Boolean = super<SecuredUserProfile>.canAccess()

    override fun canUpdate(): Boolean = super<SecuredUserProfile>.canUpdate()

    /**
     * Copies all eighteen delegated settings from that, in declaration order; id and user are not
     * written.
     */
    override fun updateFrom(that: Entity) {
        processChanges {
            apply(that, AppearanceUserProfile::exceptionsExpanded)
            apply(that, AppearanceUserProfile::showSimilarIssues)
            apply(that, AppearanceUserProfile::showPropertiesOnTheLeft)
            apply(that, AppearanceUserProfile::distractionFreeMode)
            apply(that, AppearanceUserProfile::naturalCommentsOrder)
            apply(that, AppearanceUserProfile::showCommentsInActivityStream)
            apply(that, AppearanceUserProfile::showWorkItemsInActivityStream)
            apply(that, AppearanceUserProfile::showVcsChangesInActivityStream)
            apply(that, AppearanceUserProfile::showReviewsInActivityStream)
            apply(that, AppearanceUserProfile::showLinksUnderDescription)
            apply(that, AppearanceUserProfile::linksPanelExpanded)
            apply(that, AppearanceUserProfile::expandChangesInActivityStream)
            apply(that, AppearanceUserProfile::uiTheme)
            apply(that, AppearanceUserProfile::useAbsoluteDates)
            apply(that, AppearanceUserProfile::firstDayOfWeek)
            apply(that, AppearanceUserProfile::showTooltips)
            apply(that, AppearanceUserProfile::useSimplifiedUI)
            apply(that, AppearanceUserProfile::uiPickerSeen)
        }
    }
}
