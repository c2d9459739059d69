/*
 * Defines a project custom field whose values are user groups and which keeps a set of default
 * groups. New instances go through the companion's new, which runs the base init with prototype
 * and project and then an optional caller block. String input is resolved by matching a group
 * name. Cloning copies this field's default groups onto the copy.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink0_N

@ApiClass
@ApiDoc("Represents a custom field in a project that stores a UserGroup type.")
class XdGroupProjectCustomField : XdProjectCustomField {

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The set of default values.")
    val defaultValues by xdLink0_N(XdUserGroup, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    companion object : XdNaturalEntityType<XdGroupProjectCustomField>("GroupProjectCustomField", LegacyStoreContainer) {
        fun new(
            prototype: XdCustomFieldPrototype,
            project: XdProject,
            init: (XdGroupProjectCustomField.() -> Unit)? = null
        ): XdGroupProjectCustomField {

            return new {
                // The base init runs before the caller's block, so the block sees prototype and
                // project already applied and can override what init set.
                this.init(prototype, project)
                init?.invoke(this)
            }
        }
    }

    internal constructor(entity: Entity) : super(entity)

    override fun clone(prototype: XdCustomFieldPrototype): XdProjectCustomField {
        // The base clone builds the copy, and its default set is cleared first, so it ends up
        // holding exactly this field's groups rather than a merge with whatever it already had.
        return super.clone(prototype).also {
            with(it as XdGroupProjectCustomField) {
                defaultValues.clear()
                defaultValues.addAll(this@XdGroupProjectCustomField.defaultValues)
            }
        }
    }

    override fun getDefaultValues(): Iterable<XdUserGroup> {
        return defaultValues.asIterable()
    }

    override fun clearDefaults() {
        defaultValues.clear()
    }

    override val shouldSetDefaultValuesForDrafts: Boolean
        get() = isNew || hasChanges(XdGroupProjectCustomField::defaultValues)

    override fun isSimple(): Boolean {
        return false
    }

    override fun canSetValueString(value: String?): Boolean {
        // Accepts anything the base accepts, plus any string equal to an existing group's name.
        return super.canSetValueString(value) || XdUserGroup.query(XdUserGroup::name eq value).isNotEmpty
    }

    override fun createValueFromString(value: String): Any? {
        // A name match wins. nullValueText is compared ignoring case only when no group has that
        // name, so a group named like nullValueText is returned instead of null.
        val group = XdUserGroup.query(XdUserGroup::name eq value).firstOrNull()

        return if (group != null) group
        else if (value.equals(nullValueText, ignoreCase = true)) {
            null
        } else {
            // Any other unmatched string fails as a constraint violation tied to this field's
            // entity.
            throw ConstraintsValidationException(
                UserConstraintValidationException(localizer.localizedMsg("GroupProjectCustomField.Can_t_create_value"), entity)
            )
        }
    }
}
