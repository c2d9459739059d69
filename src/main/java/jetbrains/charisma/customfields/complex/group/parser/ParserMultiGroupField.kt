/*
 * Handles group fields that hold several groups per issue: it reports itself as multi-valued and
 * makes the parent's group lookups use the multi-group field type. Matching an issue by a group is
 * a membership test on the issue's list of groups.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.group.GroupFieldType
import jetbrains.charisma.customfields.complex.group.multiGroupFieldType
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

public class ParserMultiGroupField(field: XdCustomFieldPrototype) : ParserGroupField(field) {
    override val isMultivalue: Boolean
        get() = true

    override val groupFieldType: GroupFieldType<*>
        get() = multiGroupFieldType

    /**
     * Returns groupFieldType, so the field type and the group lookups always agree.
     */
    override val customFieldType: CustomFieldType<*, *>
        get() = groupFieldType

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        return if (value is GroupFieldValue) {
            // True when the searched group is one of the issue's groups, for example issue groups
            // [QA, Dev] with searched group Dev gives true.
            multiGroupFieldType.getValues(issue, prototype as XdAbstractCustomFieldPrototype).contains(value.fieldValue)
        } else super.matchesIssue(issue, value, context, me)
    }
}
