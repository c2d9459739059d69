/*
 * Base for supplied fields that hold several versions from a project version bundle and may be
 * left empty. Each subclass names a paired field. When this field is created for a project, the
 * bundle just made for it is discarded in favor of the paired field's bundle, so both fields draw
 * from one set of versions.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdProject

abstract class IssueVersionsSuppliedField : BaseBundleSuppliedField() {
    override val defaultValueName: String? = null

    override val canHaveNullValue: Boolean
        get() = true

    override val customFieldType: CustomFieldType<*, *> get() = multiVersionFieldType

    override fun createBundle(name: String) = XdProjectVersionsBundle.new { this.name = name }

    override fun bundleMatchesType(bundle: XdBundle<*>): Boolean = bundle is XdProjectVersionsBundle

    override fun getProjectField(project: XdProject, create: Boolean): XdProjectCustomField? {
        // Looking up without creation first means an existing field is returned untouched and
        // never rebound to another bundle.
        val field = super.getProjectField(project, false)

        return if (create && field == null) {
            val newField = super.getProjectField(project, create)
            val fixField = pairedField.getProjectField(project)
            // Reuse the paired field's bundle instead of the freshly created one
            if (fixField is XdBundleProjectCustomField && newField is XdBundleProjectCustomField && newField.bundle.isNew) {
                newField.bundle.delete()
                newField.bundle = fixField.bundle
            }
            newField
        } else {
            field
        }
    }

    protected abstract val pairedField: SuppliedField
}
