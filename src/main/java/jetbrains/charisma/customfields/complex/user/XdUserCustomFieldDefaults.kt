/*
 * Holds the defaults for user-type custom fields: an optional users bundle and a set of default
 * users, which are copied onto project fields. applyDefaults runs the base step first and then,
 * for user project fields only, sets the bundle and replaces the field's default users.
 * updateBundle switches the bundle and keeps only the old defaults that are in the new bundle. New
 * instances should be made through the companion's new, which runs the base initialization before
 * the caller's block.
 */
package jetbrains.charisma.customfields.complex.user

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toMutableSet
import kotlinx.dnq.toXd
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N

class XdUserCustomFieldDefaults(entity: Entity) : XdCustomFieldDefaults(entity) {
    var bundle by xdLink0_1(XdUsersBundle)
    val defaultValues by xdLink0_N(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun applyDefaults(field: XdProjectCustomField) {
        super.applyDefaults(field)
        if (field !is XdUserProjectCustomField) return

        // With no bundle set, each call creates a new users bundle for that field, named by
        // generateBundleName.
        field.bundle = bundle ?: XdUsersBundle.new { name = this@XdUserCustomFieldDefaults.generateBundleName(field) }
        // Clearing first makes the field's defaults exactly match defaultValues instead of adding
        // to what was already there.
        field.defaultUsers.clear()
        field.defaultUsers.addAll(defaultValues)
    }

    fun generateBundleName(projectCustomField: XdProjectCustomField): String {
        return UniqueBundleNameUtil.generateUniqueBundleName(projectCustomField, bundle)
    }

    fun updateBundle(bundle: XdUsersBundle?) {
        // The snapshot must be taken before clearing. For example, old defaults {a, b} and new
        // bundle users {b, c} leave defaults {b}. A null bundle leaves the defaults empty.
        val oldDefaultValues = defaultValues.toList()
        defaultValues.clear()
        this.bundle = bundle
        if (bundle != null) {
            val users = bundle.users.toMutableSet()
            users.retainAll(oldDefaultValues)
            defaultValues.addAll(users)
        }
    }

    /**
     * The new defaults are attached to the prototype before the base fields are copied. The bundle
     * is shared by reference, not duplicated.
     */
    public override fun clone(field: XdCustomFieldPrototype): XdCustomFieldDefaults {
        val result = XdUserCustomFieldDefaults.new()
        field.defaults = result
        this.copyTo(result)
        result.bundle = bundle
        result.defaultValues.addAll(defaultValues)
        return result
    }

    override fun getOldBundle(): XdUsersBundle? {
            // Reads the value the "bundle" link had before the current transaction's changes. The
            // cast fails if the entity is not a TransientEntity.
            val oldValue = AssociationSemantics.getOldValue(entity as TransientEntity, "bundle")
            return if (oldValue == null) null else oldValue.toXd<XdUsersBundle>()
        }

    companion object : XdNaturalEntityType<XdUserCustomFieldDefaults>("UserCustomFieldDefaults", LegacyStoreContainer) {
        override fun new(init: XdUserCustomFieldDefaults.() -> Unit): XdUserCustomFieldDefaults {
            return super.new {
                // Base initialization runs first, so the caller's init block can override what it
                // sets.
                XdCustomFieldDefaults.doInit(this)
                init()
            }
        }
    }
}
