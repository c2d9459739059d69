/*
 * Turns group-valued custom fields into search-query terms: it lists the group keywords used by a
 * set of issues, sorts issues by group name, filters issues by a group, checks visibility and
 * writes a group onto an issue. Keyword lookups go through the shared prefix trees, and only group
 * values are handled here, so every other kind of value falls through to the parent class. Each
 * subclass supplies the group field type, and that type decides how values are read from issues.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.group.GroupFieldType
import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.exodus.query.SortByLinkProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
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
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.util.getDBName

/**
 * Both concrete subclasses inherit all query behaviour from here and differ only in the group
 * field type and in how a single issue is matched.
 */
public abstract class ParserGroupField(field: XdCustomFieldPrototype) : CategorizedCustomField(field) {
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return GROUP_TREES
    }

    /**
     * Overridden by each subclass, and used in getUsedValues to read the groups held by issues
     * that have a value.
     */
    protected abstract val groupFieldType: GroupFieldType<*>

    override fun getUsedValues(issues: XdQuery<XdIssue>, project: XdProject?, me: XdUser, useMeValue: Boolean): Iterable<IFieldValue<*>>? {
        // Issues without a group contribute the empty-value keyword of their project's field
        val emptyValueIssues = singleGroupFieldType.filterIssues(issues, prototype, null)
        // Deduplicating by project gives one empty keyword per project, not one per issue.
        val emptyValueProjects = emptyValueIssues.mapDistinct(XdIssue::project)

        val emptyFields = emptyValueProjects
                .asIterable()
                .mapNotNull {
                    val projectField = prototype.getProjectCustomField(it)
                    // Skipped when the project has no such field, or when the current user cannot
                    // read it, so hidden fields add no keyword.
                    if (projectField != null && projectField.isAccessible(Operation.READ)) {
                        EmptyCustomFieldValue.findKeyWord(prefixTrees, projectField)
                    } else {
                        null
                    }
                }

        // Only issues that do have a group are scanned for values, so the empty case is never
        // looked up as a group.
        val issuesWithValues = issues.exclude(emptyValueIssues)
        val values = groupFieldType.selectValues(issuesWithValues.entityIterable, customFieldPrototype)
                .asQuery(XdUserGroup)
                .sortedBy(XdUserGroup::name)

        // Groups with no keyword in the prefix trees are dropped; the name sort above sets the
        // order of the named values.
        val nonEmptyFields = values.asIterable().mapNotNull { GroupFieldValue.findKeyWord(prefixTrees, it) }

        // Named groups come first and empty keywords last, for example [Developers, QA, No group].
        return nonEmptyFields + emptyFields
    }

    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        // Sorts issues by the name of the group linked through the link identified by this field's
        // id.
        return issues.query(SortByLinkProperty(
                null,
                XdUserGroup.entityType,
                XdUserGroup::name.getDBName(),
                prototype.id,
                asc
        ))
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return if (value is GroupFieldValue) {
            // Searches all issues rather than a given subset, and the cast allows null to pass
            // through to filterIssues.
            singleGroupFieldType.filterIssues(XdIssue.all(), prototype, value.fieldValue as XdUserGroup?)
        } else {
            super.filter(value, context, me)
        }
    }

    override fun acceptsFieldValue(context: IContext, activity: Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return if (value is GroupFieldValue) {
            context.isVisibleGroup(value.fieldValue as XdUserGroup)
        } else {
            super.acceptsFieldValue(context, activity, projects, value)
        }
    }

    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        if (value is GroupFieldValue) {
            // Replaces the stored values with a one-element list and reports that the value was
            // handled.
            prototype.setValues(issue, listOf(value.fieldValue))
            return true
        }
        return super.setIssueValue(issue, value, context, me)
    }

    override fun supportVisualFiltering(): Boolean {
        return true
    }

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        // A null argument or a non-group entity makes this cast throw, and the !! below throws
        // when the group has no keyword.
        val value = it?.toXdEntity() as XdUserGroup
        return GroupFieldValue.findKeyWord(prefixTrees, value)!!
    }

    companion object {
        /**
         * The getter builds a new list on each access, with the empty-value tree first and then
         * the user-group tree.
         */
        public val GROUP_TREES: Iterable<PrefixIterableKey<*>>
            get() = listOf(
                    emptyCustomFieldTreeKey,
                    userGroupTreeKey
            )
    }
}
