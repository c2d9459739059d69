/*
 * Gives shared behaviour to custom field types whose values are XdField elements of a bundle.
 * Defaults are stored as XdBundleCustomFieldDefaults with a default bundle, and they are read and
 * written through a string map under the key defaultBundle. Project fields are created as bundle
 * project fields. Issues are filtered by matching the link named by the prototype id against the
 * value. Comparing and rendering are passed to the bundle comparator and renderer.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

abstract class BundleCustomFieldType<V, F : XdField> : CustomFieldType<V, F>(), BundleTypeProvider<F> {

    override val isBundleType = true


    /**
     * Defaults stay unchanged when the map is null, when the prototype's defaults are not bundle
     * defaults, or when the defaultBundle key is absent. A non-empty name must match an existing
     * bundle, or a ConstraintsValidationException is thrown. A null or empty name clears both the
     * bundle and the default values.
     */
    override fun setDefaults(prototype: XdCustomFieldPrototype, defaultsMap: Map<String, String?>?) {
        defaultsMap ?: return
        val defaults = prototype.defaults as? XdBundleCustomFieldDefaults ?: return
        if (!defaultsMap.containsKey("defaultBundle")) {
            return
        }
        val bundleName = defaultsMap["defaultBundle"]
        bundleName?.takeIf { !it.isNullOrEmpty() }?.let {
            val bundle = XdFieldBundle.query(XdFieldBundle<*>::name eq bundleName).firstOrNull()
                    ?: throw ConstraintsValidationException(UserConstraintValidationException("Can't find enumeration with name [$bundleName]"))
            defaults.bundle = bundle
        } ?: run {
            defaults.bundle = null
            defaults.defaultValues.clear()
        }
    }


    override fun createEmptyDefaults(): XdCustomFieldDefaults = XdBundleCustomFieldDefaults.new()

    override fun getDefaults(prototype: XdCustomFieldPrototype): Map<String, String?> {
        val defaults = prototype.defaults as? XdBundleCustomFieldDefaults ?: return emptyMap()
        return mutableMapOf("defaultBundle" to defaults.bundle?.name)
    }

    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField {
        return XdBundleProjectCustomField.new(prototype, project)
    }

    override fun compare(val1: Any?, val2: Any?): Int {
        // A value that is not an Entity becomes null before the comparison, so XdFieldComparator
        // decides where nulls sort.
        return XdFieldComparator.compare((val1 as? Entity)?.toXd<XdField>(), (val2 as? Entity)?.toXd<XdField>())
    }

    abstract fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdField>

    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: F?): XdQuery<XdIssue> {
        return filterByValue(issues, prototype, value)
    }

    /**
     * The link name is the prototype id, and a null value passes a null entity to LinkEqual.
     */
    fun filterByValue(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: XdField?): XdQuery<XdIssue> {
        return issues.query(LinkEqual(prototype.id, value?.entity))
    }

    override fun getValueRenderer(nullValueText: String): FieldValueRenderer {
        return BundleFieldValueRenderer(nullValueText)
    }

} // End of BundleCustomFieldType class.
