/*
 * Base for custom field types whose values are user groups. It orders values by group name,
 * treating a missing value as the all-users group, and filters issues by a direct link from the
 * issue to the chosen group. It also supplies the group-specific project field, value renderer and
 * stand-alone parser field. Subclasses supply selectValues.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.complex.group.parser.ParserAloneGroupField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

abstract class GroupFieldType<T> : CustomFieldType<T, XdUserGroup>() {
    abstract fun selectValues(issues: Iterable<Entity>, prototype: Entity): Iterable<Entity>

    override fun compare(val1: Any?, val2: Any?): Int {
        // The raw values are entities or null; null is ordered under the localized all-users group
        // name.
        val group1 = (val1 as Entity?)?.toXd<XdUserGroup>()
        val group2 = (val2 as Entity?)?.toXd<XdUserGroup>()

        val name1 = group1?.name ?: XdUserGroup.getAllUsersGroupInLocale()
        val name2 = group2?.name ?: XdUserGroup.getAllUsersGroupInLocale()

        // Case-insensitive, so "admins" sorts before "Developers".
        return name1.compareTo(name2, true)
    }

    override val valueType: String
        get() = XdUserGroup.entityType

    override fun getValueRenderer(nullValueText: String): GroupFieldValueRenderer {
        return GroupFieldValueRenderer(nullValueText)
    }

    override protected fun wrapSingleValue(value: Any): XdUserGroup {
        // Already wrapped groups pass through unchanged; anything else is converted and must be a
        // group, or the cast throws.
        return (value as? XdUserGroup) ?: value.toXdEntity() as XdUserGroup
    }

    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: XdUserGroup?): XdQuery<XdIssue> {
        // The link name is the prototype id; a null value passes a null entity to LinkEqual.
        return issues.query(LinkEqual(prototype.id, value?.entity))
    }

    override protected fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField {
        return XdGroupProjectCustomField.new(prototype, project)
    }

    override protected fun createAloneCustomField(): IField {
        return ParserAloneGroupField(this)
    }
}
