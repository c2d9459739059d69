/*
 * Lets a user group act as the value of five predefined search fields: voted by, commented by,
 * reported by, updated by and visible to. The fields can also be used in commands. filter builds a
 * database query for a whole search. The companion's matchesIssue answers the same question for
 * one issue in memory. Both treat the all-users group as a shortcut that needs no membership
 * lookup. A commented-by search on a group above a size limit is refused through isHeavy, which
 * filter and getHeavyRequestMessage share. For commands, visible to gets its own visibility
 * executor, and other fields go to the base class.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.parser.BaseCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.keyword.VisibilityGroupCommandExecutor
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldUpdatedBy
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.HeavyRequestException
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.voters
import jetbrains.youtrack.persistent.filter.applyReadPermissions

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.gt
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.union
import kotlinx.dnq.util.getDBName

class GroupFieldValue(group: XdUserGroup, matchingStart: Int) : BaseCustomFieldValue<XdUserGroup>(group, matchingStart, singleGroupFieldType), PredefinedFieldValue {

    override fun getName(value: XdUserGroup): String {
        return value.name
    }

    override fun getDescription(): String {
        return Localization.groupDescription()
    }

    override fun isUnintersectable(): Boolean {
            return true
        }

    /**
     * Only the five listed predefined fields are accepted, and only when the context can see the
     * group, so any other field or a hidden group returns false.
     */
    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        val fields = setOf(
                predefinedFieldVotedBy,
                predefinedFieldCommentedBy,
                predefinedFieldBy,
                predefinedFieldUpdatedBy,
                predefinedFieldVisibleTo)

        return fields.contains(field) && context.isVisibleGroup(fieldValue)
    }

    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        // The size check runs before any query is built, so an oversized commented-by search
        // throws instead of running.
        if (isHeavy(filterGroup)) {
            throwHeavyRequestException(fieldValue.name)
        }
        val field = filterGroup
        return when (field) {
            // For the all-users group this means every issue with at least one vote. For any other
            // group, the voters link must point at a member.
            predefinedFieldVotedBy -> filterOptimized(
                    { XdIssue.query(XdIssue::votes gt 0) },
                    XdIssue::voters.getDBName())
            predefinedFieldCommentedBy -> commentedBy()
            predefinedFieldBy -> filterOptimized({ XdIssue.all() }, XdIssue::reporter.getDBName())
            predefinedFieldUpdatedBy -> filterOptimized({ XdIssue.all() }, XdIssue::updatedBy.getDBName())
            // The all-users group matches issues with neither a permitted group nor a permitted
            // user set. Any other group matches only issues that list it directly as a permitted
            // group.
            predefinedFieldVisibleTo -> {
                if ((fieldValue).allUsersGroup) {
                    XdIssue.query(LinkEqual(XdIssue::permittedGroup.getDBName(), null) and LinkEqual(XdIssue::permittedUser.getDBName(), null))
                } else {
                    XdIssue.query(XdIssue::permittedGroup contains fieldValue)
                }
            }
            else -> XdIssue.emptyQuery()
        }
    }

    /**
     * Finds issues commented on by group members in one of three ways. For the all-users group,
     * any issue with a comment link matches. A group of up to MAX_USERS_HANDLED_BY_QUERY users (20
     * by default) unites one author query per member, so 5 members give five unions. A larger
     * group, for example 21 members, looks up comments through the author link in a single
     * findLinks call.
     */
    private fun commentedBy(): XdQuery<XdIssue> {
        val group = fieldValue
        if (group.allUsersGroup) {
            return XdIssue.query(LinkNotNull(XdIssue::comments.getDBName()))
        }
        val users = group.users
        // The member list is read once and used both for the size test and for the per-user loop.
        val usersList = users.toList()
        val comments = if (usersList.size > MAX_USERS_HANDLED_BY_QUERY) {
            // large groups: look up comments by their author link instead of uniting per-user queries
            val transientSession = DnqUtils.getCurrentTransientSession()
            // The tree-keeping iterable of all comments is instantiated to reach its source. Its
            // findLinks returns the comments whose author link targets any of the group's users.
            // The transient session then wraps that result back into a comment query.
            val ti: EntityIterableBase = (XdIssueComment.all().entityIterable as TreeKeepingEntityIterable).instantiate() as EntityIterableBase
            val linksIterable = EntityIterableBase.of(users.entityIterable)
            val linksTi: EntityIterable = ti.source.findLinks(linksIterable, "author")
            transientSession.createPersistentEntityIterableWrapper(linksTi).asQuery(XdIssueComment)
        } else {
            var commentsQuery = XdIssueComment.emptyQuery()
            usersList.forEach {
                commentsQuery = commentsQuery union XdIssueComment.query(LinkEqual("author", it.entity))
            }
            commentsQuery
        }
        // Comments the logged-in user cannot read are dropped before mapping to issues.
        // mapDistinct yields each issue once even when several members commented on it.
        return comments.applyReadPermissions(xdLoggedInUser).mapDistinct(XdIssueComment::issue)
    }

    /**
     * Reports the same condition that makes filter throw, and returns null when the search is not
     * heavy.
     */
    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        if (isHeavy(filterGroup)) {
            return Localization.slowRequestError(fieldValue.name)
        }
        return null
    }

    /**
     * Only commented by can be heavy, and never for the all-users group, which needs no member
     * lookup. With the default limit of 1500, a group of 1501 users is heavy and a group of 1500
     * is not.
     */
    private fun isHeavy(field: IField): Boolean {
        if (field != predefinedFieldCommentedBy) {
            return false
        }
        val group = fieldValue
        if (group.allUsersGroup) {
            return false
        }
        return group.users.size() > MAX_USERS_HANDLED
    }

    private fun throwHeavyRequestException(groupName: String) {
        throw HeavyRequestException(LocalizationObject(Localization.slowCommentRequestErrorId, groupName))
    }

    /**
     * The all-users lambda is invoked only for that group. For other groups, the named issue link
     * must point at a user whose groups contain this group.
     */
    fun filterOptimized(getForAllUsers: () -> XdQuery<XdIssue>, userFieldName: String): XdQuery<XdIssue> {
        return if (fieldValue.allUsersGroup) {
            getForAllUsers()
        } else {
            // issues whose user link points to a member of the group
            XdIssue.query(LinksEqualDecorator(userFieldName, XdUser::groups contains fieldValue, XdUser.entityType))
        }
    }

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return Companion.matchesIssue(it, filterGroup, this)
    }

    /**
     * Collects the distinct projects of group custom fields built on the given prototype.
     */
    override fun getProjectsUsingValue(customFieldPrototype: XdCustomFieldPrototype): XdQuery<XdProject> {
        return XdGroupProjectCustomField.query(XdGroupProjectCustomField::prototype eq customFieldPrototype).mapDistinct(XdProjectCustomField::project)
    }

    /**
     * The field is resolved through getCommandField first, and the resolved field is what the base
     * class receives.
     */
    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        val actualField = getCommandField(field)
        return if (predefinedFieldVisibleTo == actualField) {
            VisibilityGroupCommandExecutor(fieldValue, commandType, commandList)
        } else {
            super.create(commandList, commandType, actualField, ctx)
        }
    }

    /**
     * Visible to requires update access to the selected issues and that the context allows this
     * group as a visibility target.
     */
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        val commandField = getCommandField(field)
        return if (predefinedFieldVisibleTo == commandField) {
            context.isSelectedIssuesAccessible(Operation.UPDATE) && context.canBeSetAsVisibleFor(fieldValue)
        } else {
            super.canCreateExecutor(context, commandType, field, isSuggest)
        }
    }

    companion object {

        /**
         * Both limits come from system properties and are read once when the companion is
         * initialised. Integer.getInteger falls back to the default when the property is unset or
         * not a number.
         */
        private val MAX_USERS_HANDLED = Integer.getInteger("youtrack.search.maxCommentedByUsers", 1500)
        private val MAX_USERS_HANDLED_BY_QUERY = Integer.getInteger("youtrack.search.maxCommentedByUsersByQuery", 20)

        /**
         * Looks the group up by its name under the user-group tree key.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdUserGroup): IFieldValue<*>? {
            return findKeyWord(keyWordBundle, GroupFieldValue::class.java, value.name, userGroupTreeKey, value)
        }

        /**
         * In-memory counterpart of filter. It returns null for any field outside the five, meaning
         * no answer rather than a mismatch.
         */
        fun matchesIssue(it: XdIssue, field: IField, groupFilterCreator: GroupFieldValue): Boolean? {
            val group = groupFilterCreator.fieldValue
            if (group.allUsersGroup) {
                return when (field) {
                    predefinedFieldVotedBy -> {
                        it.votes > 0
                    }
                    predefinedFieldCommentedBy -> {
                        it.comments.isNotEmpty
                    }
                    predefinedFieldBy -> true
                    predefinedFieldUpdatedBy -> true
                    // For the all-users group, visibility means the issue is not secured.
                    predefinedFieldVisibleTo -> {
                        !it.isSecured
                    }
                    else -> null
                }
            }
            return when (field) {
                predefinedFieldBy -> {
                    group.users.contains(it.reporter)
                }
                predefinedFieldUpdatedBy -> {
                    group.users.contains(it.updatedBy)
                }
                predefinedFieldVotedBy -> {
                    group.users.intersect(it.voters).isNotEmpty
                }
                predefinedFieldCommentedBy -> {
                    // Matches when at least one distinct comment author is a member, for example
                    // group members A and B against authors B and C.
                    group.users.intersect(it.comments.mapDistinct(XdIssueComment::author)).isNotEmpty
                }
                predefinedFieldVisibleTo -> {
                    // Only a direct permitted-group entry counts here, as in filter.
                    it.permittedGroup.contains(group)
                }
                else -> null
            }
        }
    }
}
