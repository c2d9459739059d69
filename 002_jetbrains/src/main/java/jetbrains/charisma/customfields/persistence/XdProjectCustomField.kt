package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N

/**
 * Project custom fields are children of the project and are removed with it.
 */
val XdProject.fields by xdChildren0_N(XdProjectCustomField::project)
/**
 * CLEAR on both sides: deleting a project or a prototype only drops this link and never deletes
 * the other entity.
 */
val XdProject.prototypes by xdLink0_N(XdAbstractCustomFieldPrototype, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

// Project-specific order when the project keeps its own field order, otherwise the prototypes' order
val XdProject.sortedFields: XdQuery<XdProjectCustomField>
    get() = if (fieldsSorted) fields.sortedBy(XdProjectCustomField::ordinal) else fields.sortedBy(XdProjectCustomField::prototype, XdCustomFieldPrototype::ordinal)

fun XdProject.getProjectCustomField(prototype: XdCustomFieldPrototype): XdProjectCustomField? {
    return fields.query(XdProjectCustomField::prototype eq prototype).firstOrNull()
}

fun XdProject.getProjectCustomField(name: String): XdProjectCustomField? {
    // Returns the first of the project's fields whose prototype has this name, or null if none
    // matches.
    return fields.query(XdProjectCustomField::prototype matches (XdCustomFieldPrototype::name eq name)).firstOrNull()
}

fun XdUser.getPermittedProjectCustomFields(access: CustomFieldsAccess): XdQuery<XdProjectCustomField> = customFieldsSecurity.getPermittedProjectCustomFields(this, access)
fun XdUser.getPermittedProjectCustomFields(access: CustomFieldsAccess, prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField> = customFieldsSecurity.getPermittedProjectCustomFields(this, access, prototype)

/**
 * True when every project in projects has this prototype attached and the logged-in user has
 * access there. An empty projects query always gives true.
 */
fun XdCustomFieldPrototype.isAccessibleInAllProjects(access: CustomFieldsAccess, projects: XdQuery<XdProject>): Boolean {
    val permittedProjects = xdLoggedInUser.getPermittedProjectCustomFields(access, this).mapDistinct(XdProjectCustomField::project)
    return projects.exclude(permittedProjects).isEmpty
}

/**
 * Keeps fields whose read permission name is PRIVATE_READ_ISSUE when isPrivate, else READ_ISSUE.
 * Fields with any other permission name are dropped either way.
 */
fun XdQuery<XdProjectCustomField>.filterPrivate(isPrivate: Boolean): XdQuery<XdProjectCustomField> {
    val permission = if (isPrivate) Permission.PRIVATE_READ_ISSUE else Permission.READ_ISSUE
    return query(XdProjectCustomField::readPermissionName eq permission.name)
}
