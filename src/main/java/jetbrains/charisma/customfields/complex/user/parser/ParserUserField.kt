/*
 * Connects a user-typed custom field to the issue query and command parser. It decides which
 * parsed values (a single user, "me", empty, or a user group) the field accepts, and turns them
 * into issue filters, per-issue match checks, sorting and value assignment. It also lists the
 * values present in a set of issues. Most storage and lookup work is passed to the supplied
 * UserFieldType, the field prototype and userFieldService. Value kinds not handled here fall
 * through to CategorizedCustomField.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.group.parser.GroupFieldValue
import jetbrains.charisma.customfields.complex.user.UserFieldType
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.keyword.IUserField
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.keyword.userFieldService
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.exodus.query.SortByLinkProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.*
import kotlinx.dnq.util.*

class ParserUserField(field: XdCustomFieldPrototype,
                      private val multiValue: Boolean,
                      private val userFieldType: UserFieldType<*>) : CategorizedCustomField(field), IUserField {

    override val restrictedAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = userFieldType.restrictedAccessTrees
    override val fullAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = userFieldType.fullAccessTrees

    protected override val customFieldType: UserFieldType<*>
        get() = userFieldType

    override val hasProjectSpecificValues: Boolean
        get() = true

    override val isMultivalue: Boolean
        get() = multiValue

    // Only query suggestion is restrictive. A user is suggested only if it is among the
    // prototype's users for the given projects. An empty value is never suggested, and elsewhere
    // is accepted only when it has no specialField. A group must be visible in the context, and
    // for suggestions it is also checked against the projects that offer it.
    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        if (value is UserFieldValue) {
            return activity !== IContext.Activity.SUGGESTING_QUERY || getUsers(prototype, projects).contains(value.fieldValue)
        } else if (value is EmptyUserFieldValue) {
            return value.specialField == null && activity !== IContext.Activity.SUGGESTING_QUERY
        } else if (value is GroupFieldValue) {
            if (!context.isVisibleGroup(value.fieldValue)) {
                return false
            }
            if (activity !== IContext.Activity.SUGGESTING_QUERY) {
                return true
            }
            val group = value.fieldValue
            // Selects project fields whose users bundle contains the group, then keeps only
            // instances of this prototype and maps them to distinct projects. The base overload
            // then checks those projects against the context projects.
            val matchesBundle = XdUserProjectCustomField.all().query(XdUserProjectCustomField::bundle.matches(XdUsersBundle::groups.contains(group)))
            val matchesPrototype = prototype.instances
            val projectsUsingEnumFieldForPrototype = matchesBundle.intersect(matchesPrototype).mapDistinct(XdProjectCustomField::project)
            return acceptsFieldValue(projects.toList(), projectsUsingEnumFieldForPrototype)
        }
        // The base call gets the context's current activity, falling back to PARSING_QUERY, rather
        // than the activity argument.
        return super.acceptsFieldValue(context, context.currentActivity ?: IContext.Activity.PARSING_QUERY, projects, value)
    }

    // Sorts issues by the login of the linked user, using the prototype id as the link property
    // name.
    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        val propertyName = prototype.id
        return issues.query(SortByLinkProperty(
                null, XdUser.entityType, XdUser::login.getDBName(), propertyName, asc))
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value is UserFieldValue) {
            // The single-user filter runs with the requesting user set as a temporary server
            // principal. The finally block clears that principal even if filtering throws.
            val user = me.entity
            val principalManager = jetbrains.youtrack.core.security.principalManager
            try {
                principalManager.setTemporaryServerPrincipal(user)
                return userFieldType.filterIssues(XdIssue.all(), prototype, value.fieldValue)
            } finally {
                principalManager.unsetTemporaryServerPrincipal()
            }
        } else if (value is EmptyUserFieldValue) {
            return userFieldType.filterIssues(XdIssue.all(), prototype, null)
        } else if (value is GroupFieldValue) {
            // Issues with any value in this field: all issues minus those whose value is empty.
            // This is passed to the group value together with the prototype id.
            fun getForAllUsers(): XdQuery<XdIssue> = XdIssue.all().exclude(userFieldType.filterIssues(XdIssue.all(), prototype, null))
            return value.filterOptimized(::getForAllUsers, prototype.id)
        }
        return super.filter(value, context, me)
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        val b: Boolean?
        if (value is MyFieldValue) {
            b = userFieldType.getValues(issue, prototype).contains(me)
        } else if (value is UserFieldValue) {
            b = userFieldType.getValues(issue, prototype).contains(value.fieldValue)
        } else if (value is EmptyUserFieldValue) {
            b = userFieldType.getValues(issue, prototype).isEmpty()
        } else if (value is GroupFieldValue) {
            val group = value.fieldValue
            var matchingUsers = userFieldType.getValues(issue, prototype)
            // The all-users group matches any issue that has at least one user set. Otherwise the
            // issue's users are intersected with the group members. For example, values {alice,
            // bob} and group {bob} give {bob}, so the issue matches.
            if (!group.allUsersGroup) {
                matchingUsers = matchingUsers.intersect(group.aggregatedUsers.asIterable())
            }
            b = matchingUsers.isNotEmpty()
        } else {
            b = super.matchesIssue(issue, value, context, me)
        }
        return b
    }

    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        // A group cannot be stored directly, so one member is chosen. The requesting user is
        // picked if they belong to the group, otherwise the project leader if a member, otherwise
        // the first member not banned. If no member qualifies, the method returns false and leaves
        // the field unchanged.
        if (value?.fieldValue is XdUserGroup) {
            val g = value.fieldValue as XdUserGroup
            val users = g.aggregatedUsers
            if (users.contains(me)) {
                prototype.setValues(issue, listOf(me))
                return true
            } else if (users.contains(issue.project.leader)) {
                prototype.setValues(issue, listOf(issue.project.leader))
                return true
            } else {
                val usr = users.query(XdUser::banned ne true).firstOrNull()
                usr ?.let {
                    prototype.setValues(issue, listOf(it))
                    return true
                } ?: return false
            }
        }
        if (value is EmptyCustomFieldValue) {
            // empty values are handled by the base implementation
            return super.setIssueValue(issue, value, context, me)
        }
        // Any other value is stored as a one-element list. A null fieldValue yields an empty list.
        prototype.setValues(issue, listOf(value?.fieldValue).filterNotNull())
        return true
    }

    override fun supportVisualFiltering(): Boolean {
        return true
    }

    override fun getUsedValues(issues: XdQuery<XdIssue>, project: XdProject?, me: XdUser, useMeValue: Boolean): Iterable<IFieldValue<*>>? {
        // Issues with an empty value produce one empty keyword per project, and only where the
        // project field exists and is readable by the requesting user.
        val emptyValueIssues = userFieldType.filterIssues(issues, prototype, null)
        val emptyValueProjects = emptyValueIssues.mapDistinct(XdIssue::project)

        val emptyFields = emptyValueProjects.asIterable().mapNotNull {
            val projectField = prototype.getProjectCustomField(it)
            if (projectField != null && projectField.isAccessible(Operation.READ, me)) {
                EmptyCustomFieldValue.findKeyWord(prefixTrees, projectField)
            } else {
                null
            }
        }

        // User values are collected only from issues that actually have a value.
        val issuesWithValues = issues.exclude(emptyValueIssues)
        val nonEmptyUsers = userFieldType.selectValues(issuesWithValues, prototype)
        val hasMe = nonEmptyUsers.contains(me)
        var otherUsers = nonEmptyUsers
        // When the requesting user is among the values, they are removed from the sorted list and
        // returned first. The value is either the "me" keyword or their own user value, depending
        // on useMeValue.
        val meValue = if (hasMe) {
            otherUsers = otherUsers.exclude(me)
            if (useMeValue) {
                userFieldService.findMeFieldValue()
            } else {
                userFieldService.findUserFieldValue(me)
            }
        } else {
            null
        }
        otherUsers = otherUsers.sortedBy(XdUser::login)

        val otherFields = otherUsers.asIterable().mapNotNull {
            userFieldService.findUserFieldValue(it)
        }

        // Resulting order: the me value if present, then the empty keywords, then the other users
        // sorted by login. Users for which no field value is found are dropped.
        val values = emptyFields + otherFields

        return if (meValue == null) {
            values
        } else {
            listOf(meValue) + values
        }
    }

    // Both non-null assertions throw if the argument is null or no value exists for the user.
    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> =
        userFieldService.findUserFieldValue(it!!.toXdEntity<XdUser>())!!

    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        // Command keys are ordered as the empty-value tree, then the IUserField keys, then the
        // user-group tree.
        return listOf(emptyCustomFieldTreeKey) + super<IUserField>.getCommandTreeKeys(ctx) + userGroupTreeKey
    }

    // Explicitly takes the IUserField implementation instead of the base class one.
    override fun getTreeKeys(ctx: IContext) = super<IUserField> .getTreeKeys(ctx)

    // Supplies the candidate users checked when suggesting a single-user value in
    // acceptsFieldValue.
    fun getUsers(prototype: XdCustomFieldPrototype, contextProjects: Iterable<XdProject>): Set<XdUser> {
        return UserFieldValue.getUsers(prototype, contextProjects, false)
    }
}
