/*
 * Every public answer comes from the private permitted, which filters project custom fields by
 * access mode and by isAccessible, then each override reshapes the list: back into a query, into a
 * set, narrowed by bundle, mapped to distinct prototypes, or keyed by project. Overloads that take
 * a prototype scan only that prototype's instances, and the rest scan all project fields. No state
 * is kept, so each call reruns the whole scan.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query

/**
 * Tells which custom fields a user may read or update by this server's own permissions: a project
 * field is readable (updatable) where the user has the read (update) permission of the field in
 * its project and is in the group the field is shown to (updatable by), if any.
 */
class YouTrackCustomFieldsSecurity : CustomFieldsSecurity {

    /**
     * The fields default to every project custom field, and the result is a materialized list
     * rather than a lazy sequence.
     */
    private fun permitted(user: XdUser, access: CustomFieldsAccess, fields: Sequence<XdProjectCustomField> = XdProjectCustomField.all().asSequence()): List<XdProjectCustomField> {
        // Only UNSORTED_WRITE checks UPDATE; every other mode, including SORTED_READ, checks READ.
        val operation = if (access == CustomFieldsAccess.UNSORTED_WRITE) Operation.UPDATE else Operation.READ
        // Only UNSORTED_READ_WITH_REMOVED keeps fields scheduled for removal.
        val withRemoved = access == CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED
        // Removal is tested first, so isAccessible is not called for a field already dropped.
        val result = fields.filter { (withRemoved || !it.scheduledForRemoval) && it.isAccessible(operation, user) }.toList()
        return if (access == CustomFieldsAccess.SORTED_READ) {
            // Sorted by project short name, then ordinal: fields (B,1), (A,2), (A,1) come out as
            // (A,1), (A,2), (B,1).
            result.sortedWith(compareBy<XdProjectCustomField>({ it.project.shortName }, { it.ordinal }))
        } else result
    }

    /**
     * Filtering happens at call time, and the query only wraps the finished list.
     */
    override fun getPermittedProjectCustomFields(user: XdUser, access: CustomFieldsAccess): XdQuery<XdProjectCustomField> =
            XdProjectCustomField.query(permitted(user, access))

    /**
     * CustomFieldsPermissionsCache stores this set per user and access pair.
     */
    override fun getPermittedProjectCustomFieldSet(user: XdUser, access: CustomFieldsAccess): Set<XdProjectCustomField> =
            permitted(user, access).toSet()

    /**
     * A field without a bundle never matches a bundle id.
     */
    override fun getPermittedProjectCustomFields(user: XdUser, bundleId: EntityId, access: CustomFieldsAccess): XdQuery<XdProjectCustomField> =
            XdProjectCustomField.query(permitted(user, access).filter { it.bundle?.entityId == bundleId })

    override fun getPermittedProjectCustomFields(user: XdUser, access: CustomFieldsAccess, prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField> =
            XdProjectCustomField.query(permitted(user, access, prototype.instances.asSequence()))

    /**
     * distinct keeps a prototype once even when it is permitted in several projects.
     */
    override fun getPermittedCustomFieldPrototypes(user: XdUser, access: CustomFieldsAccess): XdQuery<XdCustomFieldPrototype> =
            XdCustomFieldPrototype.query(permitted(user, access).map { it.prototype }.distinct())

    override fun getPermittedCustomFieldPrototypes(user: XdUser, bundle: XdBundle<*>, access: CustomFieldsAccess): XdQuery<XdCustomFieldPrototype> =
            XdCustomFieldPrototype.query(permitted(user, access).filter { it.bundle == bundle }.map { it.prototype }.distinct())

    /**
     * Removed fields are excluded, and each project with a permitted field maps to READ.
     */
    override fun getProjectsToReadOperations(user: XdUser, prototype: XdCustomFieldPrototype): Map<XdProject, Operation> =
            permitted(user, CustomFieldsAccess.UNSORTED_READ, prototype.instances.asSequence()).associate { it.project to Operation.READ }

    /**
     * Same shape as the read map, but with the UPDATE check and UPDATE as every value.
     */
    override fun getProjectsToWriteOperations(user: XdUser, prototype: XdCustomFieldPrototype): Map<XdProject, Operation> =
            permitted(user, CustomFieldsAccess.UNSORTED_WRITE, prototype.instances.asSequence()).associate { it.project to Operation.UPDATE }

    /** The readable user fields whose bundle holds every user. */
    override fun getPermittedAllUsersBundleProjectCustomFields(user: XdUser): Set<XdProjectCustomField> =
            permitted(user, CustomFieldsAccess.UNSORTED_READ, XdUserProjectCustomField.all().asSequence())
                    .filter { (it as XdUserProjectCustomField).bundle.containsAllUsersGroup }.toSet()
}
