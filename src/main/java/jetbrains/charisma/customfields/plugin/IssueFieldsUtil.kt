/*
 * Two query helpers for custom fields. hasChanges asks the transient entity layer whether the
 * issue has pending changes to the property keyed by the prototype's id. getFieldsByType returns
 * the prototypes attached to a project whose stored type name matches the name registered for the
 * given type.
 */
package jetbrains.charisma.customfields.plugin

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdQuery

fun XdIssue.hasChanges(prototype: XdAbstractCustomFieldPrototype): Boolean {
    // The cast throws if the issue's entity is not a TransientEntity.
    return EntityOperations.hasChanges(this.entity as TransientEntity, prototype.id)
}

fun XdProject.getFieldsByType(type: CustomFieldType<*, *>): XdQuery<XdCustomFieldPrototype> {
    // Prototypes are matched by this name string rather than by the type object.
    val typeName = customFieldTypesManager.getTypeName(type)
    // mapDistinct turns project-field links into their prototypes and lists a repeated prototype
    // only once.
    return XdProjectCustomField.query(
            and(
                    XdProjectCustomField::project eq this,
                    XdProjectCustomField::prototype.matches(
                            XdCustomFieldPrototype::typeName eq typeName
                    )
            )
    ).mapDistinct(XdProjectCustomField::prototype)
}
