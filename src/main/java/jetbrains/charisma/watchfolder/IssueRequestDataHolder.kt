/*
 * Caches per-request data for issue processing: duplicate clusters that are not yet flushed, the
 * issues whose votes were recounted, and an optional watch-folder-to-rule map. It also holds the
 * logged-in user's time zone, date format and locale, read once when the holder is built. One
 * instance lives as an attribute of the current request, keyed by the class name. get() creates
 * and stores it on first use, while dontCreate only reads it and hides a disabled holder. Outside
 * request processing both return null. initWatchRules must run before rules can be stored.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.core.dataStructures.hash.HashMap
import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.core.dataStructures.hash.LongHashSet
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.persistent.XdWatchRule

import org.joda.time.DateTimeZone

import webr.framework.controller.BaseApplication

class IssueRequestDataHolder private constructor() {
    /**
     * Keyed by the root issue's entityLocalId, and the cluster values are opaque to this class.
     */
    private val duplicateClustersUnflushed = LongHashMap<Any>()
    private val votesRecounted = LongHashSet()
    /**
     * Stays null until initWatchRules runs, so null means the rules were never loaded, which is
     * different from an empty map.
     */
    private var watchFoldersToWatchRules: MutableMap<XdWatchFolder, XdWatchRule>? = null

    /**
     * When true, dontCreate reports this holder as absent, but get() still returns it.
     */
    var disabled = false

    val me: XdUser = xdLoggedInUser
    val timeZone: DateTimeZone
    var dateFieldFormat: String?
    var locale: Locale

    /**
     * Profile values are copied once here, so timeZone stays fixed for the request, while
     * dateFieldFormat and locale can be reassigned later.
     */
    init {
        val userProfile = userProfileService.getGeneralUserProfile(me)
        timeZone = userProfile.timeZone
        dateFieldFormat = userProfile.dateFieldFormat
        locale = userProfile.locale
    }

    fun getDuplicateClusterUnflushed(root: XdIssue): Any? {
        return duplicateClustersUnflushed.get(root.entityLocalId)
    }

    fun setDuplicateClusterUnflushed(root: XdIssue, cluster: Any) {
        duplicateClustersUnflushed[root.entityLocalId] = cluster
    }

    /**
     * Shows if `issue`'s votes has been recounted.
     *
     * @param issue the issue
     * @return `true` if `issue`'s votes has been recounted.
     */
    fun areVotesRecountedFor(issue: XdIssue): Boolean {
        return votesRecounted.contains(issue.entityLocalId)
    }

    /**
     * Adding the same issue twice still leaves one entry in the set.
     */
    fun votesRecountedFor(issue: XdIssue) {
        votesRecounted.add(issue.entityLocalId)
    }

    fun watchRulesInited(): Boolean {
        return watchFoldersToWatchRules != null
    }

    fun initWatchRules() {
        watchFoldersToWatchRules = HashMap()
    }

    /**
     * The call is silently dropped if initWatchRules has not run, and a second rule for the same
     * folder replaces the first.
     */
    fun setWatchRuleByWatchFolder(rule: XdWatchRule) {
        watchFoldersToWatchRules?.let {
            it[rule.watchFolder] = rule
        }
    }

    fun getWatchRuleByWatchFolder(folder: XdWatchFolder): XdWatchRule? {
        return watchFoldersToWatchRules?.get(folder)
    }

    companion object {
        /**
         * Request attribute name, which is the fully qualified class name.
         */
        private val NAME = IssueRequestDataHolder::class.java.getName()

        val dontCreate: IssueRequestDataHolder?
            get() {
                if (!BaseApplication.isInsideRequestProcessing()) {
                    return null
                } else {
                    // Never creates a holder, so it returns null both when none is stored yet and
                    // when the stored one is disabled.
                    val result = BaseApplication.getRequest().getAttribute(NAME) as IssueRequestDataHolder?
                    return if (result == null || !result.disabled) result else null
                }
            }

        fun get(): IssueRequestDataHolder? {
            if (!BaseApplication.isInsideRequestProcessing()) {
                return null
            } else {
                val req = BaseApplication.getRequest()
                val dto = req.getAttribute(NAME) as IssueRequestDataHolder?
                if (dto != null) {
                    return dto
                } else {
                    // The constructor reads the logged-in user's profile, so the holder is only
                    // built while a request is being processed.
                    val result = IssueRequestDataHolder()
                    req.setAttribute(NAME, result)
                    return result
                }
            }
        }
    }

}
