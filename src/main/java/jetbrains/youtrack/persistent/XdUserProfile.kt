/*
 * Stores one user's settings in the legacy entity store: UI layout, notification and auto-watch
 * flags, feed timestamps, plus links to the owning user, a filter folder and the last created
 * issue. New profiles are built through the companion's new, which applies doInit defaults before
 * the caller's initializer. beforeFlush checks the first day of week before changes are written.
 * Seen features live in one pipe-joined string that saveAsSeen appends to and isUnseen splits.
 * relatedProjects chooses projects to suggest from the folder, the last created issue, or the
 * user's permissions, in that order.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.update.Feature
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableIntProp
import kotlinx.dnq.xdStringProp

open class XdUserProfile(entity:Entity):XdEntity(entity) {
    companion object: XdNaturalEntityType<XdUserProfile>("UserProfile", LegacyStoreContainer) {
        /**
         * doInit runs before init, so the caller's values win; for example, an init that sets
         * uiTheme = "dark" leaves "dark" rather than "system".
         */
        override fun new(init:XdUserProfile.() -> Unit):XdUserProfile =
            super.new {
                this.doInit()
                init()
            }

        /**
         * Only these eleven properties are set here; every other property is left untouched at
         * creation.
         */
        fun XdUserProfile.doInit() {
            this.savedSearchesExpanded = false
            this.tagsExpanded = false
            this.distractionFreeMode = false
            this.showCommentsInActivityStream = true
            this.naturalCommentsOrder = true
            this.uiTheme = "system"
            this.linksPanelExpanded = true
            this.showLinksUnderDescription = true
            this.showTooltips = true
            this.doAutoWatchOnCreate = true
            this.doAutoWatchOnFieldSet = true
        }
    }

    /**
     * Deleting the user deletes this profile with it, while deleting the linked folder or issue
     * below only clears the link.
     */
    var user:XdUser by xdLink1(XdUser, onTarget = OnDeletePolicy.CASCADE)
    var filterFolder:XdIssueFolder? by xdLink0_1(XdIssueFolder, onTarget = OnDeletePolicy.CLEAR)
    var lastCreated:XdIssue? by xdLink0_1(XdIssue, onTarget = OnDeletePolicy.CLEAR)

    var notifyMeOnMychanges by xdBooleanProp()
    var disableJabberNotifications by xdBooleanProp()
    var disableEmailNotifications by xdBooleanProp()
    var disableInboxNotifications by xdBooleanProp()

    var disableMentionNotifications by xdBooleanProp()
    var enableDuplicateClusterNotifications by xdBooleanProp()

    var plainTextEmails by xdBooleanProp()

    var disableTrackingOnlineStatus by xdBooleanProp()

    var projectsExpanded by xdBooleanProp()
    var savedSearchesExpanded by xdBooleanProp()
    var issueListTreeView by xdBooleanProp()
    var tagsExpanded by xdBooleanProp()
    var notAutoWatchOnComment by xdBooleanProp()
    var notAutoWatchOnVote by xdBooleanProp()
    var doAutoWatchOnUpdate by xdBooleanProp()
    var doAutoWatchOnCreate by xdBooleanProp()
    var doAutoWatchOnFieldSet by xdBooleanProp()
    var exceptionsCollapsed by xdBooleanProp()
    var disableSilentApplySuggest by xdBooleanProp()
    var hideSimilarIssues by xdBooleanProp()

    var propertiesOnTheLeft by xdBooleanProp()
    var sidebarHidden by xdBooleanProp()
    var distractionFreeMode by xdBooleanProp()

    var naturalCommentsOrder by xdBooleanProp()

    var showCommentsInActivityStream by xdBooleanProp()
    var showWorkItemsInActivityStream by xdBooleanProp()
    var showVcsChangesInActivityStream by xdBooleanProp()
    var showReviewsInActivityStream by xdBooleanProp()
    var showLinksUnderDescription by xdBooleanProp()
    var expandChangesInActivityStream by xdBooleanProp()

    var uiTheme by xdStringProp()
    var locale by xdStringProp()
    var linksPanelExpanded by xdBooleanProp()

    var useAbsoluteDates by xdBooleanProp()

    var disableMailboxIntegrationNotifications by xdBooleanProp()

    var emailBlocked by xdBooleanProp()
    var emailBlockReason by xdStringProp()

    //Feeds
    var lastOpenedReactionsFeed by xdLongProp()
    var lastOpenedSubscriptionFeed by xdLongProp()
    var lastOpenedWhatsNewFeed by xdLongProp()
    var lastOpenedVersionDeployFeed by xdLongProp()

    var showTooltips by xdBooleanProp()
    var unresolvedIssuesOnly by xdBooleanProp()

    var useSimplifiedUI by xdBooleanProp()
    var uiPickerSeen by xdBooleanProp()

    /**
     * A muted issue that is deleted is removed from this set rather than blocking the delete.
     */
    val mutedThreads: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue, onTarget = OnDeletePolicy.CLEAR)

    /**
     * Child records owned by this profile through XdUserProfileProperty::profile.
     */
    val properties: XdMutableQuery<XdUserProfileProperty> by xdChildren0_N(XdUserProfileProperty::profile)
    var timezoneId by xdStringProp()

    var dateFieldFormatName by xdStringProp()

    var seenFeatures by xdStringProp()

    /**
     * Null means no preference; any other value must lie in 0..6, which beforeFlush enforces.
     */
    var firstDayOfWeek: Int? by xdNullableIntProp()

    var sortByRelevance by xdBooleanProp()

    /**
     * Runs before the flush and aborts it with a localized validation error; for example, 7 or -1
     * fails, while 0, 6 and null pass.
     */
    override fun beforeFlush() {
        val fdw = firstDayOfWeek
        if (fdw != null && (fdw < 0 || fdw > 6)) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    localizer.localizedMsg("UserProfile.Incorrect_value_for_first_day_of_week"),
                    entity
                )
            )
        }
    }

    /**
     * Appends with a pipe separator: starting from null or empty, saving "a" then "b" gives "a|b".
     * Tokens already present are not checked, so saving one twice repeats it.
     */
    fun saveAsSeen(feature: Feature) {
        if (seenFeatures.isNullOrEmpty()) {
            seenFeatures = feature.token
        } else {
            seenFeatures += "|" + feature.token
        }
    }

    fun isUnseen(feature: Feature): Boolean {
        // A feature released before the user registered counts as seen without any token lookup.
        if (feature.releaseDate != null && feature.releaseDate!! < user.registered) return false

        val seenFeatures = tokens
        // contains compares whole list elements, so token "ab" is not matched by a stored "abc".
        return seenFeatures == null || !seenFeatures.contains(feature.token)
    }

    private val tokens get() = seenFeatures?.split("|")


    /**
     * Returns at most one project unless the filter folder supplies several.
     */
    val relatedProjects: List<XdProject>
        get() = when {
            // A folder that yields at least one project wins and returns all of its projects.
            filterFolder?.queryProjects?.isNotEmpty() ?: false -> filterFolder!!.queryProjects.toList()
            lastCreated != null -> listOf(lastCreated!!.project)
            else -> {
                // The first element of an unordered collection is taken, so which updatable
                // project comes back is not fixed by this code.
                val projects = security.getProjectsUnordered(user, Permission.UPDATE_PROJECT, false)
                if (projects.isEmpty()) {
                    val readableProjects = security.getProjectsUnordered(user, Permission.READ_ISSUE, false)
                    // The readable-project fallback applies only when exactly one project is
                    // readable; two or more give an empty list.
                    if (readableProjects.size == 1) {
                        listOf(readableProjects.iterator().next())
                    } else emptyList()
                } else listOf(projects.iterator().next())
            }
        }
}
