/*
 * Stores a default bundle and default values for bundle-typed custom fields and copies them onto a
 * project field when defaults are applied. applyDefaults chooses the bundle through getBundle. For
 * fix and affected version fields, getBundle may share the sibling field's bundle in the same
 * project. Otherwise it uses the stored bundle, a renamed copy of it, or a newly created bundle.
 * clone links the same bundle and values to the new defaults, while updateBundle keeps only the
 * values whose names exist in the new bundle.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.predefined.SuppliedField
import jetbrains.charisma.customfields.predefined.issueAffectedVersions
import jetbrains.charisma.customfields.predefined.issueFixVersions
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getOldValue

class XdBundleCustomFieldDefaults(entity: Entity) : XdCustomFieldDefaults(entity) {

    /**
     * When null, getBundle creates a new bundle for each project field the defaults are applied
     * to.
     */
    var bundle: XdFieldBundle<*>? by xdLink0_1(XdFieldBundle)
    /**
     * CLEAR drops a deleted XdField from this list.
     */
    val defaultValues by xdLink0_N(
            XdField,
            onTargetDelete = OnDeletePolicy.CLEAR
    )

    override fun applyDefaults(field: XdProjectCustomField) {
        super.applyDefaults(field)
        // Project fields that are not bundle fields receive only the base defaults.
        if (field !is XdBundleProjectCustomField) return
        field.bundle = getBundle(field)
        field.defaultValues.run {
            // Existing default values on the project field are replaced, not merged.
            clear()
            addAll(defaultValues)
        }
    }

    // fix versions and affected versions fields take their bundle from each other
    private fun getBundle(field: XdProjectCustomField): XdFieldBundle<out XdField> {
        return when (field.prototype) {
            issueFixVersions.prototypeNullable -> getVersionBundle(field, issueAffectedVersions)
            issueAffectedVersions.prototypeNullable -> getVersionBundle(field, issueFixVersions)
            else -> bundle ?: createNewBundle(field)
        }
    }

    private fun createNewBundle(field: XdProjectCustomField): XdFieldBundle<out XdField> {
        // The cast assumes the prototype's type is a bundle type; any other type throws
        // ClassCastException.
        val type = field.prototype.type as BundleCustomFieldType<*, *>
        return type.createBundle(generateBundleName(field))
    }

    private fun getVersionBundle(field: XdProjectCustomField, anotherField: SuppliedField): XdFieldBundle<out XdField> {
        val project = field.project
        val anotherProjectField = anotherField.getProjectField(project)

        val defBundle = bundle
        // A stored bundle that has at least one element takes precedence over the sibling field's
        // bundle.
        if (defBundle != null && defBundle.children.isNotEmpty) return defBundle

        // If the sibling field is attached to the project as a bundle field, both fields share its
        // bundle. Otherwise a stored bundle is copied under a unique name built as "project name:
        // bundle name". If there is no stored bundle, or the copy is not a field bundle, a new
        // bundle is created.
        return when (anotherProjectField) {
            is XdBundleProjectCustomField -> anotherProjectField.bundle
            else -> (defBundle?.let { it.createCopy(XdBundle.generateUniqueBundleName(project.name + ": " + it.name)) }
                    as? XdFieldBundle<*>) ?: createNewBundle(field)
        }
    }

    override fun clone(field: XdCustomFieldPrototype): XdCustomFieldDefaults {
        val result = new()
        // The new defaults are attached to the prototype before the base properties are copied
        // into them.
        field.defaults = result
        copyTo(result)
        // The clone links the same bundle entity, not a copy.
        result.bundle = bundle
        result.defaultValues.addAll(this.defaultValues)
        return result
    }

    private fun generateBundleName(customField: XdProjectCustomField) =
            UniqueBundleNameUtil.generateUniqueBundleName(customField, bundle)

    fun updateBundle(bundle: XdFieldBundle<*>?) {
        // default values whose names exist in the new bundle are kept
        val oldDefaultValues = defaultValues.toList()
        defaultValues.clear()
        this.bundle = bundle
        // A null bundle leaves the default values empty.
        if (bundle != null) {
            for (defaultValue in oldDefaultValues) {
                // Example: with old defaults "Normal" and "Major" and a new bundle that holds only
                // "Major", only the new bundle's "Major" is added.
                val valueWithSameName = bundle.children.filter { it.name eq defaultValue.name }.firstOrNull()
                if (valueWithSameName != null) {
                    defaultValues.add(valueWithSameName)
                }
            }
        }
    }

    /**
     * Returns the bundle link as it was before the current uncommitted change.
     */
    override fun getOldBundle() = getOldValue(XdBundleCustomFieldDefaults::bundle)

    companion object : XdNaturalEntityType<XdBundleCustomFieldDefaults>("BundleCustomFieldDefaults", LegacyStoreContainer) {
        const val bundleParamName = "defaultBundle"
        const val defaultValueName = "emptyValue"

        // The base initialisation runs first, so the caller's init block can override what it
        // sets.
        override fun new(init: XdBundleCustomFieldDefaults.() -> Unit) = super.new {
            XdCustomFieldDefaults.doInit(this)
            this.init()
        }
    }
}
