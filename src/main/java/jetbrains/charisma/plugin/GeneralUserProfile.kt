package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.update.Feature
import org.joda.time.DateTimeZone
import java.util.Locale

/**
 * The general settings of a user: language, time zone, date format, the folder the issue list
 * starts with, and what the user has seen.
 */
interface GeneralUserProfile {
    val user: XdUser

    var filterFolder: XdIssueFolder?

    var lastCreatedIssue: XdIssue?

    var locale: Locale

    var timeZone: DateTimeZone

    /** The name of the format dates are shown in; null for the application's default. */
    var dateFieldFormat: String?

    var isTrackOnlineStatus: Boolean

    var isSuggestBatchSilentApply: Boolean

    /** Whether new texts of the user are written in Markdown. */
    val isUseMarkdown: Boolean get() = true

    fun saveAsSeen(feature: Feature)

    fun isUnseen(feature: Feature): Boolean
}
