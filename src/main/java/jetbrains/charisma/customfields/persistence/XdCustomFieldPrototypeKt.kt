package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet

val XdCustomFieldPrototype.invisibleProjects: Set<XdProject> get() {
    val projectsWithField = instances.mapDistinct(XdProjectCustomField::project).toSet()
    return projectsWithField.minus(customFieldsSecurity.getProjectsToReadOperations(xdLoggedInUser, this).keys)
}

fun XdCustomFieldPrototype.isEstimationField() = type in setOf(integerFieldType, floatFieldType, periodFieldType)

val CustomFieldType<*, *>.prototypes: XdQuery<XdCustomFieldPrototype>
    get() = XdCustomFieldPrototype.query(XdCustomFieldPrototype::typeName eq customFieldTypesManager.getTypeName(this))
