/*
 * Handles group fields that hold one group per issue, making the parent's lookups use the
 * single-group field type. Matching an issue by a group compares the issue's one stored value with
 * the searched group.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.group.GroupFieldType
import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

public class ParserSingleGroupField(field: XdCustomFieldPrototype) : ParserGroupField(field) {
    override val groupFieldType: GroupFieldType<*>
        get() = singleGroupFieldType

    /**
     * Mirrors groupFieldType, so the field type and the value reads cannot drift apart.
     */
    override val customFieldType: CustomFieldType<*, *>
        get() = groupFieldType

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        return if (value is GroupFieldValue) {
            // Plain equality, so an issue with no group matches only a value whose group is null.
            prototype.getValue(issue) == value.fieldValue
        } else super.matchesIssue(issue, value, context, me)
    }
}
