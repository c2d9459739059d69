package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * How the pages look to a user: theme, layout, what the activity stream shows.
 */
interface DisplayUserProfile {
    val user: XdUser

    var isExceptionsExpanded: Boolean
    var isShowSimilarIssues: Boolean
    var isShowPropertiesOnTheLeft: Boolean
    var isDistractionFreeMode: Boolean
    var isNaturalCommentsOrder: Boolean
    var isShowCommentsInActivityStream: Boolean
    var isShowWorkItemsInActivityStream: Boolean
    var isShowVcsChangesInActivityStream: Boolean
    var isShowReviewsInActivityStream: Boolean
    var isShowLinksUnderDescription: Boolean
    var isLinksPanelExpanded: Boolean
    var isExpandChangesInActivityStream: Boolean
    var uiTheme: String
    var isUseAbsoluteDates: Boolean

    /** The first day of the week in calendars, as numbered by Joda-Time (1 for Monday). */
    var firstDayOfWeek: Int
    var showTooltips: Boolean
    var useSimplifiedUI: Boolean
    var uiPickerSeen: Boolean
}
