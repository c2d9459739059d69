package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.parser.BaseCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.keyword.IUserField
import jetbrains.charisma.keyword.PredefinedUserField
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.charisma.parser.IUserFieldValue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query

/**
 * A user as a value: of user custom fields and of the predefined user fields ("reporter",
 * "commenter", "visible to" …). It is found by the login and by the words of the full name; the
 * value found by the first word of the full name is the full name start node.
 */
open class UserFieldValue private constructor(
        user: XdUser,
        matchingStart: Int,
        override val isFullNameStartNode: Boolean,
        shouldSuggest: Boolean
) : BaseCustomFieldValue<XdUser>(user, matchingStart, singleUserFieldType, shouldSuggest), PredefinedFieldValue, IUserFieldValue {

    constructor(user: XdUser, matchingStart: Int, isFullNameStartNode: Boolean) : this(user, matchingStart, isFullNameStartNode, true)

    constructor(user: XdUser, matchingStart: Int) : this(user, matchingStart, false, true)

    constructor(user: XdUser, shouldSuggest: Boolean) : this(user, 0, false, shouldSuggest)

    override fun getName(value: XdUser): String = value.login

    override fun getDescription(): String? = fieldValue.visibleName

    protected open val isGuest: Boolean
        get() = fieldValue.isGuest

    /**
     * The user the value stands for when issues are filtered by it.
     */
    open fun getUser(): XdUser = fieldValue

    /**
     * The guest is not offered.
     */
    override fun shouldSuggest(): Boolean = super.shouldSuggest() && !isGuest

    override fun getProjectsUsingValue(customFieldPrototype: XdCustomFieldPrototype): XdQuery<XdProject> {
        val bundles = (XdUsersBundle::containsAllUsersGroup eq true) or (XdUsersBundle::aggregatedUsers contains fieldValue)
        return customFieldPrototype.instances.filterIsInstance(XdUserProjectCustomField)
                .query(XdUserProjectCustomField::bundle.matches(bundles))
                .mapDistinct(XdProjectCustomField::project)
    }

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean =
            field is IUserField || field == predefinedFieldVisibleTo

    override fun getHeavyRequestMessage(filterGroup: IField): String? = null

    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? = filter(filterGroup, getUser())

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? = matchesIssue(filterGroup, it, getUser())

    companion object {
        /**
         * The words the user is found by, with where each begins in the suggestion: the login, and
         * each word of the full name on from the first.
         */
        fun getUserKey(user: XdUser): Iterable<Pair<String, Int>> {
            val login = user.login
            val fullName = user.fullName
            if (fullName.isNullOrBlank() || fullName == login) {
                return listOf(Pair(login, 0))
            }
            return listOf(Pair(login, 0)) + PrefixTreeInstaller.splitWords(fullName, login.length + Localization.userSuggestionDescription().length)
        }

        /**
         * The issues that have [user] in the predefined user field; null for other fields.
         */
        fun filter(field: IField, user: XdUser): XdQuery<XdIssue>? = when {
            field is PredefinedUserField -> field.issuesOf(user)
            field == predefinedFieldVisibleTo -> XdIssue.query(XdIssue::permittedUser contains user)
            else -> null
        }

        fun matchesIssue(field: IField, issue: XdIssue, user: XdUser?): Boolean? = when {
            user == null -> null
            field is PredefinedUserField -> field.holds(issue, user)
            field == predefinedFieldVisibleTo -> issue.permittedUser.contains(user)
            else -> null
        }

        /**
         * The users the fields of [prototype] may take in [projects] (in all projects when none
         * is given), banned users only when [includeBanned].
         */
        fun getUsers(prototype: XdCustomFieldPrototype, projects: Iterable<XdProject>, includeBanned: Boolean): Set<XdUser> {
            val projectSet = projects.toSet()
            return prototype.instances.filterIsInstance(XdUserProjectCustomField).asSequence()
                    .filter { projectSet.isEmpty() || it.project in projectSet }
                    .flatMap { it.bundle.users.asSequence() }
                    .filter { includeBanned || !it.banned }
                    .toSet()
        }
    }
}
