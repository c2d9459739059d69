/*
 * Keeps display preferences for the guest user in plain mutable fields, so unlike the immutable
 * profiles its setters store values in memory instead of throwing. Each field is @Volatile, so a
 * write made on one thread is visible to reads on other threads, though no multi-step update is
 * atomic.
 */
package jetbrains.charisma.user

import jetbrains.charisma.maintenance.featureFlags.landToLiteFeatureFlag
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.DisplayUserProfile
import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.user.XdUser

class InMemoryDisplayUserProfile : DisplayUserProfile {
    @Volatile override var isExceptionsExpanded = false

    @Volatile override var isShowSimilarIssues = false

    @Volatile override var isShowPropertiesOnTheLeft = false
    @Volatile override var isDistractionFreeMode = false
    @Volatile override var isNaturalCommentsOrder = true
    @Volatile override var isShowCommentsInActivityStream: Boolean = false
    @Volatile override var isShowWorkItemsInActivityStream: Boolean = false
    @Volatile override var isShowVcsChangesInActivityStream: Boolean = false
    @Volatile override var isShowLinksUnderDescription: Boolean = false

    @Volatile override var isLinksPanelExpanded: Boolean = true
    @Volatile override var isExpandChangesInActivityStream: Boolean = false

    @Volatile override var uiTheme: String = "default"
    @Volatile override var isUseAbsoluteDates = false
    /**
     * Copied from application metadata once at construction; later changes to the default first
     * day of week do not reach an existing instance.
     */
    @Volatile override var firstDayOfWeek: Int = xdApplicationMetaData.defaultFirstDayOfWeek
    @Volatile override var isShowReviewsInActivityStream = false
    @Volatile override var showTooltips = false
    /**
     * The feature flag is read once when the profile is created, so toggling it afterwards does
     * not change an existing instance.
     */
    @Volatile override var useSimplifiedUI = landToLiteFeatureFlag.isEnabled
    @Volatile override var uiPickerSeen: Boolean = true

    /**
     * Resolved through userService on each access rather than stored.
     */
    override val user: XdUser
        get() = userService.guest
}
