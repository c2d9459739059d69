/*
 * Base for predefined fields backed by a bundle. It finds or creates the bundle named by the
 * server-locale message for fieldBundleLocalizationId, then builds bundle defaults that point at
 * it. Subclasses decide which existing bundles fit and how a new one is made.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.core.l10n.getLocalizer
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

abstract class BaseBundleSuppliedField : BaseSuppliedField() {

    lateinit var fieldBundleLocalizationId: String

    protected open val canHaveNullValue = false

    fun getFieldBundle(): XdFieldBundle<*> {
        val name = bundleName
        // Looks the bundle up by its localized name; if none exists, a new one is created under
        // that name.
        var bundle = XdBundle.query(XdBundle<*>::name eq name).firstOrNull()
        if (bundle == null) {
            bundle = createBundle(name)
            return bundle
        }
        // An existing bundle of another kind, or one that bundleMatchesType rejects, is renamed to
        // a unique name instead of being reused, freeing the original name.
        if (bundle !is XdFieldBundle<*> || !bundleMatchesType(bundle)) {
            // rename the incompatible bundle so the new one can take its name
            bundle.name = UniqueBundleNameUtil.generateUniqueName(name)
            bundle = createBundle(name)
        }
        return bundle
    }

    val bundleName: String
        get() {
            val localizer = getLocalizer()
            return localizer.localizedMsgInServerLocale(fieldBundleLocalizationId)
        }

    protected abstract fun bundleMatchesType(bundle: XdBundle<*>): Boolean

    abstract val defaultValueName: String?

    override fun createDefaults(): XdBundleCustomFieldDefaults {
        val bundle = getFieldBundle()

        val defaults = XdBundleCustomFieldDefaults.new { this.bundle = bundle }
        val defaultValueName = this.defaultValueName
        // Default values are the bundle children named defaultValueName; a null name, or no child
        // with that name, leaves the list empty.
        defaults.defaultValues.clear()
        if (defaultValueName != null) {
            defaults.defaultValues.addAll(bundle.children.query(XdField::name eq defaultValueName))
        }
        defaults.canHaveNullValue = canHaveNullValue
        defaults.nullValueText = emptyFieldText
        return defaults
    }

    protected abstract fun createBundle(name: String): XdFieldBundle<*>
}
