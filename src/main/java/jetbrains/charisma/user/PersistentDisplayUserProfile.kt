/*
 * Maps one user's display preferences onto that user's persistent profile entity, reading and
 * writing each property straight through with no caching. Most properties copy the stored value
 * unchanged. A few invert a stored negative flag, substitute a default for a missing value, or
 * update a second flag on write.
 */
package jetbrains.charisma.user

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.DisplayUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile

internal class PersistentDisplayUserProfile(override val user: XdUser) : DisplayUserProfile {
    /**
     * Resolved once at construction, and every accessor below works on this same entity.
     */
    private val profile: XdUserProfile = user.profile

    /**
     * Stored inverted as a collapsed flag. Writing true stores exceptionsCollapsed = false, and
     * reading negates it back.
     */
    override var isExceptionsExpanded: Boolean
        get() = !profile.exceptionsCollapsed
        set(value) { profile.exceptionsCollapsed = !value }

    /**
     * Same inversion as above, over hideSimilarIssues.
     */
    override var isShowSimilarIssues: Boolean
        get() = !profile.hideSimilarIssues
        set(value) { profile.hideSimilarIssues = !value }

    override var isShowPropertiesOnTheLeft: Boolean
        get() = profile.propertiesOnTheLeft
        set(value) { profile.propertiesOnTheLeft = value }

    override var isShowReviewsInActivityStream: Boolean
        get() = profile.showReviewsInActivityStream
        set(value) { profile.showReviewsInActivityStream = value }

    override var isShowVcsChangesInActivityStream: Boolean
        get() = profile.showVcsChangesInActivityStream
        set(value) { profile.showVcsChangesInActivityStream = value }

    override var isShowWorkItemsInActivityStream: Boolean
        get() = profile.showWorkItemsInActivityStream
        set(value) { profile.showWorkItemsInActivityStream = value }
    override var isShowCommentsInActivityStream: Boolean
        get() = profile.showCommentsInActivityStream
        set(value) { profile.showCommentsInActivityStream = value }
    override var isExpandChangesInActivityStream: Boolean
        get() = profile.expandChangesInActivityStream
        set(value) { profile.expandChangesInActivityStream = value }

    override var isNaturalCommentsOrder: Boolean
        get() = profile.naturalCommentsOrder
        set(value) { profile.naturalCommentsOrder = value }

    /**
     * A null stored theme reads back as an empty string. Writing stores the given string as is.
     */
    override var uiTheme: String
        get() = profile.uiTheme.orEmpty()
        set(value) { profile.uiTheme = value }

    override var isDistractionFreeMode: Boolean
        get() = profile.distractionFreeMode
        set(value) { profile.distractionFreeMode = value }

    override var isLinksPanelExpanded: Boolean
        get() = profile.linksPanelExpanded
        set(value) { profile.linksPanelExpanded = value }

    override var isUseAbsoluteDates: Boolean
        get() = profile.useAbsoluteDates
        set(value) { profile.useAbsoluteDates = value }

    /**
     * A null stored value falls back to the application-wide default from xdApplicationMetaData,
     * so a user who never chose a first day follows the global setting.
     */
    override var firstDayOfWeek: Int
        set(value) { profile.firstDayOfWeek = value }
        get() = profile.firstDayOfWeek ?: xdApplicationMetaData.defaultFirstDayOfWeek

    override var isShowLinksUnderDescription: Boolean
        get() = profile.showLinksUnderDescription
        set(value) { profile.showLinksUnderDescription = value }

    override var showTooltips: Boolean
        get() = profile.showTooltips
        set(value) { profile.showTooltips = value }

    override var useSimplifiedUI: Boolean
        get() = profile.useSimplifiedUI
        set(value) {
            profile.useSimplifiedUI = value
            // Choosing the UI mode also marks the picker as seen. uiPickerSeen can still be reset
            // on its own through the property below.
            profile.uiPickerSeen = true
        }

    override var uiPickerSeen: Boolean
        get() = profile.uiPickerSeen
        set(value) {
            profile.uiPickerSeen = value
        }
}
