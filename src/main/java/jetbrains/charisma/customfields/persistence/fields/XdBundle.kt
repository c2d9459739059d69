/*
 * Defines the abstract base for named bundles of custom-field values, typed by their element
 * entity and kept in the legacy store. Subclasses supply element lookup, copying, merging and the
 * two queries that report where a bundle is used. The base class builds the access check and the
 * cleanup on those usage queries. The bundle name is validated on flush, and the companion derives
 * names that no existing bundle uses.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.exception.BadNameException
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.UniqueNameUtil
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiPropertiesContainer
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.xdRequiredStringProp

@ApiPropertiesContainer
abstract class XdBundle<T : XdEntity>(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdBundle<*>>("Bundle", LegacyStoreContainer) {

        /**
         * Passes UniqueNameUtil a check that accepts a candidate only when no bundle of any
         * subtype already has that name.
         */
        fun generateUniqueBundleName(base: String): String {
            return UniqueNameUtil.generateUniqueName(base) { name ->
                XdBundle.filter { it.name eq name }.isEmpty
            }
        }

    }

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN)])
    var name by xdRequiredStringProp(trimmed = true)

    override fun beforeFlush() {
        super.beforeFlush()

        // "." and ".." are forbidden as bundle names
        val propName = localizer.localizedMsg("Bundle.name")
        // Both forbidden names produce the same exception, which lists "." and ".." together.
        // Throwing it from beforeFlush makes the flush fail instead of storing the bundle.
        val exc = when (name) {
            ".." -> BadNameException(entity as TransientEntity, XdBundle<*>::name.getDBName(XdBundle::class.entityType), propName, "..", ".")
            "." -> BadNameException(entity as TransientEntity, XdBundle<*>::name.getDBName(XdBundle::class.entityType), propName, "..", ".")
            else -> null
        }
        if (exc != null) {
            throw ConstraintsValidationException(exc)
        }
    }

    abstract fun createCopy(name: String): XdBundle<T>

    /**
     * A bundle that no project field uses is open to users with UPDATE_PROJECT for any operation,
     * and also to users with ADMIN_READ_APP for READ. Once it is in use, READ needs access to at
     * least one using project field. Any other operation needs UPDATE_PROJECT in every project
     * that uses it, so one project without that right denies the whole operation.
     */
    fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser): Boolean {
        val usages = getProjectFieldUsages()
        if (usages.isEmpty) {
            return user.hasPermission(Permission.UPDATE_PROJECT) || operation == Operation.READ && user.hasPermission(Permission.ADMIN_READ_APP)
        }

        return if (operation == Operation.READ)
            usages.asSequence().any { it.isAccessible(Operation.READ) }
        else
            security.getProjectsUnordered(user, Permission.UPDATE_PROJECT, true).containsAll(usages.mapDistinct(XdProjectCustomField::project).toList())
    }

    abstract val elementsCount: Int

    abstract fun findElement(name: String): T?

    abstract fun mergeTo(bundle: XdBundle<*>): XdBundle<*>

    abstract fun getFieldDefaultUsages(): XdQuery<XdCustomFieldDefaults>

    abstract fun getProjectFieldUsages(): XdQuery<XdProjectCustomField>

    abstract fun replaceWithCopy(project: XdProject, copy: XdBundle<out XdEntity>)

    /**
     * Deletes the bundle only when no field default and no project field refers to it, so a bundle
     * in use by either stays.
     */
    fun removeIfUnused() {
        if (getFieldDefaultUsages().isEmpty && getProjectFieldUsages().isEmpty) {
            delete()
        }
    }
}
