/*
 * Models a project-level custom field whose values come from a bundle of XdField elements, along
 * with an optional set of default values that must belong to that bundle. beforeFlush enforces
 * that rule when changes are written. canMoveToBundle, moveValue and clone decide how values and
 * defaults carry over when the bundle changes, an issue moves to another project, or the field is
 * copied. String input is resolved against the current bundle. canUseSameValue and moveValue both
 * look up the target project's field with the same prototype.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.isNotEmpty
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

@ApiClass
@ApiDoc("Represents a custom field in a project that stores an predefined set of values.")
class XdBundleProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {
    companion object : XdNaturalEntityType<XdBundleProjectCustomField>("BundleProjectCustomField", LegacyStoreContainer) {
        fun new(
            prototype: XdCustomFieldPrototype,
            project: XdProject,
            init: (XdBundleProjectCustomField.() -> Unit)? = null
        ): XdBundleProjectCustomField {
            // The base init with prototype and project runs first and the caller's block runs
            // after it, so the block sees a field already tied to both.
            return new { this.init(prototype, project) }.apply { init?.invoke(this) }
        }
    }

    @ApiProperty(access = [ApiPropertyAccess(ApiScope.PLUGIN, Access.RW)])
    override var bundle: XdFieldBundle<*> by xdLink1(XdFieldBundle, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    @ApiProperty(access = [ApiPropertyAccess(ApiScope.PLUGIN, Access.RW), ApiPropertyAccess(ApiScope.WORKFLOW, Access.R)])
    @ApiDoc("The values that are used as the default for this field.")
    @ApiSince("2020.5")
    val defaultValues: XdMutableQuery<XdField> by xdLink0_N(XdField, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun beforeFlush() {
        super.beforeFlush()

        // Whatever remains after removing the bundle's children is invalid. For example, defaults
        // {A, B} against bundle children {A, C} leave {B}, and the message names B.
        val notFromBundle = defaultValues.exclude(bundle.children)
        if (notFromBundle.isNotEmpty) {
            val defaultValuesPresentation = notFromBundle.asIterable().joinToString { it.name }
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    localizer.localizedMsg(
                        "BundleProjectCustomField.Wrong_default_values_for_field_{0}_Bundle_{1}_doesn_t_contain_values_{2}",
                        prototype.name,
                        bundle.name,
                        defaultValuesPresentation), entity)
            )
        }
    }

    /**
     * This is the bundle value before the changes made in the current transaction.
     */
    override fun getOldBundle(): XdFieldBundle<*>? =
        getOldValue(XdBundleProjectCustomField::bundle)

    override fun clearDefaults() {
        defaultValues.clear()
    }

    override fun getDefaultValues(): Iterable<XdField> = defaultValues.asIterable()

    override fun isSimple(): Boolean = false

    fun canMoveToBundle(newBundle: XdFieldBundle<*>): Boolean {
        // A field that may be empty can move to any bundle, whatever its defaults are.
        if (canBeEmpty) {
            return true
        }

        if (!defaultValues.isEmpty) {
            // Matching is by name, not by entity, and a single match is enough. Defaults {High,
            // Low} pass against a new bundle holding Low, while {High} alone fails.
            val found = defaultValues.asSequence().any { field ->
                newBundle
                    .children
                    .query(XdField::name eq field.name)
                    .firstOrNull() != null
            }
            if (!found) {
                return false
            }
        }

        return true
    }

    override fun moveValue(issue: XdIssue, toProject: XdProject) {
        // When the same value can be kept, the issue's value is left untouched.
        if (!canUseSameValue(issue, toProject)) {
            val newField = toProject.fields.query(XdProjectCustomField::prototype eq prototype).firstOrNull()
            // If the target project has no field with this prototype, or the issue has no value,
            // the else branch clears the value.
            if (newField != null && prototype.getValues(issue).isNotEmpty()) {
                val oldValueNames = getValuesString(issue)
                // keep only the values the target field accepts and that aren't archived there
                newField.setValuesString(issue, oldValueNames.filter { name ->
                    newField.canSetValueString(name) && (newField.bundle?.findElement(name) as? XdField)?.archived != true
                })
                // If filtering dropped every name and the target field may not be empty, the
                // target field's own defaults fill the gap.
                if (!newField.canBeEmpty && prototype.getValues(issue).isEmpty()) {
                    prototype.setValues(issue, newField.getDefaultValues())
                }
            } else {
                prototype.setValues(issue, emptyList<Any>())
            }
        }
    }

    override val shouldSetDefaultValuesForDrafts: Boolean
        get() = isNew || hasChanges(XdBundleProjectCustomField::defaultValues)

    override fun clone(prototype: XdCustomFieldPrototype): XdProjectCustomField {
        return super.clone(prototype).also { field ->
            if (field is XdBundleProjectCustomField) {
                // The copy starts with no defaults, so only the set chosen below is kept.
                field.defaultValues.clear()

                // With the same value type, the copy shares this bundle and points at the same
                // default entities.
                if (prototype.type.valueType == this.prototype.type.valueType) {
                    field.bundle = bundle
                    field.defaultValues.addAll(defaultValues)
                } else {
                    // With a different value type, the copy gets a new bundle named uniquely from
                    // the new prototype's name and filled from the old bundle. Defaults are
                    // remapped by name, and mapNotNull drops any that bundle.findElement cannot
                    // find in the copy.
                    field.bundle = createBundle(field, UniqueBundleNameUtil.generateUniqueName(prototype.name))
                    bundle.copyToAnotherBundle(field.bundle)

                    field.defaultValues.addAll(defaultValues.asIterable().mapNotNull { value ->
                        field.bundle.findElement(value.name)
                    })
                }
            }
        }
    }

    override fun canSetValueString(value: String?): Boolean =
        super.canSetValueString(value) || value?.let(::findValueByString) != null

    override fun canUseSameValue(issue: XdIssue, toProject: XdProject): Boolean {
        if (!super.canUseSameValue(issue, toProject)) {
            return false
        }

        val thatField = toProject.fields.query(XdProjectCustomField::prototype eq prototype).firstOrNull()
        // The target field must use this very bundle, so that the issue's current elements stay
        // valid there.
        if (thatField == null || thatField.bundle != bundle) {
            return false
        }

        return true
    }

    override fun createValueFromString(value: String): Any? {
        // This lookup uses bundle.findElement only, without the localized-name fallback. A
        // case-insensitive match with nullValueText gives null, and any other string throws a
        // validation error naming the field.
        bundle.findElement(value)?.let {
            return it
        }
        if (value.equals(nullValueText, ignoreCase = true)) {
            return null
        }
        throw ConstraintsValidationException(
            UserConstraintValidationException(
                localizer.localizedMsg(
                    "BundleProjectCustomField.Can_t_create_value_from_string_{0}_for_field_{1}",
                    value,
                    prototype.name
                ), entity
            )
        )
    }

    private fun findValueByString(value: String): XdField? {
        // This falls back to an exact match on localizedName among the bundle's children and
        // returns null if neither lookup finds a match.
        return bundle.findElement(value) ?: bundle.children.query((XdLocalizableField::localizedName) eq value).firstOrNull()
    }

    /**
     * A new bundle of the name, of the kind the field's type takes its values from.
     */
    private fun createBundle(field: XdProjectCustomField, name: String): XdFieldBundle<*> =
        (field.prototype.type as BundleTypeProvider<*>).createBundle(name)
}
