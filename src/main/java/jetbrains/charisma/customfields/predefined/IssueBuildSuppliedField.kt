/*
 * Defines the fixed-in-build field as a bundle-based supplied field of single-build type. It is
 * hidden by default, may have no value, and names no default value. Its defaults carry the
 * localized empty text. New bundles are builds bundles holding only a name, and an existing bundle
 * is accepted only when it is a builds bundle.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.build.singleBuildFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType

import org.springframework.stereotype.Component

@Component("issueFixBuild")
class IssueBuildSuppliedField : BaseBundleSuppliedField() {
    @PostConstruct
    fun init() {
        ordinal = 7
        visibleByDefault = false
        emptyFieldTextLocalizationId = Localization.noFixedInBuild
        fieldNameLocalizationId = Localization.fixedInBuildName
        aliasesLocalizationId = Localization.fixedInBuildAliases
        fieldBundleLocalizationId = Localization.fixedInBuildBundleName
    }

    override val customFieldType: CustomFieldType<*, *>
        get() = singleBuildFieldType

    /**
     * Stays null here, whereas the priority field names NORMAL as its default value.
     */
    override val defaultValueName: String? = null

    override val canHaveNullValue: Boolean
        get() = true

    override fun createDefaults() =
            XdBundleCustomFieldDefaults.new {
                nullValueText = this@IssueBuildSuppliedField.emptyFieldText
            }

    /**
     * Only the name is set, so the new bundle starts with no build values.
     */
    override fun createBundle(name: String) = XdBuildsBundle.new {
        this.name = name
    }

    /**
     * Bundles of any other kind fail this check.
     */
    override fun bundleMatchesType(bundle: XdBundle<*>) = bundle is XdBuildsBundle
}
