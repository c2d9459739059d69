/*
 * Declares how custom field prototypes and project custom fields are narrowed to what a user may
 * reach under a CustomFieldsAccess. Some variants are scoped by bundle or by prototype, and others
 * map each project to a read or write Operation. Most lookups return a lazy XdQuery, while the
 * Set-returning ones hand back collections instead. The bundle-based project field lookup has a
 * default body that forwards the bundle's entity id, so implementers write only the EntityId
 * variant and callers may pass either form.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlinx.dnq.query.XdQuery

interface CustomFieldsSecurity {
    fun getPermittedCustomFieldPrototypes(user: XdUser, access: CustomFieldsAccess): XdQuery<XdCustomFieldPrototype>

    fun getPermittedCustomFieldPrototypes(user: XdUser,
                                          bundle: XdBundle<*>,
                                          access: CustomFieldsAccess): XdQuery<XdCustomFieldPrototype>

    fun getPermittedProjectCustomFields(user: XdUser, access: CustomFieldsAccess): XdQuery<XdProjectCustomField>

    /**
     * Applies the same access filter as the query form, but returns a Set of entities rather than
     * an XdQuery.
     */
    fun getPermittedProjectCustomFieldSet(user: XdUser, access: CustomFieldsAccess): Set<XdProjectCustomField>

    fun getPermittedProjectCustomFields(user: XdUser,
                                        bundle: XdBundle<*>,
                                        access: CustomFieldsAccess): XdQuery<XdProjectCustomField> {
        // Forwarding entityId keeps a single filtering path for both overloads.
        return getPermittedProjectCustomFields(user, bundle.entityId, access)
    }

    fun getPermittedProjectCustomFields(user: XdUser,
                                        access: CustomFieldsAccess,
                                        prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField>

    fun getProjectsToReadOperations(user: XdUser, prototype: XdCustomFieldPrototype): Map<XdProject, Operation>

    fun getProjectsToWriteOperations(user: XdUser, prototype: XdCustomFieldPrototype): Map<XdProject, Operation>

    fun getPermittedAllUsersBundleProjectCustomFields(user: XdUser): Set<XdProjectCustomField>

    fun getPermittedProjectCustomFields(user: XdUser,
                                        bundleId: EntityId,
                                        access: CustomFieldsAccess): XdQuery<XdProjectCustomField>
}
