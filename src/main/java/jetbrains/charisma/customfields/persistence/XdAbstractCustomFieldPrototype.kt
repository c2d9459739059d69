/*
 * Defines the abstract base entity for custom field prototypes, stored under the name
 * "AbstractCustomFieldPrototype". `typeName` resolves through the custom field types manager to
 * the field type. That type supplies an issue's values for this prototype. The display name
 * prefers the localized name over the plain name. Subclasses decide access per operation and user.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdRequiredIntProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

@ApiClass
abstract class XdAbstractCustomFieldPrototype(entity: Entity) : XdEntity(entity) {

    /**
     * `id` is not unique, so several prototypes may share one.
     */
    var id by xdRequiredStringProp(unique = false, trimmed = false)
    var typeName by xdRequiredStringProp(unique = false, trimmed = false)
    var name by xdRequiredStringProp(unique = false, trimmed = false)
    var localizedName by xdStringProp(trimmed = false)
    var ordinal by xdRequiredIntProp()

    /**
     * The localized name is used only when it is non-empty. A null or "" `localizedName` with
     * `name` "Priority" gives "Priority".
     */
    val presentation: String
        get() {
            val localized = localizedName
            return if (localized.isNullOrEmpty()) name else localized
        }

    /**
     * The type is looked up by `typeName` on every access, not cached.
     */
    val type: CustomFieldType<*, *>
        get() = customFieldTypesManager.getType(typeName)

    fun getValues(issue: XdIssue): Iterable<Any> {
        // Passes this prototype, so the type reads the values belonging to this field.
        return type.getValues(issue, this)
    }

    fun canBeLocalized(): Boolean {
        // True exactly when `presentation` would return `localizedName` instead of `name`.
        return !localizedName.isNullOrEmpty()
    }

    /**
     * The default user is evaluated at each call, so it is the user logged in at that moment.
     */
    abstract fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser): Boolean

    companion object : XdNaturalEntityType<XdAbstractCustomFieldPrototype>("AbstractCustomFieldPrototype", LegacyStoreContainer) {
        fun findPrototypeById(id: String?): XdAbstractCustomFieldPrototype? {
            // Because `id` is not unique, this returns whichever match the query yields first, or
            // null when there is none.
            return XdAbstractCustomFieldPrototype.query(XdAbstractCustomFieldPrototype::id eq id).firstOrNull()
        }
    }
}
