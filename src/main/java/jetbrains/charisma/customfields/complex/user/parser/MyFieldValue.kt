/*
 * Models the "me" user value in search queries, which stands for whoever is logged in when it is
 * read. fieldValue, the description and the display name are recomputed from the logged-in user on
 * every access, and fieldValue falls back to the base value when no one is logged in. getUser
 * falls back to the guest instead. Filtering and issue matching ignore this object's user and
 * delegate to UserFieldValue with the me argument passed by the caller.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IMyFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.toXd

class MyFieldValue(private val valueName: String, private val _categorizedSynonym: MyFieldValue?, shouldSuggest: Boolean)
    : UserFieldValue(userService.guest, shouldSuggest), IMyFieldValue<XdUser> {

    override val name: String get() = valueName

    /**
     * The logged-in user is looked up on every read rather than cached, so one instance serves
     * every session.
     */
    override val fieldValue: XdUser get() {
        return loggedInUserOrNull?.toXd<XdUser>() ?: super.fieldValue
    }

    override fun getDescription(): String {
        return Localization.itsMe(fieldValue.visibleName)
    }

    override fun getDisplayName(filterGroup: IField?, user: XdUser): String? {
        return Localization.meDisplayName(fieldValue.visibleName)
    }

    override fun getCategorizedSynonym(): BaseFieldValue<*> {
        return _categorizedSynonym ?: super.getCategorizedSynonym()
    }

    /**
     * Reads xdLoggedInUser directly, unlike the null-tolerant lookups used by fieldValue and
     * getUser.
     */
    override protected val isGuest: Boolean
        get() = xdLoggedInUser.isGuest

    override fun getUser(): XdUser {
        return xdLoggedInUserOrNull ?: userService.guest
    }

    /**
     * Uses the caller's me rather than fieldValue, so the results follow the user the query runs
     * for.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? = UserFieldValue.filter(filterGroup, me)
    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? = UserFieldValue.matchesIssue(filterGroup, it, me)
}
