/*
 * Lets a group value stand alone in a search query as a group custom field, and also matches
 * issues whose predefined user fields fit that group. Most methods first ask the inherited
 * custom-field logic and then add to its answer. filter unions the predefinedFieldBy condition
 * into the inherited query. matchesIssue checks three predefined fields only when the inherited
 * answer is false. getBaseFieldValue acts as the gate, so any value that is not a GroupFieldValue
 * gets empty prototype and project-field queries.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.XdAloneCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFields
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.union

class ParserAloneGroupField(override val customFieldType: CustomFieldType<*, *>)
    : XdAloneCustomField<XdUserGroup>(userGroupTreeKey, ParserGroupField.GROUP_TREES) {

    /**
     * For a group value, only the group's visibility in the context decides, and the activity and
     * projects are ignored. Other values go to the inherited check.
     */
    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return if (value is GroupFieldValue) {
            context.isVisibleGroup(value.fieldValue)
        } else {
            super.acceptsFieldValue(context, activity, projects, value)
        }
    }

    /**
     * If the inherited filter is null, the result stays null and no predefined condition is added.
     * If value.filter returns null, the union is with an empty query, so the inherited result is
     * kept unchanged.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val superIssues = super.filter(value, context, me)
        return when {
            value is GroupFieldValue -> superIssues?.union(value.filter(predefinedFieldBy, context, me)
                    ?: XdIssue.emptyQuery())
            else -> superIssues
        }
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        val superMatches = super.matchesIssue(issue, value, context, me)
        return when {
            // Passes on true and also null unchanged, so the predefined fields are tried only
            // after an explicit false. Example: inherited false, a group value, and an issue that
            // matches on predefinedFieldCommentedBy gives true.
            superMatches != false -> superMatches
            value is GroupFieldValue -> matchesPredefined(issue, value)
            value is EmptyCustomFieldValue -> false
            else -> null
        }
    }

    /**
     * A safe cast: any other value type yields null, and getPrototypes and
     * getReadPermittedProjectCustomFields then return empty queries.
     */
    override fun getBaseFieldValue(filterField: IFieldValue<*>?): BaseFieldValue<XdUserGroup>? {
        return filterField as? GroupFieldValue
    }

    override fun getPrototypes(value: IFieldValue<*>): XdQuery<XdCustomFieldPrototype> {
        if (getBaseFieldValue(value) == null) {
            return XdCustomFieldPrototype.emptyQuery()
        }

        // Uses the read access that includes removed fields, then keeps only group project fields.
        // mapDistinct returns each prototype once, even when it is attached to several projects.
        return xdLoggedInUser.getPermittedProjectCustomFields(CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
                .intersect(XdGroupProjectCustomField.all())
                .mapDistinct(XdProjectCustomField::prototype)
    }

    override fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, sorted: Boolean, ctx: IContext): XdQuery<XdProjectCustomField> {
        if (getBaseFieldValue(value) == null) {
            return XdProjectCustomField.emptyQuery()
        }

        // Same restriction to group project fields, with the sorted or unsorted read access chosen
        // by the flag.
        return xdLoggedInUser.getPermittedProjectCustomFields(if (sorted) CustomFieldsAccess.SORTED_READ else CustomFieldsAccess.UNSORTED_READ)
                .intersect(XdGroupProjectCustomField.all())
    }

    /**
     * Tries predefinedFieldBy, then predefinedFieldCommentedBy, then predefinedFieldVisibleTo, and
     * stops at the first one. Only an explicit true counts, so a null from
     * GroupFieldValue.matchesIssue is treated as no match.
     */
    private fun matchesPredefined(issue: XdIssue, groupFilterCreator: GroupFieldValue): Boolean {
        return when {
            GroupFieldValue.matchesIssue(issue, predefinedFieldBy, groupFilterCreator) == true -> true
            GroupFieldValue.matchesIssue(issue, predefinedFieldCommentedBy, groupFilterCreator) == true -> true
            GroupFieldValue.matchesIssue(issue, predefinedFieldVisibleTo, groupFilterCreator) == true -> true
            else -> false
        }
    }

    /**
     * Filters over all issues through the single-group field type, using the given prototype and
     * group.
     */
    override fun filterIssues(it: XdCustomFieldPrototype, value: XdUserGroup?): XdQuery<XdIssue> {
        return singleGroupFieldType.filterIssues(XdIssue.all(), it, value)
    }

}
