package jetbrains.charisma.user

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.DisplayUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile

/**
 * Reads and writes go straight to the XdUserProfile taken from the user once, at construction.
 */
internal class PersistentDisplayUserProfile(override val user: XdUser) : DisplayUserProfile {
    private val profile: XdUserProfile = user.profile

    /**
     * Stored inverted as "collapsed", so a stored false reads as expanded.
     */
    override var isExceptionsExpanded: Boolean
        get() = !profile.getExceptionsCollapsed()
        set(value) = profile.setExceptionsCollapsed(!value)

    /**
     * Also inverted: the profile keeps a hide flag, so a stored false reads as shown.
     */
    override var isShowSimilarIssues: Boolean
        get() = !profile.getHideSimilarIssues()
        set(value) = profile.setHideSimilarIssues(!value)

    override var isShowPropertiesOnTheLeft: Boolean
        get() = profile.getPropertiesOnTheLeft()
        set(value) = profile.setPropertiesOnTheLeft(value)

    override var isShowReviewsInActivityStream: Boolean
        get() = profile.getShowReviewsInActivityStream()
        set(value) = profile.setShowReviewsInActivityStream(value)

    override var isShowVcsChangesInActivityStream: Boolean
        get() = profile.getShowVcsChangesInActivityStream()
        set(value) = profile.setShowVcsChangesInActivityStream(value)

    override var isShowWorkItemsInActivityStream: Boolean
        get() = profile.getShowWorkItemsInActivityStream()
        set(value) = profile.setShowWorkItemsInActivityStream(value)
    override var isShowCommentsInActivityStream: Boolean
        get() = profile.getShowCommentsInActivityStream()
        set(value) = profile.setShowCommentsInActivityStream(value)
    override var isExpandChangesInActivityStream: Boolean
        get() = profile.getExpandChangesInActivityStream()
        set(value) = profile.setExpandChangesInActivityStream(value)

    override var isNaturalCommentsOrder: Boolean
        get() = profile.getNaturalCommentsOrder()
        set(value) = profile.setNaturalCommentsOrder(value)

    /**
     * A null stored theme reads as an empty string, so callers never get null.
     */
    override var uiTheme: String
        get() = profile.getUiTheme().orEmpty()
        set(value) = profile.setUiTheme(value)

    override var isDistractionFreeMode: Boolean
        get() = profile.getDistractionFreeMode()
        set(value) = profile.setDistractionFreeMode(value)

    override var isLinksPanelExpanded: Boolean
        get() = profile.getLinksPanelExpanded()
        set(value) = profile.setLinksPanelExpanded(value)

    override var isUseAbsoluteDates: Boolean
        get() = profile.getUseAbsoluteDates()
        set(value) = profile.setUseAbsoluteDates(value)

    /**
     * An unset value falls back to the application default. Once a value is set it is stored on
     * the profile, and later changes to the default no longer reach this user.
     */
    override var firstDayOfWeek: Int
        set(value) = profile.setFirstDayOfWeek(value)
        get() = profile.getFirstDayOfWeek() ?: xdApplicationMetaData.defaultFirstDayOfWeek

    override var isShowLinksUnderDescription: Boolean
        get() = profile.getShowLinksUnderDescription()
        set(value) = profile.setShowLinksUnderDescription(value)

    override var showTooltips: Boolean
        get() = profile.getShowTooltips()
        set(value) = profile.setShowTooltips(value)

    /**
     * Picking a UI mode also sets uiPickerSeen to true, whatever value is passed.
     */
    override var useSimplifiedUI: Boolean
        get() = profile.getUseSimplifiedUI()
        set(value) {
            profile.setUseSimplifiedUI(value)
            profile.setUiPickerSeen(true)
        }

    override var uiPickerSeen: Boolean
        get() = profile.getUiPickerSeen()
        set(value) {
            profile.setUiPickerSeen(value)
        }
}
